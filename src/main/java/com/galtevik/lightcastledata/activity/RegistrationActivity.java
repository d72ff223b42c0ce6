/*
 * Collects a new user's name, phone, email, password, gender and birth date, checks them, and
 * queues a RegisterJob. The birth date comes only from a date picker dialog, whose onDateSet
 * callback fills the day, month and year fields. The job's reply arrives as a RegisterSuccessEvent
 * while the screen is registered with EventBus between onResume and onPause. Its JSON "message" is
 * shown in a dialog whose button leads to the login screen. Back also returns to login instead of
 * closing the screen.
 */
package com.galtevik.lightcastledata.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.RegisterSuccessEvent;
import com.galtevik.lightcastledata.eventbus.job.RegisterJob;
import com.galtevik.lightcastledata.helper.CommonMenuActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONObject;

public class RegistrationActivity extends CommonMenuActivity implements
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    EditText txt_first_name, txt_last_name, txt_phone, txt_email, txt_password,txt_date;
    /**
     * Filled from the text fields only when a submit passes validation.
     */
    String firstname, lastname, phone, email, password;
    RadioButton male_RadioButton, female_RadioButton;
    Button btnSubmits;
    /**
     * 1 when the male button is checked, otherwise 2; validation has already required one of the
     * two to be checked.
     */
    int gender;
    /**
     * day, month and year hold the picked date, with month counted from 1. They stay 0 until a
     * date is picked.
     */
    int day;
    int month;
    int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and its message shown as a toast, leaving the
        // screen with whatever was set up before it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registration);
            TemporaryStorage.getInstance().setContext(this);
            PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");

            txt_first_name = (EditText) findViewById(R.id.txt_first_name);
            txt_last_name = (EditText) findViewById(R.id.txt_last_name);
            txt_phone = (EditText) findViewById(R.id.txt_phone);
            txt_email = (EditText) findViewById(R.id.txt_email);
            txt_password = (EditText) findViewById(R.id.txt_password);
            male_RadioButton = (RadioButton) findViewById(R.id.male_RadioButton);
            female_RadioButton = (RadioButton) findViewById(R.id.female_RadioButton);
            btnSubmits = (Button) findViewById(R.id.btnSubmit);
            txt_date=(EditText) findViewById(R.id.date_survey_edittext_tv);

            txt_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar now = Calendar.getInstance();
                    // The dialog opens on today's date; the month here follows Calendar and counts
                    // from 0.
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog
                            .newInstance(RegistrationActivity.this, now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));

                    dpd.showYearPickerFirst(true);
                    dpd.setAccentColor(Color.parseColor("#E57736"));
                    dpd.setTitle("Choose a date");
                    // The tag names the dialog fragment in the activity's FragmentManager.
                    dpd.show(getFragmentManager(),"Datepickerdialog");
                }
            });

            // The date is only picked through the dialog, not typed
            txt_date.setFocusable(false);

            btnSubmits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation marks all bad fields at once, and nothing is sent unless every
                    // check passes.
                    boolean isValid = ValidateMethod();
                    if(isValid)
                    {
                        firstname = txt_first_name.getText().toString();
                        lastname = txt_last_name.getText().toString();
                        email = txt_email.getText().toString();
                        phone = txt_phone.getText().toString();
                        password = txt_password.getText().toString();

                        if (male_RadioButton.isChecked())
                            gender = 1;
                        else
                            gender = 2;

                        JobManager jobManager = new JobManager(RegistrationActivity.this);
                        // ValidateMethod does not check the date, so a submit without a picked
                        // date sends 0 for day, month and year.
                        jobManager.addJobInBackground(new RegisterJob(firstname, lastname,
                                phone, email, password, gender,day,month,year));
                    }
                }
            });



        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called on the main thread with the server reply as a JSON string. A message containing
     * "Thank you" is replaced by a fixed sign-up text; other messages are shown as they are.
     */
    public void onEventMainThread(RegisterSuccessEvent event) {
        try {
            JSONObject jsonObject = new JSONObject(event.message);
            // getString throws when the key is missing, and the catch below only logs it, so no
            // dialog appears.
            String message = jsonObject.getString("message");
            if (message.contains("Thank you")) {
                message = "Thank you for signing up! You can now login!";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Cancelable, so dismissing the dialog without pressing Okay leaves the user on this
            // screen.
            builder.setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(RegistrationActivity.this, LoginActivity.class);
                            // Clears the task so login becomes its only activity, and back from
                            // login cannot return here.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(i);
                            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Log.d("Error Updating", e.getMessage());
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, setting or clearing each
     * field's error. Returns true only if all checks pass.
     */
    public boolean ValidateMethod() {

        boolean valid = true;
        String firstname_String = txt_first_name.getText().toString();
        String lastname_String = txt_last_name.getText().toString();
        String phone_String = txt_phone.getText().toString();
        String email_String = txt_email.getText().toString();
        String password_String = txt_password.getText().toString();

        if (firstname_String.isEmpty()) {

            txt_first_name.setError("First Name Field is Empty");
            valid = false;

        } else {
            txt_first_name.setError(null);
        }

        if (lastname_String.isEmpty()) {

            txt_last_name.setError("Last Name Field is Empty");
            valid = false;

        } else {
            txt_last_name.setError(null);
        }

        if (phone_String.isEmpty())
        {
            txt_phone.setError("Phone Field is Empty");
            valid = false;

        } else if (phone_String.length() != 11) {

            // Only the length is checked, and it must be exactly 11 characters, so a 10-character
            // entry such as "0171234567" fails.
            txt_phone.setError("Phone must be 11 digit Number!");
            valid = false;
        }
        else
            {
                txt_phone.setError(null);
            }

        // The email needs an "@" and a "." anywhere in it. "a@b" fails, while "a.b@c" passes
        // because the dot may come before the "@".
        if (email_String.isEmpty()) {

            txt_email.setError("Email Field is Empty");
            valid = false;

        } else if(!email_String.contains("@")) {

            txt_email.setError("Invalid Email Address");
            valid = false;
        }
        else if(!email_String.contains(".")) {

            txt_email.setError("Invalid Email Address");
            valid = false;
        }

        else {
            txt_email.setError(null);
        }

        if (password_String.isEmpty()) {
            txt_password.setError("Password Field is Empty");
            valid = false;
        } else if (password_String.length() < 8) {
            // Eight characters is the minimum: "pass1234" passes and "pass123" fails.
            txt_password.setError("Password must be 8 characters or more");
            valid = false;
        } else {
            txt_password.setError(null);
        }


        // Gender has no text field to hold an error, so a missing choice shows a toast.
        if(male_RadioButton.isChecked() ==false && female_RadioButton.isChecked()==false){
            Toast.makeText(getApplicationContext(),"Please Select Gender First",Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {

        // The picker's month counts from 0. Picking 5 March 1990 arrives as month 2, shows
        // "5-3-1990" and stores month 3.
        txt_date.setText(day + "-" + (month + 1) + "-" + year);
        this.day = day; this.month = month + 1; this.year = year;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in front, so a reply that arrives while paused is
        // not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back always opens login in a cleared task instead of returning to the previous screen.
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
    }
}
