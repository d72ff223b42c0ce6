/*
 * Shows one survey's title, description and points with a start button that opens
 * StartSurveyActivity. The survey arrives in one of two ways. From a list screen, the "index" and
 * "isprivate" extras select it from the lists held by TemporaryStorage. From a link, its
 * "takethissurvey" query value is fetched by GetSurveyByIdJob and comes back through EventBus as a
 * SingleSurveyLoadedEvent. For a link, setupViews and setupNavigationView wait for that event,
 * because survey is null until then. Back leaves for the private or public list screen, depending
 * on how the survey was reached.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.SingleSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.job.GetSurveyByIdJob;
import com.galtevik.lightcastledata.helper.CommonMenuActivity;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;

import de.greenrobot.event.EventBus;

public class PromptStartSurveyActivity extends CommonMenuActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate when the intent carries data. It decides whether setupViews reads the survey
     * from the lists, and it is passed on as the "sharable" extra.
     */
    private boolean isSharableSurvey = false;
    private String sharableSurveyId = null;
    /**
     * Filled by setupViews from a list, or by onEventMainThread from the loaded link survey.
     * setupViews dereferences it, so for a link it must not run before the event arrives.
     */
    private Survey survey = null;
    /**
     * Copy of the "isprivate" extra, written in setupViews and read by onBackPressed. It stays
     * false for a link survey, so back then opens the public list.
     */
    boolean myPrivate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt_start_survey);
        TemporaryStorage.getInstance().setContext(this);
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = settings.getString("access_token", "");
        // With no stored token, the login screen is opened and this screen finishes. Calling
        // finish does not end onCreate, so the steps below still run.
        if (accessToken.equals("")) {
            this.finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        // Opened from a shared link: load the survey named in the link first
        if (getIntent().getData() != null) {
            this.isSharableSurvey = true;
            // The survey id is the link's "takethissurvey" query parameter; getQueryParameter
            // gives null when the link lacks it.
            this.sharableSurveyId = getIntent().getData().getQueryParameter("takethissurvey");
            // Registered before the job is queued so that the loaded event can reach this screen.
            EventBus.getDefault().register(this);
            JobManager jobManager = new JobManager(this);
            jobManager.addJobInBackground(
                    new GetSurveyByIdJob(accessToken, this.sharableSurveyId));
        } else {
            // From a list the survey is already in memory, so the views are built at once.
            setupNavigationView();
            setupViews();
        }
    }

    /**
     * EventBus calls this on the main thread when GetSurveyByIdJob posts its result, so views can
     * be touched here. The survey is stored in TemporaryStorage as the sharable survey before the
     * views are filled from it.
     */
    public void onEventMainThread(SingleSurveyLoadedEvent event) {
        this.survey = event.survey;
        TemporaryStorage.getInstance().setSharableSurvey(this.survey);
        setupViews();
        setupNavigationView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a shared-link screen waits for an event. onCreate has already registered it, and it
        // stays registered until onDestroy, so a survey that loads while it is paused is still
        // shown.
        if (this.isSharableSurvey) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because a screen opened from a list never registers. A screen that finished in
        // onCreate, with no token stored, is unregistered here too.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setupNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // whether the drawer is open.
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

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only a second back press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (myPrivate) {
                Intent i = new Intent(this, PrivateSurveyActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole task, so the list screen becomes its
                // only activity. NO_HISTORY drops that list screen once the user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            } else {
                Intent i = new Intent(this, PublicSurveyActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            }
        }
    }

    private void setupViews() {
        TextView titleTextView = (TextView) findViewById(R.id.prompt_start_title_tv);
        TextView descriptionTextView = (TextView) findViewById(R.id.prompt_start_description_tv);
        TextView pointsTextView = (TextView) findViewById(R.id.prompt_start_points_tv);

        boolean isPrivate = false;

        if (!this.isSharableSurvey) {
            // index defaults to -1 when the extra is absent, so the caller must pass a position
            // within the chosen list.
            int index = getIntent().getIntExtra("index", -1);
            isPrivate = getIntent().getBooleanExtra("isprivate", false);
            myPrivate = isPrivate;
            if (isPrivate) {
                this.survey = TemporaryStorage.getInstance().getPrivateSurveyList().get(index);
            } else {
                this.survey = TemporaryStorage.getInstance().getPublicSurveyList().get(index);
            }
        }

        titleTextView.setText(this.survey.getTitle());
        descriptionTextView.setText(this.survey.getDescription());
        // Only positive points get text; with 0 the view keeps what the layout gives it. For 25
        // points it reads "You will earn 25 Points".
        if (this.survey.getPoints() > 0) {
            pointsTextView.setText("You will earn "+this.survey.getPoints()+" Points");
        }
        Button startButton = (Button)findViewById(R.id.prompt_start_survey_start_btn);
        // Copied into final locals because the anonymous listener can only capture final
        // variables. isSharableSurvey, by contrast, is read from the activity at click time.
        final Survey finalSurvey = this.survey;
        final boolean finalIsPrivate = isPrivate;
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), StartSurveyActivity.class);
                // StartSurveyActivity receives the survey's id and sid, its privacy flag and
                // whether it came from a link.
                i.putExtra("id", finalSurvey.getId());
                i.putExtra("sid", finalSurvey.getSid());
                i.putExtra("isprivate", finalIsPrivate);
                i.putExtra("sharable", PromptStartSurveyActivity.this.isSharableSurvey);
                view.getContext().startActivity(i);
                PromptStartSurveyActivity.this.overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Context mContext = getApplicationContext();
        Resources mResources = getResources();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Util builds the intent for the chosen item. This screen starts it with the fade
        // transition and then closes the drawer.
        Intent i = Util.navigationDrawerItemClickHandler(id, mContext, mResources, navigationView, drawer, PromptStartSurveyActivity.this);
        startActivity(i);
        overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as handled and shows it as selected.
        return true;
    }
}
