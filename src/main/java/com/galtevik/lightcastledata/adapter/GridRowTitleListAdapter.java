/*
 * Builds the title row for a grid. Cell 0 is an empty cell of titleWidth by titleHeight, and every
 * later cell holds one string from the list in a width by height box. Long titles are shortened
 * once after the first layout pass: getVisibleString finds the longest prefix that fits in 100dp,
 * four more characters are cut, and an ellipsis plus an orange double-arrow marker are appended.
 * Cells are never reused, so each one is built fresh in getView.
 */
package com.galtevik.lightcastledata.adapter;

import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevik.lightcastledata.utils.Util;

import java.util.ArrayList;

public class GridRowTitleListAdapter extends BaseAdapter {
    private static final String TAG = "GridRowTitleListAdapter";
    private ArrayList<String> list;
    /**
     * Pixel sizes from the caller: width and height size the title cells, titleWidth and
     * titleHeight size the leading empty cell.
     */
    private int width, height, titleWidth, titleHeight;

    public GridRowTitleListAdapter(ArrayList<String> list, int width, int height, int titleWidth, int titleHeight){
        this.list = list;
        this.width = width;
        this.height = height;
        this.titleWidth = titleWidth;
        this.titleHeight = titleHeight;
        Log.e(TAG,"width:"+width+", height:"+height+", titleWidth:"+titleWidth+", titleHeigth:"+titleHeight);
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

        // Cells are only built here. The list passes no convertView, as getItemViewType keeps
        // cells from being reused.
        if (convertView == null) {
            if (position == 0) { // none option column
                // The leading cell is a centered, empty single-line text view padded 15dp top and
                // bottom, so it only reserves space in the row.
                RelativeLayout layout = new RelativeLayout(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(titleWidth, titleHeight);

                layout.setLayoutParams(params);

                TextView textView = new TextView(parent.getContext());
                int leftRightPadding = Util.dp2px(0);
                int topBottomPadding = Util.dp2px(15);
                textView.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);

                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText("");

                layout.addView(textView);
                convertView = layout;

            } else {
                final RelativeLayout layout = new RelativeLayout(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
                layout.setLayoutParams(params);

                int topPadding = Util.dp2px(7);

                // Captured by the listener so it measures the original string even after the
                // view's text has been replaced.
                final String text = list.get(position);
                final TextView textView = new TextView(parent.getContext());
                textView.setSingleLine(true);
                textView.setLines(1);


                // Shortening waits for the cell's first global layout; the listener then removes
                // itself, so the text is cut at most once.
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int charLen = textView.getPaint().breakText(text, true, Util.dp2px(100), null);
                        // For example, a 30-character title of which only 20 characters fit in
                        // 100dp gives a 20-character prefix, cut to 16 before the ellipsis and
                        // marker are added; a title that fits keeps the full text set below.
                        String txt  = getVisibleString(text, textView.getPaint(), Util.dp2px(100));
                        if(txt.length() < text.length()){
                            charLen = charLen-3;
                            //cut the visible text to make room for the ellipsis and the marker
                            txt = txt.substring(0, txt.length() - 4);
                            textView.setText(Html.fromHtml(txt+"..." + "<font color='#FF9900'><b>&#187;</b></font>"));
                        }


                        //remove the listener to avoid multiple callbacks in case of multiple re layouts
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                // The full title is shown until the layout listener runs and possibly replaces it.
                textView.setText(text);
                textView.setPadding(0, topPadding, 0, 0);
                layout.addView(textView);
                Log.e(TAG,"layout width:"+width+", height:"+height);
                convertView = layout;

            }
        }
        return convertView;
    }
    /**
     * Drops one character at a time from the end until the measured width is at most finalWidth;
     * an empty string measures zero, so for a non-negative finalWidth the loop stops at the empty
     * string at the latest.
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
