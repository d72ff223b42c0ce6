/*
 * Checks that the profile loaded from the backend fills the profile form, that edits sent from it
 * reach the backend, and that the older Profile_Activity screen then shows the edited values. The
 * test waits on the first name field until the loaded profile arrives. It then edits the text
 * fields, the single radio button and the birth date through pickDate, submits, and answers the
 * confirmation dialog. It ends by submitting the older screen with its source spinner left on its
 * hint and reading the spinner's error.
 */
package com.galtevik.lightcastledata;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galtevik.lightcastledata.activity.ProfileActivity;
import com.galtevik.lightcastledata.activity.Profile_Activity;
import com.galtevik.lightcastledata.activity.PublicSurveyActivity;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.galtevik.lightcastledata.AppTestSupport.answerDialog;
import static com.galtevik.lightcastledata.AppTestSupport.context;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.pickDate;
import static com.galtevik.lightcastledata.AppTestSupport.waitForText;
import static com.galtevik.lightcastledata.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: the profile is loaded, updated, and shown updated by both profile screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void profileIsLoadedUpdatedAndShownAgain() throws Exception {
        app.signIn();
        ProfileActivity profile = app.open(ProfileActivity.class);
        EditText firstName = profile.findViewById(R.id.txt_first_name);
        waitUntil("the loaded profile", () -> firstName.getText().toString().equals("Rahim"));
        // The birth date is shown as day-month-year, as the pickDate round trip below confirms.
        assertEquals("12-05-1990", ((EditText) profile.findViewById(R.id.date_survey_edittext_tv)).getText().toString());
        assertTrue(((RadioButton) profile.findViewById(R.id.male_RadioButton)).isChecked());

        firstName.setText("Karim");
        ((EditText) profile.findViewById(R.id.txt_area_of_residence)).setText("Mirpur");
        profile.findViewById(R.id.single_RadioButton).performClick();
        // pickDate takes a zero-based month as Calendar does, so 1992, 0, 3 is the 3rd of January
        // and reads back below as 03-01-1992.
        pickDate(profile, profile.findViewById(R.id.date_survey_edittext_tv), 1992, 0, 3);
        profile.findViewById(R.id.btnSubmit).performClick();
        // answerDialog is given the negative button to press, and its returned message is
        // compared; the public survey list must open afterwards.
        assertEquals("Your profile has been updated.", answerDialog(DialogInterface.BUTTON_NEGATIVE));
        nextStarted(PublicSurveyActivity.class);

        // getActivityInfo throws if Profile_Activity is not declared in the manifest, so the older
        // screen is checked as registered before it is opened.
        context().getPackageManager().getActivityInfo(new ComponentName(context(), Profile_Activity.class), 0);
        Profile_Activity older = app.open(Profile_Activity.class);
        waitForText(older, "Karim");
        assertEquals("Mirpur", ((EditText) older.findViewById(R.id.txt_area_of_residence)).getText().toString());
        assertEquals("03-01-1992", ((EditText) older.findViewById(R.id.date_survey_edittext_tv)).getText().toString());

        // A choice left on its hint is marked when the profile is sent.
        MaterialSpinner source = older.findViewById(R.id.sourceSpinner);
        // Position 0 is the hint; idling the main looper lets the posted selection callbacks run
        // before the submit click reads the choice.
        source.setSelection(0);
        ShadowLooper.idleMainLooper();
        older.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select the Source of Hearing", String.valueOf(source.getError()));
    }
}
