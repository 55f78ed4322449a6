/*
 * Fills each spinner row, closed or dropped down, from the same layout with the entry's title,
 * description and an icon looked up by name among the app's drawables. Because getDropDownView
 * goes through getView, the dropdown entries look like the selected one.
 */
package com.elrito.frre.moduloestudiante.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.R;

import java.util.ArrayList;

/**
 * The notification channel spinner: each entry with its icon, title and description. The icon
 * is the drawable named by the entry's image.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerModel> {

	private final int layout;
	private final Resources resources;

	public CustomSpinnerAdapter(Context context, int layout, ArrayList<SpinnerModel> values, Resources resources) {
		super(context, layout, values);
		this.layout = layout;
		this.resources = resources;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		// The icon's resource id is found at run time by getIdentifier from the entry's image name
		// among this package's drawables; an unknown name gives 0.
		SpinnerModel model = getItem(position);
		((TextView) row.findViewById(R.id.spinnerTitle)).setText(model.getTittle());
		((TextView) row.findViewById(R.id.spinnerDescription)).setText(model.getDescrip());
		((ImageView) row.findViewById(R.id.spinnerImage)).setImageResource(
				resources.getIdentifier(model.getImage(), "drawable", getContext().getPackageName()));
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The dropdown reuses the row layout rather than a separate one.
		return getView(position, convertView, parent);
	}

}
