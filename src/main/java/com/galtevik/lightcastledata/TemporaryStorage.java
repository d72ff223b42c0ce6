package com.galtevik.lightcastledata;

import android.content.Context;

import com.galtevik.lightcastledata.model.ProfileData;
import com.galtevik.lightcastledata.model.question.Survey;

import java.util.ArrayList;

/**
 * Process-wide state that the screens and jobs share: the current context, the loaded survey and
 * profile lists, the survey opened from a shared link, the answers being taken and the ids of
 * survey-post jobs already done. Nothing here is saved; it lasts as long as the process. The lists
 * start empty, not null, so a screen opened before anything loads finds no surveys.
 */
public class TemporaryStorage {

    private static final TemporaryStorage instance = new TemporaryStorage();

    private Context context;
    private ArrayList<Survey> publicSurveyList = new ArrayList<>();
    private ArrayList<Survey> privateSurveyList = new ArrayList<>();
    private ArrayList<Survey> completedSurveyList = new ArrayList<>();
    private ArrayList<ProfileData> profileList = new ArrayList<>();
    private Survey sharableSurvey;
    private Object[] answersJson;
    private ArrayList<Integer> completedJobList = new ArrayList<>();

    private TemporaryStorage() {
    }

    public static TemporaryStorage getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<Survey> getPublicSurveyList() {
        return publicSurveyList;
    }

    public void setPublicSurveyList(ArrayList<Survey> publicSurveyList) {
        this.publicSurveyList = publicSurveyList;
    }

    public ArrayList<Survey> getPrivateSurveyList() {
        return privateSurveyList;
    }

    public void setPrivateSurveyList(ArrayList<Survey> privateSurveyList) {
        this.privateSurveyList = privateSurveyList;
    }

    public void setCompletedSurveyList(ArrayList<Survey> completedSurveyList) {
        this.completedSurveyList = completedSurveyList;
    }

    public ArrayList<ProfileData> getProfileList() {
        return profileList;
    }

    public void setProfileList(ArrayList<ProfileData> profileList) {
        this.profileList = profileList;
    }

    public Survey getSharableSurvey() {
        return sharableSurvey;
    }

    public void setSharableSurvey(Survey sharableSurvey) {
        this.sharableSurvey = sharableSurvey;
    }

    /**
     * Keeps the array itself, not a copy, so later changes to its slots are seen here too.
     */
    public void setAnswersJson(Object[] answersJson) {
        this.answersJson = answersJson;
    }

    /**
     * Jobs run on the job queue's own threads, so the list is read and written under one lock.
     */
    public synchronized boolean checkJobAlreadyCompleted(int jobId) {
        return completedJobList.contains(jobId);
    }

    public synchronized void addToCompletedJobList(int jobId) {
        completedJobList.add(jobId);
    }
}
