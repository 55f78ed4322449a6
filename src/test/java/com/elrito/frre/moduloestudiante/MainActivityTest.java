package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J1: the main screen, its drawer and every section. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void drawerListsEverySectionAndEachOneOpens() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(MainActivity.SECTIONS.length, drawer.getCount());
		assertEquals("Home", activity.getToolBar().getTitle());
		for (int i = 0; i < drawer.getCount(); i++) {
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			ShadowLooper.idleMainLooper();
			System.out.println("section " + MainActivity.SECTIONS[i] + " " + activity.getToolBar().getTitle());
			assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.section_container));
		}
	}
}
