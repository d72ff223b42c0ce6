/*
 * Shows saved survey drafts as cards with a title and last-modified time, and reopens a draft in
 * StartSurveyActivity when its card is tapped. The list starts empty and grows only through
 * addAll, which appends and redraws, so rows are never removed or replaced here.
 */
package com.galtevik.lightcastledata.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.activity.StartSurveyActivity;
import com.galtevik.ligthcastledata.dao.SurveyDraft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DraftRecyclerAdapter extends RecyclerView.Adapter<DraftRecyclerAdapter.SurveyViewHolder> {

    private static final String TAG = "DraftRecyclerAdapter";

    /**
     * Owned by the adapter; addAll appends without clearing, so passing the same drafts twice
     * lists them twice.
     */
    private ArrayList<SurveyDraft> list = new ArrayList<SurveyDraft>();

    /**
     * Shared formatter for the last-modified line: weekday, month, day and 12-hour time with
     * AM/PM, in the default locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d h:mm a");

    @Override
    public DraftRecyclerAdapter.SurveyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_draft_survey, viewGroup, false);
        return new SurveyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SurveyViewHolder holder, final int position) {
        holder.titleTextView.setText(list.get(position).getTitle());
        holder.pointsTextView.setText("Last Modified: "+ sdf.format(list.get(position).getModified()));

        holder.cv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //launch StartSurveyActivity to continue the draft
                Intent mIntent = new Intent(v.getContext(), StartSurveyActivity.class);
                // Drafts always open as private, and the activity gets three ids: the local draft
                // id, the survey id, and the value from getMongoId.
                mIntent.putExtra("isprivate", true);
                mIntent.putExtra("draftid", list.get(position).getId());
                mIntent.putExtra("sid", list.get(position).getSurveyId());
                mIntent.putExtra("id", list.get(position).getMongoId());
                Log.d(TAG,"draftId :"+list.get(position).getId());
                v.getContext().startActivity(mIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends the given drafts after the existing ones and redraws all rows.
     */
    public void addAll(List<SurveyDraft> newList) {
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public static class SurveyViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView titleTextView;
        TextView pointsTextView;

        SurveyViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.card_cardview);
            titleTextView = (TextView)itemView.findViewById(R.id.card_title_tv);
            pointsTextView = (TextView)itemView.findViewById(R.id.card_points_tv);
        }
    }


}
