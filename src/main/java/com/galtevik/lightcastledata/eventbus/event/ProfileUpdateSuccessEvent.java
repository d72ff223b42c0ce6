/*
 * Delivers the message text from a successful profile update to event-bus subscribers.
 */
package com.galtevik.lightcastledata.eventbus.event;

public class ProfileUpdateSuccessEvent {
	public String message;

	public ProfileUpdateSuccessEvent(String message) {
		this.message = message;
	}
}
