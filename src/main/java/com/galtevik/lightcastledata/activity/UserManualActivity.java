/*
 * Shows a fixed user-manual text to signed-in users, on a screen with a toolbar and a navigation
 * drawer. onCreate inflates the layout, wires the drawer through setupNavigationView, passes this
 * activity to TemporaryStorage, and sends the user to LoginActivity when no access token is saved,
 * before filling the title view and the HTML body. The drawer's visible items depend on the
 * "private_detector" preference. onNavigationItemSelected closes the drawer when this screen's own
 * item is tapped, and for any other item starts the Intent that Util builds.
 */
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
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.helper.CommonAllActivity;
import com.galtevik.lightcastledata.utils.Util;

public class UserManualActivity extends CommonAllActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);

        // This must follow setContentView, since it looks up the toolbar, the drawer and the
        // navigation view in the inflated layout.
        setupNavigationView();

        TemporaryStorage.getInstance().setContext(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UserManualActivity.this);

        String access_token = sharedPreferences.getString("access_token", "");

        // An empty token means either the key is absent, because of the "" default, or the saved
        // value is empty.
        if(access_token.equals("")) {
            // finish() only schedules the close, so the rest of onCreate, including filling the
            // text views, still runs before the activity is destroyed.
            finish();
            Intent intent = new Intent(UserManualActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView detailTextView = (TextView) findViewById(R.id.detailTextView);

        titleTextView.setText("User Manual");
        detailTextView.setText(Html.fromHtml("<html><p>Dear User, <p>\n" +
                "                <p>Your opinion matters. Make it count.</p>\n" +
                "                <p>Thank you for joining the continually growing community of Example Research. To help you maximize your\n" +
                "                survey taking experience, here are a few tips:</p>\n" +
                "                <p class=\"makebold\"><b>1. LOG IN TO YOUR ACCOUNT</b></p>\n" +
                "                <p>After successful registration, once you login, we keep\n" +
                "                    you automatically signed in for your convenience.</p>\n" +
                "                <p class=\"makebold\"><b>2. DASHBOARD AND NAVIGATION</b></p>\n" +
                "                <p>Once logged in, you will see the Dashboard to the left side of the page. From here, you can navigate into\n" +
                "\n" +
                "                    any part of Example Research. Broadly, it’s divided into four categories: Survey; Profile; User Manual; Log\n" +
                "\n" +
                "                    Out.</p>\n" +
                "\n" +
                "                <p>Under Survey, you will find two sub-sections: Available Survey and Completed Survey.</p>\n" +
                "\n" +
                "                <p class=\"makebold\"><b>Available Survey:</b></p>\n" +
                "\n" +
                "                <p>Here you will be able to see what surveys are available for you to take. Each will lay out the timeline so\n" +
                "\n" +
                "                    that you can plan accordingly to complete the surveys before they expire. Each will also show allocated\n" +
                "\n" +
                "                    points that can be earned by completing the surveys. To get started, simply click on ‘Take Survey.’ Upon\n" +
                "\n" +
                "                    completion, you will be rewarded with corresponding points for that survey.</p>\n" +
                "\n" +
                "                <p class=\"makebold\"><b>Completed Survey:</b></p>\n" +
                "\n" +
                "                <p>Once you complete a survey, it will be automatically moved into this folder from the Available Survey\n" +
                "\n" +
                "                    folder.</p>\n" +
                "\n" +
                "                <p class=\"makebold\"><b>3. HOW POINTS WORK</b></p>\n" +
                "\n" +
                "                <p> Each survey will be assigned a certain point contingent on the length and depth of the surveys. Upon successful completion of each survey, you will be able to collect the assigned points. \n" +
                "                </p>\n" +
                "                <p> When you complete a survey, you will be shown a message that will tell you what the reward for that survey is. It could either be mobile recharge or a discount/coupon at a restaurant/lifestyle store. </p>\n" +
                "                <p><b>Here's an example: </b></p>\n" +
                "\n" +
                "                <p>Thank you for taking the survey! You have earned 20 points. Your mobile balance will be recharged with 20 taka in 2 business days.</p>\n" +
                "                <p>Keep visiting our site to share your insights and collect more rewards! </p></html>"));
    }

    /**
     * The toolbar has to be the support action bar before the ActionBarDrawerToggle is built
     * around it, so the drawer icon appears in that bar.
     */
    private void setupNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState sets the toggle's indicator to match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UserManualActivity.this);
        String privateDetectorString = sharedPreferences.getString("private_detector", "");

        // "private" shows both the private and the draft survey items, and "public" hides both.
        // Any other value, including the empty default, leaves their visibility as the menu
        // resource defines it.
        if(privateDetectorString.equals("private")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(true);
        } else if(privateDetectorString.equals("public")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // This is the current screen, so the only action needed is to close the drawer; nothing is
        // started.
        if (id == R.id.nav_user_manual) {
            drawer.closeDrawer(GravityCompat.START);

            return true;
        } else {
            Context mContext = getApplicationContext();
            Resources mResources = getResources();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            // Util builds the intent for every other item id. It gets the application context and
            // resources, the views and this activity.
            Intent intent = Util.navigationDrawerItemClickHandler(id, mContext, mResources, navigationView, drawer, UserManualActivity.this);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);

            // The drawer is closed after the new activity starts, so it is not left open if the
            // user returns to this screen.
            drawer.closeDrawer(GravityCompat.START);
            // Returning true marks the tap as handled, and the NavigationView then shows the item
            // as selected.
            return true;
        }
    }
}
