package com.ralnolia.fragment;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolia.adapter.ExperienceAdapter;
import com.ralnolia.model.ExperienceModel;
import com.ralnolia.utils.OnAsyncLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result handler for get_refer_button. It builds the option rows and routes each row's click into
 * the same submit path as the fixed options.
 */
public class ReferFragment$1 implements OnAsyncLoader {

    public final ReferFragment fragment;

    public ReferFragment$1(ReferFragment fragment) {
        this.fragment = fragment;
    }

    public void onResult(String response) {
        try {
            JSONObject resultObject = new JSONObject(response);
            if (resultObject.has("status") && resultObject.getBoolean("status")) {
                // The adapter is set only when status is true. A missing "result" key throws
                // JSONException, which is caught, so no rows appear.
                fragment.rvExperience.setAdapter(new ExperienceAdapter((ArrayList) new Gson().fromJson(resultObject.getJSONArray("result").toString(), new TypeToken<List<ExperienceModel>>() {
                }.getType()), new ReferFragment.OnItemClickListener() {
                    public void onItemClicked(String title) {
                        // Goes through the static accessor because submitReferral is private to
                        // ReferFragment.
                        ReferFragment.submitReferralForButton(ReferFragment$1.this.fragment, title);
                    }
                }));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
        fragment.progressView.setVisibility(View.VISIBLE);
    }

    public void onStop() {
        fragment.progressView.setVisibility(View.GONE);
    }
}
