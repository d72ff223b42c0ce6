/*
 * Posts one survey's answers to the server as a job on the path job queue. The constructor stores
 * the token, ids and answers, and onRun later passes them to DataSource.submitSurvey. Before
 * posting, onRun asks the TemporaryStorage singleton whether this jobId is already marked done,
 * and it marks the id afterwards, so jobs that share an id post only once. A failure thrown from
 * onRun is not retried.
 */
package com.galtevik.lightcastledata.eventbus.job;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galtevik.lightcastledata.DataSource;
import com.galtevik.lightcastledata.TemporaryStorage;

import java.util.ArrayList;

/*
This job is responsible for posting to server only.
 */
public class PostSurveyResponseJob extends Job{

    String accessToken;
    String mongoId;
    int sid;
    Object[] answerJsons;
    /**
     * The key for TemporaryStorage's completed-job list: it is checked before posting and added
     * after.
     */
    int jobId;


    public PostSurveyResponseJob(String accessToken, String mongoId, int sid, int jobId, Object[] answersJson) {
        super(new Params(1));
        this.accessToken = accessToken;
        this.mongoId = mongoId;
        this.sid = sid;
        this.jobId = jobId;
        this.answerJsons = answersJson;
    }

    @Override
    public void onAdded() {
        Log.e("XxxxxxxXXXXXX","JobId: "+jobId+"  onAdded() ----------");
    }

    @Override
    public void onRun() throws Throwable {
        Log.e("XxxxxxxXXXXXX","JobId: "+jobId+"  Posting survey ----------");

        if(!TemporaryStorage.getInstance().checkJobAlreadyCompleted(jobId)) {
            // The answers given to the constructor are posted, so a survey finished later cannot
            // replace them.
            DataSource.submitSurvey(accessToken, mongoId, sid, answerJsons);
            // This runs only after submitSurvey returns normally, so a post that throws leaves the
            // id unmarked.
            TemporaryStorage.getInstance().addToCompletedJobList(jobId);
        }else{
            Log.e("XxxxxxxXXXXXX", "JobId: "+jobId+" Ignoring duplicate request");
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false ends the job on any throwable from onRun rather than running it again.
        return false;
    }
}
