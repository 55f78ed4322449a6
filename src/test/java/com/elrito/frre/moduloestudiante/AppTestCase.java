package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.fail;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import standins.StandInServer;

/** Tests that run the app against the local parse-server, with the stand-ins when they need them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StandInServer standIns;

	protected StandInServer startStandIns() throws Exception {
		standIns = StandInServer.startAll(new File("stubs/servers"));
		return standIns;
	}

	@After
	public void tearDown() {
		if (standIns != null) {
			standIns.stop();
		}
		ParseTestReset.reset();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The title the screen's toolbar shows. */
	protected static String title(android.app.Activity activity) {
		return String.valueOf(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
	}

	protected static void idle(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Sends a request to the parse-server with tools/backend.sh's master key, as its admin would. */
	protected static void master(String method, String path, String json) throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		java.net.HttpURLConnection request = (java.net.HttpURLConnection) new java.net.URL(app.getString(R.string.parse_server_url)
				+ path).openConnection(java.net.Proxy.NO_PROXY);
		request.setRequestMethod(method);
		request.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_application_id));
		request.setRequestProperty("X-Parse-Master-Key", "moduloestudiante-master");
		request.setRequestProperty("Content-Type", "application/json");
		request.setDoOutput(true);
		request.getOutputStream().write(json.getBytes("UTF-8"));
		org.junit.Assert.assertTrue(request.getResponseCode() < 300);
	}

	/** Sets the class's permissions: everyone may do every operation but the one refused, if any. */
	protected static void refuse(String className, String operation) throws Exception {
		StringBuilder permissions = new StringBuilder("{\"classLevelPermissions\":{\"protectedFields\":{\"*\":[]}");
		for (String each : new String[]{"find", "count", "get", "create", "update", "delete", "addField"}) {
			permissions.append(",\"").append(each).append(each.equals(operation) ? "\":{}" : "\":{\"*\":true}");
		}
		master("PUT", "schemas/" + className, permissions.append("}}").toString());
	}

	protected static void deleteAll(String className) throws ParseException {
		for (ParseObject object : ParseQuery.getQuery(className).setLimit(1000).find()) {
			object.delete();
		}
	}
}
