/*
 * showEncuestas passes the page link as "link_extra", which showSysacadList fetches before handing
 * the HTML to the callback in onCreate. The callback hides the progress panel and stops at
 * checkForErrors when the page is bad. Otherwise loadCourses adds one row per "#"-separated line,
 * in which a survey value is yellow and, when it has a link, opens that survey.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.comps.EncuestaTableRow;
import com.elrito.frre.moduloestudiante.constants.TYPEData;
import com.elrito.frre.moduloestudiante.logic.DatosEncuesta;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.Scraper;

/**
 * The courses with their grades and pending surveys (subject, grade or "Encuesta", survey page);
 * a pending survey opens the survey.
 */
public class EncuestasNotasActivity extends LinkActivity {

	/**
	 * "link_extra" is the key showSysacadList reads to fetch the page.
	 */
	public static void showEncuestas(Context context, String link) {
		Intent intent = new Intent(context, EncuestasNotasActivity.class);
		intent.putExtra("link_extra", link);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSysacadList("Notas y Encuestas", new Function<String, Void>() {
			@Override
			public Void apply(String response) {
				// Progress is hidden before the error check, so the content is visible both for
				// the rows and behind an error dialog.
				showProgress(false);
				HTMLParser html = HTMLParser.getParserFor(response);
				// checkForErrors shows dialog 2 and returns true on a bad page, so rows are built
				// only for a good one.
				if (!checkForErrors(html, response, EncuestasNotasActivity.this)) {
					loadCourses(html);
				}
				return null;
			}
		});
	}

	private void loadCourses(HTMLParser html) {
		LinearLayout container = (LinearLayout) findViewById(R.id.containerViews);
		for (String line : html.getExamsMade()) {
			// Fields are subject, value and an optional link: "A#B#C" gives link C, "A#B" gives a
			// null link, and "A" alone is skipped.
			String[] data = line.split("#");
			if (data.length < 2) {
				continue;
			}
			final DatosEncuesta datos = new DatosEncuesta(data[0], data[1], data.length > 2 ? data[2] : null);
			EncuestaTableRow row = new EncuestaTableRow(this, datos);
			row.setPadding(8, 16, 8, 16);
			TextView materia = new TextView(this);
			materia.setText(datos.getMateria());
			materia.setTextColor(Color.WHITE);
			row.addView(materia);
			TextView valor = new TextView(this);
			valor.setText(datos.getValor());
			// Survey values are yellow so they stand out from grades.
			valor.setTextColor(datos.getTipo() == TYPEData.ENCUESTA ? Color.YELLOW : Color.WHITE);
			valor.setPadding(24, 0, 0, 0);
			row.addView(valor);
			// Only surveys that carry a link are clickable; other rows stay inert.
			if (datos.getTipo() == TYPEData.ENCUESTA && datos.getLink() != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link is appended as given to Scraper.SYSACAD to form the address
						// that is opened.
						EncuestaActivity.showEncuestas(EncuestasNotasActivity.this, Scraper.SYSACAD + datos.getLink());
					}
				});
			}
			container.addView(row);
		}
	}

}
