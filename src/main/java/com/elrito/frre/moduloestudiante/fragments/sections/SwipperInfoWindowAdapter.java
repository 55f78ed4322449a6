/*
 * Builds the inside of a map marker's info window: the marker's title in bold above its snippet,
 * stacked vertically.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A campus marker's info window: its name over its distance.
 */
public class SwipperInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final Context context;

	public SwipperInfoWindowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and asks getInfoContents for what
		// goes inside it.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		LinearLayout contents = new LinearLayout(context);
		contents.setOrientation(LinearLayout.VERTICAL);
		// These values are raw pixels, not dp.
		contents.setPadding(16, 16, 16, 16);
		TextView title = new TextView(context);
		title.setTypeface(null, Typeface.BOLD);
		title.setText(marker.getTitle());
		contents.addView(title);
		TextView snippet = new TextView(context);
		snippet.setText(marker.getSnippet());
		contents.addView(snippet);
		return contents;
	}

}
