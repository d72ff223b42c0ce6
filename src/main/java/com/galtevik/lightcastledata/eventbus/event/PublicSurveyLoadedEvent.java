/*
 * Carries a list of public surveys to event-bus subscribers. The reference is final, but the list
 * contents can still be changed by any holder.
 */
package com.galtevik.lightcastledata.eventbus.event;

import com.galtevik.lightcastledata.model.question.Survey;

import java.util.ArrayList;

public class PublicSurveyLoadedEvent {
	public final ArrayList<Survey> surveys;

	public PublicSurveyLoadedEvent(ArrayList<Survey> surveys){
		this.surveys = surveys;
	}
}
