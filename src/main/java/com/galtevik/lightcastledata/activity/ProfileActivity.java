/*
 * Shows and edits the signed-in user's profile form. On create it sends the user to login when no
 * access token is stored, fills five spinners with fixed option lists and queues a GetProfileJob.
 * The loaded profile comes back as a ProfileLoadedEvent and is copied into the form. Submitting
 * runs ValidateMethod, then queues a ProfileUpdateJob built from the form, and a
 * ProfileUpdateSuccessEvent shows the server's message before opening the public survey screen.
 * Events reach this screen only while it is registered on the EventBus, between onResume and
 * onPause.
 */
package com.galtevik.lightcastledata.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.ProfileLoadedEvent;
import com.galtevik.lightcastledata.eventbus.event.ProfileUpdateSuccessEvent;
import com.galtevik.lightcastledata.eventbus.job.GetProfileJob;
import com.galtevik.lightcastledata.eventbus.job.ProfileUpdateJob;
import com.galtevik.lightcastledata.helper.CommonAllActivity;
import com.galtevik.lightcastledata.model.ProfileData;
import com.galtevik.lightcastledata.utils.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ProfileActivity extends CommonAllActivity implements NavigationView.OnNavigationItemSelectedListener,
        DatePickerDialog.OnDateSetListener {

    MaterialSpinner educationlevelSpinner,currentoccupationSpinner,locationSpinner,incomelevelSpinner,sourceSpinner;
    Button btnSubmits;
    RadioButton female_RadioButton,male_RadioButton,single_RadioButton,married_RadioButton;
    EditText txt_first_name,txt_last_name,txt_area_of_residence,txt_date;
    String firstname,lastname,areaofresidence;
    /**
     * day, month and year hold the birth date with a 1-based month; they are written by onDateSet
     * or by the profile loader and read by the submit handler, and stay 0 if neither has run.
     */
    int gender,marital_status,day,month,year,education_level,current_occupation,location,income_level,source;
    String accessToken;

    /**
     * Queues profile loads both here in onCreate and again in every onResume.
     */
    JobManager profileJobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupNavigationView();

        TemporaryStorage.getInstance().setContext(this);
        // An empty string is the default when no token was ever saved, which the check below
        // treats as signed out.
        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");

        // finish() only schedules the close, so the rest of onCreate still runs after
        // LoginActivity is started.
        if(accessToken.equals("")) {
            finish();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in,R.anim.my_fade_out);
        }

        educationlevelSpinner = (MaterialSpinner)findViewById(R.id.educationlevelSpinner);
        currentoccupationSpinner = (MaterialSpinner)findViewById(R.id.currentoccupationSpinner);
        locationSpinner = (MaterialSpinner)findViewById(R.id.locationSpinner);
        incomelevelSpinner = (MaterialSpinner)findViewById(R.id.incomelevelSpinner);
        sourceSpinner = (MaterialSpinner)findViewById(R.id.sourceSpinner);

        // ValidateMethod accepts positions 1 to 5 for this spinner, and the submitted education
        // code is the raw selected position.
        String[] educationlevelItems = new String[]{"Post Graduate", "Graduate", "Higher Secondary", "Secondary","Primary"};
        ArrayAdapter<String> educationlevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, educationlevelItems);
        educationlevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationlevelSpinner.setAdapter(educationlevelAdapter);

        String[] currentoccupationItems = new String[]{"Student", "Self Employed", "Service Holder", "Unemployed","Others"};
        ArrayAdapter<String> currentoccupationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currentoccupationItems);
        currentoccupationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentoccupationSpinner.setAdapter(currentoccupationAdapter);

        String[] locationItems = new String[]{"Dhaka", "Chittagong", "Barisal", "Khulna", "Rangpur","Rajshahi","Sylhet"};
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationItems);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(locationAdapter);

        String[] incomelevelItems = new String[]{"<20K", "20K \u2013 50K", "50K \u2013 100K", "100K \u2013 250K", "250K+"};
        ArrayAdapter<String> incomelevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, incomelevelItems);
        incomelevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incomelevelSpinner.setAdapter(incomelevelAdapter);

        // The loader maps stored source strings onto positions 1 to 4 of this spinner, and
        // ValidateMethod accepts only that range.
        String[] sourceItems = new String[]{"Social Media", "Friends & Family", "Institution", "Other"};
        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sourceItems);
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(sourceAdapter);

         profileJobManager = new JobManager(this);
        // The result is not returned here; it arrives later as a ProfileLoadedEvent handled on the
        // main thread.
        profileJobManager.addJobInBackground(new GetProfileJob(accessToken));

        txt_first_name = (EditText) findViewById(R.id.txt_first_name);
        txt_last_name = (EditText) findViewById(R.id.txt_last_name);
        txt_area_of_residence = (EditText) findViewById(R.id.txt_area_of_residence);

        male_RadioButton = (RadioButton) findViewById(R.id.male_RadioButton);
        female_RadioButton = (RadioButton) findViewById(R.id.female_RadioButton);
        single_RadioButton = (RadioButton) findViewById(R.id.single_RadioButton);
        married_RadioButton = (RadioButton) findViewById(R.id.married_RadioButton);


        btnSubmits = (Button) findViewById(R.id.btnSubmit);
        txt_date = (EditText) findViewById(R.id.date_survey_edittext_tv);


        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a datepicker when the date field is clicked
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ProfileActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                // Opens on the year list first, since a birth date usually lies many years before
                // today's date, which is the picker's starting value.
                dpd.showYearPickerFirst(true);
                dpd.setAccentColor(Color.parseColor("#E57736"));
                dpd.setTitle("Choose a date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        // With the field not focusable, a tap fires the click listener and opens the picker
        // instead of the keyboard, so the date can only come from onDateSet or a loaded profile.
        txt_date.setFocusable(false);

        btnSubmits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidateMethod also marks each failing field with an error or shows a toast, so
                // the user sees why nothing was sent.
                boolean isValid = ValidateMethod();
                if (isValid) {

                    firstname = txt_first_name.getText().toString();
                    lastname = txt_last_name.getText().toString();
                    areaofresidence = txt_area_of_residence.getText().toString();

                    // Gender is sent as 1 for male and 2 otherwise; validation has already
                    // required one of the two buttons, so 2 means female here.
                    if (male_RadioButton.isChecked()) {
                        gender = 1;
                    } else {
                        gender = 2;
                    }

                    // Marital status is sent as 1 for single and 0 otherwise, the same codes the
                    // profile loader reads back.
                    if (single_RadioButton.isChecked()) {
                        marital_status = 1;
                    } else {
                        marital_status = 0;
                    }

                    // Spinner positions are sent unchanged as the numeric codes for these fields.
                    education_level = educationlevelSpinner.getSelectedItemPosition();
                    current_occupation = currentoccupationSpinner.getSelectedItemPosition();
                    location = locationSpinner.getSelectedItemPosition();
                    income_level = incomelevelSpinner.getSelectedItemPosition();
                    source = sourceSpinner.getSelectedItemPosition();

                    // A new JobManager is created for each submit; the profile job manager is not
                    // reused here.
                    JobManager jobManager = new JobManager(ProfileActivity.this);
                    jobManager.addJobInBackground(new ProfileUpdateJob(
                            firstname,
                            lastname,
                            gender,
                            marital_status,
                            day, month, year,
                            education_level,
                            current_occupation,
                            location,
                            areaofresidence,
                            income_level,
                            source,
                            accessToken
                    ));
                }
            }
        });
    }

    /**
     * Called on the main thread when the update job posts success; event.message is parsed as JSON
     * and its "message" value becomes the dialog text.
     */
    public void onEventMainThread(ProfileUpdateSuccessEvent event) {
        try {
            JSONObject obj = new JSONObject(event.message);
            String message = obj.getString("message");
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(ProfileActivity.this, PublicSurveyActivity.class);
                            // NEW_TASK with CLEAR_TASK replaces the whole back stack, so Back from
                            // the survey screen does not return to this form.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                        }
                    })
                    .show();
        } catch (Exception ex) {
            Log.d("Error Updating",ex.getMessage());
        }
    }

    /**
     * Fills the form from the first ProfileData in TemporaryStorage, where GetProfileJob is
     * expected to have stored it before posting this event.
     */
    public void onEventMainThread(ProfileLoadedEvent event) {
        ArrayList<ProfileData> profileList = TemporaryStorage.getInstance().getProfileList();
        // Any exception, such as an empty list, a null getter result or a non-numeric code, ends
        // filling at that point; fields already set keep their new values and the rest keep what
        // they had.
        try {
            ArrayList<ProfileData> parsedProfileData = profileList;

            txt_first_name.setText(parsedProfileData.get(0).getFirst_name().toString());
            txt_last_name.setText(parsedProfileData.get(0).getLast_name().toString());
            txt_area_of_residence.setText(parsedProfileData.get(0).getResidence_area().toString());

            String gender = parsedProfileData.get(0).getGender().toString();
            // Codes "1" and "2" match the gender values the submit handler sends; any other value
            // unchecks both buttons, which makes validation fail until one is picked.
            if (gender.equals("1")) {
                male_RadioButton.setChecked(true);
            } else if (gender.equals("2")) {
                female_RadioButton.setChecked(true);
            } else {
                male_RadioButton.setChecked(false);
                female_RadioButton.setChecked(false);
            }

            String marital_Status = parsedProfileData.get(0).getMarital_status().toString();
            // "0" is married and "1" is single, the inverse order of the radio buttons but the
            // same codes that submit sends.
            if (marital_Status.equals("0")) {
                married_RadioButton.setChecked(true);
            } else if (marital_Status.equals("1")) {
                single_RadioButton.setChecked(true);
            } else {
                married_RadioButton.setChecked(false);
                single_RadioButton.setChecked(false);
            }

            // The stored value is seconds since the epoch, so it is scaled to milliseconds; for
            // example 86400 becomes 86400000 ms, one day after the epoch.
            long millisecond = Long.parseLong(parsedProfileData.get(0).getAge_gruop().toString())* 1000L;
            // Formatted in the device time zone as zero-padded dd-MM-yyyy, unlike onDateSet, which
            // writes unpadded values such as 5-3-1990.
            String finalDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date(millisecond));
            txt_date.setText(finalDate);
            Calendar birthDate = Calendar.getInstance(); birthDate.setTimeInMillis(millisecond);
            // Calendar.MONTH is 0-based, so one is added to match the 1-based month that onDateSet
            // stores and submit sends.
            day = birthDate.get(Calendar.DAY_OF_MONTH); month = birthDate.get(Calendar.MONTH) + 1; year = birthDate.get(Calendar.YEAR);

            // Numeric codes are used directly as spinner positions, the same form in which submit
            // sends them.
            int education = Integer.parseInt(parsedProfileData.get(0).getEducation_level().toString());
            educationlevelSpinner.setSelection(education);

            int occupation = Integer.parseInt(parsedProfileData.get(0).getCurrent_occupation().toString());
            currentoccupationSpinner.setSelection(occupation);


            int location = Integer.parseInt(parsedProfileData.get(0).getLocation().toString());
            locationSpinner.setSelection(location);

            int income = Integer.parseInt(parsedProfileData.get(0).getIncome_level().toString());
            incomelevelSpinner.setSelection(income);

            String source = parsedProfileData.get(0).getSource().toString();
            // The source is stored as text and mapped to a position; a string that matches none of
            // the four cases leaves the spinner's selection as it was.
            if (source.equals("Friends")) {
                sourceSpinner.setSelection(2);
            } else if (source.equals("Social Media")) {
                sourceSpinner.setSelection(1);
            } else if (source.equals("Volunteer for Bangladesh")) {
                sourceSpinner.setSelection(3);
            } else if (source.equals("Youth Opportunities")) {
                sourceSpinner.setSelection(4);
            }
        } catch(Exception ex) {
            Log.d("Error: Loading Profile",ex.getMessage());
        }

    }


    /**
     * Wires the toolbar to the drawer toggle and makes this activity the drawer's item listener.
     */
    private void setupNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The "private_detector" preference decides whether the private and draft survey items are
        // shown; any value other than "private" or "public" leaves the menu as the layout defines
        // it.
        String privateDetectorString = PreferenceManager.getDefaultSharedPreferences(this).getString("private_detector", "");

        if (privateDetectorString.equals("private")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(true);
        } else if (privateDetectorString.equals("public")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration must come before the load is queued so that the ProfileLoadedEvent is not
        // posted while nothing is listening.
        EventBus.getDefault().register(this);
        // This queues another load on each return to the screen, so the form is refilled from the
        // server and unsaved edits are overwritten when the event arrives.
        profileJobManager.addJobInBackground(new GetProfileJob(accessToken));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, events posted while the screen is paused are not delivered to this activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns true only when both names and the area of residence are non-empty and one button in
     * each radio pair is checked.
     */
    public boolean ValidateMethod() {
        boolean valid = true;
        String firstname_String = txt_first_name.getText().toString();
        String lastname_String = txt_last_name.getText().toString();
        String areaname_String = txt_area_of_residence.getText().toString();
        int education_level_int = educationlevelSpinner.getSelectedItemPosition();
        int current_occupation_int = currentoccupationSpinner.getSelectedItemPosition();
        int location_int = locationSpinner.getSelectedItemPosition();
        int income_level_int = incomelevelSpinner.getSelectedItemPosition();
        int source_int = sourceSpinner.getSelectedItemPosition();



        // The spinner checks only show or clear an error on the spinner and leave valid unchanged;
        // the accepted range starts at position 1.
        if (source_int<1 || source_int>4) {
            sourceSpinner.setError("Please Select the Source of Hearing");
        } else {
            sourceSpinner.setError(null);
        }

        if (income_level_int<1 || income_level_int>5) {
            incomelevelSpinner.setError("Please Select the Income Level");
        } else {
            incomelevelSpinner.setError(null);
        }

        if (location_int<1 || location_int>7) {
            locationSpinner.setError("Please Select the Location");
        } else {
            locationSpinner.setError(null);
        }

        if (current_occupation_int<1 || current_occupation_int>5) {
            currentoccupationSpinner.setError("Please Select the Current Occupation");
        } else {
            currentoccupationSpinner.setError(null);
        }

        if (education_level_int<1 || education_level_int>5) {
            educationlevelSpinner.setError("Please Select the Education Level");
        } else {
            educationlevelSpinner.setError(null);
        }

        // Every check runs even after an earlier failure, so all empty fields are marked at once.
        if (firstname_String.isEmpty()) {
            txt_first_name.setError("First Name Field is Empty");
            valid = false;
        } else {
            txt_first_name.setError(null);
        }

        if (areaname_String.isEmpty()) {
            txt_area_of_residence.setError("Area of Residence Field is Empty");
            valid = false;
        } else {
            txt_area_of_residence.setError(null);
        }

        if (lastname_String.isEmpty()) {
            txt_last_name.setError("Last Name Field is Empty");
            valid = false;
        } else {
            txt_last_name.setError(null);
        }

        // A radio group with no button checked shows a toast instead of a field error, because a
        // radio button has no error text of its own.
        if (!male_RadioButton.isChecked() && !female_RadioButton.isChecked()) {
            Toast.makeText(getApplicationContext(), "Please Select Gender First", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if (!single_RadioButton.isChecked() && !married_RadioButton.isChecked()) {
            Toast.makeText(getApplicationContext(), "Please Select Marital Status First", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        txt_date.setText(day + "-" + (month + 1) + "-" + year);
        this.day = day; this.month = month + 1; this.year = year;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Choosing the profile item, the current screen, only closes the drawer; any other item
        // gets its Intent from the shared Util handler.
        if (id != R.id.nav_profile) {

            Context mContext = getApplicationContext();
            Resources mResources = getResources();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            Intent intent = Util.navigationDrawerItemClickHandler(id, mContext, mResources, navigationView, drawer, this);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView the selection was handled, so the item is shown as
        // selected.
        return true;
    }
}
