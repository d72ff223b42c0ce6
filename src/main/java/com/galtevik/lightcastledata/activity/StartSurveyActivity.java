/*
 * Runs one survey as a row of swipeable question pages and collects the answers. onCreate reads
 * which survey to show from the launching Intent, finds that Survey in TemporaryStorage, builds
 * one fragment per question and hands them to a SurveyFragmentPagerAdapter; when a draft id is
 * given, each fragment is prefilled from saved responses. Answers are gathered into the static
 * individualAnswers array, indexed by page, as the user swipes, and mirrored into
 * TemporaryStorage. An UpdateLastQuestionJsonEvent gathers the last page and queues a background
 * PostSurveyResponseJob. For private surveys, the back dialog can instead save every answer as
 * JSON strings in a SurveyDraft with one QuestionResponse row per question.
 */
package com.galtevik.lightcastledata.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.lightcastledata.eventbus.event.UpdateLastQuestionJsonEvent;
import com.galtevik.lightcastledata.eventbus.job.PostSurveyResponseJob;
import com.galtevik.lightcastledata.fragment.CheckBoxSurveyFragment;
import com.galtevik.lightcastledata.fragment.DateSurveyFragment;
import com.galtevik.lightcastledata.fragment.GridSurveyFragment;
import com.galtevik.lightcastledata.fragment.HeaderSurveyFragment;
import com.galtevik.lightcastledata.fragment.OpenGridSurveyFragment;
import com.galtevik.lightcastledata.fragment.PlainInputSurveyFragment;
import com.galtevik.lightcastledata.fragment.RadioButtonSurveyFragment;
import com.galtevik.lightcastledata.fragment.RankSurveyFragment;
import com.galtevik.lightcastledata.fragment.ScaleSurveyFragment;
import com.galtevik.lightcastledata.fragment.SurveyFragmentPagerAdapter;
import com.galtevik.lightcastledata.model.question.CheckBoxQuestion;
import com.galtevik.lightcastledata.model.question.DateQuestion;
import com.galtevik.lightcastledata.model.question.GridQuestion;
import com.galtevik.lightcastledata.model.question.HeaderQuestion;
import com.galtevik.lightcastledata.model.question.OpenGridQuestion;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.RadioButtonQuestion;
import com.galtevik.lightcastledata.model.question.RankQuestion;
import com.galtevik.lightcastledata.model.question.ScaleQuestion;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.ligthcastledata.dao.DaoSession;
import com.galtevik.ligthcastledata.dao.QuestionResponse;
import com.galtevik.ligthcastledata.dao.QuestionResponseDao;
import com.galtevik.ligthcastledata.dao.SurveyDraft;
import com.galtevik.ligthcastledata.dao.SurveyDraftDao;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Serves as its own page-change and navigation-drawer listener. It receives EventBus events only
 * between onResume and onPause, because it registers and unregisters there.
 */
public class StartSurveyActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds one answer per page, where index i belongs to fragments.get(i). Each onCreate replaces
     * the array. Because the field is static, the array is shared by every instance of this
     * activity.
     */
    static Object[] individualAnswers;
    private static String TAG = "StartSurveyActivity";
    private SurveyFragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    private boolean isPrivate;
    private String id;
    /**
     * Holds the numeric survey id used to find the Survey in the stored lists and to label drafts.
     * It falls back to 0 when the Intent has no "sid" extra.
     */
    private int sid;
    private String accessToken;
    private ProgressDialog mProgress;
    private boolean isFromSharableLink;
    /**
     * A value of -1 means the survey was not opened from a saved draft. Any other value is the
     * SurveyDraft key whose responses prefill the pages and are overwritten on save.
     */
    private long draftId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Stetho.initializeWithDefaults(this);
        TemporaryStorage.getInstance().setContext(this);

        Log.d(TAG, "onCreate() called");
        setContentView(R.layout.activity_start_survey);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("access_token", "");
        // A missing token reads as "" and leads to LoginActivity. finish() only marks the activity
        // to close, so the rest of onCreate still runs.
        if (accessToken.equals("")) {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        }

        isFromSharableLink = getIntent().getBooleanExtra("sharable", false);
        isPrivate = getIntent().getBooleanExtra("isprivate", false);
        id = getIntent().getStringExtra("id");
        sid = getIntent().getIntExtra("sid", 0);
        draftId = getIntent().getLongExtra("draftid", -1);
        fragmentManager = getSupportFragmentManager();
        ViewPager viewPager = (ViewPager) findViewById(R.id.start_survey_viewpager);
        // A survey opened through a sharable link gets the adapter built from the flag alone.
        // Every other survey passes its ids, privacy flag and draft key on to the adapter.
        if (isFromSharableLink) {
            pagerAdapter = new SurveyFragmentPagerAdapter(true, fragmentManager, viewPager);
        } else {
            pagerAdapter = new SurveyFragmentPagerAdapter(id, sid, isPrivate, fragmentManager, viewPager, draftId);
        }

        // This call must come after the adapter is created, because generateFragments passes
        // pagerAdapter into every fragment it builds.
        fragments = generateFragments();

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        // The answer array is sized from the fragment list. If the survey was not found, the list
        // is empty and the array has length 0.
        individualAnswers = new Object[fragments.size()];
        viewPager.addOnPageChangeListener(this);
        final CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.title_indicator);
        titleIndicator.setViewPager(viewPager);

        setupNavigationView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause, so events are handled only
        // while the activity is in the foreground.
        EventBus.getDefault().register(this);
        Log.d(TAG, "onResume() called");
        if (pagerAdapter == null) {
            Log.e(TAG, "pagerAdapter null in onResume()");
        } else {
            Log.e(TAG, "pagerAdapter not null in onResume()");
        }
    }

    /**
     * The delete-draft menu is inflated only for a survey opened from a draft. Returning false
     * means no options menu is shown for a fresh survey.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (draftId != -1) {

            getMenuInflater().inflate(R.menu.activity_start_survey_draft_menu, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The local id declared above hides the survey id field; in this method it holds the menu
        // item id.
        if (id == R.id.action_delete) {
            if (draftId != -1) {
                // After the draft row is deleted, the user is taken to the draft list. The method
                // still returns through super.
                deleteDraftSurvey(draftId);
                Toast.makeText(this, "Survey deleted from Drafts", Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, DraftSurveyActivity.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteDraftSurvey(long draftId) {
        DaoSession daoSession = Util.getDaoSession(this);
        SurveyDraftDao surveyDraftDao = daoSession.getSurveyDraftDao();
        // Removes the SurveyDraft row by its primary key through the DAO from Util.getDaoSession.
        surveyDraftDao.deleteByKey(draftId);
    }

    //Setup the NavigationDrawer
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

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String privateDetectorString = defaultSharedPreferences.getString("private_detector", "");

        // The "private_detector" preference decides whether the private-survey and draft entries
        // appear in the drawer. Any value other than "private" or "public" leaves the menu as it
        // was inflated.
        if (privateDetectorString.equals("private")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(true);
        } else if (privateDetectorString.equals("public")) {
            navigationView.getMenu().findItem(R.id.nav_private_surveys).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_draft_surveys).setVisible(false);
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The negative button is labelled "Yes" and leaves the survey. The positive button is
            // labelled "No" and has a null listener, so it only dismisses the dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to Cancel the Survey?").setCancelable(true)
                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (isPrivate) {
                                Intent intent = new Intent(StartSurveyActivity.this, PrivateSurveyActivity.class);
                                // These flags start the survey list in a fresh task and clear the
                                // old one, so back navigation does not return to this survey.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                            } else {
                                Intent intent = new Intent(StartSurveyActivity.this, PublicSurveyActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                            }
                        }
                    })
                    .setPositiveButton("No", null);

            // The "Save in Draft" button is offered only for private surveys. This fits
            // getSurveyNameBySid, which searches only the private list for the draft title.
            if (isPrivate) {
                dialogBuilder = dialogBuilder.setNeutralButton("Save in Draft", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onPageSelected only gathers the pages next to the one selected, so every
                        // page is read again here before saving. Otherwise pages never swiped past
                        // would save a stale or null answer.
                        for (int i = 0; i < fragments.size(); i++) {
                            updateAnswers(i);
                        }
                        saveAnswerDrafts(prepareAnswerDraftJson());
                        Log.e(TAG, "Saved draft survey");
                        Toast.makeText(getApplicationContext(), "Your survey is saved to drafts!", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(StartSurveyActivity.this, PrivateSurveyActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
                    }
                });
            }

            dialogBuilder.show();
        }
    }

    /**
     * Gathers the last page explicitly. onPageSelected only reads the pages next to the selected
     * one, so selecting the last page never reads its own answer.
     */
    public void onEventMainThread(UpdateLastQuestionJsonEvent event) {
        updateAnswers(fragments.size() - 1);
        TemporaryStorage.getInstance().setAnswersJson(individualAnswers);

        //Creating new job
        // nextInt(10000) gives 0..9999. The value is passed to the job and logged as its id.
        int jobId = new Random().nextInt(10000);
        JobManager jobManager = new JobManager(this);
        // The job receives the same individualAnswers array object that was just stored in
        // TemporaryStorage, together with the token, string id and sid.
        jobManager.addJobInBackground(new PostSurveyResponseJob(accessToken, id, sid, jobId, individualAnswers));
        Log.i(TAG, "Creating new Job id: " + jobId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe moves one page, so the page just left is always a neighbour. For example, moving
        // from page 2 to 3 calls updateAnswers(2) and updateAnswers(4); the bounds checks skip
        // index -1 on the first page and index size on the last.
        if ((position - 1) >= 0) {
            updateAnswers(position - 1);
        }
        if ((position + 1) < fragments.size()) {
            updateAnswers(position + 1);
        }
        // Every page change refreshes the shared copy, so TemporaryStorage always holds the latest
        // gathered answers.
        TemporaryStorage.getInstance().setAnswersJson(individualAnswers);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one fragment per question of the chosen survey, in question order, and picks the
     * fragment type from the question's runtime class. When a draft is open, each fragment also
     * receives the saved response string at the same index.
     */
    private ArrayList<Fragment> generateFragments() {

        ArrayList<Fragment> result = new ArrayList<>();
        Survey currentSurvey = null;
        if (isFromSharableLink) {
            currentSurvey = TemporaryStorage.getInstance().getSharableSurvey();
        } else {
            ArrayList<Survey> surveys;
            if (isPrivate) {
                surveys = TemporaryStorage.getInstance().getPrivateSurveyList();
            } else {
                surveys = TemporaryStorage.getInstance().getPublicSurveyList();
            }

            // The loop does not stop at the first match, so if two surveys share a sid, the last
            // one in the list is used.
            for (Survey survey : surveys) {
                if (survey.getSid() == sid) {
                    currentSurvey = survey;
                }
            }
        }

        // When no survey matches, an empty list is returned. The pager then has no pages and
        // individualAnswers has length 0.
        if (currentSurvey == null) {
            Toast.makeText(this, "Cannot find selected survey. Please delete the draft", Toast.LENGTH_SHORT).show();
            return result;
        }
        List<QuestionResponse> mQuestionResponseList = new ArrayList<>();
        // Loads every QuestionResponse saved under this draft. These rows are later matched to
        // questions by position alone, not by question id.
        if (draftId != -1) {
            DaoSession mDaoSession = Util.getDaoSession(this);
            QuestionResponseDao mQuestionResponseDao = mDaoSession.getQuestionResponseDao();
            mQuestionResponseList.addAll(mQuestionResponseDao.queryBuilder()
                    .where(QuestionResponseDao.Properties.SurveyDraftId.eq(draftId))
                    .list());
        }
        int j = 0;
        for (Question currentQuestion : currentSurvey.getQuestions()) {
            String questionString = currentQuestion.getQuestionString();
            String helpText = currentQuestion.getHelpText();
            String draftResponse = "";
            // If the draft has fewer rows than the survey has questions, the remaining questions
            // get "" as their draft response.
            if (j < mQuestionResponseList.size()) {
                QuestionResponse mQuestionResponse = mQuestionResponseList.get(j);
                draftResponse = mQuestionResponse.getResponseJson();
            }

            //Determine the question type
            if (currentQuestion instanceof RankQuestion) {
                RankSurveyFragment fragment = RankSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        ((RankQuestion) currentQuestion).getOptions(),
                        ((RankQuestion) currentQuestion).getChooseFrom(),
                        pagerAdapter, draftResponse);
                result.add(fragment);
            } else if (currentQuestion instanceof CheckBoxQuestion) {
                CheckBoxQuestion checkBoxQuestion = ((CheckBoxQuestion) currentQuestion);
                CheckBoxSurveyFragment fragment = CheckBoxSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        checkBoxQuestion.getOptions(),
                        checkBoxQuestion.getMaxAns(),
                        checkBoxQuestion.getMinAns(),
                        checkBoxQuestion.isOthersEnabled(),
                        pagerAdapter, draftResponse);
                result.add(fragment);
            } else if (currentQuestion instanceof RadioButtonQuestion) {
                RadioButtonSurveyFragment fragment = RadioButtonSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        ((RadioButtonQuestion) currentQuestion).getOptions(),
                        ((RadioButtonQuestion) currentQuestion).isOthersEnabled(),
                        pagerAdapter, draftResponse);
                result.add(fragment);
            } else if (currentQuestion instanceof OpenGridQuestion) {
                // Open grids are matched before the GridQuestion branch. Their row and column
                // names are read through a GridQuestion cast, but they get no per-row maximum
                // list.
                OpenGridSurveyFragment fragment = OpenGridSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        ((GridQuestion) currentQuestion).getRowNameList(),
                        ((GridQuestion) currentQuestion).getColumnNameList(),
                        pagerAdapter, draftResponse);
                result.add(fragment);
            } else if (currentQuestion instanceof GridQuestion) {
                GridSurveyFragment fragment = GridSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        ((GridQuestion) currentQuestion).getRowNameList(),
                        ((GridQuestion) currentQuestion).getColumnNameList(),
                        ((GridQuestion) currentQuestion).getRowMaxAnsList(),
                        pagerAdapter, draftResponse);
                result.add(fragment);
            } else if (currentQuestion instanceof ScaleQuestion) {
                ScaleSurveyFragment fragment = ScaleSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        ((ScaleQuestion) currentQuestion).getStartLabel(),
                        ((ScaleQuestion) currentQuestion).getEndLabel(),
                        ((ScaleQuestion) currentQuestion).getStartRange(),
                        ((ScaleQuestion) currentQuestion).getEndRange(),
                        pagerAdapter, draftResponse);
                result.add(fragment);
            } else if (currentQuestion instanceof DateQuestion) {
                // Date and header fragments receive no draft response, so a saved value for those
                // positions is not restored. The date fragment gets the FragmentManager,
                // presumably to show its own dialogs.
                DateSurveyFragment fragment = DateSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        fragmentManager,
                        pagerAdapter);
                result.add(fragment);

            } else if (currentQuestion instanceof HeaderQuestion) {
                HeaderSurveyFragment fragment = HeaderSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText,
                        pagerAdapter);
                result.add(fragment);
            } else if (currentQuestion instanceof Question) {
                // Any non-null question not matched above falls through to a plain text input
                // page.
                PlainInputSurveyFragment fragment = PlainInputSurveyFragment.newInstance(
                        currentQuestion.getQuestionId(),
                        questionString,
                        helpText, pagerAdapter, draftResponse);
                result.add(fragment);
            }

            // j advances for every question, including headers and dates, so response row j always
            // pairs with question j.
            j++;
        }
        return result;
    }

    /**
     * Copies the current answer of the page at the given position into the same index of
     * individualAnswers. A HeaderSurveyFragment has no branch, so its slot keeps its previous
     * value, null unless set elsewhere.
     */
    private void updateAnswers(int position) {
        Fragment currentFragment = fragments.get(position);
        if (currentFragment instanceof PlainInputSurveyFragment) {
            individualAnswers[position] = ((PlainInputSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof RadioButtonSurveyFragment) {
            individualAnswers[position] = ((RadioButtonSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof CheckBoxSurveyFragment) {
            individualAnswers[position] = ((CheckBoxSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof OpenGridSurveyFragment) {
            individualAnswers[position] = ((OpenGridSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof GridSurveyFragment) {
            individualAnswers[position] = ((GridSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof RankSurveyFragment) {
            individualAnswers[position] = ((RankSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof ScaleSurveyFragment) {
            individualAnswers[position] = ((ScaleSurveyFragment) currentFragment).getResponse();
        } else if (currentFragment instanceof DateSurveyFragment) {
            individualAnswers[position] = ((DateSurveyFragment) currentFragment).getResponse();
        }
    }

    /**
     * Turns each gathered answer into a JSON array string and returns one string per page, in page
     * order. Null answers stay null, so the result length always equals individualAnswers.length.
     */
    private String[] prepareAnswerDraftJson() {
        String answersJson[] = new String[individualAnswers.length];
        for (int i = 0; i < individualAnswers.length; i++) {
            JsonArray mJsonArray;
            if (individualAnswers[i] == null) {
                //Donot do anything
            } else {
                // Each SparseArray entry becomes a one-key object with the value converted to a
                // string. For example, {0:"A", 2:"B"} becomes [{"0":"A"},{"2":"B"}].
                if (individualAnswers[i] instanceof SparseArray) {
                    SparseArray<Object> sparse = (SparseArray<Object>) individualAnswers[i];
                    mJsonArray = new JsonArray();
                    for (int j = 0; j < sparse.size(); j++) {
                        int key = sparse.keyAt(j);
                        JsonObject mJsonObject = new JsonObject();
                        mJsonObject.addProperty("" + key, sparse.get(key).toString());
                        mJsonArray.add(mJsonObject);
                    }
                    answersJson[i] = mJsonArray.toString();
                } else if (individualAnswers[i] instanceof ArrayList) {
                    // A list answer is written as a plain JSON string array, so ["x","y"] stays
                    // ["x","y"].
                    ArrayList<String> list = (ArrayList<String>) individualAnswers[i];
                    mJsonArray = new JsonArray();
                    for (String s : list) {
                        mJsonArray.add(s);
                    }

                    answersJson[i] = mJsonArray.toString();
                } else {
                    // Any other non-null answer must be a HashMap. Keys containing "other" keep
                    // their key as "key=value", while other entries keep only the value. For
                    // example, {"1":"Red","other":"Teal"} gives "Red" and "other=Teal", in HashMap
                    // iteration order.
                    HashMap<String, Object> map = (HashMap<String, Object>) individualAnswers[i];
                    mJsonArray = new JsonArray();
                    for (String key : map.keySet()) {
                        Object value = map.get(key);
                        if (key.contains("other")) {
                            mJsonArray.add(key + "=" + value);
                        } else {
                            mJsonArray.add(value.toString());
                        }
                    }
                    answersJson[i] = mJsonArray.toString();
                }
            }
        }
        return answersJson;
    }

    /**
     * Returns the title of the private survey with this sid, or "" if none matches. The public and
     * sharable lists are not searched.
     */
    private String getSurveyNameBySid(int sid) {
        for (Survey survey : TemporaryStorage.getInstance().getPrivateSurveyList()) {
            if (survey.getSid() == sid) {
                return survey.getTitle();
            }
        }
        return "";
    }

    /**
     * Stores the draft header and then one QuestionResponse per page. These rows are written in
     * the same order that generateFragments later reads them back by index.
     */
    private void saveAnswerDrafts(String[] answersJson) {
        DaoSession mDaoSession = Util.getDaoSession(this);
        SurveyDraftDao draftDao = mDaoSession.getSurveyDraftDao();
        QuestionResponseDao questionsDao = mDaoSession.getQuestionResponseDao();

        // For an existing draft, the old response rows are deleted before new ones are inserted,
        // so the draft never holds two sets. The draft row is rewritten under the same id with a
        // fresh modified date, and written again if it was deleted meanwhile.
        if (draftId != -1) {
            List<QuestionResponse> list = questionsDao.queryBuilder()
                    .where(QuestionResponseDao.Properties.SurveyDraftId.eq(draftId))
                    .list();
            for (QuestionResponse response : list) {
                questionsDao.delete(response);
            }

            SurveyDraft draft = new SurveyDraft();
            draft.setSurveyId(sid);
            draft.setId(draftId);
            draft.setMongoId(id);
            draft.setModified(new Date());
            draft.setTitle(getSurveyNameBySid(sid));
            draftDao.insertOrReplace(draft);

            // A row is inserted for every page, even when its JSON is null. This keeps row i
            // matched to question i when the draft is reopened.
            for (int i = 0; i < answersJson.length; i++) {
                QuestionResponse mQuestionResponse = new QuestionResponse();
                mQuestionResponse.setSurveyDraftId(draftId);
                mQuestionResponse.setResponseJson(answersJson[i]);
                questionsDao.insert(mQuestionResponse);
            }
        } else {
            SurveyDraft mSurveyDraft = new SurveyDraft();
            mSurveyDraft.setSurveyId(sid);
            mSurveyDraft.setModified(new Date());
            mSurveyDraft.setTitle(getSurveyNameBySid(sid));
            mSurveyDraft.setMongoId(id);
            // insert returns the new row key, which links each response row to this new draft.
            long surveyDraftId = draftDao.insert(mSurveyDraft);

            for (int i = 0; i < answersJson.length; i++) {
                QuestionResponse mQuestionResponse = new QuestionResponse();
                mQuestionResponse.setSurveyDraftId(surveyDraftId);
                mQuestionResponse.setResponseJson(answersJson[i]);
                questionsDao.insert(mQuestionResponse);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        Context mContext = getApplicationContext();
        Resources mResources = getResources();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Util decides the destination Activity for the chosen item, and the Intent it returns is
        // started unconditionally.
        Intent intent = Util.navigationDrawerItemClickHandler(id, mContext,
                mResources, navigationView, drawer, this);

        startActivity(intent);

        overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }
}
