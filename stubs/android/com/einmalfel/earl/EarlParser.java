/*
 * Picks RSS ("item") or Atom ("entry") by the root tag and collects matching elements at any depth
 * in document order, stopping after maxItems when it is positive; each item reader keeps only
 * direct child elements. Namespace processing is off, so prefixed tag names are compared as
 * written.
 */
package com.einmalfel.earl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for Earl's parser (the library is not served): reads an RSS 2.0 or an Atom feed
 * with the XmlPullParser that Android gives.
 */
public class EarlParser {

	/**
	 * @param maxItems the most items to read; 0 reads them all
	 * @throws XmlPullParserException when the document is neither RSS nor Atom, or not XML
	 */
	public static Feed parseOrThrow(InputStream stream, int maxItems) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(stream, null);
		parser.nextTag();
		String root = parser.getName();
		if ("rss".equals(root)) {
			return new Feed(readItems(parser, "item", maxItems, false));
		}
		if ("feed".equals(root)) {
			return new Feed(readItems(parser, "entry", maxItems, true));
		}
		throw new XmlPullParserException("Not an RSS or Atom feed: " + root);
	}

	private static List<Item> readItems(XmlPullParser parser, String itemTag, int maxItems, boolean atom)
			throws XmlPullParserException, IOException {
		List<Item> items = new ArrayList<Item>();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && itemTag.equals(parser.getName())) {
				items.add(atom ? readEntry(parser) : readItem(parser));
				if (maxItems > 0 && items.size() == maxItems) {
					break;
				}
			}
		}
		return items;
	}

	private static RSSItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		RSSItem item = new RSSItem();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
				continue;
			}
			String name = parser.getName();
			if ("title".equals(name)) {
				item.title = parser.nextText();
			} else if ("link".equals(name)) {
				item.link = parser.nextText().trim();
			} else if ("description".equals(name)) {
				item.description = parser.nextText();
			} else if ("pubDate".equals(name)) {
				item.pubDate = parser.nextText();
			}
		}
		return item;
	}

	private static AtomEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		AtomEntry entry = new AtomEntry();
		int depth = parser.getDepth();
		String summary = null;
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
				continue;
			}
			String name = parser.getName();
			if ("title".equals(name)) {
				entry.title = parser.nextText();
			} else if ("link".equals(name)) {
				String rel = parser.getAttributeValue(null, "rel");
				if (entry.link == null || "alternate".equals(rel)) {
					entry.link = parser.getAttributeValue(null, "href");
				}
			} else if ("content".equals(name)) {
				entry.content = parser.nextText();
			} else if ("summary".equals(name)) {
				summary = parser.nextText();
			} else if ("updated".equals(name)) {
				entry.updated = parser.nextText();
			}
		}
		if (entry.content == null) {
			entry.content = summary;
		}
		return entry;
	}

}
