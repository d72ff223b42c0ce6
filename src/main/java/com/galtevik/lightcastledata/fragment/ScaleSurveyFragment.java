/*
 * Builds one scale question: newInstance stores the question, help text, end labels, numeric range
 * and draft in the arguments. onCreateView shows the text and labels, sets the seek bar's min and
 * max, moves the bar to any value saved in the draft, and wires the next button to the listener.
 * getResponse returns the bar's current progress as a string keyed by question number.
 */
package com.galtevik.lightcastledata.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ScaleSurveyFragment extends Fragment {

    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;
    /**
     * Null until onCreateView runs. getResponse checks for this.
     */
    DiscreteSeekBar seekBar;
    int questionNumber;

    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String QUESTION_KEY = "question";
    private static final String HELPTEXT_KEY = "helptext";
    private static final String STARTRANGE_KEY = "startrange";
    private static final String ENDRANGE_KEY = "endrange";
    private static final String STARTLABEL_KEY = "startlabel";
    private static final String ENDLABEL_KEY = "endlabel";
    private static final String DRAFT_RESPONSE_KEY = "draft";
    private static final String TAG = "ScaleSurveyFragment";

    /**
     * Set to -1 when the draft contains no digits.
     */
    private int selectedAnswerFromDrafts = 0;

    public static ScaleSurveyFragment newInstance(int qNumber, String question, String helpText, String startLabel, String endLabel,
                                                  int startRange, int endRange, OnNextPageButtonClickListener onNext, String draftJson) {
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_KEY, question);
        bundle.putString(HELPTEXT_KEY, helpText);
        bundle.putInt(STARTRANGE_KEY, startRange);
        bundle.putInt(ENDRANGE_KEY, endRange);
        bundle.putString(STARTLABEL_KEY, startLabel);
        bundle.putString(ENDLABEL_KEY, endLabel);
        bundle.putInt(QUESTION_NUMBER_KEY, qNumber);
        bundle.putString(DRAFT_RESPONSE_KEY, draftJson);

        ScaleSurveyFragment fragment = new ScaleSurveyFragment();
        fragment.listener = onNext;
        fragment.setArguments(bundle);

        Log.e("Scale Question No", qNumber + ": " + question);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        Bundle bundle = getArguments();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_scale_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            // The cast assumes the container is a ViewPager whose adapter implements
            // OnNextPageButtonClickListener.
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }

        TextView questionTitleTextView = (TextView) layout.findViewById(R.id.scale_survey_title_tv);
        TextView helpTextTextView = (TextView) layout.findViewById(R.id.scale_survey_helptext_tv);
        TextView startLabelTextView = (TextView) layout.findViewById(R.id.scale_survey_start_label_tv);
        TextView endLabelTextView = (TextView) layout.findViewById(R.id.scale_survey_end_label_tv);
        Button submitButton = (Button) layout.findViewById(R.id.scale_survey_next_btn);
        seekBar = (DiscreteSeekBar) layout.findViewById(R.id.scale_survey_seekbar);

        questionTitleTextView.setText(bundle.getString(QUESTION_KEY));
        helpTextTextView.setText(bundle.getString(HELPTEXT_KEY));
        startLabelTextView.setText(bundle.getString(STARTLABEL_KEY));
        endLabelTextView.setText(bundle.getString(ENDLABEL_KEY));
        // The range comes straight from the arguments before any draft value is applied.
        seekBar.setMin(bundle.getInt(STARTRANGE_KEY));
        seekBar.setMax(bundle.getInt(ENDRANGE_KEY));

        questionNumber = getArguments().getInt(QUESTION_NUMBER_KEY);
        String draftJson = getArguments().getString(DRAFT_RESPONSE_KEY);

        if (draftJson != null && !draftJson.equals("")) {
            // the saved answer follows the ':'
            String draft = draftJson.substring(draftJson.indexOf(":") + 1);
            selectedAnswerFromDrafts = extractNumberFromAnswerDraft(draft);
            // With no digits, the bar keeps the progress it had after inflation and the range
            // setup.
            if (selectedAnswerFromDrafts != -1) {
                seekBar.setProgress(selectedAnswerFromDrafts);
            }
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNextPageButtonClick();
            }
        });

        return layout;
    }


    /**
     * Returns the first run of digits as an int, or -1 when there is none. For example, "x12y5"
     * gives 12.
     */
    private int extractNumberFromAnswerDraft(String text) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(0));
        }
        return -1;
    }

    public SparseArray<Object> getResponse() {
        SparseArray<Object> list = new SparseArray<>();
        if (seekBar != null) {
            // Stores the progress as text. For example, question 2 at position 4 gives key 2 and
            // value "4".
            list.put(questionNumber, "" + seekBar.getProgress());
        }
        return list;
    }
}
