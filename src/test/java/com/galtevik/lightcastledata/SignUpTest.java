/*
 * Signs up through the form reached from the sign-in screen's registration link, then checks the
 * result at the backend. The fields, the female button and a birth date are filled and submitted,
 * and the thank-you dialog must lead back to sign-in. The test then gets a token for the new
 * credentials and reads the profile, expecting gender "2" and the birth date as Unix seconds at
 * noon UTC.
 */
package com.galtevik.lightcastledata;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galtevik.lightcastledata.activity.LoginActivity;
import com.galtevik.lightcastledata.activity.RegistrationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static com.galtevik.lightcastledata.AppTestSupport.answerDialog;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: signing up from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void newAccountIsRegisteredWithItsBirthDateAndLeadsToSignIn() throws Exception {
        LoginActivity login = app.open(LoginActivity.class);
        login.findViewById(R.id.txt_registration_link).performClick();
        RegistrationActivity form = app.follow(RegistrationActivity.class);
        type(form, R.id.txt_first_name, "Karim");
        type(form, R.id.txt_last_name, "Hossain");
        type(form, R.id.txt_phone, "01722222222");
        type(form, R.id.txt_email, "karim@example.com");
        type(form, R.id.txt_password, "longenough");
        form.findViewById(R.id.female_RadioButton).performClick();
        // Month 6 is July because pickDate takes Calendar's zero-based month, matching
        // Calendar.JULY below.
        pickDate(form, form.findViewById(R.id.date_survey_edittext_tv), 1995, 6, 20);
        form.findViewById(R.id.btnSubmit).performClick();

        assertEquals("Thank you for signing up! You can now login!", answerDialog(DialogInterface.BUTTON_NEGATIVE));
        nextStarted(LoginActivity.class);

        // Getting a non-empty token for the new email and password shows the account was created
        // with them.
        String token = AppTestSupport.token("karim@example.com", "longenough");
        assertFalse(token.isEmpty());
        // clear() zeroes every field, seconds and milliseconds included, so the expected instant
        // is that day at exactly noon UTC; dividing getTimeInMillis() by 1000 gives the whole
        // seconds the profile holds under age_gruop.
        Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        born.clear();
        born.set(1995, Calendar.JULY, 20, 12, 0);
        String profile = DataSource.getProfileJson(token);
        assertTrue(profile, profile.contains("\"gender\":\"2\"") && profile.contains("\"age_gruop\":\"" + born.getTimeInMillis() / 1000 + "\""));
    }

    private static void type(RegistrationActivity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }
}
