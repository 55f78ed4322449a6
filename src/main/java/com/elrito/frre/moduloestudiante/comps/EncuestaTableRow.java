package com.elrito.frre.moduloestudiante.comps;

import android.content.Context;

import com.elrito.frre.moduloestudiante.logic.DatosEncuesta;

/**
 * Custom table row view for encuesta
 */

public class EncuestaTableRow extends CustomTableRow {

	/**
	 * Survey data tied to this row; setExamen can replace it.
	 */
	private DatosEncuesta examen;
	
	public EncuestaTableRow(Context context,DatosEncuesta examen) {
		super(context);
		this.examen = examen;
	}

	/**
	 * @return the examen
	 */
	public DatosEncuesta getExamen() {
		return examen;
	}

	/**
	 * @param examen the examen to set
	 */
	public void setExamen(DatosEncuesta examen) {
		this.examen = examen;
	}
	

}
