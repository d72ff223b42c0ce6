/*
 * Logs in with an email and password through DataSource, waiting for network before it runs. Any
 * value returned by loginAndGetToken is not read here. Each failure prints its stack trace and is
 * retried with exponential backoff from a 100 ms base, within the queue's run limit.
 */
package com.galtevik.lightcastledata.eventbus.job;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.galtevik.lightcastledata.DataSource;

public class LoginJob extends Job {

    private static final int PRIORITY = 1;
    private String email;
    private String password;

    public LoginJob(String email, String password){

        // Network-gated: the job waits for connectivity before running. It is not persisted, so the
        // password is never written to the job queue's storage.
        super(new Params(PRIORITY).requireNetwork());
        this.email = email;
        this.password = password;
    }

    @Override
    public void onAdded() {
        Log.d("xxxxxxxx", "Login job onAdded()");
    }

    @Override
    public void onRun() throws Throwable {

        Log.e("LightCastle",  "running LoginJob onRun()");
        // Any exception from the login call fails this run and goes to shouldReRunOnThrowable.
        DataSource.loginAndGetToken(email, password);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        Log.e("LightCastle", "running LoginJob shouldReRunOnThrowable()");

        throwable.printStackTrace();
        // The delay doubles per run from the 100 ms base: about 100 ms after run 1, 200 ms after
        // run 2 and 400 ms after run 3.
        return RetryConstraint.createExponentialBackoff(runCount, 100);
    }

    @Override
    protected void onCancel() {

    }
}
