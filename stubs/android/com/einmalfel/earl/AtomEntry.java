package com.einmalfel.earl;

/**
 * Replacement for Earl's AtomEntry: an Atom entry, its content falling back to its summary.
 */
public class AtomEntry implements Item {

	String title;
	String link;
	String content;
	String updated;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getLink() {
		return link;
	}

	public String getContent() {
		return content;
	}

	public String getUpdated() {
		return updated;
	}

}
