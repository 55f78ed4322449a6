/*
 * Adapts a list of channels to rows of the given layout, whose root must be a CheckedTextView,
 * writing each channel's name, description and participant count into that one text.
 */
package com.elrito.frre.moduloestudiante.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * The user channels, one checkable row each: name, description and participants.
 */
public class ChannelsListViewAdapter extends ArrayAdapter<Channel> {

	private final int layout;

	public ChannelsListViewAdapter(Context context, int layout, ArrayList<Channel> channels) {
		super(context, layout, channels);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and the cast fails if the layout's root isn't a
		// CheckedTextView.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false));
		Channel channel = getItem(position);
		// A null description adds no line, e.g. a channel "ISI" with 12 participants reads
		// "ISI\n12 participantes".
		String description = channel.getChannelDesp() != null ? "\n" + channel.getChannelDesp() : "";
		row.setText(channel.getChannel() + description + "\n" + channel.getNumberOfParticipants() + " participantes");
		return row;
	}

}
