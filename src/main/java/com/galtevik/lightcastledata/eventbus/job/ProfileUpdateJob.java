/*
 * Sends a user's profile update from the job queue. The constructor copies fourteen values into
 * fields, the access token last. onRun passes them in the same order to DataSource.profileupdate.
 * Params(1).requireNetwork() gives the job priority 1 and makes the queue hold it until a network
 * connection is available. onAdded and onCancel do nothing, so the server call in onRun is all the
 * job does.
 */
package com.galtevik.lightcastledata.eventbus.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galtevik.lightcastledata.DataSource;

public class ProfileUpdateJob extends Job {

    private  String firstname;
    private String lastname;
    private int gender;
    private int marital_status;
    private int day;
    private int month;
    private int year;
    private int education_level;
    private int current_occupation;
    private int location;
    private String areaofresidence;
    private int income_level;
    private int source;

    private String access_token;

    /**
     * Gender is the third parameter here, and it must be third in the profileupdate call as well.
     */
    public ProfileUpdateJob(String firstname, String lastname,int gender,  int marital_status, int day, int month, int year, int education_level,
                            int current_occupation, int location, String areaofresidence, int income_level, int source, String access_token) {
        super(new Params(1).requireNetwork());

        this.firstname = firstname;
        this.lastname = lastname;
        this.gender=gender;

        this.marital_status = marital_status;
        this.day = day;
        this.month = month;
        this.year = year;
        this.education_level = education_level;


        this.current_occupation = current_occupation;
        this.location = location;
        this.areaofresidence = areaofresidence;
        this.income_level = income_level;
        this.source = source;
        this.access_token = access_token;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Values are passed by position, so this order must match profileupdate's parameter list
        // exactly; day, month and year go as three separate ints.
        DataSource.profileupdate(firstname,lastname,gender,marital_status,day,month,year,education_level,current_occupation,location,areaofresidence,income_level,source,access_token);
    }

    @Override
    protected void onCancel() {

    }


}
