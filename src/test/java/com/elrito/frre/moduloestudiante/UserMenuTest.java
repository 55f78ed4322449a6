/*
 * Drives section 1 of MainActivity, the profile form, and checks what reaches Parse: the saved
 * ParseUser fields, the Installation's push channels and each channel's user_count in Canales.
 * Every test first waits for the Application's automatic user to get an objectId, since the saves
 * and the queries by ID need it. After each save the tests wait for the "Se actualizo con exito!"
 * dialog and dismiss it, so the next wait cannot be met by the old one. Only then do they wait for
 * channels and counts.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

/** The profile and settings, the career channel and the Facebook link. */
public class UserMenuTest extends AppTestCase {

	/** Waits for the Application's save of the automatic user, which gives it its session. */
	static void waitForUser() throws Exception {
		// Captures the current user once. Its objectId stays null until the Application's save of
		// it completes.
		final ParseUser user = ParseUser.getCurrentUser();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return user.getObjectId() != null;
			}
		});
	}

	static MainActivity openUserMenu() throws Exception {
		waitForUser();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showSection(1);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void waitForSavedDialog() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && DialogTexts.of(dialog).contains("Se actualizo con exito!");
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static int userCount(String channel) throws Exception {
		// getFirst() throws when no Canales row has that name, so the rows must exist before a
		// count is read.
		return ParseQuery.getQuery("Canales").whereEqualTo("canal_name", channel).getFirst().getInt("user_count");
	}

	private static void waitForChannels(final String subscribed, final String unsubscribed) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
				// The empty-string channel must stay subscribed throughout, the chosen career
				// channel must be present and the other career's channel absent.
				return channels.contains("") && channels.contains(subscribed) && !channels.contains(unsubscribed);
			}
		});
	}

	@Test
	public void savesTheProfileAndMovesTheCareerChannel() throws Exception {
		// Both channel rows are recreated at count 0, so each later count is checked against a
		// known start.
		deleteAll("Canales");
		for (String name : new String[]{"CanaldeISI", "CanaldeIEM"}) {
			ParseObject channel = new ParseObject("Canales");
			channel.put("canal_name", name);
			channel.put("user_count", 0);
			channel.save();
		}
		MainActivity activity = openUserMenu();
		((EditText) activity.findViewById(R.id.userName)).setText("Juan Perez");
		((EditText) activity.findViewById(R.id.userEmail)).setText("juan" + System.nanoTime() + "@frre.utn.edu.ar");
		((EditText) activity.findViewById(R.id.sysacadUsername)).setText("45123");
		((EditText) activity.findViewById(R.id.userSysacadPassword)).setText("sysacad2015");
		((Spinner) activity.findViewById(R.id.change_type_spinner)).setSelection(2);
		((Spinner) activity.findViewById(R.id.change_type_spinner_level)).setSelection(3);
		((Spinner) activity.findViewById(R.id.change_type_spinner_notifications)).setSelection(1);
		((CheckBox) activity.findViewById(R.id.useGooglePlay)).setChecked(true);
		// The email includes System.nanoTime() so each run uses an address no earlier run saved.
		// Notifications position 1 should subscribe to CanaldeISI.
		activity.findViewById(R.id.saveContent).performClick();
		waitForSavedDialog();
		waitForChannels("CanaldeISI", "CanaldeIEM");

		ParseUser saved = ParseQuery.getQuery(ParseUser.class).get(ParseUser.getCurrentUser().getObjectId());
		assertEquals("Juan Perez", saved.getString("nombre"));
		// The spinner positions are stored as text: career position 2 is saved as "2" and level
		// position 3 as "3".
		assertEquals("2", saved.getString("carerra"));
		assertEquals("3", saved.getString("anio"));
		assertEquals("1", saved.getString("canal"));
		// The description uses the channel's display title, "Canal de ISI", while the channel
		// itself is named "CanaldeISI".
		assertEquals("Canal de ISI", saved.getString("canalDescr"));
		assertEquals("45123", saved.getString("userSysacad"));
		// The Sysacad password stays on the device.
		assertNull(saved.get("passwordSysacad"));
		assertEquals("sysacad2015", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("passwordSysacad", null));
		assertTrue(saved.getBoolean("googlePlay"));
		// The first subscription raises CanaldeISI's count from 0 to 1.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return userCount("CanaldeISI") == 1;
			}
		});

		((Spinner) activity.findViewById(R.id.change_type_spinner_notifications)).setSelection(2);
		activity.findViewById(R.id.saveContent).performClick();
		waitForSavedDialog();
		// Notifications position 2 moves the user to CanaldeIEM. The old channel's count drops
		// back to 0 and the new one's rises to 1.
		waitForChannels("CanaldeIEM", "CanaldeISI");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return userCount("CanaldeISI") == 0 && userCount("CanaldeIEM") == 1;
			}
		});

		((Spinner) activity.findViewById(R.id.change_type_spinner_notifications)).setSelection(0);
		activity.findViewById(R.id.saveContent).performClick();
		waitForSavedDialog();
		// Position 0 drops the career channel, leaving only the empty-string channel.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ParseInstallation.getCurrentInstallation().getList("channels").size() == 1;
			}
		});
	}

	@Test
	public void aBadEmailShowsTheErrorAndSavesNothing() throws Exception {
		MainActivity activity = openUserMenu();
		((EditText) activity.findViewById(R.id.userName)).setText("Nadie");
		EditText email = (EditText) activity.findViewById(R.id.userEmail);
		email.setText("juan.perez@");
		activity.findViewById(R.id.saveContent).performClick();
		// The email error is set during the click itself, before any save is attempted.
		assertEquals(activity.getString(R.string.error_invalid_mail_app), String.valueOf(email.getError()));
		idle(500);
		// After 500 ms the stored user still has no nombre, so the invalid form saved nothing.
		assertNull(ParseQuery.getQuery(ParseUser.class).get(ParseUser.getCurrentUser().getObjectId()).getString("nombre"));
	}

	@Test
	public void linkingFacebookShowsTheProfileContainer() throws Exception {
		final MainActivity activity = openUserMenu();
		// Before linking, only the Facebook button is shown; afterwards the profile container
		// replaces it.
		assertEquals(View.GONE, activity.findViewById(R.id.profileContainer).getVisibility());
		activity.findViewById(R.id.faceButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.profileContainer).getVisibility() == View.VISIBLE
						&& activity.findViewById(R.id.faceButtonContainer).getVisibility() == View.GONE;
			}
		});
	}
}
