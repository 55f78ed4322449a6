/*
 * Opens MainActivity on its Sysacad section, section 2, and checks several outcomes: the login,
 * the session display, the home-page blocks, the server's error, the missing-credentials and about
 * dialogs, and the no-network path. Credentials are put where the tests expect the app to read
 * them: the Sysacad user on the current ParseUser and the password in the default shared
 * preferences. Only the tests that need the server call startStandIns. The ones without
 * credentials or without network skip it.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.activities.sysacad.ConectionRequired;
import com.elrito.frre.moduloestudiante.constants.Constants;
import com.google.android.gms.games.Games;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The Sysacad section against the Sysacad stand-in. */
public class SysacadTest extends AppTestCase {

	/**
	 * Returns just the activity. Use sysacad() instead when the test needs the controller to pause
	 * and resume.
	 */
	static MainActivity openSysacad(String user, String password) {
		return sysacad(user, password).get();
	}

	static org.robolectric.android.controller.ActivityController<MainActivity> sysacad(String user, String password) {
		// A null user leaves whatever credentials are already stored. It does not clear them.
		if (user != null) {
			ParseUser.getCurrentUser().put("userSysacad", user);
			android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
					.edit().putString("passwordSysacad", password).commit();
		}
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Switches to the Sysacad section. Idling the main looper then runs what that switch
		// posted before the controller is returned.
		controller.get().showSection(2);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return controller;
	}

	static String text(MainActivity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	@Test
	public void logsInAndShowsTheSessionAndTheBlocksTheHomePageLinks() throws Exception {
		startStandIns();
		final MainActivity activity = openSysacad("45123", "sysacad2015");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// "Listo" in the status field marks the end of the login.
				return text(activity, R.id.session_status).equals("Listo");
			}
		});
		assertEquals("45123", text(activity, R.id.current_user));
		assertTrue(MainActivity.CURRENT_ID.startsWith("id=45123-"));
		// substring(9) drops the nine characters "id=45123-", so "id=45123-AB12" must show as
		// "AB12".
		assertEquals(MainActivity.CURRENT_ID.substring(9), text(activity, R.id.current_session_key));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.inscripcion_examenes).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.inscripcion_cursado).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.estado_academico).getVisibility());
		// A successful login must also unlock the Constants.sysacad achievement.
		assertTrue(Games.getUnlockedAchievements().contains(Constants.sysacad));
	}

	@Test
	public void theSessionCountdownGoesOnAfterAPauseAndResume() throws Exception {
		startStandIns();
		org.robolectric.android.controller.ActivityController<MainActivity> controller = sysacad("45123", "sysacad2015");
		final MainActivity activity = controller.get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.session_status).equals("Listo");
			}
		});
		// The countdown text is read before the pause. After resuming, 5 seconds of main-looper
		// time must change it, so the timer is running again.
		String left = text(activity, R.id.current_time);
		controller.pause().resume();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(left + " then " + text(activity, R.id.current_time), !left.equals(text(activity, R.id.current_time)));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorInDialogTwo() throws Exception {
		startStandIns();
		openSysacad("45123", "wrong");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && DialogTexts.of(dialog).contains("Legajo o contraseña incorrectos");
			}
		});
	}

	@Test
	public void withoutCredentialsTheDialogLeadsToTheUserMenu() throws Exception {
		MainActivity activity = openSysacad(null, null);
		idle(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(DialogTexts.of(dialog).contains("Debes guardar tus credenciales"));
		// The positive button opens MainActivity's section 1, the user menu, passed as the
		// "section" extra.
		dialog.findViewById(com.afollestad.materialdialogs.R.id.buttonDefaultPositive).performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("section", -1));
	}

	@Test
	public void theAboutButtonShowsDialogFour() throws Exception {
		MainActivity activity = openSysacad(null, null);
		activity.findViewById(R.id.about_btn_action).performClick();
		assertTrue(DialogTexts.of(ShadowDialog.getLatestDialog()).contains("Sysacad movil: tu estado academico"));
	}

	@Test
	public void withoutNetworkConectionRequiredOpens() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app starts ConectionRequired and finishes MainActivity
		// instead of logging in.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = openSysacad("45123", "sysacad2015");
		assertEquals(ConectionRequired.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
