package com.elrito.frre.moduloestudiante.constants;

/**
 * Sysacad pages, by their page name under http://sysacadweb.frre.utn.edu.ar/.
 */
public enum HomePageLinks {

	MATERIAS_DEL_PLAN("materiasPlan.asp"), INSCRIPCION_A_CURSADO("inscripcionCursado.asp"), ESTADO_ACADEMICO("estadoAcademico.asp"), INSCRIPCION_A_EXAMEN("inscripcionExamen.asp"), EXAMENES("examenes.asp"), CURSADO_NOTAS_ENCUESTAS("cursadoNotasEncuestas.asp"), CORRELATIVIDAD_PARA_RENDIR("correlatividadRendir.asp"), CORRELATIVIDAD_PARA_CURSAR("correlatividadCursar.asp");

	private String link;

	private HomePageLinks(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Case-insensitive match on the page name; returns null when nothing matches.
	 */
	public static HomePageLinks getLinkByValue(String value) {
		for (HomePageLinks link : HomePageLinks.values())
			if (link.getLink().equalsIgnoreCase(value))
				return link;
		return null;
	}

}
