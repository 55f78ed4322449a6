/*
 * The send button checks the title, then builds an Incident from the three trimmed fields, the
 * current user's id and user object, a zero favs count and an isNew flag. It saves the Incident in
 * the background. On success it goes back to the main screen's first section and closes; on
 * failure it re-enables the button and shows the error message.
 */
package com.elrito.frre.moduloestudiante.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.parse.Incident;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Writes a new post of the home feed, then returns to it.
 */
public class SendPost extends AppCompatActivity {

	public static void showHome(Context context) {
		context.startActivity(new Intent(context, SendPost.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_post);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setTitle("Nuevo post");

		final EditText tittle = (EditText) findViewById(R.id.postTittle);
		final EditText source = (EditText) findViewById(R.id.postSource);
		final EditText description = (EditText) findViewById(R.id.postDescription);
		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the title is required; source and description may be saved empty.
				if (String.valueOf(tittle.getText()).trim().length() == 0) {
					tittle.setError(getString(R.string.error_field_required));
					return;
				}
				ParseUser user = ParseUser.getCurrentUser();
				Incident incident = new Incident();
				incident.put("tittle", String.valueOf(tittle.getText()).trim());
				incident.put("source", String.valueOf(source.getText()).trim());
				incident.put("description", String.valueOf(description.getText()).trim());
				// The user is stored twice: as its objectId string in "writer" and as the user
				// object in "warrior".
				incident.put("writer", user.getObjectId());
				incident.put("warrior", user);
				incident.put("favs", 0);
				incident.put("isNew", true);
				// Disabled while the save is pending so repeated taps don't create duplicate
				// posts.
				v.setEnabled(false);
				final View button = v;
				incident.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							// With MainActivity's CLEAR_TOP and SINGLE_TOP flags, this returns to
							// the existing main screen at position 0.
							MainActivity.showHome(SendPost.this);
							// Finishing keeps Back from returning to the form.
							finish();
						} else {
							// Re-enabled so the user can retry after reading the error.
							button.setEnabled(true);
							Toast.makeText(SendPost.this, "No se pudo publicar: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

}
