/*
 * Static helpers for a survey app: they cut long text into fixed-size pieces (also used to log
 * long output in chunks), keep one shared greenDAO session, clear the stored access token, convert
 * dp to pixels, turn navigation drawer clicks into activity intents, and build the matching
 * Question object from one question's JSON. The only shared state is the cached session and the
 * context it was built for, which the synchronized getter guards. The dp converters and logout
 * take their context from TemporaryStorage, so they depend on whatever context it holds when
 * called. The JSON parser turns every option, row, column and row-limit array into a string list
 * through one private helper.
 */
package com.galtevik.lightcastledata.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.activity.CompletedSurveyActivity;
import com.galtevik.lightcastledata.activity.DraftSurveyActivity;
import com.galtevik.lightcastledata.activity.LoginActivity;
import com.galtevik.lightcastledata.activity.PrivateSurveyActivity;
import com.galtevik.lightcastledata.activity.ProfileActivity;
import com.galtevik.lightcastledata.activity.PublicSurveyActivity;
import com.galtevik.lightcastledata.activity.UserManualActivity;
import com.galtevik.lightcastledata.model.question.CheckBoxQuestion;
import com.galtevik.lightcastledata.model.question.DateQuestion;
import com.galtevik.lightcastledata.model.question.GridQuestion;
import com.galtevik.lightcastledata.model.question.HeaderQuestion;
import com.galtevik.lightcastledata.model.question.OpenGridQuestion;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.RadioButtonQuestion;
import com.galtevik.lightcastledata.model.question.RankQuestion;
import com.galtevik.lightcastledata.model.question.ScaleQuestion;
import com.galtevik.ligthcastledata.dao.DaoMaster;
import com.galtevik.ligthcastledata.dao.DaoSession;


import java.util.ArrayList;

public class Util {

    /**
     * Cuts the text into consecutive pieces of stringLength characters, with a shorter last piece
     * for the remainder. For example, "abcdefghij" with length 4 gives "abcd", "efgh", "ij". A
     * length that divides evenly, such as 8 with 4, gives two pieces and no empty tail. An empty
     * string skips the loop and returns an empty list.
     */
    public static ArrayList<String> splitString(String questionString, int stringLength) {
        ArrayList<String> textList = new ArrayList<>();
        int end = 0;
        int start;
        // This counts down by stringLength each pass, while end moves forward by the same amount,
        // so the two always add up to the string's length.
        int numberOfCharactersLeft = questionString.length();
        while(numberOfCharactersLeft != 0) {
            start = end;
            if(numberOfCharactersLeft >= stringLength) {
                end = end + stringLength;
                numberOfCharactersLeft = numberOfCharactersLeft - stringLength;
            } else {
                // The last, short piece runs to the string's end instead of end + stringLength,
                // which would run past the string's bounds.
                end = questionString.length();
                numberOfCharactersLeft = 0;
            }
            textList.add(questionString.substring(start, end));
        }
        return textList;
    }

    /**
     * Uses the same splitting with a fixed width of 80 characters.
     */
    public static ArrayList<String> splitString(String questionString) {
        return splitString(questionString, 80);
    }

    /**
     * Logs text as several debug entries of at most 2000 characters each, since logcat cuts off
     * very long single entries. The pieces are logged in order under the same tag, and empty text
     * logs nothing.
     */
    public static void splitAndLog(String tag, String text) {
        ArrayList<String> messageList = splitString(text, 2000);
        for(String message: messageList)
            Log.d(tag, message);
    }

    /**
     * The shared session, created on first use and reused until a different application context
     * asks for it.
     */
    private static DaoSession daoSession;
    /**
     * The application context the cached session was built for. It is compared by reference to
     * decide when to rebuild.
     */
    private static Context daoContext;

    public static synchronized DaoSession getDaoSession(Context context) {
        // One helper, writable database and session serve the whole application, so connections
        // do not pile up. greenDAO's DevOpenHelper drops and recreates all tables when the schema
        // version rises, so stored data is lost on such an upgrade.
        if (daoSession == null || daoContext != context.getApplicationContext()) {
            // The application context is stored, not the caller's activity, so any activity of the
            // same app matches on later calls.
            daoContext = context.getApplicationContext();
            // The database file is named lightcastledata. The helper is built with the caller's
            // context.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "lightcastledata", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Signs the user out by storing an empty string under access_token rather than removing the
     * key. apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void logout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TemporaryStorage.getInstance().getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", "");
        editor.apply();
    }

    public static int convertDpToPixel(float dp) {
        Resources resources = TemporaryStorage.getInstance().getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline. At 480 dpi the factor is 3, so 10 dp
        // gives 30 px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        // The cast truncates toward zero. At 240 dpi, 10.5 dp gives 15.75 and returns 15.
        return (int) px;
    }

    /**
     * Does the same conversion through TypedValue.applyDimension, which uses the metrics' density
     * factor, and truncates the result in the same way. It takes only whole dp values.
     */
    public static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, TemporaryStorage.getInstance().getContext().getResources().getDisplayMetrics());
    }


    /**
     * Maps a drawer menu item id to an intent for the target screen. It returns null for any id
     * not listed, and the caller must start the intent itself. Every intent gets NEW_TASK together
     * with CLEAR_TASK, so the existing task is cleared and the target becomes its root. NO_HISTORY
     * keeps that target off the back stack once the user leaves it.
     */
    public static Intent navigationDrawerItemClickHandler(int id, Context mContext, Resources mResources, NavigationView navigationView, DrawerLayout drawer, Activity sourceActivity) {
        Intent returnIntent = null;

        if (id == R.id.nav_public_surveys) {
            returnIntent = new Intent(sourceActivity, PublicSurveyActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.nav_private_surveys) {
            returnIntent = new Intent(sourceActivity, PrivateSurveyActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.nav_draft_surveys) {
            returnIntent = new Intent(sourceActivity, DraftSurveyActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.nav_completed_surveys) {
            returnIntent = new Intent(sourceActivity, CompletedSurveyActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.nav_profile) {
            returnIntent = new Intent(sourceActivity, ProfileActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.nav_user_manual) {
            returnIntent = new Intent(sourceActivity, UserManualActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.nav_logout) {
            // The token is cleared here, before the intent is returned, so logging out happens
            // even if the caller never starts the login screen.
            Util.logout();
            returnIntent = new Intent(sourceActivity, LoginActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        return returnIntent;
    }

    /**
     * Builds a question from one JSON object, choosing the subclass by question_type. Types 1 and
     * 2 give a plain Question, 99 a header, 3 radio buttons, 4 checkboxes, 5 a grid, 6 a rank, 7 a
     * scale and 8 a date. Every other value, including unknown ones, is built as an open grid. A
     * required key that is absent makes get return null and throws out of this method.
     */
    public static Question extractQuestion(JsonObject question) {
        Question newQuestion = null;
        int questionType;

        // question_type may arrive either as a number or as a numeric string
        try {
            questionType = question.get("question_type").getAsInt();

        } catch (Exception e) {
            // If question_type is missing, this second get also returns null and the exception
            // escapes. A value that is not numeric fails in Integer.valueOf with
            // NumberFormatException.
            String questionTypeString = question.get("question_type").getAsString();
            questionType = Integer.valueOf(questionTypeString);
        }

        if (questionType == 1 || questionType == 2) {
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();


            newQuestion = new Question();
            newQuestion.setQuestionString(questionText);
            newQuestion.setIsRequired(isRequired);
            newQuestion.setHelpText(helpText);
            newQuestion.setQuestionId(questionId);

        } else if (questionType == 99) {
            HeaderQuestion headerQuestion = new HeaderQuestion();

            // Common Fields
            int questionId = question.get("id").getAsInt();

            // Specific Fields
            String questionText = question.get("header").getAsString();
            String helpText = question.get("headerdescription").getAsString();

            // Add to Question
            headerQuestion.setQuestionString(questionText);
            headerQuestion.setHelpText(helpText);
            headerQuestion.setQuestionId(questionId);

            newQuestion = headerQuestion;
        } else if (questionType == 3) {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonArray optionsJsonArray = question.get("option").getAsJsonArray();
            int other = 0;
            // When other is absent, get returns null and the call throws. The catch leaves other
            // at 0, so the "other" choice stays off unless the value is exactly 1.
            try {
                other = question.get("other").getAsInt();
            } catch (Exception e) {
                // Do Nothing
            }

            // Specific Attributes
            RadioButtonQuestion radioButtonQuestion = new RadioButtonQuestion();
            radioButtonQuestion.setQuestionString(questionText);
            radioButtonQuestion.setIsRequired(isRequired);
            radioButtonQuestion.setHelpText(helpText);
            radioButtonQuestion.setQuestionId(questionId);

            if (other == 1) {
                radioButtonQuestion.setIsOthersEnabled(true);
            }

            radioButtonQuestion.setOptions(getElementsFromJsonArray(optionsJsonArray));

            newQuestion = radioButtonQuestion;
        } else if (questionType == 4) {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonArray optionsJsonArray = question.get("option").getAsJsonArray();
            int other = 0;
            try {
                other = question.get("other").getAsInt();
            } catch (Exception e) {
                // Do Nothing
            }

            // These defaults apply when maxans or minans is absent: at most 50 and at least 0
            // answers.
            int maxAns = 50;
            int minAns = 0;

            try {

                if(question.has("maxans"))
                    maxAns = question.get("maxans").getAsInt();
                if(question.has("minans"))
                    minAns = question.get("minans").getAsInt();

                // A maxans of 0 is read as a maximum of 99 answers.
                if (maxAns == 0) {
                    maxAns = 99;
                }
            } catch (Exception ex) {
                // This retry reads the limits as strings and parses them. If it fails too, the
                // stack trace is printed and the limits keep whatever values they had before the
                // failure. A maxans of "0" still becomes 99 here.
                try {
                    if(question.has("maxans"))
                        maxAns = Integer.parseInt(question.get("maxans").getAsString());
                    if(question.has("minans"))
                        minAns = Integer.parseInt(question.get("minans").getAsString());
                    if (maxAns == 0) {
                        maxAns = 99;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }


            // Specific Attributes
            CheckBoxQuestion checkBoxQuestion = new CheckBoxQuestion();
            checkBoxQuestion.setQuestionString(questionText);
            checkBoxQuestion.setIsRequired(isRequired);
            checkBoxQuestion.setHelpText(helpText);
            checkBoxQuestion.setQuestionId(questionId);
            checkBoxQuestion.setMaxAns(maxAns);
            checkBoxQuestion.setMinAns(minAns);

            checkBoxQuestion.setOptions(getElementsFromJsonArray(optionsJsonArray));


            if (other == 1) {
                checkBoxQuestion.setIsOthersEnabled(true);
            }

            newQuestion = checkBoxQuestion;
        } else if (questionType == 5) {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();

            // Specific Attributes
            JsonObject option = question.get("option").getAsJsonObject();
            JsonArray rowJsonArray = option.get("row").getAsJsonArray();
            JsonArray columnJsonArray = option.get("col").getAsJsonArray();

            // The rowmaxans entry is optional. When it is missing, the exception is printed and
            // the grid gets an empty list of row limits instead of null.
            JsonArray rowMaxAnsArray = null;

            try {
                rowMaxAnsArray = option.get("rowmaxans").getAsJsonArray();
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            GridQuestion gridQuestion = new GridQuestion();
            gridQuestion.setQuestionString(questionText);
            gridQuestion.setIsRequired(isRequired);
            gridQuestion.setHelpText(helpText);
            gridQuestion.setQuestionId(questionId);

            gridQuestion.setRowNameList(getElementsFromJsonArray(rowJsonArray));
            gridQuestion.setColumnNameList(getElementsFromJsonArray(columnJsonArray));
            // Row limits are kept as strings, so a JSON array [2, 3] becomes "2", "3".
            gridQuestion.setRowMaxAnsList(rowMaxAnsArray == null ? new ArrayList<String>() : getElementsFromJsonArray(rowMaxAnsArray));

            newQuestion = gridQuestion;
        } else if (questionType == 6) {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonArray optionsJsonArray = question.get("option").getAsJsonArray();

            // Specific Attributes
            RankQuestion rankQuestion = new RankQuestion();
            rankQuestion.setQuestionString(questionText);
            rankQuestion.setIsRequired(isRequired);
            rankQuestion.setHelpText(helpText);
            rankQuestion.setQuestionId(questionId);

            // The choosefrom value is required. If it is missing, the method throws after the
            // other rank fields are already read.
            rankQuestion.setChooseFrom(question.get("choosefrom").getAsInt());
            rankQuestion.setOptions(getElementsFromJsonArray(optionsJsonArray));

            newQuestion = rankQuestion;
        } else if (questionType == 7) {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();

            // Specific Attributes
            JsonObject option = question.get("option").getAsJsonObject();
            // The scale bounds and their labels all sit inside the option object, not at the top
            // level.
            int startRange = option.get("spinstart").getAsInt();
            int stopRange = option.get("spinend").getAsInt();
            String startLabel = option.get("labelstart").getAsString();
            String stopLabel = option.get("labelend").getAsString();

            ScaleQuestion scaleQuestion = new ScaleQuestion();
            scaleQuestion.setQuestionString(questionText);
            scaleQuestion.setIsRequired(isRequired);
            scaleQuestion.setHelpText(helpText);
            scaleQuestion.setQuestionId(questionId);

            scaleQuestion.setStartRange(startRange);
            scaleQuestion.setEndRange(stopRange);
            scaleQuestion.setStartLabel(startLabel);
            scaleQuestion.setEndLabel(stopLabel);


            newQuestion = scaleQuestion;
        } else if (questionType == 8) {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();

            DateQuestion dateQuestion = new DateQuestion();
            dateQuestion.setQuestionString(questionText);
            dateQuestion.setIsRequired(isRequired);
            dateQuestion.setHelpText(helpText);
            dateQuestion.setQuestionId(questionId);

            newQuestion = dateQuestion;
        } else {
            // Common Attributes
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();

            // Specific Attributes
            JsonObject option = question.get("option").getAsJsonObject();
            JsonArray rowJsonArray = option.get("row").getAsJsonArray();
            JsonArray columnJsonArray = option.get("col").getAsJsonArray();

            OpenGridQuestion openGridQuestion = new OpenGridQuestion();
            openGridQuestion.setQuestionString(questionText);
            openGridQuestion.setIsRequired(isRequired);
            openGridQuestion.setHelpText(helpText);
            openGridQuestion.setQuestionId(questionId);

            openGridQuestion.setRowNameList(getElementsFromJsonArray(rowJsonArray));
            openGridQuestion.setColumnNameList(getElementsFromJsonArray(columnJsonArray));

            newQuestion = openGridQuestion;
        }

        return newQuestion;
    }

    /**
     * Converts each element with getAsString and keeps the array's order, so numbers become their
     * text form. An empty array gives an empty list. An element that is a nested object, or a JSON
     * null, throws.
     */
    private static ArrayList<String> getElementsFromJsonArray(JsonArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0; i < jsonArray.size(); i++) {
            list.add(jsonArray.get(i).getAsString());
        }
        return list;
    }
}
