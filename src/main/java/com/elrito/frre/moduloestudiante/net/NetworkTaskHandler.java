package com.elrito.frre.moduloestudiante.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.elrito.frre.moduloestudiante.activities.sysacad.Function;

/**
 * Runs a Sysacad request off the UI thread and hands the page to onResult on it. A non-null
 * argument to execute is a page already in hand, passed on without a fetch; a failed request
 * hands on null.
 */
public class NetworkTaskHandler extends AsyncTask<String, Void, String> {

	private final Function<Activity, String> request;
	private final Function<String, Void> onResult;

	public NetworkTaskHandler(Function<Activity, String> request, Function<String, Void> onResult) {
		this.request = request;
		this.onResult = onResult;
	}

	@Override
	protected String doInBackground(String... params) {
		if (params.length > 0 && params[0] != null) {
			return params[0];
		}
		try {
			return request.apply(null);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		onResult.apply(response);
	}

}
