/*
 * Shows completed surveys in a pull-to-refresh list, fetching them again with
 * GetCompletedSurveysJob on every resume and every pull. The screen is registered with the
 * EventBus only between onResume and onPause, so results reach onEventMainThread only while it is
 * in front, and showSurveys in CommonAllActivity stops the spinners and fills the adapter.
 */
package com.galtevik.lightcastledata.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.adapter.AvailableSurveyRecyclerAdapter;
import com.galtevik.lightcastledata.eventbus.event.CompletedSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.job.GetCompletedSurveysJob;
import com.galtevik.lightcastledata.helper.CommonAllActivity;
import com.galtevik.lightcastledata.model.question.Survey;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lists the surveys the user has completed. GetCompletedSurveysJob fetches them, and a
 * CompletedSurveyLoadedEvent delivers the results.
 */
public class CompletedSurveyActivity extends CommonAllActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    String accessToken;
    AvailableSurveyRecyclerAdapter adapter;
    JobManager jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_survey);
        // Set before any job is queued, so code that reads TemporaryStorage's context gets this
        // screen.
        TemporaryStorage.getInstance().setContext(this);
        setupDrawer("Completed Surveys", this);

        // With no stored token this finishes the screen and opens sign-in, but onCreate still runs
        // on, so the rest is set up with an empty token.
        accessToken = readAccessToken();
        jobManager = new JobManager(this);
        // Starts empty; each loaded result replaces the data through updateDataSet rather than
        // appending.
        adapter = new AvailableSurveyRecyclerAdapter(new ArrayList<Survey>(), false, true);
        setupList(adapter, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull queues another fetch, and the spinner stops once its event arrives.
                jobManager.addJobInBackground(new GetCompletedSurveysJob(accessToken));
            }
        });
    }


    /**
     * A null list is the server's Error: the list is left empty and a toast says so.
     */
    public void onEventMainThread(CompletedSurveyLoadedEvent event) {
        showSurveys(adapter, event.surveys, "No completed surveys available");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before queuing the job lets this screen receive the result.
        EventBus.getDefault().register(this);
        // Fetches on every resume, including the first one after onCreate, so coming back to this
        // screen refreshes the list.
        jobManager.addJobInBackground(new GetCompletedSurveysJob(accessToken));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A result that arrives while paused has no subscriber and is dropped; the next resume
        // queues a fresh fetch.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Passing this screen's item id keeps openDrawerItem from reopening the same screen.
        return openDrawerItem(item.getItemId(), R.id.nav_completed_surveys);
    }
}
