/*
 * show, shared with the course sign-up subclass, passes the link and the title as extras; onCreate
 * fetches the page and calls showAnswer with signedUp false. showOffers rebuilds the list from the
 * parser's "#"-separated lines. Tapping a row opens a confirm dialog, and confirming calls signUp.
 * signUp posts the offer's code to the same link and passes the answer to showAnswer with signedUp
 * true. That call also toasts the page's message before the list is rebuilt.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.NetworkTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sign-up for exams: the offers of the Sysacad page (code, subject, date), one row each; a chosen
 * offer, once confirmed, is posted back to the page, whose answer is shown with the offers left.
 */
public class IncsripcionAExamen extends LinkActivity {

	public static void showExamsView(Context context, String link) {
		show(context, link, "Inscripcion a Examen", IncsripcionAExamen.class);
	}

	/**
	 * Package-visible so a subclass can pass its own class; onCreate needs both extras,
	 * "link_extra" and "tittle".
	 */
	static void show(Context context, String link, String tittle, Class<? extends IncsripcionAExamen> screen) {
		Intent intent = new Intent(context, screen);
		intent.putExtra("link_extra", link);
		intent.putExtra("tittle", tittle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSysacadList(getIntent().getStringExtra("tittle"), new Function<String, Void>() {
			@Override
			public Void apply(String response) {
				// false on the first load, so no sign-up message is toasted.
				showAnswer(response, false);
				return null;
			}
		});
	}

	private void showAnswer(String response, boolean signedUp) {
		showProgress(false);
		HTMLParser html = HTMLParser.getParserFor(response);
		// On a bad page, dialog 2 is shown and the rows already on screen stay as they were.
		if (checkForErrors(html, response, this)) {
			return;
		}
		// Only after a sign-up post does the page carry a result message worth showing.
		if (signedUp) {
			Toast.makeText(this, html.getMensaje(), Toast.LENGTH_LONG).show();
		}
		showOffers(html.getExamsMade());
	}

	private void showOffers(ArrayList<String> offers) {
		LinearLayout container = (LinearLayout) findViewById(R.id.containerViews);
		// Cleared so that redrawing after a sign-up replaces the rows instead of appending to
		// them.
		container.removeAllViews();
		for (String line : offers) {
			final String[] data = line.split("#");
			// Lines with fewer than three fields are skipped; "C#M#D" puts code C in the anio
			// view, M in materia and D in detalle of the reused correlatividad layout.
			if (data.length < 3) {
				continue;
			}
			View row = View.inflate(this, R.layout.correlatividad, null);
			((TextView) row.findViewById(R.id.anio)).setText(data[0]);
			((TextView) row.findViewById(R.id.materia)).setText(data[1]);
			((TextView) row.findViewById(R.id.detalle)).setText(data[2]);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the code that signUp posts and the subject shown in the question.
					confirm(data[0], data[1]);
				}
			});
			container.addView(row);
		}
		// No rows at all, either from an empty list or because every line was skipped, leads to
		// dialog 1 with this message.
		if (container.getChildCount() == 0) {
			currentError = "No hay materias que ver";
			showMaterialDialog(1);
		}
	}

	private void confirm(final String code, String materia) {
		new MaterialDialog.Builder(this)
				.title(R.string.dialog_tittle_label)
				.content("¿Inscribirse en " + materia + "?")
				.positiveText(R.string.dialog_confirm_response_has_errors_button)
				.negativeText(R.string.cancel)
				.icon(ContextCompat.getDrawable(this, R.drawable.ic_launcher))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// The dialog is dismissed before the request starts, and progress then
						// covers the list.
						dialog.cancel();
						signUp(code);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.cancel();
					}
				}).build().show();
	}

	private void signUp(final String code) {
		// The sign-up is posted to the same link the offers page was fetched from.
		final String link = getIntent().getStringExtra("link_extra");
		showProgress(true);
		// Pairs the POST fetch with the handler of its answer, in the same way showSysacadList
		// pairs a GET with its page handler.
		new NetworkTaskHandler(new Function<Activity, String>() {
			@Override
			public String apply(Activity activity) {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("materia", code);
				// The only form field sent is "materia", holding the chosen offer's code.
				return scraper.fetchPageHtmlPost(link, pairs);
			}
		}, new Function<String, Void>() {
			@Override
			public Void apply(String response) {
				showAnswer(response, true);
				return null;
			}
		}).execute();
	}

}
