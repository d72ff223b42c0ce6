/*
 * Loads one survey by id with an access token and parses the reply's "data" object into a Survey,
 * using the same fields and question filter as the public list job. It posts the result as a
 * SingleSurveyLoadedEvent on the default EventBus. A field or question that fails to parse is
 * logged, and the event is still posted carrying null, so subscribers must handle a null survey.
 * Priority 1000 runs it ahead of lower-priority jobs in the queue, and a failure is never retried.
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
import com.galtevik.lightcastledata.eventbus.event.SingleSurveyLoadedEvent;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.lightcastledata.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GetSurveyByIdJob extends Job {

    private String token;
    private final String TAG = "GetSurveyByIdJob";
    private String surveyId;

    public GetSurveyByIdJob(String token, String id){
        // Priority only, with no network requirement and no persistence.
        super(new Params(1000));
        this.token = token;
        this.surveyId = id;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // If the fetch or the top-level parse throws, no event is posted at all. This differs from
        // the null-survey event sent for field errors further down.
        String json = DataSource.getSurveyById(token, surveyId);
        parseSurveyJson(json);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {

    }

    private void parseSurveyJson(String jsonString){

        Survey survey = null;

        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(jsonString).getAsJsonObject();

        JsonElement data = root.get("data");

        Log.i(TAG, "Got data element: " + data.toString());

            // The cast sits outside the try, so a "data" element that is not an object throws out
            // of onRun without posting any event.
            JsonObject jsonSurvey = (JsonObject)data;

            try {
                /**
                 * Load survey variables
                 */
                String surveyTitle = jsonSurvey.get("title").getAsString();
                // This local shadows the field, so the Survey gets the id read from the reply's
                // "_id", not the id that was requested.
                String surveyId = jsonSurvey.get("_id").getAsString();
                String surveyDescription = jsonSurvey.get("description").getAsString();
                String surveyCategory = jsonSurvey.get("category").getAsString();
                String surveyMessage = jsonSurvey.get("message").getAsString();

                int sid = jsonSurvey.get("sid").getAsInt();
                int surveyPoints = jsonSurvey.get("points").getAsInt();
                String surveyEndDate = jsonSurvey.get("end_date").getAsString();
                JsonArray questionsArray = jsonSurvey.get("question").getAsJsonArray();

                ArrayList<Question> questions = new ArrayList<>();

                for (JsonElement questionElement : questionsArray) {

                    JsonObject question = questionElement.getAsJsonObject();
                    int questionType;

                    try{
                        questionType = question.get("question_type").getAsInt();
                    }catch (Exception e){
                        questionType = Integer.valueOf(question.get("question_type").getAsString());
                    }

                    // Types 10 to 98 are dropped. A question_type that cannot be read as a number
                    // throws and leaves survey null.
                    if (questionType <= 9 || questionType == 99)
                        questions.add(Util.extractQuestion(question));
                }

                survey = new Survey();
                survey.setId(surveyId);
                survey.setTitle(surveyTitle);
                survey.setDescription(surveyDescription);
                survey.setCategory(surveyCategory);
                survey.setMessage(surveyMessage);
                survey.setQuestions(questions);
                survey.setSid(sid);
                survey.setPoints(surveyPoints);
                survey.setEndDate(surveyEndDate);

            } catch (Exception e) {
                Log.e("GetPrivateSurveysJob", "Exception while looping surveys. " + e.getMessage());
                e.printStackTrace();
            }finally {
                // Runs whether or not the try succeeded, so exactly one event follows each reply
                // that gets this far. Its survey is null if any exception occurred before the
                // Survey was created.
                EventBus.getDefault().post(new SingleSurveyLoadedEvent(survey));
            }
    }

    /**
     * Converts a JsonArray into a list of strings
     */
    private ArrayList<String> getElementsFromJsonArray(JsonArray jsonArray) {
        ArrayList<String>list = new ArrayList<>();
        for(int i = 0; i < jsonArray.size(); i++){
            list.add(jsonArray.get(i).getAsString());
        }
        return list;
    }
}
