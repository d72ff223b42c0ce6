/*
 * Shows one multiple-choice survey question as a ViewPager page, with one CheckBox per option and,
 * when enabled, an extra "other" box beside a text field. newInstance puts the question data and
 * an optional draft answer into the arguments. onCreateView reads them back, parses the draft,
 * builds the boxes with earlier picks ticked and wires the submit button to the next-page
 * listener. onCheckedChanged keeps a running count of ticked boxes against the maximum and
 * minimum, and the host reads getResponse and the two count getters.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

import java.util.ArrayList;

public class CheckBoxSurveyFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CheckBoxSurveyFragment";
    private static final String OPTIONS_KEY = "options";
    private static final String QUESTION_KEY = "question";
    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String HELPTEXT_KEY = "helptext";
    private static final String OTHERENABLED_KEY = "other";
    private static final String DRAFT_RESPONSE_KEY = "draft";

    private static final String QUESTION_MAXANS = "maxans";
    private static final String QUESTION_MINANS = "minans";


    /**
     * Both limits are read from the arguments in onCreateView and compared with currentChecked in
     * onCheckedChanged.
     */
    private int maxAns;
    private int minAns;

    private int questionNumber;
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;
    /**
     * Index i holds the box for option i, and that index is the value written into the response;
     * the array is sized again in onCreateView.
     */
    CheckBox[] checkBoxes = new CheckBox[0];

    private EditText otherEditText;
    private CheckBox otherCheckBox;
    private boolean isOtherEnabled=false;
    /**
     * An empty value means the draft had no other text; otherwise onCreateView fills the field and
     * ticks the other box.
     */
    private String otherAnswerFromDraft="";

    /**
     * Option indices ticked in the draft. onCreateView tests each option index against it with
     * contains().
     */
    private ArrayList<Integer> selectedCheckboxIndexList = new ArrayList<>();

    /**
     * Counts the boxes that are checked now, including the "other" box. It is kept by
     * onCheckedChanged, and starts again from 0 whenever the boxes are built anew.
     */
    private int currentChecked=0;


    /**
     * The listener is held in a field rather than the Bundle. draftJson may be null or empty for a
     * fresh answer.
     */
    public static CheckBoxSurveyFragment newInstance(int qNumber, String question, String helpText, ArrayList<String> options, int maxAns, int minAns,boolean other, OnNextPageButtonClickListener onNext, String draftJson ) {

        CheckBoxSurveyFragment fragment = new CheckBoxSurveyFragment();
        fragment.listener = onNext;

        Bundle args = new Bundle();
        args.putStringArrayList(OPTIONS_KEY, options);
        args.putString(QUESTION_KEY, question);
        args.putString(HELPTEXT_KEY, helpText);
        args.putInt(QUESTION_NUMBER_KEY, qNumber);
        args.putInt(QUESTION_MAXANS, maxAns);
        args.putInt(QUESTION_MINANS, minAns);
        args.putBoolean(OTHERENABLED_KEY,other);
        args.putString(DRAFT_RESPONSE_KEY,draftJson);


        fragment.setArguments(args);
        Log.e("CheckBox Question No", "" + qNumber + ": " + question);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        ArrayList<String> options = getArguments().getStringArrayList(OPTIONS_KEY);
        String question = getArguments().getString(QUESTION_KEY);
        questionNumber=getArguments().getInt(QUESTION_NUMBER_KEY);
        maxAns=getArguments().getInt(QUESTION_MAXANS);
        minAns=getArguments().getInt(QUESTION_MINANS);
        String helpText = getArguments().getString(HELPTEXT_KEY);
        isOtherEnabled =getArguments().getBoolean(OTHERENABLED_KEY);
        String draftJson = getArguments().getString(DRAFT_RESPONSE_KEY);

        // The draft is parsed before the boxes are built so that its picks can be ticked as each
        // box is made.
        if(draftJson!=null && !draftJson.equals("")){
            Log.e(TAG, "CheckBox Fragment in edit mode");
            parseAnswersFromDraftJson(draftJson);
        }

        checkBoxes=new CheckBox[options.size()];
        // The boxes are rebuilt from scratch, so the count restarts at 0 and rises again as draft
        // boxes are ticked below.
        currentChecked=0;

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_checkbox_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }
        LinearLayout checkBoxContainer = (LinearLayout) rootView.findViewById(R.id.checkbox_survey_linearlayout);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.checkbox_survey_title);
        TextView helpTextView = (TextView) rootView.findViewById(R.id.checkbox_survey_help_textview);
        Button submitButton = (Button)rootView.findViewById(R.id.checkbox_submit_btn);



        helpTextView.setText(helpText);
        titleTextView.setText(question);

        for (int i = 0; i < options.size(); i++) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(options.get(i));
            // The listener is set before setChecked, so each box ticked from the draft passes
            // through onCheckedChanged and is counted against maxAns.
            checkBox.setOnCheckedChangeListener(this);
            if(selectedCheckboxIndexList.contains(new Integer(i))) {
                checkBox.setChecked(true);
            }
            checkBoxContainer.addView(checkBox);
            checkBoxes[i]=checkBox;
        }

        // The other row is built only when enabled, so otherCheckBox and otherEditText stay null
        // otherwise.
        if(isOtherEnabled){
            LinearLayout linearLayout = new LinearLayout(container.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            otherCheckBox= new CheckBox(container.getContext());
            otherCheckBox.setOnCheckedChangeListener(this);
            otherEditText=new EditText(container.getContext());
            otherEditText.setEms(10);
            otherEditText.setHint("Other");
            // Draft text for other ticks its box too, which also counts toward currentChecked.
            if(!otherAnswerFromDraft.equals("")) {
                otherEditText.setText(otherAnswerFromDraft);
                otherCheckBox.setChecked(true);
            }

            linearLayout.addView(otherCheckBox);
            linearLayout.addView(otherEditText);

            checkBoxContainer.addView(linearLayout);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextPageButtonClick();
            }
        });

        return rootView;
    }

    /**
     * Reads a JSON array of strings. An entry containing "other" keeps everything after its first
     * "=" as text, so "other3=a=b" gives "a=b". Any other entry must end in an integer after its
     * first "=", so "3[]=2" adds index 2, and parseInt throws if it does not.
     */
    private void parseAnswersFromDraftJson(String draftJson) {
        Gson gson = new Gson();
        String[] answerArray=gson.fromJson(draftJson,String[].class);

        for(int i=0; i<answerArray.length;i++){
            String answerString = answerArray[i];
            if(answerString.contains(OTHERENABLED_KEY)){
                otherAnswerFromDraft=answerString.substring(answerString.indexOf("=")+1);
            }else{
                selectedCheckboxIndexList.add(Integer.parseInt(answerString.substring(answerString.indexOf("=")+1)));
            }
        }
    }

    /**
     * Hides the keyboard the other field may have opened, then lists one entry per ticked option.
     * For question 3 with options 0 and 2 ticked, it gives "3[]=0" and "3[]=2", then
     * "other3=<text>" when the other box is ticked. The list is empty when nothing is ticked.
     */
    public ArrayList<String> getResponse() {

        if (otherEditText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otherEditText.getWindowToken(), 0);
        }
        ArrayList<String> responseList=new ArrayList<>();
        if(checkBoxes==null){
            responseList= new ArrayList<>();
        }else {
            for (int i = 0; i < checkBoxes.length; i++) {
                if (checkBoxes[i].isChecked()) {
                    responseList.add(questionNumber + "[]=" + i);
                }
            }
            // isOtherEnabled is tested first, because otherCheckBox is null when the other row was
            // never built.
            if (isOtherEnabled && otherCheckBox.isChecked()) {
                responseList.add("other" + questionNumber + "=" + otherEditText.getText().toString());
            }

            Log.e("CheckBox SpArray size: ", responseList.size() + "");
        }

        return responseList;
    }

    /**
     * Ticking adds one to the count and unticking takes one away. With maxAns 2, a third tick
     * raises the count to 3, shows a toast and unticks the box. With minAns 3, a first tick leaves
     * the count at 1 and the toast asks for 2 more.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            currentChecked++;
            if(currentChecked>maxAns){
                Toast.makeText(buttonView.getContext(),"In this question, you cannot check more than "+maxAns+" options",Toast.LENGTH_SHORT).show();
                // unchecking from inside this listener does not call it again, so the count is
                // taken back here
                currentChecked--;
                buttonView.setChecked(false);
            }else if(currentChecked<minAns){
                Toast.makeText(buttonView.getContext(),"You have to check "+(minAns-currentChecked)+" more options to proceed to the next question.",Toast.LENGTH_SHORT).show();
            }
        }else{
            currentChecked--;
        }
    }

    /**
     * The count includes the other box, so a ticked other box with empty text still counts as an
     * answer.
     */
    public int getCurrentCheckedCount() {
        return currentChecked;
    }

    public int getMinimumAnswerCount() {
        return minAns;
    }
}
