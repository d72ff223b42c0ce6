package com.galtevik.lightcastledata.helper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.activity.LoginActivity;
import com.galtevik.lightcastledata.adapter.AvailableSurveyRecyclerAdapter;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;

import java.util.ArrayList;

/**
 * Base screen for the drawer screens: the options menu, and a back key that closes an open drawer,
 * warns on the first press and leaves the app on the second.
 */
public class CommonAllActivity extends CommonMenuActivity {

    /**
     * Counts back presses for the "press again to close" behaviour.
     */
    int backKeyPressCounter = 0;

    /**
     * Sets up the toolbar and the navigation drawer as PublicSurveyActivity does: the toolbar is
     * the action bar with the drawer toggle, and "private_detector" shows or hides the private
     * items.
     */
    protected void setupDrawer(String title, NavigationView.OnNavigationItemSelectedListener listener) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(listener);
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
     * Opens the screen of the chosen drawer item and closes the drawer. Choosing the current
     * screen's own item only closes the drawer.
     */
    protected boolean openDrawerItem(int id, int ownItem) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (id != ownItem) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            Intent i = Util.navigationDrawerItemClickHandler(id, getApplicationContext(), getResources(),
                    navigationView, drawer, this);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The stored sign-in token. With none, the screen finishes and the sign-in screen opens.
     */
    protected String readAccessToken() {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        if (accessToken.equals("")) {
            this.finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }
        return accessToken;
    }

    /**
     * Shows the adapter in the list of activity_public_survey, whose pull to refresh calls the
     * listener.
     */
    protected void setupList(RecyclerView.Adapter<?> adapter, SwipeRefreshLayout.OnRefreshListener listener) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.available_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        ((SwipeRefreshLayout) findViewById(R.id.availabe_swipe_to_refreseh_layout)).setOnRefreshListener(listener);
    }

    /**
     * Hides the loading indicator and stops the refresh spinner, once the list's results arrive.
     */
    protected void stopLoading() {
        findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
        ((SwipeRefreshLayout) findViewById(R.id.availabe_swipe_to_refreseh_layout)).setRefreshing(false);
    }

    /**
     * Shows the loaded surveys. A null list is the server's Error: the list is left empty and a
     * toast says noneMessage.
     */
    protected void showSurveys(AvailableSurveyRecyclerAdapter adapter, ArrayList<Survey> surveys, String noneMessage) {
        stopLoading();
        if (surveys == null) {
            adapter.updateDataSet(new ArrayList<Survey>());
            Toast.makeText(getApplicationContext(), noneMessage, Toast.LENGTH_LONG).show();
        } else {
            adapter.updateDataSet(surveys);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press, and the counter is not advanced.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            backKeyPressCounter++;

            if (backKeyPressCounter == 1) {
                Toast.makeText(getApplicationContext(), "Press again to close the app", Toast.LENGTH_LONG).show();
            } else if (backKeyPressCounter >= 2) {
                moveTaskToBack(true);
                finish();
            }
        }
    }
}
