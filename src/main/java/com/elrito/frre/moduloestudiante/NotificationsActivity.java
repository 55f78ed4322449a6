/*
 * The channel name arrives as an Intent extra and serves as the title, the preference key and the
 * query filter. onCreate clears that channel's preference flag, builds the list and the send
 * button, then calls load. Sending saves a Notificacion holding the channel, the trimmed text and
 * the author. After a successful save it clears the box and calls load again, which replaces the
 * list with "author: message" lines fetched from the backend.
 */
package com.elrito.frre.moduloestudiante;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications of one channel, newest first, and a box to send one to it. Notifications are
 * the backend's Notificacion records of the channel; opening the screen marks the channel seen.
 */
public class NotificationsActivity extends AppCompatActivity {

	/**
	 * Key of the channel name extra, set by showHome and read in onCreate.
	 */
	private static final String EXTRA_CHANNEL = "channel";

	private String channel;
	private ArrayAdapter<String> adapter;

	public static void showHome(Context context, String channelName) {
		Intent intent = new Intent(context, NotificationsActivity.class);
		intent.putExtra(EXTRA_CHANNEL, channelName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		channel = getIntent().getStringExtra(EXTRA_CHANNEL);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setTitle(channel);

		// The flag's key is the channel name itself, in the default shared preferences; false is
		// written each time the screen opens.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(channel, false).apply();

		// Starts empty; load fills it once the query returns.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.notificationsList)).setAdapter(adapter);
		final EditText message = (EditText) findViewById(R.id.newNotification);
		findViewById(R.id.sendNotification).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means a message of only spaces is rejected like an empty one.
				String text = String.valueOf(message.getText()).trim();
				if (text.length() == 0) {
					message.setError(getString(R.string.error_field_required));
					return;
				}
				ParseObject notification = new ParseObject("Notificacion");
				notification.put("canal", channel);
				notification.put("mensaje", text);
				// Uses the current user's "nombre", or "Anonimo" when that field is unset.
				String name = ParseUser.getCurrentUser().getString("nombre");
				notification.put("autor", name != null ? name : "Anonimo");
				notification.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						// On failure nothing is shown and the text stays in the box, so the user
						// can send it again.
						if (e == null) {
							message.setText("");
							// Reloads from the backend instead of adding the row locally, so the
							// new message appears in createdAt order.
							load();
						}
					}
				});
			}
		});
		load();
	}

	private void load() {
		// Only this channel's records, newest first by createdAt.
		ParseQuery.getQuery("Notificacion").whereEqualTo("canal", channel).addDescendingOrder("createdAt")
				.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> notifications, ParseException e) {
						// A failed query leaves the list as it was.
						if (e != null) {
							return;
						}
						// Cleared first so that each reload replaces the rows instead of appending
						// duplicates.
						adapter.clear();
						for (ParseObject notification : notifications) {
							// A record missing either field shows the text "null" in its place,
							// because of string concatenation.
							adapter.add(notification.getString("autor") + ": " + notification.getString("mensaje"));
						}
					}
				});
	}

}
