/*
 * A data-less signal event. Posting it only notifies subscribers, and each construction writes an
 * error-level log line.
 */
package com.galtevik.lightcastledata.eventbus.event;

import android.util.Log;

public class UpdateLastQuestionJsonEvent {
	public UpdateLastQuestionJsonEvent()
	{
		Log.e("UpdateLastQuestionJsonEvent", "contstructing UpdateLastQuestionJsonEvent object");
	}
}
