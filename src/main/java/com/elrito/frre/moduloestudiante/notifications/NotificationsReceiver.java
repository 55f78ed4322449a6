package com.elrito.frre.moduloestudiante.notifications;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.parse.ParsePushBroadcastReceiver;

/**
 * Marks a channel as having an unseen notification (the default preference named after the
 * channel) when a push for it arrives.
 */
public class NotificationsReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		String channel = intent.getStringExtra(KEY_PUSH_CHANNEL);
		if (channel != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(channel, true).apply();
		}
		super.onPushReceive(context, intent);
	}

}
