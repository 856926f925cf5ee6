/*
 * Renders leaderboard rows showing a rank, a name, a mark out of 180 and a time. The rank is
 * derived from the row position, so the list's order alone decides who is shown first.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolia.R;
import com.ralnolia.model.LeaderBoardModel;

import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.MyViewHolder> {

    private List<LeaderBoardModel> leaderBoardModelList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtRank, txtName, txtMarks, txtTime;

        public MyViewHolder(View view) {
            super(view);
            txtRank = view.findViewById(R.id.txtRank);
            txtName = view.findViewById(R.id.txtName);
            txtMarks = view.findViewById(R.id.txtMarks);
            txtTime = view.findViewById(R.id.txtTime);
        }
    }


    public LeaderboardAdapter(List<LeaderBoardModel> leaderBoardModelList, Context context) {
        this.leaderBoardModelList = leaderBoardModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leader_board_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        LeaderBoardModel model = leaderBoardModelList.get(position);

        holder.txtName.setText(model.getName());
        // Ranks are 1-based, so position 0 shows "1".
        holder.txtRank.setText(""+(position+1));
        // The total question count is shown over a fixed 180, for example "150/180".
        holder.txtMarks.setText(model.getTotal_question()+"/180");
        // The time must be a whole number of seconds, or parseInt throws; for example 3725 gives
        // (3725/3600)*60 + (3725%3600)/60 = 60 + 2 = 62 minutes and 3725%60 = 5 seconds, shown as
        // "62:05", and %02d only pads, so minutes can run past two digits.
        int time = Integer.parseInt(model.getTime());
        // Time in seconds shown as total minutes and seconds
        holder.txtTime.setText(""+String.format("%02d:%02d", (time / 3600)*60 + (time % 3600) / 60,(time % 60)));

    }


    @Override
    public int getItemCount() {
        return leaderBoardModelList.size();
    }


}
