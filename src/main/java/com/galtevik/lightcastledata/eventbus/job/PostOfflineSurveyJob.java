/*
 * Sends one saved survey result as a form-encoded POST to the server's user/submitsurvey endpoint
 * and logs the response code, message and body. The job needs network and is persisted, so the
 * queue keeps it across process restarts until a run completes without throwing. Any thrown
 * exception, such as an IOException, is retried with exponential backoff from a 1 s base. A reply
 * whose body stream raises FileNotFoundException is logged and the job still completes.
 */
package com.galtevik.lightcastledata.eventbus.job;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.galtevik.lightcastledata.DataSource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts offline saved surveys to the backend
 */
public class PostOfflineSurveyJob extends Job {


    /**
     * Both fields are saved along with the persisted job, which is why they are a plain String and
     * a long.
     */
    private String queryString;
    private long id;

    /**
     * @param id id of the saved survey, used for logging
     * @param queryString query string containing final survey result
     */
    public PostOfflineSurveyJob(long id, String queryString){

        super(new Params(2).requireNetwork().persist());
        this.queryString = queryString;
        this.id = id;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        Log.d("PostOfflineSurveyJob", "Running PostOfflineSurveyJob. Id: " + id);
        // Content-Length is the UTF-8 byte count, not the character count: "a=é" is 3 characters
        // but 4 bytes.
        byte[] postDataBytes = queryString.getBytes("UTF-8");

        // The base URL and the path are joined directly, with no separator added.
        String URLString = DataSource.getServerUrl() + "user/submitsurvey";

        URL url = new URL(URLString);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("Content-Length",  String.valueOf(postDataBytes.length));
        urlConnection.setDoOutput(true);
        // Writing the body sends nothing on its own. The getResponseCode call below completes the
        // request, and network errors there throw and trigger a retry.
        urlConnection.getOutputStream().write(postDataBytes);

        Log.e("POST survey", "Response code : " + urlConnection.getResponseCode());
        Log.e("POST survey", "Response message : " + urlConnection.getResponseMessage());

        /**
         * Read response body
         */
        String response = "";
        InputStream inputStream;

        // Only FileNotFoundException is caught here, which HttpURLConnection raises for a 404
        // reply. Other read errors escape and cause a retry.
        try {
            inputStream = urlConnection.getInputStream();
        BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
            String temp = null;

        // readLine strips line breaks, so a multi-line body is logged as one joined string.
        while ((temp = bReader.readLine()) != null) {
            response += temp;
        }
        }catch (FileNotFoundException fnfe){
            Log.e("POST SURVEY", "FileNotFoundException while posting");
        }
        Log.e("POST survey", "Response body : " + response);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // The base is 1000 ms, so retries wait about 1 s, 2 s and then 4 s.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }
}
