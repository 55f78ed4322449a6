package com.einmalfel.earl;

/**
 * Replacement for Earl's Item (the library is not served): one entry of a feed.
 */
public interface Item {

	String getTitle();

	String getLink();

}
