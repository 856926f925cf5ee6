/*
 * onCreateView inflates the leaderboard layout and hands it to findViewById, which sets up the
 * RecyclerView and sends the stored user id to the server, but only when the device is online. The
 * reply is parsed into LeaderBoardModel rows collected in leaderBoardModelList, and a new
 * LeaderboardAdapter over that list is then attached. When offline, only a toast is shown and no
 * adapter is set.
 */
package com.ralnolia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.adapter.LeaderboardAdapter;
import com.ralnolia.model.LeaderBoardModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists leaderboard entries from getleaderboard. The request is made when the view is created, and
 * its result handler fills the list.
 */
public class LeaderBoardFragment extends Fragment {

    public RecyclerView recyclerView;
    public CircularFillableLoaders progressView;
    /**
     * Lives on the fragment, not the view, so it outlives a rebuilt view; it is cleared before
     * each request so rows are not added twice.
     */
    private List<LeaderBoardModel> leaderBoardModelList = new ArrayList<>();
    public LeaderboardAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_leader_board, container, false);
        findViewById(rootView);

        return rootView;
    }

    private void findViewById(View view) {
        progressView = view.findViewById(R.id.progressView);
        recyclerView = view.findViewById(R.id.rvLeaderboard);

        // A vertical linear layout is set before any adapter exists, so the list can render once
        // the reply attaches one.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (Constants.isInternetAvailable(getActivity())){
            leaderBoardModelList.clear();
            String userId = PrefUtils.getStringPref(Constants.userIdKey, getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            Log.v("XXX", "userId: " + userId);
            hashMap.put("user_id", userId);
            // The request object is not kept; the reply is handled entirely in the callbacks
            // below.
            JSONHelper jsonHelper = new JSONHelper(getActivity(), "https://www.exam-service.example/webservice/getleaderboard", hashMap, new OnAsyncLoader() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // All three conditions must hold. A reply with status false or no result
                        // array adds no rows, yet still reaches the adapter step below and shows
                        // an empty list.
                        if (jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("result")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Keys are read one by one, so an entry missing, for example, time
                            // still becomes a row, with that field left unset.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                LeaderBoardModel leaderBoardModel = new LeaderBoardModel();
                                if (item.has("name")) {
                                    leaderBoardModel.setName(item.getString("name"));
                                }
                                if (item.has("total_question")) {
                                    leaderBoardModel.setTotal_question(item.getString("total_question"));
                                }
                                if (item.has("currect_ans")) {
                                    leaderBoardModel.setCurrect_ans(item.getString("currect_ans"));
                                }
                                if (item.has("title")) {
                                    leaderBoardModel.setTitle(item.getString("title"));
                                }
                                if (item.has("time")) {
                                    leaderBoardModel.setTime(item.getString("time"));
                                }
                                leaderBoardModelList.add(leaderBoardModel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(recyclerView.getContext(), "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both success and failure, so each reply replaces the adapter with
                    // one over the current contents of the list.
                    adapter = new LeaderboardAdapter(leaderBoardModelList, getActivity());
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onStart() {
                    // The loader stays visible from onStart to onStop; both touch the view, so
                    // they rely on the view still existing.
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    progressView.setVisibility(View.GONE);
                }
            });
        }else {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
}
