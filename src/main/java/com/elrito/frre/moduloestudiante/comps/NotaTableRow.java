package com.elrito.frre.moduloestudiante.comps;

import android.content.Context;

/**
 * A table row that carries the value its filter reads: a grade, or a year.
 */
public class NotaTableRow extends CustomTableRow {

	private final int nota;

	public NotaTableRow(Context context, int nota) {
		super(context);
		this.nota = nota;
	}

	public int getNota() {
		return nota;
	}

}
