package com.galtevik.lightcastledata.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

/**
 * Single free-text question. The answer is read back through getResponse, keyed by question
 * number.
 */
public class PlainInputSurveyFragment extends Fragment {

    private static final String TAG = "PlainInputSurveyFragment";

    // Bundles key
    private static final String QUESTION_KEY = "question";
    private static final String HELPTEXT_KEY = "helptext";
    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String DRAFT_RESPONSE_KEY = "draft";
    // interface
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;

    // Responses
    EditText editText ;
    private int questionNumber;
    private String answerFromDraft;


    public PlainInputSurveyFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is kept by this instance alone.
     */
    public static PlainInputSurveyFragment newInstance(int qNumber, String question, String helpText, OnNextPageButtonClickListener mListener, String draftResponses) {
        PlainInputSurveyFragment plainInputSurveyFragment = new PlainInputSurveyFragment();
        plainInputSurveyFragment.listener = mListener;

        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_KEY, question);
        bundle.putString(HELPTEXT_KEY, helpText);
        bundle.putInt(QUESTION_NUMBER_KEY, qNumber);
        bundle.putString(DRAFT_RESPONSE_KEY, draftResponses);
        plainInputSurveyFragment.setArguments(bundle);

        Log.e("PlainInput Question No",qNumber+": "+question);

        return plainInputSurveyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_plain_input_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }

        // Get all the views
        TextView question  = layout.findViewById(R.id.plain_input_question_tv);
        editText = layout.findViewById(R.id.plain_input_answer_et);
        TextView editTextHint = layout.findViewById(R.id.plain_input_hint_tv);
        Button nextButton = layout.findViewById(R.id.plain_input_next_btn);
        TextInputLayout plain_textInputLayout = layout.findViewById(R.id.plain_input_answer_textinputlayout);


        // get all bundle values
        question.setText(getArguments().getString(QUESTION_KEY));
        // Help text over 15 characters goes into the separate TextView and the floating hint is
        // blanked. Shorter or null help text becomes the TextInputLayout hint.
        String helpText = getArguments().getString(HELPTEXT_KEY);

        // setup edit text hint and hint
        if (helpText != null && helpText.length() >15) {
            editTextHint.setText(helpText);
            plain_textInputLayout.setHint("");
        } else {
            plain_textInputLayout.setHint(getArguments().getString(HELPTEXT_KEY));
        }

        questionNumber = getArguments().getInt(QUESTION_NUMBER_KEY);
        // setup answer with the draft response
        String draftString = getArguments().getString(DRAFT_RESPONSE_KEY);
        Log.wtf("WTF DRAFT",draftString);
        if (draftString != null && !draftString.equals("")) {
            // The draft is a JSON array of one object, e.g. [{"2":"say \"hi\""}]: its value is
            // the answer. An empty array throws.
            answerFromDraft = new JsonParser().parse(draftString).getAsJsonArray().get(0).getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
            // set the answer from drafts to set text
            editText.setText(answerFromDraft);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNextPageButtonClick();
            }
        });

        // hide keyboard on focus change
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                Log.e(TAG,"onFocusChanged() "+hasFocus);
                if (editText != null && hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });


        return layout;
    }

    /**
     * Hides the keyboard, then maps questionNumber to the current text. Returns an empty
     * SparseArray if the view was never created.
     */
    public SparseArray<Object> getResponse() {

        if (editText != null) {
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        SparseArray<Object> list = new SparseArray<>();

        if (editText != null) {
            list.put(questionNumber, editText.getText().toString());
        }

        return list;
    }

}
