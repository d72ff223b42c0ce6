/*
 * Carries the parsed private surveys from GetPrivateSurveyJob. The list is null when the response
 * held an "Error" object, and may be empty when every entry failed to parse.
 */
package com.galtevik.lightcastledata.eventbus.event;

import com.galtevik.lightcastledata.model.question.Survey;

import java.util.ArrayList;

public class PrivateSurveyLoadedEvent {
	public final ArrayList<Survey> surveys;

	public PrivateSurveyLoadedEvent(ArrayList<Survey> surveys){
		this.surveys = surveys;
	}
}
