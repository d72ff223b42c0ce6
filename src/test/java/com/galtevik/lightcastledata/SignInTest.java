/*
 * Covers sign-in from the launcher screen. The launcher intent must resolve to LoginActivity, a
 * wrong password must leave the form open with a toast, and the right one must store an access
 * token and open the public survey list. A later launch must then skip the form. A second test
 * signs in with no active network and checks that the queued sign-in leaves no plain-text password
 * in any database file, and a third opens the privacy policy and terms screens from their links
 * and returns to sign-in by the back button.
 */
package com.galtevik.lightcastledata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.galtevik.lightcastledata.activity.LoginActivity;
import com.galtevik.lightcastledata.activity.PublicSurveyActivity;
import com.galtevik.lightcastledata.activity.StringHandleActivity;
import com.path.android.jobqueue.JobManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.galtevik.lightcastledata.AppTestSupport.context;
import static com.galtevik.lightcastledata.AppTestSupport.latestToast;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.shown;
import static com.galtevik.lightcastledata.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 3: signing in from the launcher screen, and the articles it links to. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void launcherSignsInKeepsTheTokenAndLaterSkipsTheForm() throws Exception {
        // The account is registered first so the credentials typed below match one at the backend.
        app.signUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        // resolveActivity picks the MAIN/LAUNCHER entry for this package, so the check proves
        // LoginActivity is the launcher screen.
        ResolveInfo launcher = context().getPackageManager().resolveActivity(launch, 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
        LoginActivity login = app.open(LoginActivity.class, launch);

        ((EditText) login.findViewById(R.id.txt_email)).setText(AppTestSupport.EMAIL);
        ((EditText) login.findViewById(R.id.txt_password)).setText("not-my-password");
        login.findViewById(R.id.btnLogin).performClick();
        // The wrong password must end in this toast with the form still open, so the second
        // attempt below runs on the same screen.
        waitUntil("the refusal", () -> "Wrong email or password".equals(latestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.txt_password)).setText(AppTestSupport.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the survey list", login::isFinishing);
        nextStarted(PublicSurveyActivity.class);
        // The empty default makes a missing token fail the isEmpty check.
        String token = PreferenceManager.getDefaultSharedPreferences(context()).getString("access_token", "");
        assertFalse(token.isEmpty());

        // With a token now stored, a second launch must forward straight to the survey list and
        // finish.
        LoginActivity again = app.open(LoginActivity.class, launch);
        nextStarted(PublicSurveyActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInWaitingForTheNetworkWritesNoPasswordToDisk() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects the sign-in to wait in the job queue instead of
        // reaching the backend.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = app.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txt_email)).setText(AppTestSupport.EMAIL);
        ((EditText) login.findViewById(R.id.txt_password)).setText(AppTestSupport.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The screen's private jobManager field is read by reflection, and the wait ends once it
        // holds exactly one job.
        JobManager queue = ReflectionHelpers.getField(login, "jobManager");
        waitUntil("the sign-in to wait in the queue", () -> queue.count() == 1);
        // Every file in the database directory is read as ISO-8859-1, which maps each byte to one
        // char, so a password stored as plain bytes shows up as a substring;
        // getDatabasePath("any") is used only for its parent directory.
        for (File file : context().getDatabasePath("any").getParentFile().listFiles()) {
            String bytes = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
            assertFalse(file.getName(), bytes.contains(AppTestSupport.PASSWORD));
        }
    }

    @Test
    public void privacyPolicyAndTermsOpenFromTheSignInScreenAndLeadBack() throws Exception {
        LoginActivity login = app.open(LoginActivity.class);
        login.findViewById(R.id.txt_privacy_policy_link).performClick();
        // app.follow is given the class the link click should have started; the policy text must
        // hold both headings.
        String policy = shown(app.follow(StringHandleActivity.class));
        assertTrue(policy, policy.contains("Privacy Policy") && policy.contains("Legal Disclaimer"));

        login.findViewById(R.id.txt_terms_of_use_link).performClick();
        StringHandleActivity terms = app.follow(StringHandleActivity.class);
        assertTrue(shown(terms).contains("1. BINDING EFFECT:"));
        // The back button on the terms screen must start the sign-in screen again.
        terms.findViewById(R.id.backButton).performClick();
        nextStarted(LoginActivity.class);
    }
}
