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
import com.ralnolia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists leaderboard entries from getleaderboard. The request is made when the view is created, and
 * LeaderBoardFragment$1 fills the list.
 */
public class LeaderBoardFragment extends Fragment {

    public RecyclerView recyclerView;
    public CircularFillableLoaders progressView;
    private List<LeaderBoardModel> leaderBoardModelList = new ArrayList<>();
    public LeaderboardAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_leader_board, container, false);
        findViewById(rootView);

        return rootView;
    }

    // Gives the leaderboard loader access to the private list
    public static List getLeaderBoardModelList(LeaderBoardFragment fragment) {
        return fragment.leaderBoardModelList;
    }


    private void findViewById(View view) {
        progressView = view.findViewById(R.id.progressView);
        recyclerView = view.findViewById(R.id.rvLeaderboard);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (Constants.isInternetAvailable(getActivity())){
            // Cleared before each request so that recreating the view does not append a second
            // copy of the entries this instance still holds.
            leaderBoardModelList.clear();
            String userId = PrefUtils.getStringPref(Constants.userIdKey, getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            Log.v("XXX", "userId: " + userId);
            hashMap.put("user_id", userId);
            JSONHelper jsonHelper = new JSONHelper(getActivity(), "https://www.exam-service.example/webservice/getleaderboard", hashMap, new LeaderBoardFragment$1(this));
        }else {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
}
