/*
 * Shows the private surveys in a pull-to-refresh list, fetching them with GetPrivateSurveyJob,
 * tagged "PrivateSurveyActivity", on every resume and every pull. Results reach onEventMainThread
 * only while the screen is registered with the EventBus, between onResume and onPause, and
 * showSurveys in CommonAllActivity stops the spinners and fills the adapter.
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
import com.galtevik.lightcastledata.eventbus.event.PrivateSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.job.GetPrivateSurveyJob;
import com.galtevik.lightcastledata.helper.CommonAllActivity;
import com.galtevik.lightcastledata.model.question.Survey;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lists the private surveys. GetPrivateSurveyJob fetches them (or reads the cached JSON when
 * offline), and a PrivateSurveyLoadedEvent delivers the results.
 */
public class PrivateSurveyActivity extends CommonAllActivity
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
        setupDrawer("Private Surveys", this);

        // With no stored token the screen finishes and opens sign-in, but onCreate carries on with
        // an empty token.
        accessToken = readAccessToken();
        jobManager = new JobManager(this);
        // Starts empty; each loaded result replaces the data through updateDataSet rather than
        // being appended.
        adapter = new AvailableSurveyRecyclerAdapter(new ArrayList<Survey>(), true, false);
        setupList(adapter, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull queues another fetch, and the spinner stops once its event arrives.
                jobManager.addJobInBackground(new GetPrivateSurveyJob(accessToken, "PrivateSurveyActivity"));
            }
        });
    }


    /**
     * A null list is the server's Error: the list is left empty and a toast says so.
     */
    public void onEventMainThread(PrivateSurveyLoadedEvent event) {
        showSurveys(adapter, event.surveys, "No private surveys available");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before queuing the job lets this screen receive the result.
        EventBus.getDefault().register(this);
        // Fetches on every resume, including the first after onCreate, so returning here refreshes
        // the list.
        jobManager.addJobInBackground(new GetPrivateSurveyJob(accessToken, "PrivateSurveyActivity"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A result that comes while paused has no subscriber and is dropped; the next resume
        // fetches again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Passing this screen's item id makes choosing it only close the drawer.
        return openDrawerItem(item.getItemId(), R.id.nav_private_surveys);
    }
}
