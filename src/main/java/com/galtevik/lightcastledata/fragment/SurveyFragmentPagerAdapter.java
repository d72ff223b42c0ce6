/*
 * Feeds a list of survey question fragments to a ViewPager and moves forward one page each time
 * the next-page button fires; on the last page it asks for confirmation to finish instead. Until
 * setFragments is called, getCount reports 0, so the pager shows nothing. Confirming deletes any
 * saved draft, posts an UpdateLastQuestionJsonEvent on the default EventBus, and opens
 * EndSurveyActivity with a closing message looked up in TemporaryStorage. The first constructor
 * serves a survey known by id with an optional draft; the second serves a sharable link and leaves
 * draftId at -1.
 */
package com.galtevik.lightcastledata.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.lightcastledata.activity.EndSurveyActivity;
import com.galtevik.lightcastledata.eventbus.event.UpdateLastQuestionJsonEvent;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;
import com.galtevik.lightcastledata.model.question.Survey;
import com.galtevik.ligthcastledata.dao.DaoSession;
import com.galtevik.ligthcastledata.dao.SurveyDraftDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SurveyFragmentPagerAdapter extends FragmentPagerAdapter implements OnNextPageButtonClickListener {

    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    private String surveyId;
    private int sid;
    private boolean isPrivate;
    private boolean isFromSharableLink;
    /**
     * -1 means there is no saved draft, so nothing is deleted on finish.
     */
    private long draftId = -1;

    public SurveyFragmentPagerAdapter(String surveyId, int sid, boolean isPrivate, FragmentManager fm, ViewPager vp, long draftId) {
        super(fm);
        viewPager = vp;
        this.surveyId = surveyId;
        this.sid = sid;
        this.isPrivate = isPrivate;
        this.draftId = draftId;
    }

    /**
     * surveyId stays null, isPrivate false and draftId -1; on finish the message comes from the
     * sharable survey instead of a list lookup.
     */
    public SurveyFragmentPagerAdapter(boolean isFromSharableLink, FragmentManager fm, ViewPager vp) {
        super(fm);
        this.isFromSharableLink = isFromSharableLink;
        viewPager = vp;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        // Keeps that many pages alive on each side of the current one, so with 5 fragments no page
        // is destroyed while paging back and forth.
        viewPager.setOffscreenPageLimit(fragments.size());
        this.notifyDataSetChanged();
        Log.d("SurveyFragPAdapter", "setFragments() called. NotifyDataSetChanged()");
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void onNextPageButtonClick() {
        Log.d("SurveyFragmentPagerAdapter", "onNextPageButtonClicked()");
        // On any page but the last, just advance: with 3 pages and the current index 1 it moves to
        // 2, and at index 2 the finish checks below run.
        if(viewPager.getCurrentItem() != (this.getCount() - 1)) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }else if(fragments.get(viewPager.getCurrentItem()) instanceof CheckBoxSurveyFragment){
            CheckBoxSurveyFragment checkboxFragment = (CheckBoxSurveyFragment) fragments.get(viewPager.getCurrentItem());
            int currentlyCheckedCount = checkboxFragment.getCurrentCheckedCount();
            int minimumCheckCount = checkboxFragment.getMinimumAnswerCount();
            // With a minimum of 2, one checked item shows the toast and stays on the page, while
            // exactly 2 passes and opens the prompt.
            if(currentlyCheckedCount < minimumCheckCount){
                Toast.makeText(viewPager.getContext(), "You have to check more than "+minimumCheckCount+" items in this question.", Toast.LENGTH_SHORT).show();
            }else{
                showFinishSurveyPrompt();
            }
        }else{
            showFinishSurveyPrompt();
        }
    }

    /**
     * Confirmation runs the listener set as the negative button: it deletes the saved draft, if
     * any, and sends the survey. The other button only closes the dialog.
     */
    private void showFinishSurveyPrompt(){
        new AlertDialog.Builder(viewPager.getContext())
                .setMessage("Are you sure you want to Finish the Survey?")
                .setCancelable(true)
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The draft is removed before the end screen opens, so a confirmed survey
                        // is not offered again as a draft.
                        if (draftId != -1) {
                            DaoSession daoSession = Util.getDaoSession(viewPager.getContext());
                            SurveyDraftDao surveyDraftDao = daoSession.getSurveyDraftDao();
                            surveyDraftDao.deleteByKey(draftId);
                        }
                        Log.d("SurveyFragmentPagerAdapter", "firing UpdateLastQuestionEvent.");
                        // Posted before the end screen is started, so it goes out while this
                        // adapter's pages still exist.
                        EventBus.getDefault().post(new UpdateLastQuestionJsonEvent());
                        Intent intent = new Intent(viewPager.getContext(), EndSurveyActivity.class);
                        // Fallback used when no survey in the chosen list matches surveyId.
                        String message = "Thanks";
                        if(isFromSharableLink){
                            message = TemporaryStorage.getInstance().getSharableSurvey().getMessage();
                        }else {
                            ArrayList<Survey> surveys;
                            if(isPrivate) {
                                surveys = TemporaryStorage.getInstance().getPrivateSurveyList();
                            }else {
                                surveys = TemporaryStorage.getInstance().getPublicSurveyList();
                            }
                            // The loop does not stop at the first match, so if two surveys share
                            // the id, the later one's message wins.
                            for(Survey survey : surveys){
                                if(survey.getId().equals(surveyId)){
                                    message = survey.getMessage();
                                }
                            }
                        }
                        // Passed under the key "message" to EndSurveyActivity.
                        intent.putExtra("message", message);
                        viewPager.getContext().startActivity(intent);
                    }
                })
                .setPositiveButton("No", null)
                .show();
    }
}
