package com.ralnolia.fragment;

import android.view.View;
import android.widget.Toast;

import com.ralnolia.adapter.LeaderboardAdapter;
import com.ralnolia.model.LeaderBoardModel;
import com.ralnolia.utils.OnAsyncLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result handler for getleaderboard. It holds the fragment and writes into its list, adapter and
 * recyclerView.
 */
public class LeaderBoardFragment$1 implements OnAsyncLoader {

    public final LeaderBoardFragment fragment;

    public LeaderBoardFragment$1(LeaderBoardFragment fragment) {
        this.fragment = fragment;
    }

    public void onResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The list is filled only when status is true and a result array exists. Otherwise the
            // adapter is still set, over the list as it already was.
            if (jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("result")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    LeaderBoardModel taskExamsModel = new LeaderBoardModel();
                    // Every key is optional, and the key names must match the response exactly,
                    // including "currect_ans".
                    if (item.has("name")) {
                        taskExamsModel.setName(item.getString("name"));
                    }
                    if (item.has("total_question")) {
                        taskExamsModel.setTotal_question(item.getString("total_question"));
                    }
                    if (item.has("currect_ans")) {
                        taskExamsModel.setCurrect_ans(item.getString("currect_ans"));
                    }
                    if (item.has("title")) {
                        taskExamsModel.setTitle(item.getString("title"));
                    }
                    if (item.has("time")) {
                        taskExamsModel.setTime(item.getString("time"));
                    }
                    LeaderBoardFragment.getLeaderBoardModelList(this.fragment).add(taskExamsModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.fragment.recyclerView.getContext(), "Something went wrong try again later", Toast.LENGTH_SHORT).show();
        }
        // A new adapter is built after every result, errors included, so the view always reflects
        // whatever the list holds.
        LeaderBoardFragment leaderBoardFragment = this.fragment;
        leaderBoardFragment.adapter = new LeaderboardAdapter(LeaderBoardFragment.getLeaderBoardModelList(leaderBoardFragment), this.fragment.getActivity());
        LeaderBoardFragment targetFragment = this.fragment;
        targetFragment.recyclerView.setAdapter(targetFragment.adapter);
    }

    public void onStart() {
        this.fragment.progressView.setVisibility(View.VISIBLE);
    }

    public void onStop() {
        fragment.progressView.setVisibility(View.GONE);
    }
}
