package com.parse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Parse's Facebook utilities for Facebook SDK 3 (not served; Facebook sign-in is a
 * service not rebuilt here). Linking needs Facebook's servers, so link() only records the user as
 * linked on this device and calls back, letting the code after linking run. getSession() gives a
 * session opened on this device with a stand-in token and no permissions, so every request that
 * needs Facebook's servers ends in the SDK's own error path.
 */
public final class ParseFacebookUtils {

	private static final Set<String> linkedUsers = new HashSet<String>();

	public static void initialize(String appId) {
	}

	public static Session getSession() {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			AccessToken token = AccessToken.createFromExistingAccessToken("stand-in-token",
					new Date(Long.MAX_VALUE), new Date(), AccessTokenSource.CLIENT_TOKEN,
					Collections.<String>emptyList());
			session = Session.openActiveSessionWithAccessToken(Parse.getApplicationContext(), token, null);
		}
		return session;
	}

	public static synchronized boolean isLinked(ParseUser user) {
		return user != null && linkedUsers.contains(user.getObjectId());
	}

	public static void link(final ParseUser user, Activity activity, final SaveCallback callback) {
		synchronized (ParseFacebookUtils.class) {
			linkedUsers.add(user.getObjectId());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}

}
