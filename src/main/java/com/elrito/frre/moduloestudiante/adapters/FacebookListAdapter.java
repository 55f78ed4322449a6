/*
 * Adapts a list of Atom feed entries to row_post rows. Every row shows the same icon and page name
 * given to the constructor, next to the entry's title, plain-text content and updated date.
 */
package com.elrito.frre.moduloestudiante.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.einmalfel.earl.AtomEntry;
import com.elrito.frre.moduloestudiante.R;

import java.util.List;

/**
 * The posts of a page's feed, each with the page's icon and name.
 */
public class FacebookListAdapter extends ArrayAdapter<AtomEntry> {

	/**
	 * Set once in the constructor and shown on every row.
	 */
	private final Drawable icon;
	private final String pageName;

	public FacebookListAdapter(Context context, List<AtomEntry> items, String pageId, Drawable icon, String pageName) {
		super(context, R.layout.row_post, items);
		this.icon = icon;
		this.pageName = pageName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when there is one; every field below is set on each call, so a
		// reused row shows no old values.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.row_post, parent, false);
		AtomEntry entry = getItem(position);
		((ImageView) row.findViewById(R.id.postIcon)).setImageDrawable(icon);
		((TextView) row.findViewById(R.id.postAuthor)).setText(pageName);
		((TextView) row.findViewById(R.id.postTitle)).setText(entry.getTitle());
		((TextView) row.findViewById(R.id.postText)).setText(entry.getContent() != null ? Html.fromHtml(entry.getContent()).toString().trim() : "");
		((TextView) row.findViewById(R.id.postDate)).setText(entry.getUpdated());
		return row;
	}

}
