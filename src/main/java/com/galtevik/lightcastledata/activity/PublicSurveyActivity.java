/*
 * Lists the public surveys in a pull-to-refresh RecyclerView. Each fetch is a GetPublicSurveysJob
 * run in the background by the JobManager, queued in onCreate, again in every onResume, and on
 * each swipe. Its result comes back as a PublicSurveyLoadedEvent, which hides the loading
 * indicator, ends the refresh spinner and replaces the adapter's data. Events are received only
 * between onResume and onPause, while the screen is registered with EventBus. onCreate also probes
 * GPS access once and shows a toast if permission is missing.
 */
package com.galtevik.lightcastledata.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.Toast;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.adapter.AvailableSurveyRecyclerAdapter;
import com.galtevik.lightcastledata.eventbus.event.PublicSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.job.GetPublicSurveysJob;
import com.galtevik.lightcastledata.helper.CommonAllActivity;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PublicSurveyActivity extends CommonAllActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read first with an empty default for the opening fetch, then reread with "empty" as the
     * default. That second value is what onResume and the refresh listener send.
     */
    String accessToken;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    AvailableSurveyRecyclerAdapter adapter;
    /**
     * Created once in onCreate and reused by onResume and the refresh listener, so onCreate must
     * run before either of them.
     */
    JobManager jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_survey);
        // The GPS toasts below use this context.
        TemporaryStorage.getInstance().setContext(this);
        // Runs before the token check, so the drawer is set up even when the screen is about to
        // finish.
        setupNavigationView();

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = settings.getString("access_token", "");
        // finish does not end onCreate: the fetch, the views and the GPS check below still run
        // before the screen closes.
        if (accessToken.equals("")) {
            this.finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        jobManager = new JobManager(this);
        // onResume follows onCreate and queues the same job, so a fresh start fetches the list
        // twice.
        jobManager.addJobInBackground(new GetPublicSurveysJob(accessToken));
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // With no token stored this yields "empty", not the empty string the first job above was
        // given.
        accessToken = sp.getString("access_token", "empty");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.availabe_swipe_to_refreseh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.available_recyclerview);
        // Starts with an empty list; updateDataSet fills it when the first event arrives.
        adapter = new AvailableSurveyRecyclerAdapter(new ArrayList<Survey>(), false, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // A pull queues a new fetch; the spinner keeps turning until onEventMainThread stops it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                jobManager.addJobInBackground(new GetPublicSurveysJob(accessToken));
            }
        });

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                // The toast uses TemporaryStorage's context, which onCreate set to this screen.
                Toast.makeText(
                        TemporaryStorage.getInstance().getContext(),
                        "GPS is disabled. Please enable GPS from Location Settings.",
                        Toast.LENGTH_LONG).show();
            }
        };

        // Registers briefly to check GPS state and permission, then stops listening
        LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for GPS updates at most every 600000 ms (ten minutes) or 10 metres, then
            // removes the listener at once. The request thus serves only as a check, and it throws
            // SecurityException when location permission is not granted.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 10, locationListener);
            lm.removeUpdates(locationListener);
        } catch (SecurityException e) {
            Toast.makeText(
                    TemporaryStorage.getInstance().getContext(),
                    "GPS permission not available. Please allow the app to use GPS.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setupNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Available Surveys");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "private" shows the private and draft survey items and "public" hides them. Any other
        // value, including the empty default, leaves them as the layout sets them.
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
     * Delivered on the main thread. Every load stops the swipe spinner and swaps in the new list;
     * the first load also hides the loading indicator.
     */
    public void onEventMainThread(PublicSurveyLoadedEvent event) {
        stopAnim();
        swipeRefreshLayout.setRefreshing(false);
        adapter.updateDataSet(event.surveys);
    }

    private void stopAnim() {
        // GONE also frees the indicator's space. Nothing shows it again, so later reloads only use
        // the swipe spinner.
        findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so a result posted while paused is not delivered
        // here. Each resume therefore queues a fresh fetch.
        EventBus.getDefault().register(this);
        jobManager.addJobInBackground(new GetPublicSurveysJob(accessToken));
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
        // Choosing this screen's own item only closes the drawer instead of starting the screen
        // again.
        if (id != R.id.nav_public_surveys) {
            Context mContext = getApplicationContext();
            Resources mResources = getResources();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            Intent i = Util.navigationDrawerItemClickHandler(id, mContext, mResources, navigationView, drawer, PublicSurveyActivity.this);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
