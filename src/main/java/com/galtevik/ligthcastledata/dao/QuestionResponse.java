/*
 * Plain row object for QUESTION_RESPONSE that holds one stored JSON response and the id of the
 * survey draft it belongs to; QuestionResponseDao fills it and reads it.
 */
package com.galtevik.ligthcastledata.dao;

/**
 * Entity mapped to table QUESTION_RESPONSE.
 */
public class QuestionResponse {

    /**
     * Null until the row is inserted; the DAO then writes the generated row id back here.
     */
    private Long id;
    private String ResponseJson;
    /**
     * Primitive, so it is 0 when never set, and a value is always written to the NOT NULL column.
     */
    private long SurveyDraftId;

    public QuestionResponse() {
    }

    public QuestionResponse(Long id) {
        this.id = id;
    }

    public QuestionResponse(Long id, String ResponseJson, long SurveyDraftId) {
        this.id = id;
        this.ResponseJson = ResponseJson;
        this.SurveyDraftId = SurveyDraftId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResponseJson() {
        return ResponseJson;
    }

    public void setResponseJson(String ResponseJson) {
        this.ResponseJson = ResponseJson;
    }

    public long getSurveyDraftId() {
        return SurveyDraftId;
    }

    public void setSurveyDraftId(long SurveyDraftId) {
        this.SurveyDraftId = SurveyDraftId;
    }

}
