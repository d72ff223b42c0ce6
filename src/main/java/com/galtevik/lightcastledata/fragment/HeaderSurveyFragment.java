/*
 * Shows a question page that has only a title, help text and a Next button, with no answer input.
 * newInstance stores the text and question number in the arguments and keeps the listener in a
 * field. onCreateView fills the two text views and sends taps on Next to the listener, which falls
 * back to the pager's adapter when the page was recreated.
 */
package com.galtevik.lightcastledata.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

public class HeaderSurveyFragment extends Fragment {

    private static final String TAG = "HeaderSurveyFragment";
    private static final String QUESTION_KEY = "question";
    private static final String QUESTION_NUMBER_KEY = "questionno";
    /**
     * Read from the arguments in onCreateView, but only stored; nothing else in this class reads
     * it.
     */
    private int questionNumber;
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;
    private static final String HELPTEXT_KEY = "helptext";

    /**
     * The listener is kept by this instance alone.
     */
    public static HeaderSurveyFragment newInstance(int qNumber, String question, String helptext, OnNextPageButtonClickListener lsn) {
        HeaderSurveyFragment fragment = new HeaderSurveyFragment();
        fragment.listener = lsn;
        // The arguments bundle holds the text and number, so both are still there when the system
        // recreates the fragment, unlike the listener field.
        Bundle args = new Bundle();
        args.putString(QUESTION_KEY, question);
        args.putString(HELPTEXT_KEY, helptext);
        args.putInt(QUESTION_NUMBER_KEY, qNumber);
        fragment.setArguments(args);
        Log.e("PlainInput Question No", qNumber + ": " + question);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        // attachToRoot is false because the pager adds the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_header_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            // The cast needs the container to be a ViewPager whose adapter implements
            // OnNextPageButtonClickListener; any other container or adapter throws
            // ClassCastException.
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }
        TextView questionTitle = rootView.findViewById(R.id.plain_input_question_tv);
        TextView helptext = rootView.findViewById(R.id.opengrid_question_helptext_tv);
        Button nextButton = rootView.findViewById(R.id.plain_input_next_btn);
        questionTitle.setText(getArguments().getString(QUESTION_KEY));
        helptext.setText(getArguments().getString(HELPTEXT_KEY));
        questionNumber = getArguments().getInt(QUESTION_NUMBER_KEY);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This page collects no answer, so Next does nothing except tell the listener.
                listener.onNextPageButtonClick();
            }
        });
        return rootView;
    }
}
