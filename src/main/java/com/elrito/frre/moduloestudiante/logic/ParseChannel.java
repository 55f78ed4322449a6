package com.elrito.frre.moduloestudiante.logic;

/**
 * A channel the installation is subscribed to, and whether it has an unseen notification.
 */
public class ParseChannel {

	private String channelName;
	private boolean notified;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

}
