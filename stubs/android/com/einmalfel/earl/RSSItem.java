/*
 * Fields are filled by EarlParser.readItem.
 */
package com.einmalfel.earl;

/**
 * Replacement for Earl's RSSItem: an RSS 2.0 item.
 */
public class RSSItem implements Item {

	String title;
	String link;
	String description;
	String pubDate;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

}
