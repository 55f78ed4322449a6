package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.R.id;
import com.elrito.frre.moduloestudiante.activities.sysacad.CorreRendirActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.EncuestaActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.EncuestasNotasActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.IncsripcionAExamen;
import com.elrito.frre.moduloestudiante.activities.sysacad.InscripcionCursadoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standins.SysacadStandIn;

/** Sign-ups, grades and surveys, prerequisites, against the Sysacad stand-in. */
public class SysacadScreensTest extends AppTestCase {

	private SysacadStandIn sysacad() throws Exception {
		startStandIns();
		return (SysacadStandIn) standIns.site(SysacadStandIn.HOST);
	}

	/**
	 * Returns the container only once it holds at least count children. Reading it at once could
	 * find it still empty.
	 */
	private static LinearLayout waitForRows(final Activity activity, final int id, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) activity.findViewById(id)).getChildCount() >= count;
			}
		});
		return (LinearLayout) activity.findViewById(id);
	}

	private static void waitForDialog(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A dismissed dialog, or one with other text, does not count. An earlier dialog
				// still on record therefore cannot end the wait.
				return dialog != null && dialog.isShowing() && DialogTexts.of(dialog).contains(text);
			}
		});
	}

	private static void confirmDialog() {
		// Clicks the material dialog's positive button on the latest dialog. A dialog must already
		// have been shown, or getLatestDialog gives null here.
		ShadowDialog.getLatestDialog().findViewById(id.buttonDefaultPositive).performClick();
	}

	private void signsUp(Class<? extends IncsripcionAExamen> screen, int button, String title, String signedUp, String subject) throws Exception {
		SysacadStandIn sysacad = sysacad();
		IncsripcionAExamen activity = AcademicStatusTest.openFromSysacad(screen, button);
		assertEquals(title, title(activity));
		LinearLayout offers = waitForRows(activity, R.id.containerViews, 2);
		assertEquals(subject, ((TextView) offers.getChildAt(0).findViewById(R.id.materia)).getText());
		// Tapping an offer asks for confirmation, and the sign-up is sent only after the positive
		// button is pressed.
		offers.getChildAt(0).performClick();
		confirmDialog();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ("Te inscribiste en " + subject).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.containerViews)).getChildCount());
		assertEquals(subject, sysacad.rows(signedUp).get(0)[2]);
	}

	@Test
	public void signsUpForAnExam() throws Exception {
		signsUp(IncsripcionAExamen.class, R.id.inscripcion_examenes_btn, "Inscripcion a Examen", "inscripto_examen", "Matematica Discreta");
	}

	@Test
	public void signsUpForACourse() throws Exception {
		signsUp(InscripcionCursadoActivity.class, R.id.cursados_btn_action, "Inscripcion a Cursado", "inscripto_cursado", "Analisis Matematico II");
	}

	@Test
	public void answersAPendingSurveyWithEveryAnswer() throws Exception {
		SysacadStandIn sysacad = sysacad();
		EncuestasNotasActivity courses = AcademicStatusTest.openFromSysacad(EncuestasNotasActivity.class, R.id.encuestas_btn_action);
		assertEquals("Notas y Encuestas", title(courses));
		LinearLayout rows = waitForRows(courses, R.id.containerViews, 2);
		// The first row is a graded course showing an 8. The second row, tapped next, is the one
		// with a pending survey.
		assertTrue(DialogTexts.ofView(rows.getChildAt(0)).contains("8"));
		rows.getChildAt(1).performClick();
		// Robolectric records the started activity instead of launching it. The survey screen is
		// therefore built here from the captured intent.
		Intent intent = shadowOf(courses).getNextStartedActivity();
		assertEquals(EncuestaActivity.class.getName(), intent.getComponent().getClassName());
		EncuestaActivity survey = Robolectric.buildActivity(EncuestaActivity.class, intent).setup().get();
		assertEquals("Encuesta", title(survey));
		LinearLayout form = waitForRows(survey, R.id.container, 2);
		assertEquals("Arquitectura de Computadoras", ((TextView) survey.findViewById(R.id.nombreMateria)).getText());
		// The title row, a separator, five questions and the two section titles.
		assertEquals(9, form.getChildCount());
		// Child 1 is the first section title; child 2, used next, holds the first question's text
		// field.
		assertEquals("El Profesor", ((TextView) form.getChildAt(1).findViewById(R.id.value)).getText());

		EditText professor = (EditText) form.getChildAt(2).findViewById(R.id.detalle);
		survey.actionBtn(null);
		confirmDialog();
		assertEquals(survey.getString(R.string.error_field_required), String.valueOf(professor.getError()));

		professor.setText("Gomez, Ana");
		((EditText) form.getChildAt(8).findViewById(R.id.detalle)).setText("Mas practica");
		survey.actionBtn(null);
		confirmDialog();
		waitForDialog(survey.getString(R.string.dialog_tittle_label_encuesta_confirm_details));
		List<String> answers = new ArrayList<String>();
		// Each stored answer becomes "name=value", for example "respuesta1=Gomez, Ana".
		// containsAll ignores order and any extra rows. Questions 2 to 4 were never touched and
		// are expected as 3.
		for (String[] answer : sysacad.rows("respuestas")) {
			answers.add(answer[1] + "=" + answer[2]);
		}
		assertTrue(answers.toString(), answers.containsAll(java.util.Arrays.asList(
				"respuesta1=Gomez, Ana", "respuesta2=3", "respuesta3=3", "respuesta4=3", "respuesta5=Mas practica")));
		assertEquals("no", sysacad.rows("cursado").get(1)[3]);

		// Sent again, the survey is no longer pending: Sysacad's error shows, not the confirmation.
		survey.actionBtn(null);
		confirmDialog();
		waitForDialog("No hay una encuesta pendiente para esa materia");
	}

	@Test
	public void showsThePrerequisitesToSitAndNoneToTake() throws Exception {
		sysacad();
		CorreRendirActivity toSit = AcademicStatusTest.openFromSysacad(CorreRendirActivity.class, R.id.correrendirs_btn_action);
		LinearLayout rows = waitForRows(toSit, R.id.containerViews, 2);
		assertEquals("Fisica I", ((TextView) rows.getChildAt(1).findViewById(R.id.materia)).getText());
		assertEquals("2", ((TextView) rows.getChildAt(1).findViewById(R.id.anio)).getText());

		// The same activity class opened from the other button finds nothing to list, and says so
		// in a dialog.
		AcademicStatusTest.openFromSysacad(CorreRendirActivity.class, R.id.correcursadas_btn_action);
		waitForDialog("No hay materias que ver");
	}
}
