/*
 * Builds a single-choice survey page from the arguments that newInstance packs into a Bundle.
 * onCreateView reads those arguments and turns any draft into either a chosen option index or
 * typed "other" text. It then adds one radio button per option, plus an optional row with an
 * "other" button and a text box, and wires the submit and reset controls. The option buttons sit
 * directly in the RadioGroup, but the "other" button sits inside a nested row, so the check
 * listeners clear the option buttons by hand through the shared radioButtons list. getResponse
 * reads the checked state back into a map keyed by question number.
 */
package com.galtevik.lightcastledata.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
  Selects (checks) radio button if draft answer is recovered
*/

public class RadioButtonSurveyFragment extends Fragment {

    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String QUESTION_KEY = "question";
    private static final String OPTIONS_KEY = "options";
    /**
     * Besides being a Bundle key, "other" is also the word looked for in a draft and the prefix of
     * the response key for a typed answer.
     */
    private static final String OTHERENABLED_KEY = "other";
    private static final String DRAFT_RESPONSE_KEY = "draft";
    private static final String HELPTEXT_KEY = "helptext";
    private static final String TAG = "RadioButtonSurveyFragment";
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;
    /**
     * Read from the arguments in onCreateView and used as the response key in getResponse.
     */
    private int questionNumber;
    /**
     * Holds only the option buttons, in option order, so position i is option i. The "other"
     * button is never in this list.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private EditText otherEditText;
    private RadioGroup rg;
    private boolean isOtherEnabled = false;
    private RadioButton otherRadioButton;
    /**
     * -1 means the draft gave no index. The value is compared with each option's position while
     * the buttons are built.
     */
    private int selectedIndexFromDraft = -1;
    /**
     * Empty means there is no typed answer to restore. It is filled only when the draft holds the
     * word "other".
     */
    private String otherAnswerFromDraft = "";
    RadioButtonSurveyFragment fragment;

    public static RadioButtonSurveyFragment newInstance(int qNumber, String question, String helpText, ArrayList<String> options, boolean other, OnNextPageButtonClickListener onNext, String draftJson) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(OPTIONS_KEY, options);
        bundle.putString(QUESTION_KEY, question);
        bundle.putInt(QUESTION_NUMBER_KEY, qNumber);
        bundle.putBoolean(OTHERENABLED_KEY, other);
        bundle.putString(DRAFT_RESPONSE_KEY, draftJson);
        bundle.putString(HELPTEXT_KEY, helpText);

        Log.e("RadioButton Question No", qNumber + ": " + question);

        RadioButtonSurveyFragment fragment = new RadioButtonSurveyFragment();
        fragment.listener = onNext;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        // The arguments are read without a null check, so the fragment must have been created by
        // newInstance.
        ArrayList<String> options = getArguments().getStringArrayList(OPTIONS_KEY);
        String question = getArguments().getString(QUESTION_KEY);
        questionNumber = getArguments().getInt(QUESTION_NUMBER_KEY);
        isOtherEnabled = getArguments().getBoolean(OTHERENABLED_KEY);
        String draftJson = getArguments().getString(DRAFT_RESPONSE_KEY);
        String helpText = getArguments().getString(HELPTEXT_KEY);

        // A draft containing "other" anywhere is read as a typed answer: the text after the first
        // '=' of its one entry, e.g. ["other3=yes"] gives yes. Any other draft is read as an
        // option index.
        if (draftJson != null && !draftJson.equals("")) {
            if (draftJson.contains(OTHERENABLED_KEY)) {
                // Parses the draft as a JSON array and takes its first element as a string.
                String answer = new JsonParser().parse(draftJson).getAsJsonArray().get(0).getAsString();
                // If the entry has no '=', indexOf gives -1 and the substring starts at 0, so the
                // whole entry is kept as the answer.
                otherAnswerFromDraft = answer.substring(answer.indexOf("=") + 1);
            } else {
                // Takes the first number in the draft. With no digit it stays -1 and no
                // option gets checked.
                selectedIndexFromDraft = extractNumberFromAnswerDraft(draftJson);
                if (selectedIndexFromDraft == -1) {
                }
            }
        }

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_radiobutton_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            // The cast assumes the container is a ViewPager whose adapter implements
            // OnNextPageButtonClickListener.
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }
        TextView questionTitle = (TextView) layout.findViewById(R.id.radiobutton_title_tv);
        rg = (RadioGroup) layout.findViewById(R.id.radiobutton_radiogroup);
        Button submit = (Button) layout.findViewById(R.id.radiobutton_submit_btn);

        // When the help text is empty, the help view keeps whatever the layout inflated it with.
        if (!helpText.equals("")) {
            TextView helpTextView = layout.findViewById(R.id.radiobutton_survey_helptext_tv);
            helpTextView.setText(helpText);
        }

        TextView resetButton = (TextView) layout.findViewById(R.id.resetButton);
        questionTitle.setText(question);

        // Counts options, so index matches both the option list and the position in radioButtons.
        int index = 0;
        for (String option : options) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(option);
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking an option clears the "other" button, which the group does not
                    // manage because it sits in a nested row. The checked button is then set
                    // checked again so it remains the single selection.
                    if (b && otherRadioButton != null) {
                        otherRadioButton.setChecked(false);
                        compoundButton.setChecked(true);
                    } else {
                        // With no "other" row, every option is cleared and the one just checked is
                        // checked again, leaving exactly one selected.
                        if (b) {
                            uncheckAllRadioButtons();
                            compoundButton.setChecked(true);
                        }
                    }
                }
            });
            // A draft index past the last option matches no position, so nothing is checked.
            if (index == selectedIndexFromDraft) {
                radioButton.setChecked(true);
            }
            Log.i(TAG, "index: " + index + " selectedIndexFromDraft: " + selectedIndexFromDraft);
            // Added straight to the RadioGroup, unlike the "other" button, which is wrapped in a
            // LinearLayout further down.
            rg.addView(radioButton);
            radioButtons.add(radioButton);
            index++;
        }
        // add other radio button
        if (isOtherEnabled) {
            LinearLayout linearLayout = new LinearLayout(container.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            otherRadioButton = new RadioButton(container.getContext());
            otherRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Log.d("RadioButtonFragment", "Other check changed");
                    if (b) {
                        // Checking "other" clears every option button, because the group does not
                        // link it to them.
                        uncheckAllRadioButtons();
                    }
                }
            });
            otherEditText = new EditText(container.getContext());
            otherEditText.setEms(10);
            otherEditText.setHint("Other");
            // Tapping the text box selects "other", so typing an answer also chooses it.
            otherEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    otherRadioButton.setChecked(true);
                }
            });
            // A restored typed answer fills the box and leaves "other" as the only checked button.
            if (!otherAnswerFromDraft.equals("")){
                otherEditText.setText(otherAnswerFromDraft);
                uncheckAllRadioButtons();
                otherRadioButton.setChecked(true);
            }
            linearLayout.addView(otherRadioButton);
            linearLayout.addView(otherEditText);
            rg.addView(linearLayout);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the listener from newInstance, or to the pager's adapter for a recreated
                // page.
                listener.onNextPageButtonClick();

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every option and, when the row exists, unchecks "other" and empties its
                // text.
                uncheckAllRadioButtons();
                if (otherRadioButton != null){
                    otherRadioButton.setChecked(false);
                    otherEditText.setText("");
                }
            }
        });

        return layout;
    }

    /**
     * Returns the first number found, or -1 if the text holds none.
     */
    private int extractNumberFromAnswerDraft(String text) {
        // Finds the first run of digits, for example 12 from "x12y5". A run too large for an int
        // makes parseInt throw NumberFormatException.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(0));
        }
        return -1;
    }

    public HashMap<String, Object> getResponse() {

        // Hides the soft keyboard before the answer is read, but only when the "other" box exists.
        if (otherEditText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otherEditText.getWindowToken(), 0);
        }


        HashMap<String, Object> list = new HashMap<>();
        if (radioButtons != null) {
            // A checked "other" takes priority and stores the typed text under "other" plus the
            // question number, for example "other3". Otherwise the checked option's index is
            // stored under the bare number, for example "3" -> 1.
            if (isOtherEnabled && otherRadioButton.isChecked()) {
                list.put(OTHERENABLED_KEY + questionNumber, otherEditText.getText().toString());
            } else {
                // If no option is checked, the map stays empty. Every checked option writes to the
                // same key, so the last one wins.
                for (int i = 0; i < radioButtons.size(); i++) {
                    if (radioButtons.get(i).isChecked()) {
                        list.put("" + questionNumber, i);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Touches only the option buttons. The "other" button is left as it is.
     */
    private void uncheckAllRadioButtons() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setChecked(false);
        }
    }
}
