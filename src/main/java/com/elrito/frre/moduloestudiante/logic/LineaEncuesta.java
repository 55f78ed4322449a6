package com.elrito.frre.moduloestudiante.logic;

/**
 * A row of a survey: its text and its id.
 */
public class LineaEncuesta {

	private String pregunta;
	private String idPregunta;

	public LineaEncuesta(String pregunta, String idPregunta) {
		this.pregunta = pregunta;
		this.idPregunta = idPregunta;
	}

	public String getPregunta() {
		return pregunta;
	}

	public String getIdPregunta() {
		return idPregunta;
	}

}
