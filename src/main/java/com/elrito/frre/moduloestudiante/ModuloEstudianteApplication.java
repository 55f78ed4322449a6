package com.elrito.frre.moduloestudiante;

import android.app.Application;

import com.elrito.frre.moduloestudiante.parse.CalendarFile;
import com.elrito.frre.moduloestudiante.parse.Incident;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.tumblr.remember.Remember;

/**
 * Start-up: the Parse backend from the app's settings, the Parse subclasses, Remember, a current
 * user (the SDK's automatic one, saved in the background so it gets an objectId) and the
 * installation subscribed to the broadcast channel "".
 */
public class ModuloEstudianteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ParseObject.registerSubclass(Incident.class);
		ParseObject.registerSubclass(CalendarFile.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
		Remember.init(this, "com.elrito.frre.moduloestudiante.remember");

		ParseUser.enableAutomaticUser();
		ParseUser user = ParseUser.getCurrentUser();
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.addUnique("channels", "");
		if (user.getObjectId() == null) {
			user.saveInBackground();
		}
		installation.saveInBackground();
	}

}
