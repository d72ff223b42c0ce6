package com.galtevik.lightcastledata.eventbus.job;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.galtevik.lightcastledata.DataSource;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.CompletedSurveyLoadedEvent;
import com.galtevik.lightcastledata.model.question.Survey;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Fetches completed surveys, stores them in TemporaryStorage and posts CompletedSurveyLoadedEvent.
 * Params requires network, so the job waits until one is available.
 */
public class GetCompletedSurveysJob extends Job {
	/**
	 * Each job keeps its own token, as it is not persisted.
	 */
	private String token;
	public static String TAG = "Debug - GetSurveyJob";
	private static int PRIORITY = 1;

	public GetCompletedSurveysJob(String token) {
		/*
		 * pass in a constructor to decide whether Job needs persistence
		 * (persistent jobs are saved to file system via custom serialisation) and a priority for the job in JobQueue
		 *
		 */
		super(new Params(PRIORITY).requireNetwork());
		this.token = token;
	}

	@Override
	public void onAdded() {
		/*
		 * called when Job gets added to JobQueue
		 */
		Log.d(TAG, "onAdded() GetSurveysJob");
	}

	@Override
	public void onRun() throws Throwable {
		/*
		 * called when the job is run.
		 *
		 * If the job fails (throwing an exception) it will be retried again later, for a number times
		 */
		Log.d(TAG, "onRun() GetSurveysJob");
		//get data from the internet
		final String json = DataSource.getCompletedSurveysJson(token);
		// Parse exceptions propagate out of onRun and go through shouldReRunOnThrowable.
		parseSurveyJson(json);
	}

	private void parseSurveyJson(final String json) {
		ArrayList<Survey> surveys = new ArrayList<>();
		JsonParser jsonParser = new JsonParser();
		JsonObject jo = jsonParser.parse(json).getAsJsonObject();
		JsonObject error = (JsonObject) jo.get("Error");
		// An Error object stores an empty list but posts a null one, so subscribers must check for
		// null.
		if (error != null) {
			TemporaryStorage.getInstance().setCompletedSurveyList(surveys);
			// notify completions
			EventBus.getDefault().post(new CompletedSurveyLoadedEvent(null));
		} else {

			JsonArray jsonArray = null;
			JsonObject jsonObject = null;
			JsonElement element = jo.get("data");
			// data may be an object keyed by arbitrary names or an array; both carry the same
			// survey fields.
			if (element instanceof JsonObject) {
				Log.i(TAG, "Got data element: " + element.toString());
				jsonObject = (JsonObject) element;
				Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();//will return members of your object
				for (Map.Entry<String, JsonElement> entry : entries) {
					Log.i(TAG, "Looping Surveys: " + entry);
					JsonObject jSurvey = entry.getValue().getAsJsonObject();
					// There is no per-survey catch here, so one missing field aborts the whole
					// list and no event is posted.
					String name = jSurvey.get("title").getAsString();

					String mongo_id = jSurvey.get("mongo_id").getAsString();
					int points = jSurvey.get("points").getAsInt();
					int sid = jSurvey.get("survey_id").getAsInt();
					// The completion time (created_at) is stored through setEndDate.
					String completed_at = jSurvey.get("created_at").getAsString();
					Survey survey = new Survey();
					survey.setId(mongo_id);
					survey.setTitle(name);
					survey.setSid(sid);
					survey.setPoints(points);
					survey.setEndDate(completed_at);
					surveys.add(survey);
				}
			} else {
				jsonArray = element.getAsJsonArray();
				for (int i = 0; i < jsonArray.size(); ++i) {
					Log.i(TAG, "Looping Surveys: " + jsonArray.get(i));
					JsonObject jSurvey = jsonArray.get(i).getAsJsonObject();
					String name = jSurvey.get("title").getAsString();
					String mongo_id = jSurvey.get("mongo_id").getAsString();
					int points = jSurvey.get("points").getAsInt();
					int sid = jSurvey.get("survey_id").getAsInt();
					String completed_at = jSurvey.get("created_at").getAsString();
					Survey survey = new Survey();
					survey.setId(mongo_id);
					survey.setTitle(name);
					survey.setSid(sid);
					survey.setPoints(points);
					survey.setEndDate(completed_at);
					surveys.add(survey);
				}
			}
			TemporaryStorage.getInstance().setCompletedSurveyList(surveys);
			// notify completions
			EventBus.getDefault().post(new CompletedSurveyLoadedEvent(surveys));
		}
	}

	@Override
	protected void onCancel() {
		/*
		 * called when job has been cancelled
		 */
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		//retry logic
		Log.e("LightCastle", "running shouldReRunOnThrowable()");
		throwable.printStackTrace();
		// Retries with exponential backoff from a 1000 ms base; maxRunCount is not checked here.
		return RetryConstraint.createExponentialBackoff(runCount, 1000);
	}
}
