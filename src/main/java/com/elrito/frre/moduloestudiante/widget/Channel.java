/*
 * Holds one channel's name, description and participant count, with equality and hashing both
 * taken from the name alone, so channels are matched in collections by name.
 */
package com.elrito.frre.moduloestudiante.widget;

/**
 * A user channel: its name, description and number of participants. Channels are equal when
 * their names are.
 */
public class Channel {

	private String channel;
	private String channelDesp;
	private int numberOfParticipants;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelDesp() {
		return channelDesp;
	}

	public void setChannelDesp(String channelDesp) {
		this.channelDesp = channelDesp;
	}

	public int getNumberOfParticipants() {
		return numberOfParticipants;
	}

	public void setNumberOfParticipants(int numberOfParticipants) {
		this.numberOfParticipants = numberOfParticipants;
	}

	@Override
	public boolean equals(Object other) {
		// Only the names are compared: two channels with the same name but different counts are
		// equal.
		return other instanceof Channel && channel != null && channel.equals(((Channel) other).channel);
	}

	@Override
	public int hashCode() {
		return channel == null ? 0 : channel.hashCode();
	}

}
