package com.galtevik.lightcastledata.eventbus.job;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.galtevik.lightcastledata.DataSource;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.ProfileLoadedEvent;
import com.galtevik.lightcastledata.model.ProfileData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the profile, stores it in TemporaryStorage as a one-element list and posts
 * ProfileLoadedEvent.
 */
public class GetProfileJob extends Job {
	/**
	 * Each job keeps its own token, as it is not persisted.
	 */
	private String token;
	public static String TAG = "Debug - GetProfileJob";
	private static int PRIORITY = 1;

	public GetProfileJob(String token) {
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
		Log.d(TAG, "onAdded() GetProfileJob");
	}

	@Override
	public void onRun() throws Throwable {
		/*
		 * called when the job is run.
		 *
		 * If the job fails (throwing an exception) it will be retried again later, for a number times
		 */
		Log.d(TAG, "onRun() GetProfileJob");
		//get data from the internet
		final String json = DataSource.getProfileJson(token);
		// Parse failures are only logged, so shouldReRunOnThrowable sees only exceptions thrown by
		// getProfileJson.
		try {
			parseProfileJson(json);
		} catch (Exception e) {
			Log.d("New Error: ", e.getMessage());
		}
	}

	private void parseProfileJson(final String json) {
		ArrayList<ProfileData> profiles = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(json);
			// profileinfo is read as a string and then parsed again as its own JSON object.
			JSONObject profileInfo = new JSONObject(jo.getString("profileinfo"));
			// getString throws on any missing key, so every field is required. One absent key
			// skips both storing and posting.
			String first_name = profileInfo.getString("first_name");
			String last_name = profileInfo.getString("last_name");
			String gender = profileInfo.getString("gender");
			String marital_status = profileInfo.getString("marital_status");
			String age_gruop = profileInfo.getString("age_gruop");
			String education_level = profileInfo.getString("education_level");
			String current_occupation = profileInfo.getString("current_occupation");
			String location = profileInfo.getString("location");
			String residence_area = profileInfo.getString("residence_area");
			String income_level = profileInfo.getString("income_level");
			String source = profileInfo.getString("source");

			ProfileData profile = new ProfileData();
			profile.setFirst_name(first_name);
			profile.setLast_name(last_name);
			profile.setGender(gender);
			profile.setMarital_status(marital_status);
			profile.setAge_gruop(age_gruop);
			profile.setEducation_level(education_level);
			profile.setCurrent_occupation(current_occupation);
			profile.setLocation(location);
			profile.setResidence_area(residence_area);
			profile.setIncome_level(income_level);
			profile.setSource(source);

			profiles.add(profile);

			TemporaryStorage.getInstance().setProfileList(profiles);
			// notify completions
			EventBus.getDefault().post(new ProfileLoadedEvent(profiles));
		} catch (Exception e) {
			// On failure nothing is stored or posted, so listeners receive no event.
			Log.d("FinalError:", e.getMessage());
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
