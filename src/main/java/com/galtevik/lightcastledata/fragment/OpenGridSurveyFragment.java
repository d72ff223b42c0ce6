package com.galtevik.lightcastledata.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.lightcastledata.adapter.OpenGridRowTitleListAdapter;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;

import hugo.weaving.DebugLog;

import java.util.ArrayList;

/**
 * Shows one grid question. Column titles run across the top row of the TableLayout, row titles sit
 * in a separate ListView, and each cell is an EditText. The fragment is also each cell's focus
 * listener so it can hide the keyboard.
 */
public class OpenGridSurveyFragment extends Fragment implements View.OnFocusChangeListener {

    private static final String TAG = "OpenGridSurveyFragmnet";

    // Bundles key
    private static final String QUESTION_KEY = "question";
    private static final String HELPTEXT_KEY = "helptext";
    private static final String ROWNAME_LIST_KEY = "rows";
    private static final String COLUMNNAME_LIST_KEY = "columns";
    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String DRAFT_RESPONSE_KEY = "draft";
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;

    // Responses
    EditText[][] editTexts;
    /**
     * Holds draft entries such as "0_2[3]=blabla ", as getResponse wrote them.
     */
    private ArrayList<String> answerFromDraftsList = new ArrayList<>();
    int questionNumber;

    // Views
    TableRow columnTitleRow;
    TableLayout tableLayout;
    TableRow row = null;
    int titleColumnWidth = 0,titleColumnHeight = 0;

    // Padding
    int padding_in_dp =10;
    /**
     * These dp values are converted when the field is initialised: 10dp is row padding, 6dp is
     * title padding and 100dp is the base cell width.
     */
    int padding_in_px = Util.dp2px(padding_in_dp);
    int title_padding_in_dp =6;
    int title_padding_in_px = Util.dp2px(title_padding_in_dp);
    int cell_width_in_dp =100;
    int cell_width_in_px = Util.dp2px(cell_width_in_dp);


    public OpenGridSurveyFragment() {
    }

    public static OpenGridSurveyFragment newInstance(int qNumber, String question, String helpText,
                                                     ArrayList<String> rowName, ArrayList<String> columnName, OnNextPageButtonClickListener mListener, String draftResponse) {
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_KEY, question);
        bundle.putString(HELPTEXT_KEY, helpText);
        bundle.putStringArrayList(ROWNAME_LIST_KEY, rowName);
        bundle.putStringArrayList(COLUMNNAME_LIST_KEY, columnName);
        bundle.putInt(QUESTION_NUMBER_KEY, qNumber);
        bundle.putString(DRAFT_RESPONSE_KEY, draftResponse); // put draft response string

        OpenGridSurveyFragment openGridSurveyFragment = new OpenGridSurveyFragment();
        openGridSurveyFragment.listener = mListener;
        openGridSurveyFragment.setArguments(bundle);

        return openGridSurveyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,@Nullable Bundle savedInstanceState) {
        Log.e(TAG,"onCreateView called");
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_opengrid_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }

        TextView title = layout.findViewById(R.id.opengrid_question_title_tv);
        TextView helpText  = layout.findViewById(R.id.opengrid_question_helptext_tv);
        tableLayout = layout.findViewById(R.id.opengrid_tablelayout);
        Button nextButton = layout.findViewById(R.id.opengrid_survey_next_btn);

        // Get all the pass on info
        Bundle bundle = getArguments();
        String question = bundle.getString(QUESTION_KEY);
        String helpTextString = bundle.getString(HELPTEXT_KEY);
        ArrayList<String> rowName = bundle.getStringArrayList(ROWNAME_LIST_KEY);
        ArrayList<String> columnName = bundle.getStringArrayList(COLUMNNAME_LIST_KEY);
        questionNumber = bundle.getInt(QUESTION_NUMBER_KEY);
        String  draftString = bundle.getString(DRAFT_RESPONSE_KEY);

        // set title and help text
        title.setText(question);
        helpText.setText(helpTextString);

        // if we have draft responses
        if (draftString != null && !draftString.equals("")) {
            // add each entry of the draft's JSON array to the list of answer from drafts
            for (JsonElement entry : new JsonParser().parse(draftString).getAsJsonArray()) {
                answerFromDraftsList.add(entry.getAsString());
            }
        }

        // add empty title in the row and the column to align with the outer one
        ArrayList<String> columnName_extended = new ArrayList<>();
        // The leading empty entry makes index 0 the header slot in both lists, so table row y and
        // column x map to draft indices y-1 and x-1.
        columnName_extended.add("");
        columnName_extended.addAll(columnName);

        ArrayList<String> rowName_extended = new ArrayList<>();
        rowName_extended.add("");
        rowName_extended.addAll(rowName);

        // a 2 d array to store the user's responses
        editTexts = new EditText[rowName_extended.size()][columnName_extended.size()];

        // populate the tablelayout
        generateTable(rowName_extended, columnName_extended, layout);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNextPageButtonClick();
            }
        });

        return layout;
    }

    /**
     * Row 0 gets a TextView per real column. In other rows column 0 feeds the row-title ListView
     * and every other column gets an EditText. The ListView is only filled after layout, when row
     * sizes are known.
     */
    private void generateTable(final ArrayList<String> rowName, ArrayList<String> columnName, @Nullable ViewGroup layout) {
        final ArrayList<String> rowTitles = new ArrayList<>(); // the right side list
        final ListView rowTitleListView = layout.findViewById(R.id.listView); // right side list
        rowTitleListView.setDivider(null);
        rowTitleListView.setDividerHeight(0);

        // Occupies the ListView slot beside the column title row, so row title i lines up with
        // table row i.
        rowTitles.add("Title");
        ViewGroup.LayoutParams params_wrap= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 300);
        TableRow.LayoutParams params_edittext = new TableRow.LayoutParams(cell_width_in_px, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        TableRow.LayoutParams params_textview = new TableRow.LayoutParams(cell_width_in_px, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        // in this example, we use a 2d edit text array to store/get all the text in the edit text
        // So the first row and column will be filled with empty space. to make it align with the outer title
        for (int y = 0; y< rowName.size(); y++) {
            // loop through the rows (y)

            TableRow tableRow = new TableRow(getContext());
            tableRow.setPadding(0, padding_in_px, 0, padding_in_px);
            tableRow.setLayoutParams(params_wrap);
            // assign the static row as tableRow for later use
            row = tableRow;


            for (int x = 0; x< columnName.size(); x++) {

                // loop through the columns (x)

                // if y is zero, meaning it is the title, add the title with the TextView Widget
                if (y==0) {
                    // Column 0 never becomes a view, so header and data rows both hold one view
                    // per real column.
                    if (x > 0) {
                        final TextView textView = new TextView(getContext());
                        textView.setPadding(title_padding_in_px, title_padding_in_px, title_padding_in_px, title_padding_in_px);
                        textView.setTextSize(14f);
                        textView.setLayoutParams(params_textview);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setSingleLine(true);
                        textView.setLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setText(columnName.get(x));

                        // Titles are single-line and ellipsized, so tapping shows the full text.
                        textView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // show the full column title, as it may be ellipsized
                                        Toast.makeText(TemporaryStorage.getInstance().getContext(),
                                                textView.getText().toString(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );

                        tableRow.addView(textView);

                        // assign the static columnTitleRow as tableRow for later use
                        columnTitleRow = tableRow;
                    }
                } else {

                    // if y is not zero, the first column goes to the row title list
                    // and the other columns get an edit text for the answer

                    if (x == 0) {
                        rowTitles.add(rowName.get(y));
                    }
                    else {
                        final EditText editText = new EditText(getContext());
                        editText.setLayoutParams(params_edittext);
                        editText.setSingleLine(true);
                        editText.setLines(1);
                        editText.setHorizontallyScrolling(true);
                        editText.setEllipsize(TextUtils.TruncateAt.END);

                        // load the draft response for this edit text
                        // Eg. 0_2[3]=blabla
                        // this edit text matches 0_2 and [3]
                        // So we can load blabla for this edit text
                        String key = questionNumber + "_" + (y - 1) + "[" + (x - 1) + "]";
                        // Example: questionNumber 0, y=3, x=4 gives key "0_2[3]". If several
                        // entries start with the key, the last one wins.
                        for (String response : answerFromDraftsList) {
                            if (response.startsWith(key + "=")) {
                                String answerWithoutKey = extractAnswerPart(response); // blabla
                                Log.e(TAG, "Response: " + response + ", answer: " + answerWithoutKey);
                                editText.setText(answerWithoutKey);

                            }

                        }

                        tableRow.addView(editText);

                        editText.setOnFocusChangeListener(this);
                        // Row 0 and column 0 of editTexts always stay null.
                        editTexts[y][x] = editText; //store the 2d editText so that we can get user input later
                    }
                }
            }

            if (y == 0){
                tableRow.setBackgroundColor(Color.parseColor("#B3B3B3"));
            }

            tableLayout.addView(tableRow);

        }

        // measure the column title row so the left side titles can be aligned with the grid
        ViewTreeObserver vto0 = columnTitleRow.getViewTreeObserver();
        // columnTitleRow is only set when there is at least one column name. With an empty column
        // list it is still null here.
        vto0.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // deprecated name. Removing the listener makes it run once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    columnTitleRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    columnTitleRow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The listener on row reads these fields when it builds the adapter; until this
                // runs they are still 0.
                titleColumnWidth = columnTitleRow.getMeasuredWidth();
                titleColumnHeight = columnTitleRow.getMeasuredHeight();
            }
        });

        // row holds the last row added. The rows list always has its empty header entry, so at
        // least one row exists.
        ViewTreeObserver vto = row.getViewTreeObserver();
        assert row != null;
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            row.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Size of the last row, which the adapter receives together with the title
                        // row's size.
                        int width = row.getMeasuredWidth();
                        int height = row.getMeasuredHeight();

                        Log.e("xxxxxx opengrid Q:"+questionNumber, "width: "+width+" height: "+height);

                        // The adapter is built inside the layout callback because measured sizes
                        // are 0 before the first layout pass.
                        final OpenGridRowTitleListAdapter adapter = new OpenGridRowTitleListAdapter(rowTitles,width,height,titleColumnWidth,titleColumnHeight);

                        rowTitleListView.setAdapter(adapter);
                    }
                });


        rowTitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemValue = rowTitleListView.getItemAtPosition(position).toString();
                Toast.makeText(TemporaryStorage.getInstance().getContext(), itemValue, Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Returns the text after the first "=", less the one space getResponse adds at the end.
     * Example: "0_2[3]=12.5 kg " gives "12.5 kg".
     */
    @DebugLog
    private String extractAnswerPart(String response) {
        String match = response.substring(response.indexOf("=") + 1);
        return match.endsWith(" ") ? match.substring(0, match.length() - 1) : match;
    }

    /**
     * Returns an empty list if the view was never created. A row whose cells are all blank is left
     * out entirely. A row with any text yields every cell, blanks included, e.g. "1_0[0]=1 " and
     * "1_0[1]= ".
     */
    public ArrayList<String> getResponse() {
        ArrayList<String> responseList;

        if (editTexts==null) return new ArrayList<>();

        // read the user's input from the EditText[][] array, skipping the title row and column,
        // and turn each non-empty row into entries like
        // 1_0[0]=1 1_0[1]=0
        // i.e. questionNumber_row[column]=answer
        responseList = new ArrayList<>();

        // Starts at 1 to skip the header row.
        for (int y = 1; y<editTexts.length; y++) {
            // loop through y
            String[] row = new String[editTexts[y].length]; // row

            boolean isRowEmpty = true;
            for (int x = 1; x<editTexts[y].length; x++) {
                // loop through x
                if (editTexts[y][x] != null) {
                    // check if edittext is not null
                    String answer = editTexts[y][x].getText().toString(); // get its value

                    if (!(answer.equals("")))
                        isRowEmpty = false;

                    // store it at really specific location
                    row[x] = questionNumber + "_" + (y-1) + "[" + (x-1) + "]=" + answer;
                }
            }

            if (!isRowEmpty) {
                // row[0] is never filled, so it is skipped.
                for (int i = 1; i < row.length; i++) {
                    // add the rows to the responseList, each entry ends with a space
                    responseList.add(row[i] + " ");
                }

           }
        }

        return responseList;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard when a grid cell loses focus.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
