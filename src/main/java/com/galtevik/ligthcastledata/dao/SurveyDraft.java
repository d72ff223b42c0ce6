package com.galtevik.ligthcastledata.dao;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table SURVEY_DRAFT. A private survey saved part way; its answers are the
 * QuestionResponse rows whose SurveyDraftId is this id.
 */
public class SurveyDraft {

    /**
     * A null id means the row is not yet inserted. The DAO then leaves the key unbound so SQLite
     * assigns it.
     */
    private Long id;
    /**
     * The survey's sid. This is a primitive, so it is never null and reads 0 until it is set.
     */
    private int surveyId;
    private String mongoId;
    private String title;
    private java.util.Date modified;

    /** Used to resolve relations. Set by the DAO when it loads or inserts this entity. */
    private transient DaoSession daoSession;

    private List<QuestionResponse> QuestionResponseList;

    public SurveyDraft() {
    }

    public SurveyDraft(Long id, int surveyId, String mongoId, String title, java.util.Date modified) {
        this.id = id;
        this.surveyId = surveyId;
        this.mongoId = mongoId;
        this.title = title;
        this.modified = modified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public String getMongoId() {
        return mongoId;
    }

    public void setMongoId(String mongoId) {
        this.mongoId = mongoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.util.Date getModified() {
        return modified;
    }

    public void setModified(java.util.Date modified) {
        this.modified = modified;
    }

    /**
     * To-many relationship, resolved on first access and kept afterwards. Changes to the list are
     * not saved; change the QuestionResponse rows instead.
     */
    public List<QuestionResponse> getQuestionResponseList() {
        if (QuestionResponseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionResponseDao targetDao = daoSession.getQuestionResponseDao();
            List<QuestionResponse> QuestionResponseListNew = targetDao._querySurveyDraft_QuestionResponseList(id);
            synchronized (this) {
                if(QuestionResponseList == null) {
                    QuestionResponseList = QuestionResponseListNew;
                }
            }
        }
        return QuestionResponseList;
    }

}
