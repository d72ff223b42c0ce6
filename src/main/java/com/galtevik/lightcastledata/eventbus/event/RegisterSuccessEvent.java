/*
 * Delivers the message text from a successful registration to event-bus subscribers.
 */
package com.galtevik.lightcastledata.eventbus.event;

public class RegisterSuccessEvent {
	public String message;

	public RegisterSuccessEvent(String message) {
		this.message = message;
	}
}
