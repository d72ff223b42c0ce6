/*
 * Calls RegistrationActivity.ValidateMethod directly on filled fields and reads each field's error
 * text; no form is submitted. Four rounds run in order on one screen: all empty, every field
 * slightly wrong, phone and email still wrong, then all valid. Each round refills every field, and
 * the null checks show that a field passing its check has its error cleared, so an earlier round's
 * message does not linger. Gender has no field error; a missing choice is reported by a toast
 * instead.
 */
package com.galtevik.lightcastledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.galtevik.lightcastledata.activity.RegistrationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** RegistrationActivity.ValidateMethod: each field's check and the message it leaves on the field. */
@RunWith(RobolectricTestRunner.class)
public class SignUpChecksTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Set by the test before the helpers run; each helper reads its field from it.
     */
    private RegistrationActivity screen;

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    private void fill(String first, String last, String phone, String email, String password) {
        field(R.id.txt_first_name).setText(first);
        field(R.id.txt_last_name).setText(last);
        field(R.id.txt_phone).setText(phone);
        field(R.id.txt_email).setText(email);
        field(R.id.txt_password).setText(password);
    }

    /**
     * Returns null when the field has no error, so assertNull means the check passed and cleared
     * its message.
     */
    private String error(int id) {
        CharSequence error = field(id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void eachFieldIsCheckedAndTheFormPassesOnlyWhenAllAre() {
        screen = app.open(RegistrationActivity.class);

        fill("", "", "", "", "");
        assertFalse(screen.ValidateMethod());
        assertEquals("First Name Field is Empty", error(R.id.txt_first_name));
        assertEquals("Last Name Field is Empty", error(R.id.txt_last_name));
        assertEquals("Phone Field is Empty", error(R.id.txt_phone));
        assertEquals("Email Field is Empty", error(R.id.txt_email));
        assertEquals("Password Field is Empty", error(R.id.txt_password));
        // With no gender chosen, the check reports it as a toast, the only message not set on a
        // field.
        assertEquals("Please Select Gender First", ShadowToast.getTextOfLatestToast());

        ((RadioButton) screen.findViewById(R.id.male_RadioButton)).setChecked(true);
        // The toast record is cleared so that the assertNull below shows this round raised no
        // gender toast.
        ShadowToast.reset();
        // Each value just misses its rule: a 10-digit phone, an email with no @, and a 7-character
        // password, one short of the 8 that passes below.
        fill("Rahim", "Uddin", "0171111111", "rahim.example.com", "1234567");
        assertFalse(screen.ValidateMethod());
        assertNull(error(R.id.txt_first_name));
        assertNull(error(R.id.txt_last_name));
        assertEquals("Phone must be 11 digit Number!", error(R.id.txt_phone));
        assertEquals("Invalid Email Address", error(R.id.txt_email));
        assertEquals("Password must be 8 characters or more", error(R.id.txt_password));
        assertNull(ShadowToast.getLatestToast());

        // A 12-digit phone is refused too, so the length must be exactly 11; rahim@example is
        // still refused, while 12345678 meets the 8-character minimum.
        fill("Rahim", "Uddin", "017111111111", "rahim@example", "12345678");
        assertFalse(screen.ValidateMethod());
        assertEquals("Phone must be 11 digit Number!", error(R.id.txt_phone));
        assertEquals("Invalid Email Address", error(R.id.txt_email));
        assertNull(error(R.id.txt_password));

        // Each check passes: every message is cleared.
        ((RadioButton) screen.findViewById(R.id.female_RadioButton)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.male_RadioButton)).setChecked(false);
        fill("Rahim", "Uddin", "01711111111", "rahim@example.com", "12345678");
        assertTrue(screen.ValidateMethod());
        for (int id : new int[]{R.id.txt_first_name, R.id.txt_last_name, R.id.txt_phone, R.id.txt_email, R.id.txt_password}) {
            assertNull(error(id));
        }
        assertNull(ShadowToast.getLatestToast());
    }
}
