/*
 * Shows a referral form for a friend's name, mobile and optional email, plus a set of option
 * buttons. If online when the view is created, the option list is fetched from get_refer_button
 * and shown as ExperienceAdapter rows. Taps on the three fixed text views and on each fetched row
 * all reach submitReferral, which passes the tapped label as button_name. submitReferral validates
 * the form and posts it, then clears the fields when the server reports success.
 */
package com.ralnolia.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.activity.PersonCoursesActivity;
import com.ralnolia.adapter.ExperienceAdapter;
import com.ralnolia.model.ExperienceModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the three fixed option text views; fetched rows use the nested
 * OnItemClickListener instead.
 */
public class ReferFragment extends Fragment implements View.OnClickListener {

    public EditText edtName, edtMobile, edtEmail;
    public RecyclerView rvExperience;
    public TextView txtCash, txtVouher, txtPrize;
    public CircularFillableLoaders progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_refer, container, false);
        Toolbar toolbar=rootView.findViewById(R.id.toolBar);

        progressView = rootView.findViewById(R.id.progressView);
        edtName = rootView.findViewById(R.id.edtName);
        edtMobile = rootView.findViewById(R.id.edtMobile);
        edtEmail = rootView.findViewById(R.id.edtEmail);
        txtCash = rootView.findViewById(R.id.txtCash);
        txtVouher = rootView.findViewById(R.id.txtVoucher);
        txtPrize = rootView.findViewById(R.id.txtPrize);
        rvExperience = rootView.findViewById(R.id.rvExperience);

        txtCash.setOnClickListener(this);
        txtVouher.setOnClickListener(this);
        txtPrize.setOnClickListener(this);

        // Offline at creation means the option list is never fetched, although the fixed options
        // still work once a connection returns.
        if(isOnline(getActivity())) {
            // Passes null instead of a parameter map: the option list does not depend on the user.
            new JSONHelper(getActivity(), "https://www.exam-service.example/webservice/get_refer_button", null, new OnAsyncLoader() {
                // Builds the option rows and routes each row's click into the same submit path as
                // the fixed options.
                @Override
                public void onResult(String response) {
                    try {
                        JSONObject resultObject = new JSONObject(response);
                        if (resultObject.has("status") && resultObject.getBoolean("status")) {
                            // Gson turns the result array into ExperienceModel objects. The
                            // listener passed to the adapter forwards the row's title, so a
                            // fetched option submits exactly like a fixed one.
                            rvExperience.setAdapter(new ExperienceAdapter((ArrayList) new Gson().fromJson(resultObject.getJSONArray("result").toString(), new TypeToken<List<ExperienceModel>>() {
                            }.getType()), new ReferFragment.OnItemClickListener() {
                                @Override
                                public void onItemClicked(String title) {
                                    submitReferral(title);
                                }
                            }));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    progressView.setVisibility(View.GONE);
                }
            });
        }else {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    private String TAG = getClass().getSimpleName();

    /**
     * Each submission re-checks connectivity and then runs validate; on a validation failure, the
     * only feedback is the toast validate shows. The title is sent unchanged as button_name.
     */
    private void submitReferral(final String title){
        if(isOnline(getActivity())) {
            if (validate()) {
                HashMap<String, String> param = new HashMap<>();
                param.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, getActivity()));
                param.put("name", edtName.getText().toString());
                param.put("phone", edtMobile.getText().toString());
                param.put("email", edtEmail.getText().toString());
                param.put("button_name", title);

                new JSONHelper(getActivity(), "https://www.exam-service.example/webservice/submit_refer_friend", param, new OnAsyncLoader() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject resultObject = new JSONObject(response);

                            // Only a true status clears the form and shows the server's message;
                            // otherwise the typed values stay so the user can retry.
                            if (resultObject.has("status") && resultObject.getBoolean("status")) {
                                clearData();
                                Toast.makeText(getActivity(), resultObject.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);


                    }

                    @Override
                    public void onStop() {
                        progressView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, showing a toast and moving focus to
     * that field. Email is optional and is checked by PersonCoursesActivity.isEmailValid only when
     * non-empty. For example, name filled, mobile empty and email "x" reports only the missing
     * mobile.
     */
    private boolean validate() {
        if (edtName.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter Name", Toast.LENGTH_SHORT).show();
            edtName.requestFocus();
            return false;
        } else if (edtMobile.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please enter mobile", Toast.LENGTH_SHORT).show();
            edtMobile.requestFocus();
            return false;
        } else if (!edtEmail.getText().toString().isEmpty() && !PersonCoursesActivity.isEmailValid(edtEmail.getText().toString())) {
            Toast.makeText(getActivity(), "Please enter valid Customer Email", Toast.LENGTH_SHORT).show();
            edtEmail.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Runs only after a successful submission.
     */
    public void clearData(){
        edtName.setText("");
        edtMobile.setText("");
        edtEmail.setText("");
    }

    /**
     * Returns true only when there is an active network that is connected or connecting;
     * getActiveNetworkInfo returns null when none exists. Any exception, such as a null context,
     * yields false.
     */
    public boolean isOnline(Context con) {
        try {
            ConnectivityManager cm = (ConnectivityManager) con.
                    getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the three fixed TextViews register this listener, so the cast holds. Their
        // displayed text becomes the button_name sent with the referral.
        submitReferral(((TextView)view).getText().toString());

    }



    /**
     * Callback handed to ExperienceAdapter; the fragment implements it inline so that a row's
     * title goes to submitReferral.
     */
    public interface OnItemClickListener {
        void onItemClicked(String title);
    }
}
