package com.galtevik.lightcastledata.model.question;

import java.util.ArrayList;

/**
 * One survey as the backend describes it. id is the backend's string id and sid its number.
 * endDate holds unix seconds for an available survey and the completion time for a completed one.
 * sid and points default to 0; the other fields stay null until set.
 */
public class Survey {

    private String id;
    private String title;
    private String description;
    private String category;
    private String message;
    private ArrayList<Question> questions;
    private int sid;
    private int points;
    private String endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
