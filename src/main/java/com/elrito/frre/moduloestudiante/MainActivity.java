/*
 * Hosts one section fragment at a time, chosen by a SectionsPagerAdapter position, and uploads
 * camera photos tagged with that section. showHome and showHomeEspecial put the position in an
 * Intent extra. onCreate reads that extra on first creation, and onNewIntent reads it when an
 * existing instance is reused; both pass it to showSection, which records it in currentSection.
 * The drawer shows titles in SECTIONS order and turns a tapped list index back into a position.
 * createCameraFUntionalities starts the camera, and onActivityResult saves the JPEG first, then a
 * CalendarFile record titled after currentSection. The static instance lets other code reach the
 * activity.
 */
package com.elrito.frre.moduloestudiante;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;
import com.elrito.frre.moduloestudiante.fragments.sections.SectionsPagerAdapter;
import com.elrito.frre.moduloestudiante.parse.CalendarFile;
import com.elrito.frre.moduloestudiante.ui.toasts.CustomLoadToast;
import com.google.android.gms.games.Games;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The app's main screen: the toolbar, the navigation drawer with the sections of
 * SectionsPagerAdapter, and the section shown.
 */
public class MainActivity extends LinkActivity {

	/** The drawer's entries, as SectionsPagerAdapter's positions. */
	public static final int[] SECTIONS = {0, 1, 2, 4, 5, 6, 8, 9, 11, 12, 13, 15, 16, 17, 18, 20, 21};
	/**
	 * Key of the section position extra; readers default to position 0 when it is absent.
	 */
	private static final String EXTRA_SECTION = "section";
	/**
	 * Matched in onActivityResult, so results of any other request are ignored.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	/** The Sysacad session parameter, "id=<legajo>-<key>", or "" before a login. */
	public static String CURRENT_ID = "";

	/**
	 * Set in onCreate and again in onResume, so it points to the MainActivity created or resumed
	 * last; it stays null until one is created.
	 */
	private static MainActivity instance;

	private Toolbar toolbar;
	private CustomLoadToast lt;
	private DrawerLayout drawerLayout;
	private SectionsPagerAdapter sectionsPagerAdapter;
	/**
	 * Position last passed to showSection; onActivityResult uses its title for the uploaded photo.
	 */
	private int currentSection;

	public static MainActivity getInstance() {
		return instance;
	}

	public static void showHome(Context context) {
		// Position 0 is also what onCreate and onNewIntent fall back to when the extra is missing.
		showHomeEspecial(context, 0);
	}

	/** Opens the main screen at a drawer position of SectionsPagerAdapter. */
	public static void showHomeEspecial(Context context, int position) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(EXTRA_SECTION, position);
		// With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought back:
		// activities above it are finished and it gets onNewIntent instead of a second instance
		// being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setSubtitleTextColor(Color.WHITE);
		lt = new CustomLoadToast(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The same string serves as both the open and close description; syncState then matches
		// the toolbar icon to the drawer's current state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		sectionsPagerAdapter = new SectionsPagerAdapter(this);
		// Titles are added in SECTIONS order, so list index i shows the title of SECTIONS[i]; for
		// example, index 3 shows position 4.
		ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
		for (int position : SECTIONS) {
			titles.add(sectionsPagerAdapter.getPageTitle(position));
		}
		ListView drawer = (ListView) findViewById(R.id.navigation_drawer);
		drawer.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
		drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Maps the tapped list index back to an adapter position: index 3 opens
				// SECTIONS[3] = 4.
				showSection(SECTIONS[index]);
			}
		});

		// Only on first creation: after a recreation the FragmentManager restores the fragment
		// that was shown, and calling showSection here would replace it.
		if (savedInstanceState == null) {
			showSection(getIntent().getIntExtra(EXTRA_SECTION, 0));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest request, so later reads see this extra rather
		// than the one the activity was first started with.
		setIntent(intent);
		showSection(intent.getIntExtra(EXTRA_SECTION, 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	/** Shows SectionsPagerAdapter's fragment for the position and closes the drawer. */
	public void showSection(int position) {
		// Recorded before the fragment changes so a later camera result is titled after this
		// section.
		currentSection = position;
		setTitle(sectionsPagerAdapter.getPageTitle(position));
		// Clears the subtitle and restores the primary colour, so whatever was last set on the
		// toolbar, which is exposed through getToolBar, does not carry over to the new section.
		toolbar.setSubtitle(null);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
		// replace removes whatever fragment is in section_container before adding the new one;
		// commit is carried out asynchronously.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.section_container, sectionsPagerAdapter.getItem(position))
				.commit();
		drawerLayout.closeDrawers();
	}

	public Toolbar getToolBar() {
		return toolbar;
	}

	public CustomLoadToast getLt() {
		return lt;
	}

	public void unlockAchievement(String achievementId) {
		Games.unlockAchievement(achievementId);
	}

	/** Takes a photo with the camera; onActivityResult uploads it as a CalendarFile. */
	public void createCameraFUntionalities() {
		// The result comes back to onActivityResult under REQUEST_IMAGE_CAPTURE; with no output
		// Uri given, the camera returns only a small bitmap in the "data" extra.
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
	}

	/**
	 * Uploads the photo under the shown section's title, with the career, type and year chosen in
	 * its spinners when it has them, so the schedule searches find it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early on another request code, a cancelled capture, or a result with no extras.
		if (requestCode != REQUEST_IMAGE_CAPTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Bitmap photo = (Bitmap) data.getExtras().get("data");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 90 into memory, and those bytes become the
		// ParseFile.
		photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		final ParseFile file = new ParseFile("photo.jpg", bytes.toByteArray());
		final CalendarFile calendarFile = new CalendarFile();
		// currentSection supplies the title, so the photo is filed under the section shown when
		// the camera was opened.
		calendarFile.put("title", String.valueOf(sectionsPagerAdapter.getPageTitle(currentSection)));
		// The three spinners are looked up in the whole activity's views, so only the ones the
		// current section's layout has add a key; missing ones leave the key unset.
		putSelected(calendarFile, "carrera", R.id.spinner_carreras);
		putSelected(calendarFile, "tipo", R.id.spinner_type);
		putSelected(calendarFile, "anio", R.id.spinner_anio);
		// A single callback reports the outcome of both steps: a failed file save, or the result
		// of the record save.
		final SaveCallback uploaded = new SaveCallback() {
			@Override
			public void done(ParseException e) {
				Toast.makeText(MainActivity.this, e == null ? "Foto subida" : "No se pudo subir la foto", Toast.LENGTH_SHORT).show();
			}
		};
		// The file is saved first: a ParseObject can't be saved holding an unsaved file.
		file.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// If the file upload fails, the record is never saved and the failure toast is
				// shown.
				if (e != null) {
					uploaded.done(e);
					return;
				}
				// The file is attached only after its own save succeeded.
				calendarFile.put("photo", file);
				calendarFile.saveInBackground(uploaded);
			}
		});
	}

	/**
	 * Looks the spinner up by id across the activity; when it is absent nothing is put. When it
	 * has no selection, String.valueOf stores the text "null".
	 */
	private void putSelected(CalendarFile calendarFile, String key, int spinnerId) {
		Spinner spinner = (Spinner) findViewById(spinnerId);
		if (spinner != null) {
			calendarFile.put(key, String.valueOf(spinner.getSelectedItem()));
		}
	}

}
