/*
 * Checks the public, private and completed survey lists against the rule's backend. The public
 * list must show titles, last dates and points, refresh on a pull, and open the prompt with the
 * row's index and a false isprivate extra. The private list must open its prompt as private, still
 * show surveys offline while the private_survey_json preference holds them, and toast once that
 * preference is removed. The completed list must show a survey only after the backend records a
 * submission, and row and pullToRefresh reach into the RecyclerView and SwipeRefreshLayout to act
 * as a user would.
 */
package com.galtevik.lightcastledata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtevik.lightcastledata.activity.CompletedSurveyActivity;
import com.galtevik.lightcastledata.activity.PrivateSurveyActivity;
import com.galtevik.lightcastledata.activity.PromptStartSurveyActivity;
import com.galtevik.lightcastledata.activity.PublicSurveyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.galtevik.lightcastledata.AppTestSupport.context;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.shown;
import static com.galtevik.lightcastledata.AppTestSupport.waitForText;
import static com.galtevik.lightcastledata.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5 and 6: the lists of available, private and completed surveys. */
@RunWith(RobolectricTestRunner.class)
public class SurveyListsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void availableSurveysAreListedRefreshedAndOpenTheirPrompt() throws Exception {
        app.signIn();
        PublicSurveyActivity screen = app.open(PublicSurveyActivity.class);
        waitForText(screen, "Food and Shopping");
        String shown = shown(screen);
        // Each row shows its end date after the "Last date: " label and its reward as points, e.g.
        // 15 Points.
        assertTrue(shown, shown.contains("Daily Commute") && shown.contains("Last date: ") && shown.contains("15 Points"));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.availabe_swipe_to_refreseh_layout);
        pullToRefresh(swipe);
        // The spinner stopping is taken as the sign that the listener's reload has finished.
        waitUntil("the refreshed list", () -> !swipe.isRefreshing());

        // The row at position 1 must start the prompt with index 1 and isprivate false; the
        // defaults -1 and true make a missing extra fail.
        row(screen, 1).performClick();
        Intent prompt = nextStarted(PromptStartSurveyActivity.class);
        assertEquals(1, prompt.getIntExtra("index", -1));
        assertFalse(prompt.getBooleanExtra("isprivate", true));
    }

    @Test
    public void privateSurveysAreListedAndStillShownOffline() throws Exception {
        app.signIn();
        PrivateSurveyActivity screen = app.open(PrivateSurveyActivity.class);
        waitForText(screen, "Workplace Wellbeing");
        assertTrue(shown(screen).contains("Household Budget"));
        row(screen, 0).performClick();
        PromptStartSurveyActivity prompt = app.follow(PromptStartSurveyActivity.class);
        assertTrue(prompt.getIntent().getBooleanExtra("isprivate", false));
        // Backing out of the prompt must return to the private list.
        prompt.onBackPressed();
        nextStarted(PrivateSurveyActivity.class);

        // Stopping the backend and clearing the active network leaves the next screen only what
        // was saved before.
        app.backend.stop();
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrivateSurveyActivity offline = app.open(PrivateSurveyActivity.class);
        waitForText(offline, "Household Budget");

        // commit writes synchronously, so the next screen opens without the saved list; with no
        // saved list and no network, the test expects the offline toast.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().remove("private_survey_json").commit();
        app.open(PrivateSurveyActivity.class);
        waitUntil("the offline message", () -> "Please make sure Internet is available".equals(AppTestSupport.latestToast()));
    }

    @Test
    public void completedSurveysShowWhatTheBackendRecorded() throws Exception {
        String token = app.signIn();
        // An empty answers array is still posted as a submission; the completed list must then
        // show that survey and not one never submitted.
        DataSource.submitSurvey(token, "5f1a2b3c4d5e6f7081920b01", 201, new Object[0]);
        CompletedSurveyActivity screen = app.open(CompletedSurveyActivity.class);
        waitForText(screen, "Workplace Wellbeing");
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Survey taken: ") && shown.contains("25 Points"));
        assertFalse(shown, shown.contains("Daily Commute"));
    }

    /**
     * Both survey screens use the available_recyclerview id, so this helper serves the private
     * screen too; findViewHolderForAdapterPosition returns null for a position not laid out, and
     * the call then throws.
     */
    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.available_recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_cardview);
    }

    /**
     * A pull to refresh, as the widget ends it: the spinner shows and the screen's listener runs
     * (the gesture's own end waits for an animation frame that Robolectric does not draw).
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is the widget's private listener field; reading it by reflection lets the test
        // call onRefresh as a finished gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set showing first, so the listener runs in the same state as after a real
        // pull.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
