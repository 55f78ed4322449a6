package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.content.Context;

/**
 * Sign-up for courses: the same screen as the exam sign-up, on the course sign-up page.
 */
public class InscripcionCursadoActivity extends IncsripcionAExamen {

	public static void showExamsView(Context context, String link) {
		show(context, link, "Inscripcion a Cursado", InscripcionCursadoActivity.class);
	}

}
