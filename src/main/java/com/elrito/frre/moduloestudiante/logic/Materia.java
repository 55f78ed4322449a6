package com.elrito.frre.moduloestudiante.logic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A subject: an exam record (date, subject, grade, plan) or a subject of the plan (subject, year).
 * Records order by date and are equal when their subject names are.
 */
public class Materia implements Comparable<Materia> {

	private String fecha;
	private String materia;
	private Integer nota;
	private String plan;
	private int anio;

	public Materia(String fecha, String materia, String nota, String plan) {
		this.fecha = fecha;
		this.materia = materia;
		this.nota = Integer.valueOf(nota);
		this.plan = plan;
	}

	public Materia(String materia, Integer anio) {
		this.materia = materia;
		this.anio = anio;
	}

	public String getFecha() {
		return fecha;
	}

	public String getMateria() {
		return materia;
	}

	public Integer getNota() {
		return nota;
	}

	public void setNota(int nota) {
		this.nota = nota;
	}

	public String getPlan() {
		return plan;
	}

	public int getAnio() {
		return anio;
	}

	/** Sysacad's dd/MM/yyyy dates; a date that does not parse sorts first. */
	private Date getDate() {
		try {
			return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(fecha);
		} catch (ParseException e) {
			return new Date(0);
		} catch (NullPointerException e) {
			return new Date(0);
		}
	}

	@Override
	public int compareTo(Materia another) {
		return getDate().compareTo(another.getDate());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Materia && materia != null && materia.equals(((Materia) other).materia);
	}

	@Override
	public int hashCode() {
		return materia == null ? 0 : materia.hashCode();
	}

	/** The table cells: date#subject#grade#plan. */
	@Override
	public String toString() {
		return fecha + "#" + materia + "#" + nota + "#" + plan;
	}

}
