/*
 * Fetches a user's timeline in two HTTP steps. It first trades the consumer key and secret for a
 * bearer token with the client-credentials grant, then asks the timeline endpoint for up to COUNT
 * tweets with that token and maps each JSON entry to a TwitterTweet. A new token is requested on
 * every call and nothing is kept between calls. Any failure along the way, whether a network
 * error, an HTTP error status or a missing JSON field, ends in a null result rather than an
 * exception.
 */
package com.twitter;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Twitter's REST API with an application-only token: the token from the consumer key and secret,
 * then a user's timeline. The API's address is the system property "twitter.api.base", Twitter's
 * own by default.
 */
public class TwitterAPI {

	private static final int COUNT = 20;

	private final String consumerKey;
	private final String consumerSecret;

	public TwitterAPI(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	private static String base() {
		return System.getProperty("twitter.api.base", "https://api.twitter.com");
	}

	/** The latest tweets of the account, or null when they can't be had. */
	public List<TwitterTweet> getTwitterTweets(String screenName) {
		try {
			// Key and secret are each URL-encoded before being joined with a colon and
			// Base64-encoded, the form the token endpoint reads from Basic credentials.
			String credentials = URLEncoder.encode(consumerKey, "UTF-8") + ":" + URLEncoder.encode(consumerSecret, "UTF-8");
			HttpURLConnection tokenRequest = (HttpURLConnection) new URL(base() + "/oauth2/token").openConnection();
			tokenRequest.setRequestMethod("POST");
			tokenRequest.setDoOutput(true);
			// NO_WRAP keeps the Base64 text on one line, because a line break inside a header
			// value would corrupt it.
			tokenRequest.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			tokenRequest.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = tokenRequest.getOutputStream();
			out.write("grant_type=client_credentials".getBytes("UTF-8"));
			out.close();
			// An error status makes getInputStream inside read throw, so refused credentials end
			// in the null return below.
			String token = new JSONObject(read(tokenRequest)).getString("access_token");

			HttpURLConnection timelineRequest = (HttpURLConnection) new URL(base() + "/1.1/statuses/user_timeline.json?count=" + COUNT
					+ "&screen_name=" + URLEncoder.encode(screenName, "UTF-8")).openConnection();
			timelineRequest.setRequestProperty("Authorization", "Bearer " + token);
			JSONArray timeline = new JSONArray(read(timelineRequest));
			List<TwitterTweet> tweets = new ArrayList<TwitterTweet>();
			for (int i = 0; i < timeline.length(); i++) {
				JSONObject tweet = timeline.getJSONObject(i);
				// An entry lacking user, name, screen_name, text or created_at throws
				// JSONException, which fails the whole call rather than skipping that tweet.
				JSONObject user = tweet.getJSONObject("user");
				tweets.add(new TwitterTweet(tweet.getString("text"), tweet.getString("created_at"),
						user.getString("name"), user.getString("screen_name")));
			}
			return tweets;
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at the end of the stream, copying only the n bytes filled on
		// each pass.
		for (int n; (n = in.read(buffer)) != -1; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

}
