/*
 * Flattens a view tree into one string for assertions. of starts from a dialog window's decor view
 * and ofView from any view, and both add each TextView's text followed by a newline.
 */
package com.elrito.frre.moduloestudiante;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The texts a dialog shows, joined, for tests. */
final class DialogTexts {

	static String of(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	static String ofView(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	/**
	 * Walks depth first in child index order. It has no visibility check, so hidden TextViews are
	 * included, as are subclasses such as buttons and edit fields.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
