package com.galtevik.lightcastledata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.PostSurveyResponseSuccessfulEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Shown when a survey is finished: the survey's closing "message" extra, then the server's reply
 * to the submission once PostSurveyResponseSuccessfulEvent brings it.
 */
public class EndSurveyActivity extends AppCompatActivity {

    TextView replyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_survey);
        TemporaryStorage.getInstance().setContext(this);

        String accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        if (accessToken.equals("")) {
            this.finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        ((TextView) findViewById(R.id.end_survey_message_tv)).setText(getIntent().getStringExtra("message"));
        replyTextView = (TextView) findViewById(R.id.end_survey_reply_tv);

        findViewById(R.id.end_survey_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EndSurveyActivity.this, PublicSurveyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            }
        });
    }

    /**
     * The reply's "message" is shown when it is JSON that has one, the reply itself otherwise. The
     * reply is sticky, as it may come before this screen resumes, and is taken off once shown.
     */
    public void onEventMainThread(PostSurveyResponseSuccessfulEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        String reply;
        try {
            reply = new JSONObject(event.message).getString("message");
        } catch (Exception e) {
            reply = event.message;
        }
        replyTextView.setText(reply);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
