/*
 * Holds the four values taken from one timeline entry: its text, its creation time as the API's
 * raw string, and the author's name and screen name. None can change after construction.
 */
package com.twitter;

/**
 * A tweet of a timeline.
 */
public class TwitterTweet {

	private final String text;
	private final String createdAt;
	private final String name;
	private final String screenName;

	public TwitterTweet(String text, String createdAt, String name, String screenName) {
		this.text = text;
		this.createdAt = createdAt;
		this.name = name;
		this.screenName = screenName;
	}

	public String getText() {
		return text;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

}
