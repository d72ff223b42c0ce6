/*
 * Loads private surveys in a background job, then stores them in TemporaryStorage and posts a
 * PrivateSurveyLoadedEvent. onRun fetches JSON through DataSource when a network is connected;
 * otherwise it reads the string cached under "private_survey_json" in the default
 * SharedPreferences. parseSurveyJson turns that string into Survey objects. Each survey is parsed
 * inside its own try, so a malformed entry is logged and dropped instead of losing the whole list.
 * Any throwable that escapes onRun cancels the job, because shouldReRunOnThrowable never asks for
 * a retry.
 */
package com.galtevik.lightcastledata.eventbus.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.galtevik.lightcastledata.DataSource;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.PrivateSurveyLoadedEvent;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetPrivateSurveyJob extends Job {
	private String token;
	public static String TAG = "Debug - GetSurveyJob";
	private static int PRIORITY = 1;

	/**
	 * Params is built without requireNetwork, so the queue also runs this job while offline; the
	 * cached-JSON fallback in onRun depends on that.
	 */
	public GetPrivateSurveyJob(String token, String birthPlace) {
		/*
		 * pass in a constructor to decide whether Job needs persistence
		 * (persistent jobs are saved to file system via custom serialisation) and a priority for the job in JobQueue
		 *
		 */
		super(new Params(PRIORITY));
		// Each job keeps its own token, as it is not persisted.
		this.token = token;
		// birthPlace is not stored; it appears only in this log line.
		Log.e(TAG, "birthPlace of GetPrivateSurveyJob: " + birthPlace);
	}

	@Override
	public void onAdded() {
		/*
		 * called when Job gets added to JobQueue
		 */
		Log.d(TAG, "onAdded() GetPrivateSurveysJob");
	}

	@Override
	public void onRun() throws Throwable {
		/*
		 * called when the job is run.
		 *
		 * If the job fails (throwing an exception) it will be retried again later, for a number times
		 */
		Log.d(TAG, "onRun() GetPrivateSurveysJob");
		//get data from the internet
		String json;
		// Only whether a token exists is logged, never its value.
		Log.e(TAG, "token present = " + (token != null));
		if (isNetworkAvailable()) {
			json = DataSource.getPrivateSurveysJson(token, getApplicationContext());
		} else {
			// offline: fall back to the last cached survey json
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// A missing key and an empty cached value both yield "" and are treated the same way.
			json = sharedPreferences.getString("private_survey_json", "");
			if (json.equals("")) {
				// Toasts need a Looper, and the job queue's threads have none: show it on the main one.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Please make sure Internet is available", Toast.LENGTH_SHORT)
								.show();
					}
				});
				// Returning here posts no event and leaves TemporaryStorage untouched, so
				// subscribers receive nothing for this run.
				return;
			}
		}
		parseSurveyJson(json);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void parseSurveyJson(final String json) {
		// log json
		Util.splitAndLog(TAG, json);
		ArrayList<Survey> surveys = new ArrayList<>();

		JsonParser jsonParser = new JsonParser();
		// A top-level value that is not an object throws here. The exception leaves onRun, and the
		// job is cancelled.
		JsonObject jo = jsonParser.parse(json).getAsJsonObject();
		JsonObject error = (JsonObject) jo.get("Error");
		if (error != null) {
			// An empty list is stored, yet the posted event holds null, so subscribers must handle
			// a null list.
			TemporaryStorage.getInstance().setPrivateSurveyList(surveys);
			// notify completions
			EventBus.getDefault().post(new PrivateSurveyLoadedEvent(null));
		} else {

			JsonArray jsonArray = null;
			JsonObject jsonObject = null;
			// "data" can be an object keyed by arbitrary names or an array, and both branches
			// build Surveys from the same fields. If the key is missing, element is null and the
			// else branch throws, which ends the run.
			JsonElement element = jo.get("data");
			if (element instanceof JsonObject) {
				jsonObject = (JsonObject) element;
				Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();//will return members of your object
				for (Map.Entry<String, JsonElement> entry : entries) {
					// A missing field makes get return null, and the resulting exception drops
					// only this survey.
					try {
						JsonObject jSurvey = entry.getValue().getAsJsonObject();
						String name = jSurvey.get("title").getAsString();
						String mongo_id = jSurvey.get("_id").getAsString();
						String description = jSurvey.get("description").getAsString();
						String category = jSurvey.get("category").getAsString();
						String message = jSurvey.get("message").getAsString();
						int points = jSurvey.get("points").getAsInt();
						String endDate = jSurvey.get("end_date").getAsString();
						int sid = jSurvey.get("sid").getAsInt();
						JsonArray jQuestionArray = jSurvey.get("question").getAsJsonArray();
						ArrayList<Question> questions = new ArrayList<>();
						Iterator<JsonElement> questionIterator = jQuestionArray.iterator();
						while (questionIterator.hasNext()) {
							JsonObject question = questionIterator.next().getAsJsonObject();
							int type = 0;
							try {
								// question_type may arrive as a number or a string. If the
								// Integer.valueOf fallback also fails, the exception reaches the
								// survey's catch and the whole survey is dropped.
								type = question.get("question_type").getAsInt();
							} catch (Exception ex) {
								type = Integer.valueOf(question.get("question_type").getAsString());
							}
							// skip unsupported question types
							if (type > 9 && type != 99) {
								continue;
							}
							questions.add(Util.extractQuestion(question));
						}
						Survey survey = new Survey();
						survey.setId(mongo_id);
						survey.setTitle(name);
						survey.setDescription(description);
						survey.setCategory(category);
						survey.setMessage(message);
						survey.setQuestions(questions);
						survey.setSid(sid);
						survey.setPoints(points);
						survey.setEndDate(endDate);
						surveys.add(survey);
					} catch (Exception e) {
						Log.e("GetPrivateSurveysJob", "Exception while looping surveys. " + e.getMessage());
					}
				}

			} else {
				// The array form differs from the object form: description is never read, and
				// category and message are optional.
				jsonArray = element.getAsJsonArray();
				for (int i = 0; i < jsonArray.size(); ++i) {
					try {
						JsonObject jSurvey = jsonArray.get(i).getAsJsonObject();
						String name = jSurvey.get("title").getAsString();
						String mongo_id = jSurvey.get("_id").getAsString();
						int points = jSurvey.get("points").getAsInt();
						String description = "";
						String category = "";
						String message = "";

						String endDate = jSurvey.get("end_date").getAsString();

						// Only UnsupportedOperationException is caught, which Gson throws for a
						// JSON null value. A null category keeps both fields "", and a null
						// message keeps the category already read. A missing key instead throws
						// NullPointerException, which drops the survey.
						try {
							category = jSurvey.get("category").getAsString();
							message = jSurvey.get("message").getAsString();
						} catch (UnsupportedOperationException op) {
							Log.e("GetPrivateSurveyJob", op.getMessage());
							op.printStackTrace();
						}

						int sid = jSurvey.get("sid").getAsInt();
						JsonArray jQuestionArray = jSurvey.get("question").getAsJsonArray();
						ArrayList<Question> questions = new ArrayList<>();
						Iterator<JsonElement> questionIterator = jQuestionArray.iterator();
						while (questionIterator.hasNext()) {
							JsonObject question = questionIterator.next().getAsJsonObject();
							int type = 0;
							try {
								type = question.get("question_type").getAsInt();
							} catch (Exception ex) {
								type = Integer.valueOf(question.get("question_type").getAsString());
							}
							// skip unsupported question types
							if (type > 9 && type != 99) {
								continue;
							}
							questions.add(Util.extractQuestion(question));
						}
						Survey survey = new Survey();
						survey.setId(mongo_id);
						survey.setTitle(name);
						survey.setDescription(description);
						survey.setCategory(category);
						survey.setMessage(message);
						survey.setQuestions(questions);
						survey.setSid(sid);
						survey.setPoints(points);
						survey.setEndDate(endDate);
						surveys.add(survey);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("GetPrivateSurveysJob", "Exception while looping surveys. " + e.getMessage());
					}
				}
			}
			// The list may be empty when every entry failed; it is still stored and posted as a
			// non-null list.
			TemporaryStorage.getInstance().setPrivateSurveyList(surveys);
			// notify completions
			EventBus.getDefault().post(new PrivateSurveyLoadedEvent(surveys));
		}
	}

	@Override
	protected void onCancel() {
		/*
		 * called when job has been cancelled
		 */
	}

	/**
	 * Returning CANCEL means a failed run is never retried, unlike the backoff used by the profile
	 * and completed-survey jobs.
	 */
	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		//retry logic
		Log.e("LightCastle", "running shouldReRunOnThrowable()");
		throwable.printStackTrace();
		// never retry
		return RetryConstraint.CANCEL;
	}
}
