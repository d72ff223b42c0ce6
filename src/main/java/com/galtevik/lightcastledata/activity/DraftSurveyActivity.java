package com.galtevik.lightcastledata.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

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
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    DraftRecyclerAdapter adapter;
    JobManager jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_survey);
        TemporaryStorage.getInstance().setContext(this);
        setupNavigationView();

        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        if (accessToken.equals("")) {
            this.finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        jobManager = new JobManager(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.availabe_swipe_to_refreseh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.available_recyclerview);
        adapter = new DraftRecyclerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The adapter appends, so the drafts are read once, here.
        adapter.addAll(Util.getDaoSession(this).getSurveyDraftDao().queryBuilder()
                .orderDesc(SurveyDraftDao.Properties.Modified).list());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                jobManager.addJobInBackground(new GetPrivateSurveyJob(accessToken, "DraftSurveyActivity"));
            }
        });
    }

    private void setupNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Draft Surveys");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String privateDetectorString = preferences.getString("private_detector", "");
        if (privateDetectorString.equals("private")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(true);
        } else if (privateDetectorString.equals("public")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(false);
        }
    }

    /**
     * The private surveys are in TemporaryStorage now, so a draft can be opened.
     */
    public void onEventMainThread(PrivateSurveyLoadedEvent event) {
        findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        jobManager.addJobInBackground(new GetPrivateSurveyJob(accessToken, "DraftSurveyActivity"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Choosing the current screen's own item only closes the drawer.
        if (id != R.id.nav_draft_surveys) {
            Context mContext = getApplicationContext();
            Resources mResources = getResources();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            Intent i = Util.navigationDrawerItemClickHandler(id, mContext, mResources, navigationView, drawer, DraftSurveyActivity.this);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
