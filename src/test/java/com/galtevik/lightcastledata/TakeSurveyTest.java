/*
 * Drives the survey screens under Robolectric in three tests: a shared link opening
 * PromptStartSurveyActivity, StartSurveyActivity's pager after a recreation, and a full pass from
 * the public list to EndSurveyActivity. The AppTestSupport rule supplies sign-in and the screen
 * and wait helpers. Two tests also build activities directly with ActivityController to steer
 * their lifecycle (pausing before a load finishes, recreating), and take them down in finally
 * blocks. page and next reach a pager's pages through its FragmentPagerAdapter.
 */
package com.galtevik.lightcastledata;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galtevik.lightcastledata.activity.EndSurveyActivity;
import com.galtevik.lightcastledata.activity.LoginActivity;
import com.galtevik.lightcastledata.activity.PromptStartSurveyActivity;
import com.galtevik.lightcastledata.activity.PublicSurveyActivity;
import com.galtevik.lightcastledata.activity.StartSurveyActivity;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.galtevik.lightcastledata.AppTestSupport.answerDialog;
import static com.galtevik.lightcastledata.AppTestSupport.context;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.pickDate;
import static com.galtevik.lightcastledata.AppTestSupport.shown;
import static com.galtevik.lightcastledata.AppTestSupport.waitForText;
import static com.galtevik.lightcastledata.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 7 and 8: the survey prompt, and taking a survey to its end. */
@RunWith(RobolectricTestRunner.class)
public class TakeSurveyTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void sharedLinkOpensThePromptOfItsSurvey() throws Exception {
        // The link names the survey by its "takethissurvey" query value. With the BROWSABLE
        // category, queryIntentActivities below matches it against the manifest's filters the way
        // a browser-sent link would be.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.survey-backend.example/share?takethissurvey=5f1a2b3c4d5e6f7081920a02"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // With no token stored the link leads to the sign-in screen, and the prompt listens no more.
        ActivityController<PromptStartSurveyActivity> refused = Robolectric.buildActivity(PromptStartSurveyActivity.class, new Intent(link)).create();
        // The first screen started after the prompt must be the sign-in screen.
        nextStarted(LoginActivity.class);
        refused.destroy();
        // Destroying the refused prompt must also take it off the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(refused.get()));

        // The token is reused below to fetch the survey JSON directly.
        String token = app.signIn();
        List<ResolveInfo> handlers = context().getPackageManager().queryIntentActivities(link, 0);
        // The first handler the package manager finds for the link must be the prompt.
        assertEquals(PromptStartSurveyActivity.class.getName(), handlers.get(0).activityInfo.name);

        PromptStartSurveyActivity prompt = app.open(PromptStartSurveyActivity.class, link);
        waitForText(prompt, "Food and Shopping");
        // The points are checked only after waitForText has seen the title, once the loaded survey
        // is on screen.
        assertTrue(shown(prompt).contains("You will earn 15 Points"));
        prompt.findViewById(R.id.prompt_start_survey_start_btn).performClick();
        Intent start = nextStarted(StartSurveyActivity.class);
        // A prompt opened from a link passes "sharable" true and the survey's sid, here 102, on to
        // the survey screen.
        assertTrue(start.getBooleanExtra("sharable", false));
        assertEquals(102, start.getIntExtra("sid", 0));

        // A survey that loads while the prompt is paused is shown when it resumes.
        String survey = DataSource.getSurveyById(token, "5f1a2b3c4d5e6f7081920a02");
        // The handler blocks on this latch, so the reply cannot reach the new prompt until after
        // it has been paused.
        CountDownLatch paused = new CountDownLatch(1);
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                paused.await();
            } catch (InterruptedException e) {
                // If interrupted while waiting, the handler sends no reply.
                return;
            }
            byte[] reply = survey.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        held.start();
        // From here on, the app calls the held server.
        System.setProperty("lightcastledata.server", "http://127.0.0.1:" + held.getAddress().getPort() + "/api/v1/");
        // Collects the loaded event, so the test knows the survey arrived while the prompt was
        // still paused.
        SurveyParsersTest.Events loaded = new SurveyParsersTest.Events();
        EventBus.getDefault().register(loaded);
        // setup() takes the prompt through create, start and resume, which sends the request;
        // pause() then happens while that request waits on the latch.
        ActivityController<PromptStartSurveyActivity> later = Robolectric.buildActivity(PromptStartSurveyActivity.class, new Intent(link)).setup().pause();
        try {
            // Releasing the latch lets the reply out only now, while the prompt is paused.
            paused.countDown();
            waitUntil("the survey to load", () -> !loaded.posted.isEmpty());
            // Resuming must show the survey that loaded during the pause.
            later.resume();
            waitForText(later.get(), "Food and Shopping");
        } finally {
            EventBus.getDefault().unregister(loaded);
            // The later prompt is taken down and the held server stopped even when a check fails.
            later.pause().stop().destroy();
            held.stop(0);
        }
    }

    @Test
    public void eachSurveyScreenTurnsItsOwnPages() throws Exception {
        app.signIn();
        waitForText(app.open(PublicSurveyActivity.class), "Daily Commute");
        // Both survey screens are built from this same intent.
        Intent intent = new Intent(context(), StartSurveyActivity.class).putExtra("id", "5f1a2b3c4d5e6f7081920a01").putExtra("sid", 101);
        // The system recreates the first screen, as on a rotation; then a second survey screen opens.
        ActivityController<StartSurveyActivity> first = Robolectric.buildActivity(StartSurveyActivity.class, intent).setup().recreate();
        try {
            // The second screen opens while the first, recreated one stays alive.
            app.open(StartSurveyActivity.class, intent);
            ViewPager pager = first.get().findViewById(R.id.start_survey_viewpager);
            // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager's
            // view id and the item id, which by default is the position. This finds page 0 in the
            // first screen's own fragment manager.
            Fragment shown = first.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
            shown.getView().findViewById(R.id.plain_input_next_btn).performClick();
            // The click must move the pager of the screen that owns the fragment, not the pager of
            // the second screen.
            assertEquals(1, pager.getCurrentItem());
        } finally {
            first.pause().stop().destroy();
        }
    }

    @Test
    public void surveyTakenFromTheListIsSentAndItsMessageShown() throws Exception {
        String token = app.signIn();
        PublicSurveyActivity list = app.open(PublicSurveyActivity.class);
        waitForText(list, "Daily Commute");
        SurveyListsTest.row(list, 0).performClick();
        PromptStartSurveyActivity prompt = app.follow(PromptStartSurveyActivity.class);
        assertTrue(shown(prompt).contains("You will earn 10 Points"));
        prompt.findViewById(R.id.prompt_start_survey_start_btn).performClick();
        StartSurveyActivity survey = app.follow(StartSurveyActivity.class);

        ViewPager pager = survey.findViewById(R.id.start_survey_viewpager);
        // Pages 0 to 5 are a plain page left unanswered, two text answers, a radio group, a
        // checkbox list and a date. Each next call checks that the pager moved on by one page.
        next(pager, 0, R.id.plain_input_next_btn);
        ((EditText) page(pager, 1).findViewById(R.id.plain_input_answer_et)).setText("Mirpur");
        next(pager, 1, R.id.plain_input_next_btn);
        ((EditText) page(pager, 2).findViewById(R.id.plain_input_answer_et)).setText("45");
        next(pager, 2, R.id.plain_input_next_btn);
        ((ViewGroup) page(pager, 3).findViewById(R.id.radiobutton_radiogroup)).getChildAt(0).performClick();
        next(pager, 3, R.id.radiobutton_submit_btn);
        ((ViewGroup) page(pager, 4).findViewById(R.id.checkbox_survey_linearlayout)).getChildAt(0).performClick();
        next(pager, 4, R.id.checkbox_submit_btn);
        EditText date = page(pager, 5).findViewById(R.id.date_survey_edittext_tv);
        // The month is given as 2 and shown as 3, as DatePicker months count from 0; the field
        // reads day-month-year.
        pickDate(survey, date, 2024, 2, 1);
        assertEquals("1-3-2024", date.getText().toString());
        // The date page is clicked without next(), since no page follows it and a dialog comes up
        // instead.
        page(pager, 5).findViewById(R.id.date_survey_next_btn).performClick();

        // answerDialog returns the dialog's message; here the negative button is the one that goes
        // on to EndSurveyActivity.
        assertEquals("Are you sure you want to Finish the Survey?", answerDialog(DialogInterface.BUTTON_NEGATIVE));
        EndSurveyActivity end = app.follow(EndSurveyActivity.class);
        // The survey's own message is shown at once, before the backend replies.
        assertTrue(shown(end).contains("Thanks for telling us about your commute!"));
        // Polls the completed-surveys JSON until the submission shows up there.
        waitUntil("the backend to record the answers", () -> DataSource.getCompletedSurveysJson(token).contains("Daily Commute"));
        // The end screen then adds text from the submit reply.
        waitForText(end, "Your answers to \"Daily Commute\" are recorded.");
    }

    /**
     * Works only if the adapter's getItem hands back the fragment already shown, since a fresh
     * fragment would have no view yet.
     */
    static View page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Example: next(pager, 3, R.id.radiobutton_submit_btn) clicks the radio page's submit button
     * and expects page 4 to be current.
     */
    private static void next(ViewPager pager, int position, int button) {
        page(pager, position).findViewById(button).performClick();
        assertEquals(position + 1, pager.getCurrentItem());
    }
}
