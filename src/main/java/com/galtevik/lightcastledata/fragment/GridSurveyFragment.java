/*
 * Shows one grid question as a table of checkboxes, one table row per answer row and one column
 * per answer column, and turns the checked cells back into answer strings. newInstance packs the
 * question into the fragment arguments. onCreateView reads them, restores any draft through
 * parseDraftJson, pads both name lists with a blank first entry and hands them to generateTable.
 * generateTable builds a grey header row and the checkbox rows, puts the row names in a separate
 * ListView, and limits how many cells each row may have checked using rowMaxAns. The ListView gets
 * its adapter only after layout, once the header row and the last checkbox row have been measured.
 * getResponse reads the checkbox grid back into strings in the same id form that drafts use.
 */
package com.galtevik.lightcastledata.fragment;

import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.adapter.GridRowTitleListAdapter;
import com.galtevik.lightcastledata.helper.ScrollingTextView;
import com.galtevik.lightcastledata.listener.OnNextPageButtonClickListener;
import com.galtevik.lightcastledata.utils.Util;

import java.util.ArrayList;

public class GridSurveyFragment extends Fragment {

    private static final String TAG = "GridSurveyFragment";
    /**
     * Argument keys: newInstance writes every value under these names and onCreateView reads them
     * back, so a key must match in both places.
     */
    private static final String QUESTION_KEY = "question";
    private static final String QUESTION_NUMBER_KEY = "questionno";
    private static final String ROWNAME_LIST_KEY = "rows";
    private static final String COLUMNNAME_LIST_KEY = "columns";
    private static final String ROWMAXANS_LIST_KEY = "rowmaxans";
    private static final String DRAFT_RESPONSE_KEY = "draft";
    private static final String HELPTEXT_KEY = "helptext";
    private int questionNumber;
    private TableLayout tableLayout;
    /**
     * Indexed by padded row and padded column, so only cells with both indices at 1 or more hold a
     * checkbox; row 0 and column 0 stay null.
     */
    private CheckBox[][] checkBoxes;
    /**
     * Set by newInstance for this page only. A page that the system recreated takes its pager's
     * adapter in onCreateView.
     */
    private OnNextPageButtonClickListener listener;

    /**
     * Width and height of the header row, left at 0 until its first layout pass has reported them.
     */
    int titleColumnWidth = 0;
    int titleColumnHeight = 0;

    /**
     * Set to the header row and to the last checkbox row while the table is built; the layout
     * listeners in generateTable measure these two rows.
     */
    TableRow columnTitleRow;
    TableRow row = null;

    /**
     * Entry k of rowMaxAns is the answer limit for entry k of row. The listener is kept as a field
     * rather than in the arguments.
     */
    public static GridSurveyFragment newInstance(int qNumber, String question, String helpText, ArrayList<String> row,
                                                 ArrayList<String> column, ArrayList<String> rowMaxAns,
                                                 OnNextPageButtonClickListener lsn,
                                                 String draftJsonResponse) {
        Bundle args = new Bundle();
        args.putString(QUESTION_KEY, question);
        args.putString(HELPTEXT_KEY, helpText);
        args.putInt(QUESTION_NUMBER_KEY, qNumber);
        args.putStringArrayList(ROWNAME_LIST_KEY, row);
        args.putStringArrayList(COLUMNNAME_LIST_KEY, column);
        args.putStringArrayList(ROWMAXANS_LIST_KEY,rowMaxAns);
        args.putString(DRAFT_RESPONSE_KEY, draftJsonResponse);
        GridSurveyFragment fragment = new GridSurveyFragment();
        fragment.listener = lsn;
        fragment.setArguments(args);
        Log.e("Grid Question No", qNumber + ": " + question);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        // attachToRoot is false because the pager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_grid_survey, container, false);
        // A page that the system recreated did not come from newInstance: it reports to its
        // pager's adapter.
        if (listener == null) {
            // The cast needs the container to be a ViewPager whose adapter implements
            // OnNextPageButtonClickListener; any other container or adapter throws
            // ClassCastException here.
            listener = (OnNextPageButtonClickListener) ((ViewPager) container).getAdapter();
        }
        TextView questionTitle = rootView.findViewById(R.id.grid_question_title_tv);
        TextView helpText = rootView.findViewById(R.id.grid_question_helptext_tv);
        Button nextButton = rootView.findViewById(R.id.grid_survey_next_btn);
        tableLayout = rootView.findViewById(R.id.grid_tablelayout);
        Bundle bundle = getArguments();
        questionTitle.setText(bundle.getString(QUESTION_KEY));
        helpText.setText(bundle.getString(HELPTEXT_KEY));
        ArrayList<String> row = bundle.getStringArrayList(ROWNAME_LIST_KEY);
        ArrayList<String> column = bundle.getStringArrayList(COLUMNNAME_LIST_KEY);
        ArrayList<String> rowMaxAns = bundle.getStringArrayList(ROWMAXANS_LIST_KEY);
        questionNumber = getArguments().getInt(QUESTION_NUMBER_KEY);
        String draftResponse = getArguments().getString(DRAFT_RESPONSE_KEY);
        // Runs before generateTable, because generateTable checks each cell against
        // answerDraftList as soon as the cell's row is built.
        if (draftResponse != null && !draftResponse.equals("")) { parseDraftJson(draftResponse); }
        //add a dummy first element in both list
        ArrayList<String> paddedColumns = new ArrayList<>();
        // With rows ["A","B"] and columns ["X","Y","Z"], the padded lists have sizes 3 and 4, so
        // checkBoxes is 3 by 4 and the cell for B and Z is checkBoxes[2][3].
        paddedColumns.add("");
        paddedColumns.addAll(column);
        ArrayList<String> paddedRows = new ArrayList<>();
        paddedRows.add("");
        paddedRows.addAll(row);
        /** initialize the checkbox sets here to this size **/
        checkBoxes = new CheckBox[paddedRows.size()][paddedColumns.size()];
        generateTable(paddedRows,rowMaxAns,paddedColumns,rootView);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving to the next page is left entirely to the listener; this page does not
                // read or save its answers here.
                listener.onNextPageButtonClick();
            }
        });
        Log.e(TAG, "onCreateView() grid, questionNo: "  + questionNumber);
        return rootView;
    }

    private void generateTable(final ArrayList<String> rowList, final ArrayList<String> rowMaxAns,
                               final ArrayList<String> column, final ViewGroup rootView) {


        // Row names for the ListView. The blank first entry stands for the header row, so entry i
        // matches table row i.
        final ArrayList<String> rowTitles = new ArrayList<>();

        rowTitles.add("");

        final ListView rowTitleListView = rootView.findViewById(R.id.listView);
        rowTitleListView.setDivider(null);
        rowTitleListView.setDividerHeight(0);

        // Header labels and checkboxes use the same cell width and weight, so each checkbox sits
        // under its column title. Only the checkbox layout gets the left margin.
        ViewGroup.LayoutParams rowLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TableRow.LayoutParams checkBoxLayout = new TableRow.LayoutParams(cell_width_in_px,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        TableRow.LayoutParams textViewLayout = new TableRow.LayoutParams(cell_width_in_px,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        checkBoxLayout.setMargins(cell_margin_in_px,0,0,0);


        /** Generate the widget views **/
        for (int i = 0; i < rowList.size(); i++) {
            // Row 0 becomes the header: the j == 0 corner gets no view, and each later column gets
            // a title. In data rows, column 0 only adds the row name to rowTitles, and each later
            // column gets a checkbox.
            TableRow tableRow = new TableRow(getContext());
            tableRow.setLayoutParams(rowLayout);
            for (int j = 0; j < column.size(); j++) {

                if (i == 0) {
                    if (j > 0) {
                        // Titles are single-line marquee text, so a long column name scrolls
                        // instead of wrapping, and tapping it shows the full name.
                        final ScrollingTextView textView = new ScrollingTextView(getContext());

                        textView.setPadding(title_padding_in_px, title_padding_in_px, title_padding_in_px,
                            title_padding_in_px);
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(textViewLayout);
                        textView.setSingleLine(true);
                        textView.setLines(1);
                        textView.setHorizontallyScrolling(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setMarqueeRepeatLimit(-1); //scroll forever
                        textView.setText(column.get(j));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(TemporaryStorage.getInstance().getContext(),
                                        textView.getText().toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Reassigned for every title, but always to the same header row.
                        columnTitleRow = tableRow;
                        tableRow.addView(textView);
                    }
                } else if (j == 0) {
                   rowTitles.add(rowList.get(i));
                } else {
                    // After the loop this holds the last data row, which the second layout
                    // listener measures.
                    row = tableRow;
                    /** Add the checkboxes **/
                    final int finalI = i;
                    final CheckBox checkBox = new CheckBox(getContext());
                    checkBox.setLayoutParams(checkBoxLayout);
                    checkBoxes[i][j] = checkBox;
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            Log.wtf("WTF_ROW",finalI + "");
                            if(isChecked==true){

                                // The count includes the box just checked. checkedInRowCount is a
                                // shared field, so every path below resets it to 0.
                                for(int x=1;x<column.size();x++){
                                    if(checkBoxes[finalI][x].isChecked()==true){
                                        checkedInRowCount++;
                                    } 
                                }
                                // finalI is a padded index, hence the -1. A non-numeric entry
                                // throws NumberFormatException; a missing one means no limit.
                                int allowed = finalI - 1 < rowMaxAns.size() ? Integer.parseInt(rowMaxAns.get(finalI-1)) : Integer.MAX_VALUE;
                            // With allowed 2, checking a second box gives a count of 2, and 2 > 1
                            // locks the row. With allowed 1, the first check locks it at once and
                            // no toast is shown.
                            if(checkedInRowCount>allowed-1){
                                if(allowed != 1) {
                                    Toast.makeText(compoundButton.getContext(),"You have already " +
                                            "selected " + allowed + " answers allowed for this row",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // This disables every box in the row, the checked ones too, so no
                                // more cells can be picked until one box is unchecked.
                                for(int x=1;x<column.size();x++){
                                    checkBoxes[finalI][x].setEnabled(false);
                                }
                                checkedInRowCount=0;
                            }
                                // The box just checked stays enabled, so the user can uncheck it
                                // and unlock the row.
                                compoundButton.setEnabled(true);
                                checkedInRowCount = 0;
                            }else{
                                // Unchecking any box re-enables the whole row, because it now has
                                // fewer checked cells than the row with the limit reached.
                                for(int x=1;x<column.size();x++){
                                    checkBoxes[finalI][x].setEnabled(true);
                                }
                                checkedInRowCount = 0;
                            }
                        }
                    });
                    tableRow.addView(checkBox);
                }
            }
            // Draft ids have the form question_row_column with zero-based answer indices: for
            // question 3, cell (2, 1) gives "3_1_0". They are checked once the whole row exists,
            // through the listener, so a restored full row is closed as one filled by hand.
            for (int j = 1; i > 0 && j < column.size(); j++) {
                if (answerDraftList.contains(questionNumber + "_" + (i-1) + "_" + (j-1))) checkBoxes[i][j].setChecked(true);
            }
            // Only the header row gets the grey background.
            if (i == 0) {
                tableRow.setBackgroundColor(Color.parseColor("#B3B3B3"));
            }
            tableLayout.addView(tableRow);
        }

        // Sizes are known only after layout, so they are read in a one-shot global layout callback
        // that removes itself on the first call.
        ViewTreeObserver vto = columnTitleRow.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                columnTitleRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleColumnWidth = columnTitleRow.getWidth();
                titleColumnHeight = columnTitleRow.getHeight();
            }
        });

        final ViewTreeObserver vto2 = row.getViewTreeObserver();
        assert row != null;
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // If the header row has not been measured yet, this listener stays registered and
                // tries again on the next layout pass.
                if(titleColumnHeight == 0 || titleColumnWidth == 0) return;
                row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //get the width of each item
                int width = row.getWidth();
                int height = row.getHeight();

                Log.e("xxxxxxxx question:" + questionNumber, "width: " + width + " height: " + height);
                // The adapter gets rowTitles, with its blank header entry, together with the sizes
                // of the last checkbox row and of the header row.
                GridRowTitleListAdapter gridRowTitleListAdapter = new GridRowTitleListAdapter(rowTitles,
                        width,
                        height,
                        titleColumnWidth,
                        titleColumnHeight
                        );
                rowTitleListView.setAdapter(gridRowTitleListAdapter);
            }
        });

        rowTitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Like the column titles, a tapped row name is shown in full as a toast.
                String selectedFromList = rowTitleListView.getItemAtPosition(position).toString();

                Toast.makeText(TemporaryStorage.getInstance().getContext(), selectedFromList,Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Builds a 2-pixel line that fills the parent's width, in the same grey as the header row.
     */
    private View generateHorizontalLine() {
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        view.setBackgroundColor(Color.parseColor("#B3B3B3"));
        return view;
    }

    /** Draft answers and counter **/
    int checkedInRowCount=0;
    /**
     * Cell ids from the draft, of the form question_row_column, filled by parseDraftJson and
     * matched in generateTable.
     */
    private ArrayList<String> answerDraftList = new ArrayList<>();
    private void parseDraftJson(String json) {
        Gson gson = new Gson();
        JsonArray draftArray = gson.fromJson(json,JsonArray.class);
        for (int i=0; i<draftArray.size(); i++) {
            String answer = draftArray.get(i).getAsString(); // e.g. "3_1[]=3_1_0"
            // Only the text after the first "=" is kept. If there is no "=", indexOf returns -1
            // and the whole string is kept. Every element must be a JSON string, or getAsString
            // fails.
            answerDraftList.add(answer.substring(answer.indexOf("=") + 1));
        }
    }

    /** Function to format the response in a proper format **/
    public ArrayList<String> getResponse() {
        ArrayList<String> result = new ArrayList<>();
        // Before onCreateView has built the grid, this returns an empty list.
        if (checkBoxes == null) {
            result = new ArrayList<>();
        } else {
            // Both loops start at 1 to skip the padded header row and title column, and subtract 1
            // again so that the ids are zero-based as in the draft.
            for (int i = 1; i < checkBoxes.length; i++) {
                // For question 3 and data row 1, the key is "3_1[]" and an entry is like
                // "3_1[]=3_1_0", one for each checked cell.
                String id = questionNumber + "_" + (i-1) + "[]";
                for (int j = 1; j < checkBoxes[i].length; j++) {
                    if (checkBoxes[i][j].isChecked()) {
                        String value = questionNumber + "_" + (i-1) + "_" + (j-1);
                        result.add(id + "=" + value);
                    }
                }
            }
            Log.e("Grid-Json-questionNo",""+questionNumber);
            Log.i("grid-json", result.toString());
        }
        return result;
    }

    /**
     * dp sizes are converted to pixels with Util.dp2px when the fragment object is created.
     * generateTable uses the cell width, the checkbox margin and the title padding.
     */
    int padding_in_dp = 10;
    int padding_in_px = Util.dp2px(padding_in_dp);
    int cell_margin_in_dp = 50;
    int cell_margin_in_px = Util.dp2px(cell_margin_in_dp);
    int title_padding_in_dp = 6;
    int title_padding_in_px = Util.dp2px(title_padding_in_dp);
    int cell_width_in_dp = 80;
    int cell_width_in_px = Util.dp2px(cell_width_in_dp);

}
