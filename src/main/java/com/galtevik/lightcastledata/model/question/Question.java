/*
 * Base model shared by every question type: an id, the question text, a required flag, help text
 * and a stored response, each with a plain getter and setter.
 */
package com.galtevik.lightcastledata.model.question;

public class Question {

    /**
     * Defaults to 0, as isRequired defaults to false, until a setter runs.
     */
    private int questionId;

    private String questionString;

    private boolean isRequired;

    private String helpText;

    /**
     * Kept as a raw JSON string; nothing here parses or validates it.
     */
    private String responseJson;

    public Question(){
        super();
    }

    public String getQuestionString() {
        return questionString;
    }

    public void setQuestionString(String questionString) {
        this.questionString = questionString;
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Paired with the isRequired getter rather than a getIsRequired/setRequired pair.
     */
    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }
}
