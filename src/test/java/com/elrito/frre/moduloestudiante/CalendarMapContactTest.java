/*
 * Exercises four sections of MainActivity against the parse-server, each chosen by index through
 * showSection: the calendar (12), the schedule search (13), the map (11) and the contact form
 * (20). Tests seed the CalendarFile class either through the SDK with an 8x8 PNG photo or with a
 * raw master-key request whose photo is only a name. They then poll the views with waitUntil and
 * idle until the asynchronous loads land. leave() switches back to section 0 and runs the looper,
 * so work the left section started has run before the test ends.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elrito.frre.moduloestudiante.parse.CalendarFile;
import com.elrito.frre.moduloestudiante.utils.Utils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** The map, the calendar, the course schedules and the contact. */
public class CalendarMapContactTest extends AppTestCase {

	/**
	 * Builds and fully sets up a fresh MainActivity on each call, then switches section and idles
	 * the main looper once so the section's views are in place.
	 */
	private static MainActivity open(int section) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showSection(section);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Opens the calendar and waits for its entry's title; the photo's download has just begun. */
	private static MainActivity openCalendar() throws Exception {
		// Waits on the title only, so the photo may still be loading when this returns.
		final MainActivity calendar = open(12);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SysacadTest.text(calendar, R.id.txtUsr).equals("Calendario Academico 2015");
			}
		});
		return calendar;
	}

	/** Goes to Home at once, as a drawer tap does, and lets what the section left behind run. */
	private static void leave(MainActivity activity) throws InterruptedException {
		activity.showSection(0);
		// Runs the switch now rather than on a later looper pass, so the idle that follows runs
		// with the old section already replaced.
		activity.getSupportFragmentManager().executePendingTransactions();
		idle(1000);
	}

	private static byte[] png(int color) {
		// A single-colour 8x8 bitmap is enough to give a decodable PNG, whose bytes become the
		// uploaded photo.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private static CalendarFile calendarFile(String title, String carrera, String tipo, String anio) throws Exception {
		// The user is awaited before the photo and the entry are saved.
		UserMenuTest.waitForUser();
		CalendarFile file = new CalendarFile();
		file.put("title", title);
		ParseFile photo = new ParseFile("photo.png", png(Color.BLUE));
		photo.save();
		file.put("photo", photo);
		// Without a carrera the entry gets no tipo or anio either, as the calendar test's entry is
		// made; with one, all three are set for the schedule search.
		if (carrera != null) {
			file.put("carrera", carrera);
			file.put("tipo", tipo);
			file.put("anio", anio);
		}
		file.save();
		return file;
	}

	@Test
	public void calendarShowsItsTitleAndPhotoAndZoomsIt() throws Exception {
		// Emptied first so this is the only entry found.
		deleteAll("CalendarFile");
		calendarFile("Calendario Academico 2015", null, null, null);
		final MainActivity activity = open(12);
		final ImageView photo = (ImageView) activity.findViewById(R.id.icon);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The listener is awaited along with the drawable: a successful download adds it,
				// while the failure test checks for its absence.
				return photo.getDrawable() != null && photo.hasOnClickListeners();
			}
		});
		assertEquals("Calendario Academico 2015", SysacadTest.text(activity, R.id.txtUsr));
		photo.performClick();
		Intent zoom = shadowOf(activity).getNextStartedActivity();
		// The zoom screen is opened with an intent carrying the title it then shows.
		assertEquals(StandardImageProgrammatic.class.getName(), zoom.getComponent().getClassName());
		assertEquals("Calendario Academico 2015", Robolectric.buildActivity(StandardImageProgrammatic.class, zoom).setup().get().getTitle());
	}

	@Test
	public void photosThatCannotBeDownloadedLeaveTheirImagesEmpty() throws Exception {
		deleteAll("CalendarFile");
		com.parse.ParseTestReset.retryAtOnce();
		// Posted raw with the master key so the photo field names a file with no content uploaded,
		// which the download then can't fetch.
		master("POST", "classes/CalendarFile", "{\"title\":\"Calendario Academico 2015\",\"carrera\":\"ISI\",\"tipo\":\"Mesas de Examen\","
				+ "\"anio\":\"1\",\"photo\":{\"__type\":\"File\",\"name\":\"borrada.png\"}}");
		MainActivity calendar = openCalendar();
		// Gives the failing download time to finish before its result is checked.
		idle(1000);
		// A failed download leaves the icon without a click listener, so it can't open the zoom.
		assertFalse(calendar.findViewById(R.id.icon).hasOnClickListeners());
		// Leaving the calendar while its photo downloads cancels the download.
		leave(openCalendar());

		MainActivity schedules = open(13);
		final LinearLayout results = (LinearLayout) schedules.findViewById(R.id.containerResults);
		// With the spinners as they start, the search is expected to yield this one entry, as the
		// wait below checks.
		schedules.findViewById(R.id.getImage).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.getChildCount() == 1;
			}
		});
		idle(1000);
		assertFalse(results.getChildAt(0).hasOnClickListeners());
		// Kept to tell a fresh result from the failed one: the second search must replace it with
		// a new view.
		final android.view.View failed = results.getChildAt(0);
		schedules.findViewById(R.id.getImage).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.getChildCount() == 1 && results.getChildAt(0) != failed;
			}
		});
		leave(schedules);
	}

	@Test
	public void schedulesAreFoundCachedAndUploadedFromTheCamera() throws Exception {
		deleteAll("CalendarFile");
		// Only the first entry is kept, because its photo name is later needed to find it in the
		// cache.
		CalendarFile exams = calendarFile("Mesas ISI", "ISI", "Mesas de Examen", "1");
		calendarFile("Horarios ISI 2", "ISI", "Horarios de Cursado", "2");
		final MainActivity activity = open(13);
		final LinearLayout results = (LinearLayout) activity.findViewById(R.id.containerResults);
		activity.findViewById(R.id.getImage).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.getChildCount() == 1 && ((ImageView) results.getChildAt(0)).getDrawable() != null;
			}
		});
		String name = exams.getParseFile("photo").getName();
		// With external false, Utils looks in the app's cache folder, where the search must have
		// written the image.
		assertNotNull(Utils.getImageFromFileExtension(name, false));

		((Spinner) activity.findViewById(R.id.spinner_type)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinner_anio)).setSelection(1);
		// With the type and year spinners moved to their second entries, the search is expected to
		// find exactly one result.
		activity.findViewById(R.id.getImage).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.getChildCount() == 1 && ((ImageView) results.getChildAt(0)).getDrawable() != null;
			}
		});

		activity.findViewById(R.id.sendBtn).performClick();
		// The send button starts the camera, and the test answers with a red 8x8 bitmap under the
		// "data" extra, the key a capture intent returns its thumbnail in.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent photo = new Intent();
		Bitmap taken = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.RED);
		photo.putExtra("data", taken);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The upload is done once the "Horarios de Cursado" count goes from the one seeded
				// entry to 2.
				return ParseQuery.getQuery(CalendarFile.class).whereEqualTo("tipo", "Horarios de Cursado").count() == 2;
			}
		});
		activity.findViewById(R.id.getImage).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Searching again now finds both the seeded schedule and the uploaded photo.
				return results.getChildCount() == 2;
			}
		});
	}

	@Test
	public void mapShowsBothCampusesWithTheirDistanceOrTheUniversity() throws Exception {
		List<Marker> markers = ((MapView) open(11).findViewById(R.id.mapView)).getMap().getMarkers();
		assertEquals(2, markers.size());
		// Without a known location the markers carry the university's name instead of a distance;
		// only the first is checked.
		assertEquals("Universidad Tecnologica Nacional", markers.get(0).getSnippet());

		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-27.4606);
		here.setLongitude(-58.9839);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A last known GPS location is made available, so reopening the map computes distances
		// from it.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		markers = ((MapView) open(11).findViewById(R.id.mapView)).getMap().getMarkers();
		assertEquals("Edificio Central", markers.get(0).getTitle());
		// Distances are shown as whole kilometres in each marker's snippet.
		assertEquals("Distancia: 1 kms", markers.get(0).getSnippet());
		assertEquals("Anexo", markers.get(1).getTitle());
		assertEquals("Distancia: 2 kms", markers.get(1).getSnippet());
	}

	@Test
	public void contactSendsTheMessageToTheAdmin() throws Exception {
		deleteAll("Contacto");
		MainActivity activity = open(20);
		final EditText message = (EditText) activity.findViewById(R.id.contactMessage);
		activity.findViewById(R.id.sendContact).performClick();
		// An empty message must set an error on the field and save nothing, which the count of
		// exactly 1 below confirms.
		assertNotNull(message.getError());
		message.setText("Me bannearon por error");
		activity.findViewById(R.id.sendContact).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Success means both that the field was cleared and that one Contacto row holds
				// the message.
				return String.valueOf(message.getText()).isEmpty()
						&& ParseQuery.getQuery("Contacto").whereEqualTo("mensaje", "Me bannearon por error").count() == 1;
			}
		});
	}
}
