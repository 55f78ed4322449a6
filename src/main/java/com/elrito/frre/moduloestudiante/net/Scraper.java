/*
 * Sends Sysacad GETs and url-encoded form POSTs through HttpURLConnection. It keeps the cookie a
 * response sets and sends it back on later requests, so login must run first to open the session
 * the other pages use. login posts the credentials, and fetchPageHtmlPost encodes its map into a
 * form body. Both end in fetch, which is synchronized, so the requests of one instance run one at
 * a time and do not race on the cookie. A page that cannot be reached or read gives null.
 */
package com.elrito.frre.moduloestudiante.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The Sysacad web client: GETs and form POSTs that keep the session cookie Sysacad sets at login.
 * Pages are read in Sysacad's ISO-8859-1 unless the response names another charset.
 */
public class Scraper {

	public static final String SYSACAD = "http://sysacadweb.frre.utn.edu.ar/";
	private static final String CHARSET = "ISO-8859-1";

	/**
	 * The name=value part of the latest Set-Cookie received; null until a response sets one.
	 */
	private String cookie;

	/** Logs in and answers the home page, which holds an error message when the login fails. */
	public String login(String user, String password) {
		java.util.HashMap<String, String> pairs = new java.util.HashMap<String, String>();
		pairs.put("legajo", user);
		pairs.put("password", password);
		return fetchPageHtmlPost(SYSACAD + "login.asp", pairs);
	}

	public String fetchPageHtml(String url) {
		return fetch(url, null);
	}

	public String fetchPageHtmlPost(String url, Map pairs) {
		StringBuilder body = new StringBuilder();
		try {
			for (Object key : pairs.keySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are encoded in ISO-8859-1, so a value "ñ" is sent as %F1.
				body.append(URLEncoder.encode(String.valueOf(key), CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(pairs.get(key)), CHARSET));
			}
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException; the post is dropped rather than sent
			// half-encoded.
			return null;
		}
		return fetch(url, body.toString());
	}

	/** Answers the page, or null when Sysacad can't be reached. */
	private synchronized String fetch(String url, String form) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (form != null) {
				// Output must be enabled before getOutputStream, and writing the body sends the
				// request as a POST.
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes(CHARSET));
				out.close();
			}
			// Reading the headers sends the request as a GET when no form was written. Only the
			// first value of a Set-Cookie header is kept, cut at ';' to drop attributes such as
			// Path.
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
					cookie = header.getValue().get(0).split(";")[0];
				}
			}
			// A status of 400 or more still yields a page, read from the error stream, so callers
			// get Sysacad's error text instead of null; a null stream leaves the page empty.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) != -1; ) {
				page.write(buffer, 0, n);
			}
			String type = connection.getContentType();
			// "text/html; charset=utf-8" gives "utf-8"; a type with no charset falls back to
			// ISO-8859-1.
			String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : CHARSET;
			return page.toString(charset);
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
