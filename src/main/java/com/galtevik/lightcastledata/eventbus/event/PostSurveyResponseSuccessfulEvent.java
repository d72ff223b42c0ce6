/*
 * Delivers the message text from a successful survey-response post to event-bus subscribers.
 */
package com.galtevik.lightcastledata.eventbus.event;

public class PostSurveyResponseSuccessfulEvent {
	public String message;

	public PostSurveyResponseSuccessfulEvent(String message) {
		this.message = message;
	}
}
