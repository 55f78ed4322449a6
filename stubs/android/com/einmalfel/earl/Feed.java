package com.einmalfel.earl;

import java.util.List;

/**
 * Replacement for Earl's Feed: the items of an RSS channel or an Atom feed, in document order.
 */
public class Feed {

	private final List<? extends Item> items;

	Feed(List<? extends Item> items) {
		this.items = items;
	}

	public List<? extends Item> getItems() {
		return items;
	}

}
