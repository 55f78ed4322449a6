package com.elrito.frre.moduloestudiante.logic;

/**
 * A prerequisite row: the plan year, the subject, its state and the subject's code.
 */
public class Correlatividad {

	private int plan;
	private String materia;
	private String estado;
	private int codigo;

	public Correlatividad(int plan, String materia, String estado, int codigo) {
		this.plan = plan;
		this.materia = materia;
		this.estado = estado;
		this.codigo = codigo;
	}

	public int getPlan() {
		return plan;
	}

	public String getMateria() {
		return materia;
	}

	public String getEstado() {
		return estado;
	}

}
