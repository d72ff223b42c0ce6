/*
 * Binds each Survey to a card showing its title and a color-coded line with a date and, when it
 * has points, a points figure. The adapter works in one of two modes fixed at construction. For
 * available surveys it converts the end date from seconds and makes the card open
 * PromptStartSurveyActivity. For completed surveys it prints the end date's text as given and sets
 * no click action. updateDataSet swaps in a new list and redraws all rows.
 */
package com.galtevik.lightcastledata.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.activity.PromptStartSurveyActivity;
import com.galtevik.lightcastledata.model.question.Survey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for list of Surveys in the RecyclerView
 */
public class AvailableSurveyRecyclerAdapter extends RecyclerView.Adapter<AvailableSurveyRecyclerAdapter.SurveyViewHolder> {

    /**
     * Backing list, read by position in every bind and click, so any change to it must be followed
     * by a notify call for the rows to stay in step.
     */
    ArrayList<Survey> list;
    boolean isPrivate;
    /**
     * Fixed per adapter and chooses the branch in onBindViewHolder for every row; isPrivate is
     * only forwarded to the prompt screen.
     */
    boolean isCompleted;

    public AvailableSurveyRecyclerAdapter(ArrayList<Survey> list, boolean isPrivate, boolean isCompleted){
        this.list = list;
        this.isPrivate = isPrivate;
        this.isCompleted = isCompleted;
    }

    public static class SurveyViewHolder extends RecyclerView.ViewHolder{
        CardView cv;
        TextView titleTextView;
        TextView pointsTextView;

        SurveyViewHolder(View itemView){
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.card_cardview);
            titleTextView = (TextView) itemView.findViewById(R.id.card_title_tv);
            pointsTextView = (TextView) itemView.findViewById(R.id.card_points_tv);
        }
    }
    @Override
    public AvailableSurveyRecyclerAdapter.SurveyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_available_survey,viewGroup,false);
        return new SurveyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SurveyViewHolder holder, final int position) {
        holder.titleTextView.setText(list.get(position).getTitle());

        //if a list of available surveys
        if(isCompleted == false){
            //display color coded date: last date if the survey is being activated still
            long millisecond;
            try {
                // The end date is treated as seconds since the epoch, so a value of 1500000000
                // becomes 1500000000000 milliseconds. Any failure, including a null end date whose
                // toString throws, falls back to the current time so a date is still shown.
                String longV = (list.get(position).getEndDate()).toString();
                millisecond = Long.parseLong(longV) * 1000;
            }catch(Exception e){
                e.printStackTrace();
                millisecond = System.currentTimeMillis();
            }
            // No locale is passed, so the month name follows the device's default locale.
            String finalDate = new SimpleDateFormat("MMM dd, yyyy").format(new Date(millisecond));

            // With zero or fewer points only the date is shown; otherwise a black separator and
            // the orange points figure follow it.
            if(list.get(position).getPoints() > 0){
                String date = "<font color=#0367a6>Last date: "+finalDate+"</font>";
                String bar = "<font color=#000000>&nbsp;&nbsp;|&nbsp;&nbsp;</font>";
                String points = "<font color=#E57736>"+list.get(position).getPoints()+" Points</font>";
                holder.pointsTextView.setText(Html.fromHtml(date+bar+points));
            }else{
                String date = "<font color=#0367a6>Last date: "+finalDate+"</font>";
                holder.pointsTextView.setText(Html.fromHtml(date));
            }

            //if selected launch a prompt to accept start survey
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PromptStartSurveyActivity.class);
                    // The prompt screen receives the row position, the survey id and the private
                    // flag under these keys.
                    intent.putExtra("index",position);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("isprivate",isPrivate);
                    v.getContext().startActivity(intent);
                }
            });
          //if from the list of completed surveys
        }else if(isCompleted == true){
            // Completed surveys show the end date's own text with no conversion, unlike the
            // available branch above.
            String finalDate = list.get(position).getEndDate().toString();
            if(list.get(position).getPoints() > 0){
                String date = "<font color=#0367a6>Survey taken: "+finalDate+"</font>";
                String bar = "<font color=#000000>&nbsp;&nbsp;|&nbsp;&nbsp;</font>";
                String points = "<font color=#E57736>"+list.get(position).getPoints()+" Points</font>";
                holder.pointsTextView.setText(Html.fromHtml(date+bar+points));
            }else{
                String date = "<font color=#0367a6>Survey taken: "+finalDate+"</font>";
                holder.pointsTextView.setText(Html.fromHtml(date));
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the list reference rather than copying items, then redraws every row.
     */
    public void updateDataSet(ArrayList<Survey> data){
        this.list = data;
        notifyDataSetChanged();
    }
}
