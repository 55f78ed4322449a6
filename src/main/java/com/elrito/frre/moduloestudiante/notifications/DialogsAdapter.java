/*
 * Lists the channels in the platform's one-line item layout, with "(nuevas)" added in bold to a
 * notified channel and the rest in plain text.
 */
package com.elrito.frre.moduloestudiante.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.logic.ParseChannel;

import java.util.List;

/**
 * The subscribed channels, one row each; a channel with an unseen notification shows in bold
 * with a mark.
 */
public class DialogsAdapter extends ArrayAdapter<ParseChannel> {

	public DialogsAdapter(List<ParseChannel> channels, Context context) {
		super(context, android.R.layout.simple_list_item_1, channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		ParseChannel channel = getItem(position);
		row.setText(channel.isNotified() ? channel.getChannelName() + "  (nuevas)" : channel.getChannelName());
		// Set in both cases because a recycled row may still be bold from an earlier channel.
		row.setTypeface(null, channel.isNotified() ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}

}
