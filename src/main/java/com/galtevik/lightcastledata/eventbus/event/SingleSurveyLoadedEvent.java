/*
 * Carries one Survey to subscribers. The field is public and not final, so subscribers can replace
 * it.
 */
package com.galtevik.lightcastledata.eventbus.event;

import com.galtevik.lightcastledata.model.question.Survey;

public class SingleSurveyLoadedEvent {
	public Survey survey ;

	public SingleSurveyLoadedEvent(Survey survey) {
		this.survey = survey;
	}
}
