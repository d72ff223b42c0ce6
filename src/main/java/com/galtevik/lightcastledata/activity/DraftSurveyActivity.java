/*
 * Lists the drafts read once from the local database in onCreate, and refetches the private
 * surveys with GetPrivateSurveyJob on every resume and every pull. The PrivateSurveyLoadedEvent
 * only stops the loading indicator and spinner; it doesn't change the draft list. The screen
 * listens on the EventBus only between onResume and onPause.
 */
package com.galtevik.lightcastledata.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.adapter.DraftRecyclerAdapter;
import com.galtevik.lightcastledata.eventbus.event.PrivateSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.job.GetPrivateSurveyJob;
import com.galtevik.lightcastledata.helper.CommonAllActivity;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.ligthcastledata.dao.SurveyDraftDao;

import de.greenrobot.event.EventBus;

/**
 * Lists the saved survey drafts, newest first. The private surveys are loaded too, because a
 * draft opened from here is looked up among them by sid.
 */
public class DraftSurveyActivity extends CommonAllActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    String accessToken;
    DraftRecyclerAdapter adapter;
    JobManager jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_survey);
        TemporaryStorage.getInstance().setContext(this);
        setupDrawer("Draft Surveys", this);

        // With no stored token the screen finishes and sign-in opens, yet onCreate continues and
        // reads the drafts anyway.
        accessToken = readAccessToken();
        jobManager = new JobManager(this);
        adapter = new DraftRecyclerAdapter();
        // The adapter appends, so the drafts are read once, here.
        adapter.addAll(Util.getDaoSession(this).getSurveyDraftDao().queryBuilder()
                .orderDesc(SurveyDraftDao.Properties.Modified).list());

        // A pull refreshes only the private surveys, not the draft list.
        setupList(adapter, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                jobManager.addJobInBackground(new GetPrivateSurveyJob(accessToken, "DraftSurveyActivity"));
            }
        });
    }


    /**
     * The private surveys are in TemporaryStorage now, so a draft can be opened.
     */
    public void onEventMainThread(PrivateSurveyLoadedEvent event) {
        // Called whatever the event holds, so the spinners stop after a failed fetch too.
        stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Drafts saved since onCreate don't appear on resume, because only the private surveys are
        // fetched here.
        jobManager.addJobInBackground(new GetPrivateSurveyJob(accessToken, "DraftSurveyActivity"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An event arriving while paused is dropped, and the next resume queues another fetch.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // This screen's own item is passed so choosing it only closes the drawer.
        return openDrawerItem(item.getItemId(), R.id.nav_draft_surveys);
    }
}
