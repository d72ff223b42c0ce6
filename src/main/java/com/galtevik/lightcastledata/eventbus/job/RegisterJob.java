/*
 * Queues a new account registration, run by the job queue once a network is available
 * (requireNetwork) at priority 1. The constructor stores the nine form values, and onRun passes
 * them to DataSource.register.
 */
package com.galtevik.lightcastledata.eventbus.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galtevik.lightcastledata.DataSource;

public class RegisterJob  extends Job {
    private String firstName;
    private String lastName;
    private String phone;
    private String email ;
    private String password;
    private int gender;
    private int day;
    private int month;
    private int year;

    public RegisterJob(String firstName, String lastName, String phone, String email, String password, int gender, int day, int month, int year) {
        super(new Params(1).requireNetwork());
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.password = password;

        this.day = day;
        this.month = month;
        this.year = year;
        // Gender is assigned last, but it keeps its place after password in both the constructor
        // and the register call.
        this.gender = gender;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        DataSource.register(firstName,lastName,phone,email,password,gender,day,month,year);
    }

    @Override
    protected void onCancel() {

    }

}
