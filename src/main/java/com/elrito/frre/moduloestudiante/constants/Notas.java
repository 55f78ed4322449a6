package com.elrito.frre.moduloestudiante.constants;

/**
 * The grades as Sysacad writes them: "Ausente", then the grade in words.
 */
public enum Notas {

	AUSENTE("Ausente", 0), UNO("Uno", 1), DOS("Dos", 2), TRES("Tres", 3), CUATRO("Cuatro", 4), CINCO("Cinco", 5), SEIS("Seis", 6), SIETE("Siete", 7), OCHO("Ocho", 8), NUEVE("Nueve", 9), DIEZ("Diez", 10);

	private String text;
	private final int value;

	private Notas(String text, int value) {
		this.text = text;
		this.value = value;
	}

	/**
	 * The number of a grade text, ignoring case; a text that is already a number gives that number,
	 * and anything else counts as absent (0).
	 */
	public static int getNotaByValue(String value) {
		for (Notas nota : Notas.values())
			if (nota.text.equalsIgnoreCase(value.trim()))
				return nota.value;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
