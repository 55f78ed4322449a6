/*
 * Holds shared constants: the "#" delimiter that splits exam records, four picker ids and a set of
 * achievement id strings.
 */
package com.elrito.frre.moduloestudiante.constants;

public class Constants {
	
	/**
	 * String.split reads this as a regex; "#" has no special meaning there, so it splits on the
	 * literal character.
	 */
	public final static String DELIMITER = "#";
	/**
	 * Four distinct ids, 0 to 3, that tell the date and time pickers apart for start and end.
	 */
	public static final int FROM_DATE_PICKER_ID = 0;
	public static final int UNTIL_DATE_PICKER_ID = 1;
	public static final int FROM_TIME_PICKER_ID = 2;
	public static final int UNTIL_TIME__PICKER_ID = 3;
	
	/* Achievements */
	
	public static String facebook = "CgkI4N2-tYUaEAIQAQ";
	public static String mensajes = "CgkI4N2-tYUaEAIQAg";
	public static String grupocreado = "CgkI4N2-tYUaEAIQAw";
	public static String primerMateria = "CgkI4N2-tYUaEAIQBA";
	public static String miedoso = "CgkI4N2-tYUaEAIQBQ";
	public static String sysacad = "CgkI4N2-tYUaEAIQCA";
	public static String ingresante = "CgkI4N2-tYUaEAIQCQ";
	public static String segundo = "CgkI4N2-tYUaEAIQCg";
	public static String tercero = "CgkI4N2-tYUaEAIQCw";
	public static String cuarto = "CgkI4N2-tYUaEAIQDA";
	public static String casiquinto = "CgkI4N2-tYUaEAIQDQ";
	public static String quinto = "CgkI4N2-tYUaEAIQDg";
	public static String curioso = "CgkI4N2-tYUaEAIQDw";

}
