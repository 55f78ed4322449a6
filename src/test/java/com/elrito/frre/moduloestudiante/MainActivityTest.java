/*
 * Checks MainActivity's drawer and dialogs: every SECTIONS entry opens a fragment,
 * showHomeEspecial reaches a chosen section through a new intent, and showMaterialDialog shows the
 * stored error text for several types.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.elrito.frre.moduloestudiante.fragments.sections.ChannelsSectionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen, its drawer and every section. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void drawerListsEverySectionAndEachOneOpens() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// The drawer has one row per SECTIONS entry. Clicking each row and draining the looper
		// must leave a fragment in section_container.
		assertEquals(MainActivity.SECTIONS.length, drawer.getCount());
		assertEquals("Home", activity.getToolBar().getTitle());
		for (int i = 0; i < drawer.getCount(); i++) {
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			ShadowLooper.idleMainLooper();
			assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.section_container));
		}
	}

	@Test
	public void showHomeEspecialOpensTheSectionAndEachDialogShowsItsText() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// showHomeEspecial starts an activity instead of switching in place. Feeding that intent
		// back through newIntent is what opens section 9, the channels fragment.
		MainActivity.showHomeEspecial(activity, 9);
		controller.newIntent(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.section_container) instanceof ChannelsSectionFragment);
		assertEquals("Canales de Usuarios", activity.getTitle());

		// These types show whatever setCurrentError stored, while type 4 shows fixed text.
		for (int type : new int[]{0, 1, 2, 12, 13}) {
			activity.setCurrentError("Error " + type);
			activity.showMaterialDialog(type);
			assertTrue(DialogTexts.of(ShadowDialog.getLatestDialog()).contains("Error " + type));
		}
		activity.showMaterialDialog(4);
		assertTrue(DialogTexts.of(ShadowDialog.getLatestDialog()).contains("Sysacad movil"));
		ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.buttonDefaultPositive).performClick();
		// Confirming type 12 starts an activity whose section extra is 1.
		activity.showMaterialDialog(12);
		ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.buttonDefaultPositive).performClick();
		assertEquals(1, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("section", -1));
	}
}
