/*
 * Feeds a RecyclerView with one row per ResultScoreModel, inflating resultscorelayout and filling
 * a title, a score and a total-question field from the model's strings. The list passed to the
 * constructor is kept by reference and read on every bind and count, so changes to it show once
 * the adapter is notified. Missing or empty strings hide the title or show a dash instead.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolia.R;
import com.ralnolia.model.ResultScoreModel;

import java.util.List;

public class ResultScoreListAdapter extends RecyclerView.Adapter<ResultScoreListAdapter.MyViewHolder> {

    private List<ResultScoreModel> scores;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, scoreText, fromText;


        public MyViewHolder(View view) {
            super(view);

            // Holders are not recycled, so a title hidden with GONE for one row is never handed to
            // another row's data.
            this.setIsRecyclable(false);
            titleText = view.findViewById(R.id.txtScoreTitle);
            scoreText = view.findViewById(R.id.txtScore);
            fromText = view.findViewById(R.id.txtFrom);
        }
    }


    public ResultScoreListAdapter(List<ResultScoreModel> scores, Context context) {
        this.scores = scores;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resultscorelayout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ResultScoreModel score = scores.get(position);
        // A null entry leaves the row's views as the layout inflated them.
        if (score != null) {
            // Title and percentage join with one space, e.g. "Quiz 1" and "80%" give "Quiz 1 80%".
            // A missing percentage leaves the title on its own, and a missing title hides the
            // title view even when a percentage exists.
            if (score.getTitle() != null && !score.getTitle().isEmpty() && score.getPercentage() != null && !score.getPercentage().isEmpty()) {
                holder.titleText.setText(score.getTitle() + " " + score.getPercentage());
            } else {
                if (score.getTitle() == null || score.getTitle().isEmpty()) {
                    holder.titleText.setVisibility(View.GONE);
                } else {
                    holder.titleText.setText(score.getTitle());
                }
            }
            if (score.getTotalQuestion() != null && !score.getTotalQuestion().isEmpty()) {
                holder.fromText.setText(score.getTotalQuestion());
            } else {
                holder.fromText.setText("-");
            }
            if (score.getCorrectAns() != null && !score.getCorrectAns().isEmpty()) {
                holder.scoreText.setText(score.getCorrectAns());
            } else {
                holder.scoreText.setText("-");
            }
        }
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }
}
