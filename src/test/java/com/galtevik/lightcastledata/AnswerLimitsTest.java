/*
 * Robolectric tests of the answer limits on the survey screen, driven through its question pages.
 * takeSurvey turns question JSON into questions with Util.extractQuestion and puts them in a
 * single survey, the only public one in TemporaryStorage. It then opens StartSurveyActivity with
 * that survey's id and sid and reads the screen's pages from its "fragments" field. Each test taps
 * views inside those pages and checks three things: checked or enabled states, the latest toast,
 * and each page's getResponse list.
 */
package com.galtevik.lightcastledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.lightcastledata.activity.StartSurveyActivity;
import com.galtevik.lightcastledata.fragment.CheckBoxSurveyFragment;
import com.galtevik.lightcastledata.fragment.GridSurveyFragment;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The checkbox question's maximum and the grid question's per-row maximum, on the survey screen, and
 * the grids' row titles as their lists scroll.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerLimitsTest {

    /**
     * JUnit needs the rule field to be public. Its before step empties TemporaryStorage's survey
     * lists, so the survey that takeSurvey stores is the only public one.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * These are the fields every question object shares. Each test puts them after the id and
     * question_type and then adds the question's own options.
     */
    private static final String COMMON = "\"question\": \"Q\", \"isrequired\": true, \"helptext\": \"Help\"";

    /** Opens a public survey of the given questions on the survey screen and returns its pages. */
    private List<Fragment> takeSurvey(String questions) {
        // Stores an access token under the same key that AppTestSupport.signIn uses, but without
        // signing up or logging in at the backend.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context()).edit().putString("access_token", "t").commit();
        Survey survey = new Survey();
        survey.setId("m5");
        survey.setSid(5);
        // Questions are added in the JSON array's order, and the tests rely on that when they take
        // page 0 as the first question and page 1 as the second.
        ArrayList<Question> parsed = new ArrayList<>();
        for (JsonElement question : new JsonParser().parse(questions).getAsJsonArray()) {
            parsed.add(Util.extractQuestion(question.getAsJsonObject()));
        }
        survey.setQuestions(parsed);
        TemporaryStorage.getInstance().setPublicSurveyList(new ArrayList<>(Arrays.asList(survey)));
        // The id and sid extras repeat the values set on the survey above.
        Intent intent = new Intent(AppTestSupport.context(), StartSurveyActivity.class).putExtra("id", "m5").putExtra("sid", 5);
        // app.open runs the screen to resumed and idles the main looper before this reads the
        // private list by reflection.
        return ReflectionHelpers.getField(app.open(StartSurveyActivity.class, intent), "fragments");
    }

    @Test
    public void checkBoxRefusesChecksPastItsMaximum() {
        // Type 4 becomes a CheckBoxQuestion. Here it has four options, a maximum of 2, and "other"
        // on.
        CheckBoxSurveyFragment page = (CheckBoxSurveyFragment) takeSurvey("[{\"id\": 4, \"question_type\": 4, " + COMMON
                + ", \"option\": [\"w\", \"x\", \"y\", \"z\"], \"maxans\": 2, \"minans\": 1, \"other\": 1}]").get(0);
        ViewGroup boxes = (ViewGroup) page.getView().findViewById(R.id.checkbox_survey_linearlayout);
        CheckBox w = (CheckBox) boxes.getChildAt(0);
        CheckBox x = (CheckBox) boxes.getChildAt(1);
        CheckBox y = (CheckBox) boxes.getChildAt(2);
        // Children 0 to 3 are the option boxes. Child 4 is a group whose first child is the
        // "other" box.
        CheckBox other = (CheckBox) ((ViewGroup) boxes.getChildAt(4)).getChildAt(0);

        w.performClick();
        x.performClick();
        y.performClick();
        // w and x already fill the maximum of 2, so the tap on y is undone and a toast explains
        // it.
        assertFalse(y.isChecked());
        assertEquals("In this question, you cannot check more than 2 options", ShadowToast.getTextOfLatestToast());
        // "other" counts toward the maximum too.
        other.performClick();
        assertFalse(other.isChecked());
        // The response lists each checked option by index under the question id's key: w is 0 and
        // x is 1.
        assertEquals(Arrays.asList("4[]=0", "4[]=1"), page.getResponse());
        // A refused check is not counted: after one uncheck, one more check is allowed.
        x.performClick();
        // Unchecking x leaves one check, so y is accepted and the response becomes indices 0 and
        // 2.
        y.performClick();
        assertTrue(y.isChecked());
        assertEquals(Arrays.asList("4[]=0", "4[]=2"), page.getResponse());

        // Boxes built anew, when the page's view is rebuilt, are counted from none.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        boxes = (ViewGroup) page.getView().findViewById(R.id.checkbox_survey_linearlayout);
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(1).performClick();
        // The earlier checks on w and y are gone, so two fresh taps give exactly indices 0 and 1,
        // both within the maximum.
        assertEquals(Arrays.asList("4[]=0", "4[]=1"), page.getResponse());
    }

    @Test
    public void gridRowTitlesStayWithTheirRowsWhenTheListScrolls() throws Exception {
        // Forty rows "row 1" to "row 40" and one column are enough rows for the title list to need
        // scrolling.
        StringBuilder rows = new StringBuilder("\"row 1\"");
        for (int i = 2; i <= 40; i++) {
            rows.append(", \"row ").append(i).append('"');
        }
        String option = ", \"option\": {\"row\": [" + rows + "], \"col\": [\"c1\"]}}";
        // Type 5 (grid) and type 9 (open grid) get the same rows and column, so both kinds of page
        // are checked.
        List<Fragment> pages = takeSurvey("[{\"id\": 6, \"question_type\": 5, " + COMMON + option + ","
                + "{\"id\": 10, \"question_type\": 9, " + COMMON + option + "]");
        for (Fragment page : pages) {
            ListView titles = page.getView().findViewById(R.id.listView);
            AppTestSupport.waitUntil("the row titles", () -> titles.getChildCount() > 0);
            for (int step = 0; step < 8; step++) {
                // Five steps down by half a height, then three up by a full height. With a height
                // of 100 that is +250 and then -300, so the last steps run back to the top.
                titles.scrollListBy(step < 5 ? titles.getHeight() / 2 : -titles.getHeight());
                for (int i = 0; i < titles.getChildCount(); i++) {
                    // Child i of the list shows adapter position first-visible plus i.
                    int position = titles.getFirstVisiblePosition() + i;
                    View cell = titles.getChildAt(i);
                    // A cell is either the title itself or a group whose first child holds it.
                    TextView title = (TextView) (cell instanceof TextView ? cell : ((ViewGroup) cell).getChildAt(0));
                    // The first cell, beside the column titles, is blank.
                    assertEquals(position == 0 ? "" : titles.getAdapter().getItem(position), title.getText().toString());
                }
            }
        }
    }

    @Test
    public void gridRowClosesAtItsMaximum() {
        // Question 6 has rows r1 and r2, three columns, and row maxima "1" and "2". Question 7 has
        // no rowmaxans.
        List<Fragment> pages = takeSurvey("[{\"id\": 6, \"question_type\": 5, " + COMMON
                + ", \"option\": {\"row\": [\"r1\", \"r2\"], \"col\": [\"c1\", \"c2\", \"c3\"], \"rowmaxans\": [\"1\", \"2\"]}},"
                + "{\"id\": 7, \"question_type\": 5, " + COMMON + ", \"option\": {\"row\": [\"r\"], \"col\": [\"c1\", \"c2\"]}}]");
        GridSurveyFragment page = (GridSurveyFragment) pages.get(0);
        ViewGroup table = (ViewGroup) page.getView().findViewById(R.id.grid_tablelayout);
        // Child 0 of the table is the column-title row, so r1 and r2 are children 1 and 2, and
        // their children are the cells by column.
        ViewGroup one = (ViewGroup) table.getChildAt(1);
        ViewGroup two = (ViewGroup) table.getChildAt(2);

        // Row 1 allows one answer: after it the row's other cells can't be tapped.
        one.getChildAt(1).performClick();
        assertFalse(one.getChildAt(0).isEnabled());
        // The checked cell stays enabled so it can still be unchecked.
        assertTrue(one.getChildAt(1).isEnabled());
        assertFalse(one.getChildAt(2).isEnabled());
        // Row 2 is not affected.
        for (int column = 0; column < 3; column++) {
            assertTrue(two.getChildAt(column).isEnabled());
        }

        // Row 2 allows two.
        two.getChildAt(0).performClick();
        assertTrue(two.getChildAt(2).isEnabled());
        two.getChildAt(1).performClick();
        // The second check fills row 2's maximum of 2, so the remaining cell is closed and a toast
        // names the limit.
        assertFalse(two.getChildAt(2).isEnabled());
        assertEquals("You have already selected 2 answers allowed for this row", ShadowToast.getTextOfLatestToast());

        // Unchecking reopens the row.
        one.getChildAt(1).performClick();
        for (int column = 0; column < 3; column++) {
            assertTrue(one.getChildAt(column).isEnabled());
        }
        one.getChildAt(2).performClick();
        // Keys are question_row[], and values are question_row_column. Row 0 now holds column 2
        // after column 1 was unchecked, and row 1 holds columns 0 and 1.
        assertEquals(Arrays.asList("6_0[]=6_0_2", "6_1[]=6_1_0", "6_1[]=6_1_1"), page.getResponse());

        // With no "rowmaxans" a row has no limit.
        GridSurveyFragment open = (GridSurveyFragment) pages.get(1);
        // Child 1 is question 7's only row, below the title row.
        ViewGroup cells = (ViewGroup) ((ViewGroup) open.getView().findViewById(R.id.grid_tablelayout)).getChildAt(1);
        cells.getChildAt(0).performClick();
        cells.getChildAt(1).performClick();
        assertEquals(Arrays.asList("7_0[]=7_0_0", "7_0[]=7_0_1"), open.getResponse());
    }
}
