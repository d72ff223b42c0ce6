/*
 * Carries the completed surveys that GetCompletedSurveysJob parsed to event-bus subscribers. That
 * job posts it with a null list when the server response contains an "Error" object.
 */
package com.galtevik.lightcastledata.eventbus.event;

import com.galtevik.lightcastledata.model.question.Survey;

import java.util.ArrayList;

public class CompletedSurveyLoadedEvent {
	public final ArrayList<Survey> surveys;

	public CompletedSurveyLoadedEvent(ArrayList<Survey> surveys){
		this.surveys = surveys;
	}
}
