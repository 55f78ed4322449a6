package com.elrito.frre.moduloestudiante.logic;

import com.elrito.frre.moduloestudiante.constants.TYPEData;

/**
 * A course of the grades and surveys page: its subject, its grade or pending survey, and the link
 * of the survey.
 */
public class DatosEncuesta {

	private String materia;
	private String valor;
	private TYPEData tipo;
	private String link;

	public DatosEncuesta(String materia, String valor, String link) {
		this.materia = materia;
		this.valor = valor;
		this.tipo = TYPEData.getLinkByValue(valor);
		this.link = link;
	}

	public String getMateria() {
		return materia;
	}

	public String getValor() {
		return valor;
	}

	public TYPEData getTipo() {
		return tipo;
	}

	public String getLink() {
		return link;
	}

}
