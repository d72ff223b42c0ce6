/*
 * Opens the survey list at once when a token is stored; otherwise the form checks both fields,
 * queues LoginJob and waits for LoginSuccessfulEvent, received only between onResume and onPause.
 * A non-empty token is saved to the default shared preferences before the list opens in a cleared
 * task, so back from the list doesn't return here. The links open the registration screen, or
 * StringHandleActivity with an "#articletype" extra naming the article.
 */
package com.galtevik.lightcastledata.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.LoginSuccessfulEvent;
import com.galtevik.lightcastledata.eventbus.job.LoginJob;

import de.greenrobot.event.EventBus;

/**
 * Sign-in screen and launcher. LoginJob sends the credentials, and a LoginSuccessfulEvent brings
 * back the token, which is kept under "access_token". A stored token skips the form.
 */
public class LoginActivity extends AppCompatActivity {

    EditText txt_email, txt_password;
    Button btnLogin;
    JobManager jobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TemporaryStorage.getInstance().setContext(this);

        String accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        // openSurveyList finishes this screen, but onCreate still runs to its end and sets up
        // views that won't be shown.
        if (!accessToken.equals("")) {
            openSurveyList();
        }

        // One job manager per screen instance, created before the click listener that uses it.
        jobManager = new JobManager(this);
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job is queued only when both fields are non-empty, so no request goes out
                // with an empty email or password.
                if (ValidateMethod()) {
                    // The text is read at click time, and the request runs on the job queue's
                    // thread rather than the UI thread.
                    jobManager.addJobInBackground(new LoginJob(txt_email.getText().toString(),
                            txt_password.getText().toString()));
                }
            }
        });

        findViewById(R.id.txt_registration_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            }
        });
        setArticleLink((TextView) findViewById(R.id.txt_privacy_policy_link), "privacy_policy");
        setArticleLink((TextView) findViewById(R.id.txt_terms_of_use_link), "terms_of_use");
    }

    /**
     * articleType is passed as the "#articletype" extra, "privacy_policy" or "terms_of_use" for
     * the two links here.
     */
    private void setArticleLink(TextView link, final String articleType) {
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, StringHandleActivity.class);
                intent.putExtra("#articletype", articleType);
                startActivity(intent);
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            }
        });
    }

    /**
     * An empty token means the server refused the email and password.
     */
    public void onEventMainThread(LoginSuccessfulEvent event) {
        if (event.token.equals("")) {
            Toast.makeText(getApplicationContext(), "Wrong email or password", Toast.LENGTH_LONG).show();
        } else {
            // The token is saved before openSurveyList, so the screens started there find
            // "access_token" when they read it in onCreate.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("access_token", event.token);
            editor.apply();
            openSurveyList();
        }
    }

    private void openSurveyList() {
        Intent intent = new Intent(this, PublicSurveyActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before the list starts, so back from it leaves
        // the app instead of returning to sign-in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        finish();
    }

    /**
     * Checks both fields, so each empty one shows its error at once.
     */
    public boolean ValidateMethod() {
        boolean valid = true;

        if (txt_email.getText().toString().isEmpty()) {
            txt_email.setError("Email Field is Empty");
            valid = false;
        } else {
            // Clearing the error lets a corrected field drop its old message on the next tap.
            txt_email.setError(null);
        }

        if (txt_password.getText().toString().isEmpty()) {
            txt_password.setError("Password Field is Empty");
            valid = false;
        } else {
            txt_password.setError(null);
        }

        return valid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; a reply that comes while paused isn't delivered here, and
        // the user has to tap again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
