/*
 * TableRow subclass built from a context, which EncuestaTableRow extends.
 */
package com.elrito.frre.moduloestudiante.comps;

import android.content.Context;
import android.widget.TableRow;

public class CustomTableRow extends TableRow {

	public CustomTableRow(Context context) {
		super(context);
	}

}
