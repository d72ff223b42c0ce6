/*
 * Shows and edits the signed-in user's profile inside a screen with a navigation drawer. onCreate
 * builds the form, fills five spinners from fixed string arrays and queues a background
 * GetProfileJob. When a ProfileLoadedEvent arrives, the form is filled from the first ProfileData
 * held in TemporaryStorage. Submitting runs ValidateMethod, copies the form into fields and queues
 * a ProfileUpdateJob; its ProfileUpdateSuccessEvent shows the returned message and then opens
 * PublicSurveyActivity. Both onEventMainThread handlers receive events only between onResume and
 * onPause, while the activity is registered with the default EventBus.
 */
package com.galtevik.lightcastledata.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.lightcastledata.eventbus.event.ProfileLoadedEvent;
import com.galtevik.lightcastledata.eventbus.event.ProfileUpdateSuccessEvent;
import com.galtevik.lightcastledata.eventbus.job.GetProfileJob;
import com.galtevik.lightcastledata.eventbus.job.ProfileUpdateJob;
import com.galtevik.lightcastledata.model.ProfileData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Serves as its own drawer item listener and date picker callback, so the drawer calls
 * onNavigationItemSelected and the picker dialog calls onDateSet on this instance.
 */
public class Profile_Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DatePickerDialog.OnDateSetListener {


    /**
     * Counts back presses for the "press again to exit" behaviour. Nothing resets it.
     */
    int backKeyPressCounter = 0;

    /**
     * Spinner views, looked up in onCreate; their selected positions are both the values submitted
     * and the indices restored on load.
     */
    MaterialSpinner educationlevelSpinner;
    MaterialSpinner currentoccupationSpinner;
    MaterialSpinner locationSpinner;
    MaterialSpinner incomelevelSpinner;
    MaterialSpinner sourceSpinner;
    Button btnSubmits;
    EditText txt_first_name;
    EditText txt_last_name;
    EditText txt_area_of_residence;
    RadioButton male_RadioButton;
    RadioButton female_RadioButton;
    RadioButton single_RadioButton;
    RadioButton married_RadioButton;
    EditText txt_date;

    /**
     * Form values copied from the views only when a submit passes validation, then handed to
     * ProfileUpdateJob in one call.
     */
    String firstname;
    String lastname;
    String areaofresidence;
    /**
     * 1 when the male button is checked, otherwise 2; the loader reads the same codes back ("1"
     * male, "2" female).
     */
    int gender;
    /**
     * 1 when single is checked, otherwise 0; the loader maps "1" to single and "0" to married in
     * the same way.
     */
    int marital_status;
    /**
     * Birth date parts with a one-based month, written by the profile loader and by onDateSet; if
     * neither has run they keep the int default 0 and are submitted as 0.
     */
    int day;
    int month;
    int year;
    /**
     * Raw spinner positions, sent without translation, so each value depends on the order of the
     * matching items array.
     */
    int education_level;
    int current_occupation;
    int location;
    int income_level;
    int source;
    /**
     * Read from default shared preferences; an empty value is treated as not logged in.
     */
    String accessToken;

    /**
     * Used for the profile load in onCreate and again on every onResume.
     */
    JobManager profileJobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        setupNavigationView();
        TemporaryStorage.getInstance().setContext(this);

        // The default of "" means a missing key also counts as logged out.
        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");

        // finish() only marks the activity to close, so execution continues through the rest of
        // onCreate after the login screen is started.
        if (accessToken.equals("")) {
            this.finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);

        }

        educationlevelSpinner = (MaterialSpinner) findViewById(R.id.educationlevelSpinner);
        currentoccupationSpinner = (MaterialSpinner) findViewById(R.id.currentoccupationSpinner);
        locationSpinner = (MaterialSpinner) findViewById(R.id.locationSpinner);
        incomelevelSpinner = (MaterialSpinner) findViewById(R.id.incomelevelSpinner);
        sourceSpinner = (MaterialSpinner) findViewById(R.id.sourceSpinner);

        // Item order defines the integer each choice is saved as and the index restored on load;
        // inserting or reordering items changes the meaning of values already stored.
        String[] educationlevelItems = new String[]{"Post Graduate", "Graduate", "Higher Secondary", "Secondary", "Primary"};
        ArrayAdapter<String> educationlevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, educationlevelItems);
        educationlevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationlevelSpinner.setAdapter(educationlevelAdapter);


        String[] currentoccupationItems = new String[]{"Student", "Self Employed", "Service Holder", "Unemployed", "Others"};
        ArrayAdapter<String> currentoccupationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currentoccupationItems);
        currentoccupationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentoccupationSpinner.setAdapter(currentoccupationAdapter);

        String[] locationItems = new String[]{"Dhaka", "Chittagong", "Barisal", "Khulna", "Rangpur", "Rajshahi", "Sylhet"};
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationItems);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(locationAdapter);

        String[] incomelevelItems = new String[]{"<20K", "20K – 50K", "50K – 100K", "100K – 250K", "250K+"};
        ArrayAdapter<String> incomelevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, incomelevelItems);
        incomelevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incomelevelSpinner.setAdapter(incomelevelAdapter);

        String[] sourceItems = new String[]{"Social Media", "Friends & Family", "Institution", "Other"};
        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sourceItems);
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(sourceAdapter);

        // The first load is requested here; because the activity is not yet registered with
        // EventBus, onResume requests another load so a result can arrive while the handlers are
        // registered.
        profileJobManager = new JobManager(this);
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
        // Tapping the date field opens a picker that starts at today's date with the year list
        // shown first; the chosen date comes back through onDateSet.
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        Profile_Activity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.showYearPickerFirst(true);
                dpd.setAccentColor(Color.parseColor("#E57736"));
                dpd.setTitle("Choose a date");
                dpd.show(getFragmentManager(), "Datepickerdialog");

            }
        });
        // Not focusable, so a tap triggers the click listener instead of opening the keyboard for
        // free text.
        txt_date.setFocusable(false);

        btnSubmits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the text fields and the two radio groups can make ValidateMethod return
                // false; the spinner checks just show or clear an error.
                boolean isValid = ValidateMethod();

                if (isValid == true) {
                    firstname = txt_first_name.getText().toString();
                    lastname = txt_last_name.getText().toString();
                    areaofresidence = txt_area_of_residence.getText().toString();

                    // Validation guarantees one button in each pair is checked, so the else branch
                    // here means female or married.
                    if (male_RadioButton.isChecked()) {
                        gender = 1;
                    } else {
                        gender = 2;
                    }

                    if (single_RadioButton.isChecked()) {
                        marital_status = 1;
                    } else {
                        marital_status = 0;
                    }

                    // Positions are read directly; for example, choosing the third income item
                    // sends income_level 2.
                    education_level = educationlevelSpinner.getSelectedItemPosition();
                    current_occupation = currentoccupationSpinner.getSelectedItemPosition();
                    location = locationSpinner.getSelectedItemPosition();
                    income_level = incomelevelSpinner.getSelectedItemPosition();
                    source = sourceSpinner.getSelectedItemPosition();

                    // A separate JobManager is built for each submit; day, month and year are
                    // whatever the loader or picker last stored.
                    final JobManager jobManager = new JobManager(Profile_Activity.this);
                    jobManager.addJobInBackground(new ProfileUpdateJob(firstname, lastname, gender, marital_status, day, month, year, education_level, current_occupation, location, areaofresidence, income_level, source, accessToken));
                }

            }
        });


    }

    /**
     * Handles the update result on the main thread. event.message is parsed as JSON and its
     * "message" string is shown; if parsing fails or the key is absent, the exception is logged
     * and no dialog appears.
     */
    public void onEventMainThread(ProfileUpdateSuccessEvent event) {

        try {

            String message = new JSONObject(event.message).getString("message");

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton("Okay",
                            new DialogInterface.OnClickListener() {
                                // Confirming the dialog replaces the whole task with the public
                                // survey screen because of the clear-task and new-task flags.
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intent = new Intent(Profile_Activity.this, PublicSurveyActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                                }
                            }).show();

        } catch (Exception e) {
            Log.d("Error Updating", e.getMessage());
        }
    }

    /**
     * Fills the form from TemporaryStorage instead of from the event, always using element 0. Any
     * exception, such as an empty list, a null field or a non-numeric value, is logged and stops
     * the filling, so fields set before the failure keep their new values and later ones are left
     * as they were.
     */
    public void onEventMainThread(ProfileLoadedEvent event) {
        ArrayList<ProfileData> profileList = TemporaryStorage.getInstance().getProfileList();
        try {
            ArrayList<ProfileData> parsedProfileData = profileList;
            txt_first_name.setText(parsedProfileData.get(0).getFirst_name().toString());
            txt_last_name.setText(parsedProfileData.get(0).getLast_name().toString());
            txt_area_of_residence.setText(parsedProfileData.get(0).getResidence_area().toString());

            String gender = parsedProfileData.get(0).getGender().toString();
            // Any code other than "1" or "2" clears both gender buttons, so validation will
            // require a choice before submit.
            if (gender.equals("1")) {
                male_RadioButton.setChecked(true);
            } else if (gender.equals("2")) {
                female_RadioButton.setChecked(true);
            } else {
                male_RadioButton.setChecked(false);
                female_RadioButton.setChecked(false);
            }

            String marital_Status = parsedProfileData.get(0).getMarital_status().toString();
            if (marital_Status.equals("0")) {
                married_RadioButton.setChecked(true);
            } else if (marital_Status.equals("1")) {
                single_RadioButton.setChecked(true);
            } else {
                married_RadioButton.setChecked(false);
                single_RadioButton.setChecked(false);
            }

            // The stored value is treated as seconds since the epoch and scaled to milliseconds;
            // for example 86400 becomes 86400000, one day after the epoch, formatted as dd-MM-yyyy
            // in the device's default time zone.
            long millisecond = Long.parseLong(parsedProfileData.get(0).getAge_gruop().toString()) * 1000;
            String finalDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date(millisecond));
            txt_date.setText(finalDate);
            Calendar birthDate = Calendar.getInstance(); birthDate.setTimeInMillis(millisecond);
            // Calendar.MONTH is zero-based, so one is added to keep the stored month in the same
            // one-based form that onDateSet produces.
            day = birthDate.get(Calendar.DAY_OF_MONTH); month = birthDate.get(Calendar.MONTH) + 1; year = birthDate.get(Calendar.YEAR);

            // Stored numbers are used directly as spinner positions, so they must fall within each
            // adapter's range or setSelection will fail and skip the remaining fields.
            int education = Integer.parseInt(parsedProfileData.get(0).getEducation_level().toString());
            educationlevelSpinner.setSelection(education);

            int occupation = Integer.parseInt(parsedProfileData.get(0).getCurrent_occupation().toString());
            currentoccupationSpinner.setSelection(occupation);

            int location = Integer.parseInt(parsedProfileData.get(0).getLocation().toString());
            locationSpinner.setSelection(location);

            int income = Integer.parseInt(parsedProfileData.get(0).getIncome_level().toString());
            incomelevelSpinner.setSelection(income);

            // Source is stored as text and mapped to fixed positions; text matching none of the
            // four strings leaves the spinner unchanged.
            String source = parsedProfileData.get(0).getSource().toString();
            if (source.equals("Friends")) {
                sourceSpinner.setSelection(2);
            } else if (source.equals("Social Media")) {
                sourceSpinner.setSelection(1);
            } else if (source.equals("Volunteer for Bangladesh")) {
                sourceSpinner.setSelection(3);
            } else if (source.equals("Youth Opportunities")) {
                sourceSpinner.setSelection(4);
            }

        } catch (Exception e) {
            Log.d("Error: Loading Profile", e.getMessage());
        }


    }

    /**
     * Connects the toolbar to the drawer through ActionBarDrawerToggle and makes this activity the
     * handler for drawer item clicks.
     */
    private void setupNavigationView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // "private" shows the private surveys entry and "public" hides it; any other value,
        // including the empty default, leaves the menu item as the layout defines it.
        String privateDetectorString = PreferenceManager.getDefaultSharedPreferences(this).getString("private_detector", "");

        if (privateDetectorString.equals("private")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(true);
        } else if (privateDetectorString.equals("public")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press first, so closing it never counts toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The first press only shows a toast; the second and every later press reach the
            // branch that ends the process.
            backKeyPressCounter ++;

            if (backKeyPressCounter == 1) {
                Toast.makeText(getApplicationContext(), "Press again to close the app", Toast.LENGTH_LONG).show();
            } else if (backKeyPressCounter >= 2) {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                finish();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause limits event delivery to the visible
        // activity; a fresh load is queued on each resume so the form shows the latest stored
        // profile.
        EventBus.getDefault().register(this);
        profileJobManager.addJobInBackground(new GetProfileJob(accessToken));

    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Each social or info item opens an external page in whatever app handles ACTION_VIEW;
        // unmatched items fall through to the superclass.
        if (id == R.id.action_facebook) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany"));
            startActivity(browserIntent);
        } else if (id == R.id.action_twitter) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplecompany"));
            startActivity(browserIntent);
        } else if (id == R.id.action_linkedin) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/example-company"));
            startActivity(browserIntent);
        } else if (id == R.id.action_blog) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/blog"));
            startActivity(browserIntent);
        }else if (id == R.id.action_developed_by) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
            startActivity(browserIntent);
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every destination except profile is started with clear-task and new-task flags, so it
        // becomes the only activity in the task.
        if (id == R.id.nav_public_surveys) {

            Intent intent = new Intent(this, PublicSurveyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);

        } else if (id == R.id.nav_private_surveys) {

            Intent intent = new Intent(this, PrivateSurveyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);

        } else if (id == R.id.nav_completed_surveys) {

            Intent intent = new Intent(this, CompletedSurveyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);

        } else if (id == R.id.nav_profile) {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }

        } else if (id == R.id.nav_user_manual) {

            Intent intent = new Intent(this, UserManualActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The extra tells UserManualActivity which article type to show.
            intent.putExtra("#articletype", "user_manual");
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);


        } else if (id == R.id.nav_logout) {

            // Util.logout runs before the login screen starts, and the clear-task flags remove
            // this screen from the back stack.
            Util.logout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        // Closes the drawer after every selection; returning true shows the tapped item as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Checks every field on each call so all errors appear together instead of stopping at the
     * first one. Spinner positions outside 1 to the item count get an inline error, but only empty
     * name or residence fields and an unchecked gender or marital group set the result to false.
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

        // The accepted range starts at 1 and ends at the item count, for example 1 to 4 for the
        // four source items.
        if (source_int < 1 || source_int > 4) {
            sourceSpinner.setError("Please Select the Source of Hearing");
        } else {
            sourceSpinner.setError(null);
        }

        if (income_level_int < 1 || income_level_int > 5) {
            incomelevelSpinner.setError("Please Select the Income Level");
        } else {
            incomelevelSpinner.setError(null);
        }

        if (location_int < 1 || location_int > 7) {
            locationSpinner.setError("Please Select the Location");
        } else {
            locationSpinner.setError(null);
        }
        if (current_occupation_int < 1 || current_occupation_int > 5) {
            currentoccupationSpinner.setError("Please Select the Current Occupation");
        } else {
            currentoccupationSpinner.setError(null);
        }
        if (education_level_int < 1 || education_level_int > 5) {
            educationlevelSpinner.setError("Please Select the Education Level");
        } else {
            educationlevelSpinner.setError(null);
        }
        // isEmpty does not trim, so a value of only spaces passes.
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

        // Each unchecked radio group shows its own short toast and fails validation.
        if (male_RadioButton.isChecked() || female_RadioButton.isChecked()) {

        } else {
            Toast.makeText(getApplicationContext(), "Please Select Gender First", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if (single_RadioButton.isChecked() || married_RadioButton.isChecked()) {

        } else {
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
}
