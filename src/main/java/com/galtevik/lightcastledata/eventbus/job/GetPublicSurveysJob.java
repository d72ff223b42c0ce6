/*
 * Fetches the surveys available to an access token on the job queue's worker and parses the JSON
 * reply into Survey objects. It stores the resulting list in the TemporaryStorage singleton and
 * posts it on the default EventBus as a PublicSurveyLoadedEvent. The reply's "data" element is
 * either an object whose values are surveys or an array of surveys. Both branches read the same
 * fields and build each question through Util.extractQuestion. In the object form, a survey that
 * fails to parse is logged and left out of the list, and a failed run is never retried.
 */
package com.galtevik.lightcastledata.eventbus.job;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galtevik.lightcastledata.DataSource;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.eventbus.event.PublicSurveyLoadedEvent;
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
import com.galtevik.lightcastledata.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GetPublicSurveysJob extends Job {

    /**
     * Each job keeps its own token, as it is not persisted.
     */
    private String token;
    public static String TAG = "Debug - GetSurveyJob";
    /**
     * Passed to Params with no requireNetwork or persist, so the queue may run this job without
     * connectivity and holds it only in memory.
     */
    private static int PRIORITY = 1;

    /**
     * Stores the token for the single fetch done in onRun.
     */
    public GetPublicSurveysJob(String accessToken){
        super(new Params(PRIORITY));
        token = accessToken;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded() GetPublicSurveysJob");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun() GetPublicSurveysJob");
        String surveyJson = DataSource.getAvailableSurveys(token);
        parseSurveyJson(surveyJson);
    }

    /**
     * Builds the list in two steps: first the shape of "data" picks a branch, then each survey is
     * read field by field inside its own try. Storage and the event are reached only if no
     * exception escapes that work.
     */
    private void parseSurveyJson(String jsonString) {

        ArrayList<Survey> surveyList = new ArrayList<>();

        JsonParser parser = new JsonParser();
        // The root must be a JSON object; malformed text or any other top-level value throws out
        // of onRun.
        JsonObject root = parser.parse(jsonString).getAsJsonObject();

        JsonElement data = root.get("data");
        // In the object form the keys are ignored and only the values are read, in the order
        // Gson's JsonObject keeps its entries, which is insertion order.
        if(data instanceof JsonObject){

            Log.i(TAG, "Got data element: " + data.toString());

            JsonObject surveyJsonObject = (JsonObject) data;
            Set<Map.Entry<String, JsonElement>> entries = surveyJsonObject.entrySet();
            for(Map.Entry<String, JsonElement> entry : entries){

                Log.i(TAG, "Looping Surveys: " + entry );

                // The try is per survey, so one malformed survey is skipped while the rest are
                // still collected.
                try {
                    /**
                     * Load survey variables
                     */
                    JsonObject survey = entry.getValue().getAsJsonObject();
                    // Every field here is required. A missing key makes get return null and the
                    // chained call throw, and a JSON null makes getAsString throw. Either way the
                    // survey is dropped in the catch below.
                    String surveyTitle = survey.get("title").getAsString();
                    String surveyId = survey.get("_id").getAsString();
                    String surveyDescription = survey.get("description").getAsString();
                    String surveyCategory = survey.get("category").getAsString();
                    String surveyMessage = survey.get("message").getAsString();

                    // getAsInt also accepts a numeric string such as "12". A non-numeric value
                    // throws NumberFormatException and drops the survey.
                    int sid = survey.get("sid").getAsInt();
                    int surveyPoints = survey.get("points").getAsInt();
                    String surveyEndDate = survey.get("end_date").getAsString();
                    JsonArray questionsArray = survey.get("question").getAsJsonArray();

                    ArrayList<Question>questions = new ArrayList<>();

                    for (JsonElement questionElement : questionsArray) {

                        JsonObject question = questionElement.getAsJsonObject();

                        int questionType;

                        // The type is tried as an int first, and if that throws it is read as a
                        // string and parsed. If both fail, the exception reaches the survey-level
                        // catch and the whole survey is skipped, not just the question.
                        try{
                            questionType = question.get("question_type").getAsInt();
                        }catch (Exception e){
                            questionType = Integer.valueOf(question.get("question_type").getAsString());
                        }

                        // Worked cases: types 3 and 9 are kept, 10 and 98 are dropped, 99 is kept.
                        // Zero and negative values also pass and go to Util.extractQuestion.
                        if (questionType <= 9 || questionType == 99)
                            questions.add(Util.extractQuestion(question));
                    }

                    // The Survey is built only after every field and question has parsed, so a
                    // partly read survey never reaches the list.
                    Survey publicSurvey = new Survey();
                    publicSurvey.setId(surveyId);
                    publicSurvey.setTitle(surveyTitle);
                    publicSurvey.setDescription(surveyDescription);
                    publicSurvey.setCategory(surveyCategory);
                    publicSurvey.setMessage(surveyMessage);
                    publicSurvey.setQuestions(questions);
                    publicSurvey.setSid(sid);
                    publicSurvey.setPoints(surveyPoints);
                    publicSurvey.setEndDate(surveyEndDate);

                    surveyList.add(publicSurvey);

                } catch (Exception e) {
                    // Only the message is logged. The survey is simply absent from the posted
                    // list.
                    Log.e("GetPrivateSurveysJob", "Exception while looping surveys. " + e.getMessage());
                }
            }
        }else {
            // Taken for any data that is not an object. A primitive here makes getAsJsonArray
            // throw IllegalStateException, which ends the run.
            JsonArray surveyJsonArray = data.getAsJsonArray();

            for (int i = 0; i < surveyJsonArray.size(); i++) {

                Log.i(TAG, "Looping Surveys: " + surveyJsonArray.get(i) );
                // This conversion sits outside the try, so an element that is not an object throws
                // out of parseSurveyJson and ends the run with nothing stored or posted.
                JsonObject survey = surveyJsonArray.get(i).getAsJsonObject();

                try {
                    /**
                     * Load survey variables
                     */
                    String surveyTitle = survey.get("title").getAsString();
                    String surveyId = survey.get("_id").getAsString();
                    String surveyDescription = survey.get("description").getAsString();
                    String surveyCategory = survey.get("category").getAsString();
                    String surveyMessage = survey.get("message").getAsString();

                    int sid = survey.get("sid").getAsInt();
                    int surveyPoints = survey.get("points").getAsInt();
                    String surveyEndDate = survey.get("end_date").getAsString();
                    JsonArray questionsArray = survey.get("question").getAsJsonArray();

                    ArrayList<Question>questions = new ArrayList<>();

                    for (JsonElement questionElement : questionsArray) {

                        JsonObject question = questionElement.getAsJsonObject();

                        int questionType;

                        try{
                            questionType = question.get("question_type").getAsInt();
                        }catch (Exception e){
                            questionType = Integer.valueOf(question.get("question_type").getAsString());
                        }

                        // Like the object form, the array form skips types 10 to 98.
                        if (questionType <= 9 || questionType == 99)
                            questions.add(Util.extractQuestion(question));
                    }

                    Survey publicSurvey = new Survey();
                    publicSurvey.setId(surveyId);
                    publicSurvey.setTitle(surveyTitle);
                    publicSurvey.setDescription(surveyDescription);
                    publicSurvey.setCategory(surveyCategory);
                    publicSurvey.setMessage(surveyMessage);

                    /**
                     * adding questions
                     */
                    publicSurvey.setQuestions(questions);

                    publicSurvey.setSid(sid);
                    publicSurvey.setPoints(surveyPoints);
                    publicSurvey.setEndDate(surveyEndDate);

                    surveyList.add(publicSurvey);

                } catch (Exception e) {
                    Log.e("GetPrivateSurveysJob", "Exception while looping surveys. " + e.getMessage());
                }
            }
        }
        // The list is set even when it is empty. It is set before the event is posted, so a
        // subscriber that reads storage while handling the event finds this list.
        TemporaryStorage.getInstance().setPublicSurveyList(surveyList);
        // The event is posted from the job's worker thread and carries the same list instance that
        // was stored.
        EventBus.getDefault().post(new PublicSurveyLoadedEvent(surveyList));
    }

    /**
     * Maps the numeric type to a Question subclass. Types 1 and 2 give a plain Question, 99 a
     * HeaderQuestion, 3 radio, 4 checkbox, 5 grid, 6 rank, 7 scale and 8 date. Any other value,
     * for example 9 or 0, falls to the open grid branch. A missing required key throws out of this
     * method to its caller.
     */
    private Question extractQuestion(JsonObject question) {

        Question q = null;

        int questionType;

        try{
            questionType = question.get("question_type").getAsInt();
        }catch (Exception e){
            questionType = Integer.valueOf(question.get("question_type").getAsString());
        }

        if(questionType == 1 || questionType == 2){
            // Types 1 and 2 read the same four fields and share one plain Question shape.
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();

            q = new Question();
            q.setQuestionString(questionText);
            q.setIsRequired(isRequired);
            q.setHelpText(helpText);
            q.setQuestionId(questionId);

        }else if(questionType == 99){
            // Headers read "header" and "headerdescription" instead of "question" and "helptext",
            // and have no "isrequired" flag.
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("header").getAsString();
            String helpText = question.get("headerdescription").getAsString();

            HeaderQuestion headerQuestion = new HeaderQuestion();
            headerQuestion.setQuestionString(questionText);
            headerQuestion.setHelpText(helpText);
            headerQuestion.setQuestionId(questionId);
            q = headerQuestion;

        }else if(questionType == 3){
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonArray optionsJsonArray = question.get("option").getAsJsonArray();

            RadioButtonQuestion radioButtonQuestion = new RadioButtonQuestion();
            radioButtonQuestion.setQuestionString(questionText);
            radioButtonQuestion.setIsRequired(isRequired);
            radioButtonQuestion.setHelpText(helpText);
            radioButtonQuestion.setQuestionId(questionId);
            radioButtonQuestion.setOptions(getElementsFromJsonArray(optionsJsonArray));
            q = radioButtonQuestion;

        }else if(questionType == 4){
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonArray optionsJsonArray = question.get("option").getAsJsonArray();
            // The limit stays 50 when "maxans" is missing or unreadable. The stack trace is
            // printed and parsing of the question continues.
            int maxAns = 50;
            try{
                maxAns =  question.get("maxans").getAsInt();
            }catch (Exception e){
                e.printStackTrace();
            }

            CheckBoxQuestion checkBoxQuestion =  new CheckBoxQuestion();
            checkBoxQuestion.setQuestionString(questionText);
            checkBoxQuestion.setIsRequired(isRequired);
            checkBoxQuestion.setHelpText(helpText);
            checkBoxQuestion.setQuestionId(questionId);
            checkBoxQuestion.setMaxAns(maxAns);
            checkBoxQuestion.setOptions(getElementsFromJsonArray(optionsJsonArray));
            q = checkBoxQuestion;

        }else if(questionType == 5){
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonObject option = question.get("option").getAsJsonObject();
            JsonArray rowJsonArray = option.get("row").getAsJsonArray();
            JsonArray columnJsonArray = option.get("col").getAsJsonArray();
            // Stays null when "rowmaxans" is missing or is not an array, because the exception
            // from the chained call is caught below.
            JsonArray rowMaxAnsArray = null;
            try{
                rowMaxAnsArray =  option.get("rowmaxans").getAsJsonArray();
            }catch (Exception e){
                e.printStackTrace();
            }

            GridQuestion gridQuestion =  new GridQuestion();
            gridQuestion.setQuestionString(questionText);
            gridQuestion.setIsRequired(isRequired);
            gridQuestion.setHelpText(helpText);
            gridQuestion.setQuestionId(questionId);
            gridQuestion.setRowNameList(getElementsFromJsonArray(rowJsonArray));
            gridQuestion.setColumnNameList(getElementsFromJsonArray(columnJsonArray));
            // "rowmaxans" is optional
            gridQuestion.setRowMaxAnsList(rowMaxAnsArray != null ? getElementsFromJsonArray(rowMaxAnsArray) : new ArrayList<String>());
            q = gridQuestion;

        }else if(questionType == 6){
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonArray optionsJsonArray = question.get("option").getAsJsonArray();

            RankQuestion rankQuestion =  new RankQuestion();
            rankQuestion.setQuestionString(questionText);
            rankQuestion.setIsRequired(isRequired);
            rankQuestion.setHelpText(helpText);
            rankQuestion.setQuestionId(questionId);
            // Unlike "maxans", "choosefrom" has no fallback, so a rank question without it throws.
            rankQuestion.setChooseFrom(question.get("choosefrom").getAsInt());
            rankQuestion.setOptions(getElementsFromJsonArray(optionsJsonArray));
            q = rankQuestion;

        }else if(questionType == 7){
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonObject option = question.get("option").getAsJsonObject();
            // Both bounds and both labels are required, and they are stored as given with no check
            // that the start is below the end.
            int startRange = option.get("spinstart").getAsInt();
            int stopRange = option.get("spinend").getAsInt();
            String startLabel = option.get("labelstart").getAsString();
            String stopLabel = option.get("labelend").getAsString();

            ScaleQuestion scaleQuestion =  new ScaleQuestion();
            scaleQuestion.setQuestionString(questionText);
            scaleQuestion.setIsRequired(isRequired);
            scaleQuestion.setHelpText(helpText);
            scaleQuestion.setQuestionId(questionId);
            scaleQuestion.setStartRange(startRange);
            scaleQuestion.setEndRange(stopRange);
            scaleQuestion.setStartLabel(startLabel);
            scaleQuestion.setEndLabel(stopLabel);
            q = scaleQuestion;

        }else if(questionType == 8){
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();

            DateQuestion dateQuestion =  new DateQuestion();
            dateQuestion.setQuestionString(questionText);
            dateQuestion.setIsRequired(isRequired);
            dateQuestion.setHelpText(helpText);
            dateQuestion.setQuestionId(questionId);
            q = dateQuestion;

        }else {
            // Reached for type 9 and for every type not matched above. It needs an "option" object
            // holding "row" and "col" arrays.
            int questionId = question.get("id").getAsInt();
            String questionText = question.get("question").getAsString();
            boolean isRequired = question.get("isrequired").getAsBoolean();
            String helpText = question.get("helptext").getAsString();
            JsonObject option = question.get("option").getAsJsonObject();
            JsonArray rowJsonArray = option.get("row").getAsJsonArray();
            JsonArray columnJsonArray = option.get("col").getAsJsonArray();

            OpenGridQuestion openGridQuestion =  new OpenGridQuestion();
            openGridQuestion.setQuestionString(questionText);
            openGridQuestion.setIsRequired(isRequired);
            openGridQuestion.setHelpText(helpText);
            openGridQuestion.setQuestionId(questionId);
            openGridQuestion.setRowNameList(getElementsFromJsonArray(rowJsonArray));
            openGridQuestion.setColumnNameList(getElementsFromJsonArray(columnJsonArray));
            q = openGridQuestion;
        }
        return q;
    }

    /**
     * Each element is read with getAsString, so the number 3 becomes "3", while an object element
     * throws.
     */
    private ArrayList<String> getElementsFromJsonArray(JsonArray jsonArray) {
        ArrayList<String>list = new ArrayList<>();
        for(int i = 0; i < jsonArray.size(); i++){
            list.add(jsonArray.get(i).getAsString());
        }
        return list;
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A failed fetch is not retried. A new job must be queued to load the list again.
        return false;
    }

    /**
     * The job holds no resources, so there is nothing to release on cancel.
     */
    @Override
    protected void onCancel() {

    }

}
