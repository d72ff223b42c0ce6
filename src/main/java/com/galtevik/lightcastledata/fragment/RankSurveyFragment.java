/*
 * Builds a ranking page: the user drags option buttons from a source column onto a fixed number of
 * empty slot buttons. Each option button's view id is its option index. A drop tags the slot with
 * that id and hides the source, and ChoiceDragListener uses the id to find and show a source again
 * when its slot is replaced. A draft is parsed into option indices; those options skip the source
 * column and are placed in the first slots in their saved order. getResponse walks the slots from
 * top to bottom and returns the chosen option indices as a comma-separated string keyed by
 * question number.
 */
package com.galtevik.lightcastledata.fragment;

import android.content.ClipData;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RankSurveyFragment extends Fragment {

    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String QUESTION_KEY = "question";
    private static final String OPTIONS_KEY = "options";
    private static final String CHOOSEFROM_KEY = "choosefrom";
    private static final String DRAFT_RESPONSE_KEY = "draft";
    private static final String HELPTEXT_KEY = "helptext";
    private static final String TAG = "RankSurveyFragment";
    /**
     * Static, so it is shared by every instance and holds only the most recently created fragment.
     */
    static RankSurveyFragment fragment;
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;
    /**
     * Also used to map a slot's text back to an option index. If two options share a text, both
     * map to the first index.
     */
    ArrayList<String> options;
    /**
     * Kept as a field so the drag listener can look up source buttons by id.
     */
    ViewGroup layout;
    LinearLayout questionLinearLayout;
    LinearLayout answerLinearLayout;
    private int questionNumber;
    /**
     * The number of slot buttons shown, taken from the "choosefrom" argument.
     */
    private int probableAnswerCount;
    /**
     * Option indices in saved rank order. Reset clears this list so the rebuilt page starts empty.
     */
    private ArrayList<Integer> rankAnswersFromDraft = new ArrayList<>();
    /**
     * Buttons for the options named in the draft, sorted into rank order and then moved into the
     * slots.
     */
    private ArrayList<Button> draftButtonsList = new ArrayList<>();

    public static RankSurveyFragment newInstance(int qNumber, String question, String helpText, ArrayList<String> options, int chooseFrom,
                                                 OnNextPageButtonClickListener onNext, String draftJson) {
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_KEY, question);
        bundle.putString(HELPTEXT_KEY, helpText);
        bundle.putStringArrayList(OPTIONS_KEY, options);
        bundle.putInt(CHOOSEFROM_KEY, chooseFrom);
        bundle.putInt(QUESTION_NUMBER_KEY, qNumber);
        bundle.putString(DRAFT_RESPONSE_KEY, draftJson);
        fragment = new RankSurveyFragment();
        fragment.listener = onNext;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        Bundle bundle = getArguments();
        probableAnswerCount = bundle.getInt(CHOOSEFROM_KEY);
        options = bundle.getStringArrayList(OPTIONS_KEY);
        String question = bundle.getString(QUESTION_KEY);
        questionNumber = getArguments().getInt(QUESTION_NUMBER_KEY);
        String draftJson = getArguments().getString(DRAFT_RESPONSE_KEY);

        if (draftJson != null && !draftJson.equals("")) {
            // parse the comma-separated option indices that follow the ':'
            Log.e(TAG, "Restoring state from draft. json: "+draftJson);
            // Takes the text after the first ':' and drops the last two characters. For example, a
            // draft such as {"4":"2,0"} gives "2,0 with a leading quote, and the quote is removed
            // on the next line.
            String rankText = draftJson.substring(draftJson.indexOf(":") + 1, draftJson.length() - 2);
            rankText = rankText.replace("\"", "");
            String[] rankList = rankText.split(",");
            for (int i = 0; i < rankList.length; i++) {
                // Skips empty entries, such as those produced by a trailing comma or an empty
                // saved answer.
                if (!rankList[i].equals("")) {
                    rankAnswersFromDraft.add(Integer.parseInt(rankList[i]));
                }
            }
        }

        layout = (ViewGroup) inflater.inflate(R.layout.fragment_rank_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            // The cast assumes the container is a ViewPager whose adapter implements
            // OnNextPageButtonClickListener.
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }

        questionLinearLayout = (LinearLayout) layout.findViewById(R.id.questionLinearLayout);
        answerLinearLayout = (LinearLayout) layout.findViewById(R.id.answerLinearLayout);
        ImageView leftToRightImageView = layout.findViewById(R.id.leftToRightImageView);

        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(leftToRightImageView);
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this)
                .load(R.raw.anim_arrow)
                .into(imageViewTarget);
        TextView titleTextView = (TextView) layout.findViewById(R.id.rank_survey_title);
        TextView subheader_text=layout.findViewById(R.id.subheader_text);
        Button submit = (Button) layout.findViewById(R.id.rank_submit_btn);
        TextView resetButton = (TextView) layout.findViewById(R.id.resetButton);

        titleTextView.setText(question);
        subheader_text.setText(bundle.getString(HELPTEXT_KEY));

        // Must run before generateDropTargetButtons, because it fills draftButtonsList, which that
        // method places into the slots.
        generateQuestionButtons();
        generateDropTargetButtons();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNextPageButtonClick();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the draft cleared, the rebuild puts every option back in the source column
                // and leaves every slot empty.
                rankAnswersFromDraft.clear();
                generateQuestionButtons();
                generateDropTargetButtons();
            }
        });

        return layout;
    }

    private void generateQuestionButtons() {
        // The counter is the option index and also becomes the button's view id.
        int idCounter = 0;
        // Both lists are cleared first so that a reset does not add duplicate buttons.
        questionLinearLayout.removeAllViews();
        draftButtonsList.clear();

        for (String option : options) {
            Button questionButton = new Button(getContext());
            questionButton.setText(option);
            questionButton.setId(idCounter);
            questionButton.setGravity(Gravity.CENTER);
            questionButton.setOnTouchListener(new ChoiceTouchListener());

            // Options named in the draft skip the source column. They are tagged with their index
            // so getResponse counts them as placed, and they are queued in the saved rank order.
            if (rankAnswersFromDraft.contains(idCounter)) {
                questionButton.setTag(idCounter);
                draftButtonsList.add(questionButton);
            } else {
                questionLinearLayout.addView(questionButton);
            }

            idCounter++;
        }
        // Orders buttons by their position in the draft. For example, a draft [2,0] puts option
        // 2's button before option 0's.
        Collections.sort(draftButtonsList, new Comparator<Button>() {
            @Override
            public int compare(Button a, Button b) {
                return rankAnswersFromDraft.indexOf(a.getId()) - rankAnswersFromDraft.indexOf(b.getId());
            }
        });
    }

    private void generateDropTargetButtons() {
        answerLinearLayout.removeAllViews();

        // first add draft buttons and fill remaining with empty buttons
        int draftIndex = 0;
        // Restored buttons fill the first slots and empty drop targets fill the rest. Draft
        // entries beyond the slot count are not shown. Restored buttons get no drag listener, so
        // they can be dragged away but cannot take a drop.
        for (int i = 0; i < probableAnswerCount; i++) {
            if (draftIndex < draftButtonsList.size()) {
                Button draftButton = draftButtonsList.get(draftIndex);
                Log.e(TAG, "draft button id:" + draftButton.getId());
                answerLinearLayout.addView(draftButton);
                draftIndex++;
            } else {
                // An empty slot has no tag until an option is dropped on it.
                Button answerButton = new Button(getContext());
                answerButton.setGravity(Gravity.CENTER);
                answerButton.setOnDragListener(new ChoiceDragListener());
                answerLinearLayout.addView(answerButton);
            }
        }
    }

    public SparseArray<Object> getResponse() {
        StringBuilder stringBuilder = new StringBuilder();
        SparseArray<Object> list = new SparseArray<>();
        ArrayList<Integer> answerList = new ArrayList<>();

        // If called before onCreateView, the result is an empty array.
        if (answerLinearLayout != null) {
            for (int index = 0; index < answerLinearLayout.getChildCount(); index++) {
                Button button = (Button) answerLinearLayout.getChildAt(index);
                Log.e(TAG, "answerLinearLayout button tag: " + button.getTag() + ", text: " + button.getText());
                // Only filled slots carry a tag; empty slots are skipped, and so is a restored
                // option that was dragged on to another slot, which leaves it hidden.
                if (button.getTag() != null && button.getVisibility() == View.VISIBLE) {
                    String answerButtonText = button.getText().toString();
                    //actualIndexInOptions is the true index of option according to our ArrayList "options of type: <String>"
                    int actualIndexInOptions = options.indexOf(answerButtonText);
                    answerList.add(actualIndexInOptions);
                }
            }

            for (Integer optionIndex : answerList) {
                stringBuilder.append(optionIndex + ",");
            }
            // remove last comma if present
            int commaLastIndex = stringBuilder.lastIndexOf(",");
            if (commaLastIndex != -1) {
                stringBuilder.deleteCharAt(commaLastIndex);
            }
            list.put(questionNumber, stringBuilder.toString());
        }
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts a drag on touch-down and passes the touched button as the local state. The clip data
     * is empty because the drop handler reads the button from the local state. Other touch actions
     * are not consumed.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, dragShadowBuilder, view, 0);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true for every drag event, including the drag start, so the slot keeps receiving
     * events up to the drop.
     */
    private class ChoiceDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {

                case DragEvent.ACTION_DROP:

                    // Gets a reference to the View that originated the drag event.
                    View view = (View) event.getLocalState();
                    // The source is hidden rather than removed, so it keeps its place and can be
                    // shown again later.
                    view.setVisibility(View.INVISIBLE);
                    Button dropTarget = (Button) v;
                    Button dropped = (Button) view;
                    dropTarget.setText(dropped.getText());
                    dropTarget.setTypeface(Typeface.DEFAULT_BOLD); // make bold

                    // if we already dragged an answer to this drop target,
                    // make that answer available again.
                    Object tag = dropTarget.getTag();
                    if (tag != null) {
                        int existingID = (int) tag;
                        // turn visibility of corresponding button on
                        layout.findViewById(existingID).setVisibility(View.VISIBLE);
                    }

                    // set the tag so we know which option was dropped here
                    dropTarget.setTag(dropped.getId());
                    break;

                // In all other cases do nothing.
                default:
                    break;
            }
            return true;
        }
    }
}
