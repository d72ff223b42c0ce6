/*
 * One Robolectric test of the drafts flow, which runs against the backend started by
 * AppTestSupport. It signs in, starts the first survey in the private list through its prompt
 * screen, and answers two pages. It then backs out and chooses the dialog button that saves a
 * draft. Next it opens the drafts list and resumes that draft to check the answers came back.
 * Finally it checks that answering the finish dialog leaves exactly one draft, and deletes it from
 * the toolbar menu. Each follow call opens the activity that the previous tap started and fails if
 * it is of another type.
 */
package com.galtevik.lightcastledata;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galtevik.lightcastledata.activity.DraftSurveyActivity;
import com.galtevik.lightcastledata.activity.PrivateSurveyActivity;
import com.galtevik.lightcastledata.activity.PromptStartSurveyActivity;
import com.galtevik.lightcastledata.activity.StartSurveyActivity;
import com.galtevik.lightcastledata.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galtevik.lightcastledata.AppTestSupport.answerDialog;
import static com.galtevik.lightcastledata.AppTestSupport.chooseMenuItem;
import static com.galtevik.lightcastledata.AppTestSupport.latestToast;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.shown;
import static com.galtevik.lightcastledata.AppTestSupport.waitForText;
import static com.galtevik.lightcastledata.TakeSurveyTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: a private survey saved as a draft, listed, resumed with its answers, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    /**
     * JUnit needs a public rule. It starts the backend and clears TemporaryStorage before the
     * test, and closes every opened screen afterwards.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void draftIsSavedListedResumedAndDeleted() throws Exception {
        // Signs up and stores the access token, so the private list is fetched for a signed-in
        // user.
        app.signIn();
        PrivateSurveyActivity list = app.open(PrivateSurveyActivity.class);
        waitForText(list, "Workplace Wellbeing");
        // The test waits for the title first, so row 0 exists before it is tapped.
        SurveyListsTest.row(list, 0).performClick();
        app.follow(PromptStartSurveyActivity.class).findViewById(R.id.prompt_start_survey_start_btn).performClick();
        StartSurveyActivity survey = app.follow(StartSurveyActivity.class);
        ViewPager pager = survey.findViewById(R.id.start_survey_viewpager);
        ((ViewGroup) page(pager, 1).findViewById(R.id.radiobutton_radiogroup)).getChildAt(1).performClick();
        ((EditText) page(pager, 4).findViewById(R.id.plain_input_answer_et)).setText("More breaks");

        // Backing out of a survey asks whether to cancel, and the neutral button is the one whose
        // toast reports a save to drafts.
        survey.onBackPressed();
        assertEquals("Are you sure you want to Cancel the Survey?", answerDialog(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("Your survey is saved to drafts!", latestToast());
        // getNextStartedActivity removes the intent it returns. This clears the start of the
        // private list, so the later follow reads the start made from the drafts list.
        nextStarted(PrivateSurveyActivity.class);

        DraftSurveyActivity drafts = app.open(DraftSurveyActivity.class);
        waitForText(drafts, "Workplace Wellbeing");
        // The draft row carries a last-modified label as well as the title.
        assertTrue(shown(drafts).contains("Last Modified: "));
        SurveyListsTest.row(drafts, 0).performClick();
        StartSurveyActivity resumed = app.follow(StartSurveyActivity.class);
        pager = resumed.findViewById(R.id.start_survey_viewpager);
        ViewGroup options = page(pager, 1).findViewById(R.id.radiobutton_radiogroup);
        // The second option checked and the first not shows that the radio answer was restored,
        // not just some answer.
        assertTrue(((RadioButton) options.getChildAt(1)).isChecked());
        assertFalse(((RadioButton) options.getChildAt(0)).isChecked());
        assertEquals("More breaks", ((EditText) page(pager, 4).findViewById(R.id.plain_input_answer_et)).getText().toString());

        // Declining to finish from the last page keeps the draft.
        pager.setCurrentItem(4);
        // On the last page, the next button asks whether to finish the survey.
        page(pager, 4).findViewById(R.id.plain_input_next_btn).performClick();
        assertEquals("Are you sure you want to Finish the Survey?", answerDialog(DialogInterface.BUTTON_POSITIVE));
        // Exactly one stored draft remains, so this answer neither removed the draft nor saved a
        // second one.
        assertEquals(1, Util.getDaoSession(AppTestSupport.context()).getSurveyDraftDao().loadAll().size());

        // Deleting from the resumed screen's toolbar shows a toast, and the app starts the drafts
        // list again.
        chooseMenuItem(resumed, R.id.action_delete);
        assertEquals("Survey deleted from Drafts", latestToast());
        DraftSurveyActivity after = app.follow(DraftSurveyActivity.class);
        assertFalse(shown(after).contains("Workplace Wellbeing"));
    }
}
