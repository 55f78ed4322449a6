/*
 * Drives the academic status screen under Robolectric. It opens the Sysacad section through
 * SysacadTest.openSysacad, waits for the session status to read "Listo", clicks the section's
 * button, checks which screen the click started and builds that screen from the same intent. The
 * tests then compare the counts, averages, level, progress, exam rows and plan icons on screen
 * with expected values. One test edits the plan rows held by SysacadStandIn before opening the
 * screen, to reach another level.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.activities.sysacad.AcademicStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import standins.SysacadStandIn;

/** The three academic status tabs from the stand-in's exams and plan. */
public class AcademicStatusTest extends AppTestCase {

	/**
	 * Returns the screen the given button starts, fully set up from the very intent the click
	 * produced, and fails if the click started a different class.
	 */
	static <T extends android.app.Activity> T openFromSysacad(Class<T> screen, int button) throws Exception {
		final MainActivity main = SysacadTest.openSysacad("45123", "sysacad2015");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The click waits until the session status reads "Listo".
				return SysacadTest.text(main, R.id.session_status).equals("Listo");
			}
		});
		main.findViewById(button).performClick();
		// getNextStartedActivity returns the intent Robolectric recorded for the click, or null if
		// nothing was started, which makes the next line fail.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the academic status and waits until its first tab shows the counts. */
	private static AcademicStatusActivity openStatus() throws Exception {
		final AcademicStatusActivity activity = openFromSysacad(AcademicStatusActivity.class, R.id.btn_academic_status);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View passed = activity.findViewById(R.id.aprobadasTextView);
				// The view may not exist yet, and an empty text means the counts haven't been
				// filled in, so both are waited out.
				return passed != null && ((TextView) passed).getText().length() > 0;
			}
		});
		return activity;
	}

	@Test
	public void showsCountsAveragesLevelTableAndPlan() throws Exception {
		startStandIns();
		AcademicStatusActivity activity = openStatus();
		assertEquals("Estado Academico", title(activity));
		assertEquals("4", text(activity, R.id.aprobadasTextView));
		assertEquals("1", text(activity, R.id.desaprobadasTextView));
		assertEquals("1", text(activity, R.id.ausentesTextView));
		assertEquals("7.5 - 6.4", text(activity, R.id.promedio));
		assertEquals("Ingresante", text(activity, R.id.nivel));
		assertEquals("10%", text(activity, R.id.progressoText));
		// Sharing the badge runs through the Facebook stand-in and ends in the SDK's error path.
		activity.findViewById(R.id.shareOnFace).performClick();
		// Runs the main looper for half a second so the share click's work is carried out; nothing
		// about it is asserted.
		idle(500);

		// Exams table: every exam a row, the passed filter (position 0) showing the four passed.
		TableLayout exams = (TableLayout) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.RHE);
		// Six rows match the counts above, 4 passed + 1 failed + 1 absent, and the 4 visible rows
		// are the passed ones.
		assertEquals(6, exams.getChildCount());
		assertEquals(4, visibleRows(exams));
		assertEquals("14/02/2014", ((TextView) ((TableRow) exams.getChildAt(0)).getChildAt(0)).getText());

		// Plan summary: all years, passed subjects marked ok.
		TableLayout plan = (TableLayout) activity.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.RHE);
		// The fragment list follows the tabs, index 1 for the exams and index 2 for the plan, and
		// both tabs reuse the RHE table id.
		assertEquals(42, plan.getChildCount());
		assertEquals(R.drawable.ic_1420949297_ok, icon(plan, "Sistemas y Organizaciones"));
		assertEquals(R.drawable.ic_1420949231_close, icon(plan, "Quimica"));

		// The Up arrow goes back to the Sysacad section.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The Up item finishes the activity rather than starting another, so isFinishing is what
		// gets checked.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPlanOfFewerThanFiveSubjectsShowsTheLevel() throws Exception {
		startStandIns();
		// The plan rows are edited in place before the screen opens, so the screen reads the
		// changed names.
		List<String[]> plan = ((SysacadStandIn) standIns.site(SysacadStandIn.HOST)).rows("plan");
		for (String[] subject : plan.subList(4, plan.size())) {
			// Every subject after the fourth gets " (Elec.)" appended to its third column, leaving
			// four plain subjects, and the asserts below expect 100% and "Ingeniero" from that
			// shorter plan.
			subject[2] = subject[2] + " (Elec.)";
		}
		AcademicStatusActivity activity = openStatus();
		assertEquals("100%", text(activity, R.id.progressoText));
		assertEquals("Ingeniero", text(activity, R.id.nivel));
	}

	private static String text(AcademicStatusActivity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	private static int visibleRows(TableLayout table) {
		int visible = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			// Counts only VISIBLE rows; GONE and INVISIBLE rows are both left out.
			visible += table.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	private static int icon(TableLayout plan, String subject) {
		for (int i = 0; i < plan.getChildCount(); i++) {
			TableRow row = (TableRow) plan.getChildAt(i);
			// Matches the subject by the second cell's text and reads the icon from the third
			// cell; returns 0 when no row has that subject, which fails the caller's assert.
			if (((TextView) row.getChildAt(1)).getText().equals(subject)) {
				// The shadow tells which resource the drawable was created from, so icons can be
				// compared as R.drawable ids.
				return shadowOf(((ImageView) row.getChildAt(2)).getDrawable()).getCreatedFromResId();
			}
		}
		return 0;
	}
}
