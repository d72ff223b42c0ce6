/*
 * Shows one survey question that takes a date as a ViewPager page. Tapping the text field, which
 * cannot take focus, opens a material date picker that starts at today and shows the year list
 * first. onDateSet writes the chosen date back into the field as day-month-year text. getResponse
 * returns that text keyed by question number. The next button hands control to the listener set by
 * newInstance or, for a recreated page, by onCreateView.
 */
package com.galtevik.lightcastledata.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class DateSurveyFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "DateSurveyFragment";
    private static final String QUESTION_KEY = "question";
    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String HELPTEXT_KEY = "helptext";
    private int questionNumber;

    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;
    EditText editText;
    Button next;

    /**
     * Question, help text and number go into the arguments, and the listener is kept only in a
     * field.
     */
    public static DateSurveyFragment newInstance(int qNumber, String question, String helpText, FragmentManager fm, OnNextPageButtonClickListener onNext){

        Bundle args = new Bundle();
        args.putString(QUESTION_KEY, question);
        args.putString(HELPTEXT_KEY,helpText);
        args.putInt(QUESTION_NUMBER_KEY,qNumber);

        DateSurveyFragment fragment = new DateSurveyFragment();
        fragment.listener = onNext;
        fragment.setArguments(args);
        Log.e("Date Question No", "" + qNumber + ": " + question);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        Bundle bundle =getArguments();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_date_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }
        TextView titleTextView = (TextView) rootView.findViewById(R.id.date_survey_title_tv);

        TextInputLayout textInputLayout =(TextInputLayout)rootView.findViewById(R.id.dateTextInputLayout);
        // The help text appears as the input layout's floating hint, not in a separate view.
        textInputLayout.setHint(bundle.getString(HELPTEXT_KEY));

        titleTextView.setText(bundle.getString(QUESTION_KEY));
        questionNumber=getArguments().getInt(QUESTION_NUMBER_KEY);
        editText = (EditText) rootView.findViewById(R.id.date_survey_edittext_tv);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        DateSurveyFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                dpd.showYearPickerFirst(true);
                dpd.setAccentColor(Color.parseColor("#E57736"));
                dpd.setTitle("Choose a date");
                // show is given the activity's platform FragmentManager from getFragmentManager(),
                // not the support one.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });
        // Without focus, a tap runs the click listener instead of opening the keyboard, so the
        // text changes only through onDateSet.
        editText.setFocusable(false);


        next = (Button) rootView.findViewById(R.id.date_survey_next_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextPageButtonClick();
            }
        });

        return rootView;
    }

    /**
     * The result holds one entry mapping questionNumber to the date text. Before a date is picked,
     * or before the view is built, that text is "".
     */
    public SparseArray<Object> getResponse() {

        SparseArray<Object> sparseArray = new SparseArray<>();
        String date ="";
        if (editText != null) {
            date = editText.getText().toString();
        }

        sparseArray.put(questionNumber,date);

        return sparseArray;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, so 1 is added: a picked monthOfYear of 0 is written as month
        // 1.
        editText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    }

}
