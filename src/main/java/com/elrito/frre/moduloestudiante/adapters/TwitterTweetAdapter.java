/*
 * Adapts a list of tweets to the same row_post layout used for feed posts, filling one row per
 * tweet.
 */
package com.elrito.frre.moduloestudiante.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.R;
import com.twitter.TwitterTweet;

import java.util.List;

/**
 * The tweets of a timeline: author, text and date.
 */
public class TwitterTweetAdapter extends ArrayAdapter<TwitterTweet> {

	public TwitterTweetAdapter(Context context, List<TwitterTweet> tweets) {
		super(context, R.layout.row_post, tweets);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when there is one; each field is set on every call, so reused rows
		// never keep older text.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.row_post, parent, false);
		TwitterTweet tweet = getItem(position);
		((ImageView) row.findViewById(R.id.postIcon)).setImageResource(R.drawable.ic_launcher);
		((TextView) row.findViewById(R.id.postAuthor)).setText(tweet.getName());
		((TextView) row.findViewById(R.id.postTitle)).setText("@" + tweet.getScreenName());
		((TextView) row.findViewById(R.id.postText)).setText(tweet.getText());
		((TextView) row.findViewById(R.id.postDate)).setText(tweet.getCreatedAt());
		return row;
	}

}
