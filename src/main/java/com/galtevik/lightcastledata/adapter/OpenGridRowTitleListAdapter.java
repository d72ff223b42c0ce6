/*
 * Builds the title row for an open-question grid in the same way as GridRowTitleListAdapter,
 * except that each cell is a bare TextView rather than one wrapped in a layout. Cell 0 is an empty
 * left-aligned view of titleWidth by titleHeight; later cells show one list string at width by
 * height with 10dp top padding. Each title cell shortens its own text once after first layout, to
 * a 100dp prefix less four characters followed by an ellipsis and an orange marker, and cells are
 * never reused.
 */
package com.galtevik.lightcastledata.adapter;

import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtevik.lightcastledata.utils.Util;

import java.util.ArrayList;

public class OpenGridRowTitleListAdapter extends BaseAdapter {
    private ArrayList<String> list;
    private int width, height, titleWidth, titleHeight;


    public OpenGridRowTitleListAdapter(ArrayList<String> list, int width, int height, int titleWidth, int titleHeight){
        this.list = list;
        this.width = width;
        this.height = height;
        this.titleWidth = titleWidth;
        this.titleHeight = titleHeight;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // No cell is handed back for another row: each keeps its own title and size.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Only a null convertView is handled; because getItemViewType opts out of reuse, every
        // call builds a new cell.
        if (convertView == null) {

            if (position == 0) { // none option column
                // The layout params go straight on the text view, since it is the cell itself.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(titleWidth, titleHeight);

                TextView textView = new TextView(parent.getContext());
                int leftRightPadding = Util.dp2px(0);
                int topBottomPadding = Util.dp2px(15);
                textView.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.LEFT);
                textView.setSingleLine(true);
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText("");
                convertView = textView;

            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);

                final TextView textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.LEFT);
                textView.setSingleLine(true);
                textView.setLines(1);
                // END ellipsizing is set on the view, but when the title is wider than 100dp the
                // listener replaces the text with its own cut version.
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(params);
                textView.setText(list.get(position));
                textView.setPadding(0, Util.dp2px(10), 0, 0);
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Reads the title back from the view rather than the list; since the
                        // listener runs only once, this is still the full title set above.
                        String text = textView.getText().toString();
                        int charLen = textView.getPaint().breakText(text, true, Util.dp2px(100), null);


                        String txt  = getVisibleString(textView.getText().toString(), textView.getPaint(), Util.dp2px(100));
                        if(txt.length() < text.length()){
                            charLen = charLen-3;
                            //cut the visible text to make room for the ellipsis and the marker
                            txt = txt.substring(0, txt.length() - 4);
                            // For example, if 18 characters fit in 100dp, 14 are kept and then the
                            // ellipsis and the bold orange » marker follow.
                            textView.setText(Html.fromHtml(txt+"..." + "<font color='#FF9900'><b>&#187;</b></font>"));
                        }


                        //remove the listener to avoid multiple callbacks in case of multiple re layouts
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                convertView = textView;
            }
        }
        return convertView;
    }
    /**
     * Same prefix search as in GridRowTitleListAdapter: characters are removed from the end one by
     * one until the text's measured width is no more than finalWidth.
     */
    public  String getVisibleString(String text,
                                    Paint paint,
                                    int finalWidth){

        String txt = text;
        while (paint.measureText(txt) > finalWidth)
            txt = txt.substring(0, txt.length() - 1);
        return txt;
    }
}
