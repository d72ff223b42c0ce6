/*
 * Builds a private survey of ten pages from JSON, answers each answerable page through its views,
 * and records each fragment's getResponse text. It then saves the survey as a draft from the
 * back-key dialog and checks the single stored row. Next it opens a new screen on that draft id
 * and compares each resumed fragment's response with the recorded one. Private fields and drag
 * listeners are reached through Robolectric's ReflectionHelpers. The last part checks grid
 * locking, a rank re-drop, and that finishing removes the draft.
 */
package com.galtevik.lightcastledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galtevik.lightcastledata.activity.StartSurveyActivity;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.ligthcastledata.dao.SurveyDraft;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each answer fragment's answer saved as a draft from the survey screen ("Save in Draft") and read
 * back when the draft is resumed: the resumed fragments return the same answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerDraftTest {

    /**
     * Supplies the screen launcher used by open, along with the context, waiting and dialog
     * helpers called below.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Fields that every non-header question shares; spliced into each entry below.
     */
    private static final String COMMON = "\"question\": \"Q\", \"isrequired\": true, \"helptext\": \"Help\"";
    /**
     * Ten entries, with no id 9, give ten pages: page 0 is the header entry and pages 1 to 9 carry
     * ids 2 to 8, 10 and 11 in order, so answers.get(i - 1) belongs to page i.
     */
    private static final String QUESTIONS = "["
            + "{\"id\": 1, \"question_type\": 99, \"header\": \"Part\", \"headerdescription\": \"d\"},"
            + "{\"id\": 2, \"question_type\": 1, " + COMMON + "},"
            + "{\"id\": 3, \"question_type\": 3, " + COMMON + ", \"option\": [\"a\", \"b\", \"c\", \"d\", \"e\", \"f\", \"g\", \"h\", \"i\", \"j\", \"k\"]},"
            + "{\"id\": 4, \"question_type\": 3, " + COMMON + ", \"option\": [\"a\", \"b\"], \"other\": 1},"
            + "{\"id\": 5, \"question_type\": 4, " + COMMON + ", \"option\": [\"x\", \"y\", \"z\"], \"maxans\": 3, \"other\": 1},"
            + "{\"id\": 6, \"question_type\": 5, " + COMMON
            + ", \"option\": {\"row\": [\"r1\", \"r2\"], \"col\": [\"c1\", \"c2\", \"c3\"], \"rowmaxans\": [\"1\", \"2\"]}},"
            + "{\"id\": 7, \"question_type\": 6, " + COMMON + ", \"option\": [\"p\", \"q\", \"r\", \"s\"], \"choosefrom\": 3},"
            + "{\"id\": 8, \"question_type\": 7, " + COMMON
            + ", \"option\": {\"spinstart\": 1, \"spinend\": 10, \"labelstart\": \"lo\", \"labelend\": \"hi\"}},"
            + "{\"id\": 10, \"question_type\": 9, " + COMMON + ", \"option\": {\"row\": [\"r1\", \"r2\"], \"col\": [\"c1\", \"c2\"]}},"
            + "{\"id\": 11, \"question_type\": 4, " + COMMON + ", \"option\": [\"m\", \"n\"], \"maxans\": 1}]";

    /**
     * A draftId of -1 adds no draftid extra, which opens the survey afresh; the other extras carry
     * the id m77 and sid 77 given to the seeded survey.
     */
    private StartSurveyActivity open(long draftId) {
        Intent intent = new Intent(AppTestSupport.context(), StartSurveyActivity.class)
                .putExtra("isprivate", true).putExtra("id", "m77").putExtra("sid", 77);
        if (draftId != -1) {
            intent.putExtra("draftid", draftId);
        }
        return app.open(StartSurveyActivity.class, intent);
    }

    private static List<Fragment> fragments(StartSurveyActivity activity) {
        // Reads the screen's private fragment list, one fragment per page.
        return ReflectionHelpers.getField(activity, "fragments");
    }

    private static Object response(Fragment fragment) {
        // Calls each fragment's getResponse by name; the test compares its String.valueOf form.
        return ReflectionHelpers.callInstanceMethod(fragment, "getResponse");
    }

    private static ViewGroup group(Fragment fragment, int id) {
        return (ViewGroup) fragment.getView().findViewById(id);
    }

    /** Drops a rank option on an answer slot, as a finished drag does. */
    private static void drop(View option, View slot) {
        // DragEvent has no public constructor, so the event is built by reflection, with the drop
        // action and the dragged view as local state.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mLocalState", option);
        // The slot's drag listener sits in View's private listener info; calling it directly skips
        // the drag framework.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(slot, "mListenerInfo"), "mOnDragListener");
        listener.onDrag(slot, event);
    }

    @Test
    public void resumedDraftGivesBackEveryAnswer() throws Exception {
        // Seeds an access token in the default preferences before any screen opens.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context()).edit().putString("access_token", "t").commit();
        Survey survey = new Survey();
        survey.setId("m77");
        survey.setSid(77);
        survey.setTitle("Draft me");
        ArrayList<Question> questions = new ArrayList<>();
        for (JsonElement question : new JsonParser().parse(QUESTIONS).getAsJsonArray()) {
            questions.add(Util.extractQuestion(question.getAsJsonObject()));
        }
        survey.setQuestions(questions);
        ArrayList<Survey> surveys = new ArrayList<>();
        surveys.add(survey);
        // Its id m77 and sid 77 match the extras that open sends.
        TemporaryStorage.getInstance().setPrivateSurveyList(surveys);

        StartSurveyActivity taking = open(-1);
        List<Fragment> pages = fragments(taking);
        assertEquals(10, pages.size());

        ((EditText) pages.get(1).getView().findViewById(R.id.plain_input_answer_et)).setText("Mirpur: road 10, \"house\" 5");

        // Child 10 is the eleventh option, k, and the response records its index as {3=10}.
        group(pages.get(2), R.id.radiobutton_radiogroup).getChildAt(10).performClick();

        // Child 2 of this two-option group holds the other choice, and its child 1 is the text
        // box; the response then uses the key other4 in place of an index.
        ViewGroup other = (ViewGroup) group(pages.get(3), R.id.radiobutton_radiogroup).getChildAt(2);
        other.getChildAt(1).performClick();
        ((EditText) other.getChildAt(1)).setText("boat");

        // Clicking boxes 0 and 2 and the other row's box gives two 5[] entries plus other5, so
        // this answer's list form keeps repeated keys.
        ViewGroup boxes = group(pages.get(4), R.id.checkbox_survey_linearlayout);
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(2).performClick();
        ((ViewGroup) boxes.getChildAt(3)).getChildAt(0).performClick();
        ((EditText) ((ViewGroup) boxes.getChildAt(3)).getChildAt(1)).setText("bike");

        // Table row r maps to option row r - 1: clicking row 1 cell 1 gives 6_0[]=6_0_1, and row 2
        // cells 0 and 2 give two 6_1 entries.
        ViewGroup grid = group(pages.get(5), R.id.grid_tablelayout);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        ((ViewGroup) grid.getChildAt(2)).getChildAt(0).performClick();
        ((ViewGroup) grid.getChildAt(2)).getChildAt(2).performClick();

        ViewGroup rankOptions = group(pages.get(6), R.id.questionLinearLayout);
        ViewGroup rankSlots = group(pages.get(6), R.id.answerLinearLayout);
        // Option 3 goes to slot 0 and option 1 to slot 1, leaving the third of the three slots
        // empty, which gives {7=3,1}.
        drop(rankOptions.getChildAt(3), rankSlots.getChildAt(0));
        drop(rankOptions.getChildAt(1), rankSlots.getChildAt(1));
        ImageView arrow = pages.get(6).getView().findViewById(R.id.leftToRightImageView);
        // Blocks until the arrow image has its drawable before the next page is touched.
        AppTestSupport.waitUntil("the rank page's arrow", () -> arrow.getDrawable() != null);

        ((SeekBar) pages.get(7).getView().findViewById(R.id.scale_survey_seekbar)).setProgress(7);

        ViewGroup openGrid = group(pages.get(8), R.id.opengrid_tablelayout);
        ((EditText) ((ViewGroup) openGrid.getChildAt(1)).getChildAt(0)).setText("12.5 kg");
        ((EditText) ((ViewGroup) openGrid.getChildAt(1)).getChildAt(1)).setText("7");

        // Starts at page 1 because page 0 is the header, so there are nine answers.
        List<String> answers = new ArrayList<>();
        for (Fragment page : pages.subList(1, pages.size())) {
            answers.add(String.valueOf(response(page)));
        }
        assertEquals("{2=Mirpur: road 10, \"house\" 5}", answers.get(0));
        assertEquals("{3=10}", answers.get(1));
        assertEquals("{other4=boat}", answers.get(2));
        assertEquals("[5[]=0, 5[]=2, other5=bike]", answers.get(3));
        assertEquals("[6_0[]=6_0_1, 6_1[]=6_1_0, 6_1[]=6_1_2]", answers.get(4));
        assertEquals("{7=3,1}", answers.get(5));
        assertEquals("{8=7}", answers.get(6));
        // Each open-grid value is followed by a space in the expected text, for example 12.5 kg
        // then a space.
        assertEquals("[10_0[0]=12.5 kg , 10_0[1]=7 ]", answers.get(7));
        // The last page is left blank and gives an empty list.
        assertEquals("[]", answers.get(8));

        // The back key raises a dialog whose neutral button saves the draft; idling the main
        // looper lets queued main-thread work finish before the table is read.
        taking.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        List<SurveyDraft> drafts = Util.getDaoSession(AppTestSupport.context()).getSurveyDraftDao().loadAll();
        assertEquals(1, drafts.size());
        assertEquals(77, drafts.get(0).getSurveyId());
        assertEquals("Draft me", drafts.get(0).getTitle());

        StartSurveyActivity resuming = open(drafts.get(0).getId());
        List<Fragment> resumed = fragments(resuming);
        // A different fragment instance shows that the answers come from the stored draft, not
        // from the first screen's views.
        assertNotEquals(pages.get(1), resumed.get(1));
        for (int i = 1; i < resumed.size(); i++) {
            assertEquals("question " + (i + 1), answers.get(i - 1), String.valueOf(response(resumed.get(i))));
        }
        // A resumed full row is closed as one filled by hand: row 1 allows one cell, row 2 two.
        ViewGroup resumedGrid = group(resumed.get(5), R.id.grid_tablelayout);
        // Each pair is table row then cell. Row 1 holds cell 1, so cells 0 and 2 are shut. Row 2
        // holds cells 0 and 2, so cell 1 is shut.
        for (int[] closed : new int[][]{{1, 0}, {1, 2}, {2, 1}}) {
            assertFalse(((ViewGroup) resumedGrid.getChildAt(closed[0])).getChildAt(closed[1]).isEnabled());
        }

        // A restored option dragged on to the empty slot counts once, in its new place.
        ViewGroup resumedSlots = group(resumed.get(6), R.id.answerLinearLayout);
        // Slot 0 held option 3; after the drop, slot 2 holds it and slot 1 still holds option 1,
        // so the order reads 1,3 with no duplicate.
        drop(resumedSlots.getChildAt(0), resumedSlots.getChildAt(2));
        assertEquals("{7=1,3}", String.valueOf(response(resumed.get(6))));

        // Finishing from a last checkbox page deletes the draft.
        ((ViewPager) resuming.findViewById(R.id.start_survey_viewpager)).setCurrentItem(9);
        // Page 9 is the last page; its submit button asks for confirmation, and the negative
        // button is the one that finishes here.
        resumed.get(9).getView().findViewById(R.id.checkbox_submit_btn).performClick();
        assertEquals("Are you sure you want to Finish the Survey?", AppTestSupport.answerDialog(DialogInterface.BUTTON_NEGATIVE));
        // loadAll reads the table afresh, so an empty list means the row itself is gone.
        assertTrue(Util.getDaoSession(AppTestSupport.context()).getSurveyDraftDao().loadAll().isEmpty());
    }
}
