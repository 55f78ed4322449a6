package com.elrito.frre.moduloestudiante.net;

import android.os.AsyncTask;

import com.elrito.frre.moduloestudiante.activities.sysacad.Function;
import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;

/**
 * Logs in to Sysacad with (user, password) off the UI thread and hands the home page, or null when
 * Sysacad can't be reached, to afterLogin on the UI thread.
 */
public class SessionKeyGetter extends AsyncTask<String, Void, String> {

	private final Scraper scraper;
	private final Function<String, Void> afterLogin;

	public SessionKeyGetter(LinkActivity activity, Scraper scraper, Function<String, Void> afterLogin) {
		this.scraper = scraper;
		this.afterLogin = afterLogin;
	}

	@Override
	protected String doInBackground(String... credentials) {
		return scraper.login(credentials[0], credentials[1]);
	}

	@Override
	protected void onPostExecute(String homePage) {
		afterLogin.apply(homePage);
	}

}
