package com.galtevik.ligthcastledata.dao;

/**
 * Entity mapped to table OFFLINE_SURVEY. One survey submission that could not reach the server.
 */
public class OfflineSurvey {

    /**
     * A null id means the row is not yet inserted. The DAO then leaves the key unbound so SQLite
     * assigns it.
     */
    private Long id;
    /**
     * The form-encoded body of the submission, sent again as it is.
     */
    private String params;
    /**
     * True once a post job has been queued for this row.
     */
    private Boolean processed;

    public OfflineSurvey() {
    }

    public OfflineSurvey(Long id, String params, Boolean processed) {
        this.id = id;
        this.params = params;
        this.processed = processed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Boolean getProcessed() {
        return processed;
    }

    public void setProcessed(Boolean processed) {
        this.processed = processed;
    }

}
