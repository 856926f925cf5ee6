/*
 * Builds the home screen of cards that each open another activity, and checks that the signed-in
 * user's profile has a phone number and a country code. onCreateView inflates the layout and calls
 * findViewById, which wires the cards and the retry button and then starts the getuser request.
 * The reply fills profile fields shared by the whole fragment. When the country code or phone is
 * missing, it opens a dialog that cannot be cancelled. A valid entry there goes through
 * callUpdateApi to updateUser, which posts every stored profile field back to updateuser.
 */
package com.ralnolia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.activity.BookListScreen;
import com.ralnolia.activity.IELTS_Expert;
import com.ralnolia.activity.MockExamMenuScreen;
import com.ralnolia.activity.PersonCoursesActivity;
import com.ralnolia.activity.TipsActivity;
import com.ralnolia.activity.VideoListActivity;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Six cards, assigned in findViewById; onClick routes each one to its own activity.
     */
    public CardView cbtTipsCard, mockExamCard, expertCard,videoListCard,bookListCard,courseCard;
    public Button retryButton;
    public LinearLayout noInternetLayout;
    private String TAG = HomeFragment.class.getName();
    public CircularFillableLoaders progressView;
    /**
     * Assigned in onCreateView only after findViewById has started the getuser request.
     * updateCountrycodeandPhoneno reads it, so the dialog path depends on the reply arriving after
     * this assignment.
     */
    public Activity activity;
    /**
     * Profile values copied from the getuser reply and sent back unchanged by callUpdateApi; each
     * stays null when the reply lacks its key.
     */
    public String email,accountName;
    /**
     * phone and countryCode start as empty strings, not null, so the missing-details test and the
     * dialog can call equals and isEmpty on them even when getuser returned neither key.
     */
    public String phone = "", countryCode = "",qualification,speciality, subSpeciality,countryName;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout lytParent = v.findViewById(R.id.rootLayout);
        progressView = v.findViewById(R.id.progressView);
        // Wires the views and also starts the getuser request, so the request is sent whatever the
        // network check below decides.
        findViewById(v);
        activity = getActivity();
        // This only toggles the offline banner; the cards stay clickable, and onClick repeats the
        // check on every tap.
        if (Constants.isInternetAvailable(getActivity())) {
            noInternetLayout.setVisibility(View.GONE);
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        Log.i("TAG", "abcd");

        return v;
    }

    /**
     * Called only from the dialog's update button, after validation. Every profile field is sent,
     * not just the two edited ones, and fields getuser never returned go into the map as null. The
     * picker value gets a leading plus, so a selected code of 44 is sent as +44.
     */
    private void callUpdateApi(String countryCodesValue) {
        HashMap<String, String> hashMap = new HashMap<>();
        String userId = PrefUtils.getStringPref(Constants.userIdKey, getActivity());
        hashMap.put("user_id", userId);
        hashMap.put("country_code", "+" + countryCodesValue);
        hashMap.put("phone", phone);
        hashMap.put("qualification", qualification);
        hashMap.put("speciality", speciality);
        hashMap.put("sub_speciality", subSpeciality);
        hashMap.put("email", email);
        hashMap.put("account_name", accountName);
        hashMap.put("country_id", countryName);
        updateUser(hashMap);
    }

    /**
     * Besides finding views, this wires every click handler and starts the profile request, so it
     * must run after the layout is inflated.
     */
    private void findViewById(View v) {

        LinearLayout rootLayout = v.findViewById(R.id.rootLayout);
        cbtTipsCard = v.findViewById(R.id.ll_cbtTips);
        mockExamCard = v.findViewById(R.id.ll_mockExam);
        expertCard = v.findViewById(R.id.ll_expert);
        videoListCard = v.findViewById(R.id.cardVideoList);
        noInternetLayout = v.findViewById(R.id.layoutNoInternet);
        bookListCard=v.findViewById(R.id.cardBookList);
        courseCard=v.findViewById(R.id.ll_course);
        retryButton = v.findViewById(R.id.btnRetry);
        // Retry recreates the host activity, which builds this fragment's view again and so reruns
        // both the network check and the getuser request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().recreate();
            }
        });

        cbtTipsCard.setOnClickListener(this);
        mockExamCard.setOnClickListener(this);
        expertCard.setOnClickListener(this);
        videoListCard.setOnClickListener(this);
        bookListCard.setOnClickListener(this);
        courseCard.setOnClickListener(this);

        getInformationApi();
    }

    private void getInformationApi() {
        // The stored user id is the only parameter getuser receives.
        String UserId = PrefUtils.getStringPref(Constants.userIdKey, getActivity());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", UserId);

        // Nothing is called on the helper after construction, so building it is what issues the
        // request; the reply arrives in onResult below.
        JSONHelper jsonHelper = new JSONHelper(getContext(), "https://www.exam-service.example/webservice/getuser", hashMap, new OnAsyncLoader() {
            @Override
            public void onResult(String response) throws JSONException {
                // A reply that comes after the user has left this tab has no screen to show on.
                if (getContext() == null) {
                    return;
                }

                if (response != null && !response.isEmpty()) {

                    // A body that is not valid JSON throws JSONException out of onResult, so the
                    // missing-details check below never runs.
                    JSONObject obj = new JSONObject(response);
                    Log.d(TAG, "getuser Detail : " + (obj.toString()));

                    // Each key is copied only if present; a missing key leaves the field at its
                    // earlier value, which is null, or an empty string for phone and country code.
                    if (obj.has("email")) {
                        email = obj.getString("email");
                    }
                    if (obj.has("account_name")) {
                        accountName = obj.getString("account_name");
                    }
                    if (obj.has("phone")) {
                        phone = obj.getString("phone");
                        Log.i(TAG, "Phone no:" + phone);
                    }
                    if (obj.has("country_code")) {
                        countryCode = obj.getString("country_code");
                        Log.i(TAG, "country code :" + countryCode);
                    }
                    if (obj.has("country_name")) {
                        countryName = obj.getString("country_name");
                    }
                    if (obj.has("qualification")) {
                        qualification = obj.getString("qualification");
                    }
                    if (obj.has("speciality")) {
                        speciality = obj.getString("speciality");
                    }
                    if (obj.has("sub_speciality")) {
                        subSpeciality = obj.getString("sub_speciality");
                        Log.i(TAG, "sub_speciality123:" + obj.getString("sub_speciality"));
                    }

                    // Ask for the phone details when the country code or the phone number is missing
                    if ((countryCode.equals("null") || countryCode == null || countryCode.isEmpty()) || phone.isEmpty() ||
                            (phone.isEmpty() || phone.equals(""))) {
                        updateCountrycodeandPhoneno();

                    }

                } else {
                    // An empty or null reply only shows this toast and leaves the profile fields
                    // as they were.
                    Toast.makeText(getContext(), "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Any tap while offline ends here with a toast, before the card's id is examined.
        if (!Constants.isInternetAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each case maps one card id to the activity it starts; an id not listed matches no case
        // and nothing happens.
        switch (v.getId()) {
            case R.id.ll_cbtTips:
                if (Constants.isInternetAvailable(getActivity())) {
                    Intent intentTipsActivity = new Intent(getActivity(), TipsActivity.class);
                    getActivity().startActivity(intentTipsActivity);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_mockExam:
                if (Constants.isInternetAvailable(getActivity())) {
                    Intent intentMockExamActivity = new Intent(getActivity(), MockExamMenuScreen.class);
                    getActivity().startActivity(intentMockExamActivity);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_expert:
                if (Constants.isInternetAvailable(getActivity())) {
                    Intent intentCoursesActivity = new Intent(getActivity(), IELTS_Expert.class);
                    getActivity().startActivity(intentCoursesActivity);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cardVideoList:
                if (Constants.isInternetAvailable(getActivity())) {
                    Intent intentVideoListActivity = new Intent(getActivity(), VideoListActivity.class);
                    getActivity().startActivity(intentVideoListActivity);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cardBookList:
                if (Constants.isInternetAvailable(getActivity())) {
                    Intent intentBookListScreen = new Intent(getActivity(), BookListScreen.class);
                    getActivity().startActivity(intentBookListScreen);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case  R.id.ll_course:
                if (Constants.isInternetAvailable(getActivity())) {
                    Intent intentCourseActivity = new Intent(getActivity(), PersonCoursesActivity.class);
                    getActivity().startActivity(intentCourseActivity);
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Shows a non-cancellable dialog for phone and country code, prefilled from whatever getuser
     * returned. It closes only through the update button, once the number passes the checks there.
     */
    public void updateCountrycodeandPhoneno(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View custom_phone_countrycode = inflater.inflate(R.layout.custom_phone_countrycode, null);
        EditText mobile = custom_phone_countrycode.findViewById(R.id.et_mobileNumber);
        CountryCodePicker countryCodes = custom_phone_countrycode.findViewById(R.id.country_code);
        Button updateButton = custom_phone_countrycode.findViewById(R.id.btn_update);
        TextInputLayout mobile_tl = custom_phone_countrycode.findViewById(R.id.tl_mobile);

        builder.setView(custom_phone_countrycode);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        if (!phone.isEmpty()) {
            mobile.setText(phone);
        }
        // A stored code such as +44 loses its plus and is parsed to 44, which selects that country
        // in the picker. The text "null" or an empty code leaves the picker at its default. A code
        // holding any other non-digit character makes parseInt throw NumberFormatException.
        if ((!countryCode.equals("null") && countryCode != null && !countryCode.equals("") && !countryCode.isEmpty())) {
            countryCodes.setCountryForPhoneCode(Integer.parseInt(countryCode.replace("+", "")));
        }
        // The dialog is shown only while the host activity is not finishing; otherwise the user is
        // not asked.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                            // phone is overwritten with the typed text before validation, so even
                            // a rejected entry replaces the stored value.
                            phone = mobile.getText().toString();

                            // Empty text gets one error and fewer than 8 characters another:
                            // 1234567 is rejected and 12345678 passes. Only a pass dismisses the
                            // dialog and sends the update.
                            if (mobile.getText().toString().isEmpty()) {
                                mobile_tl.setError("Enter Mobile No.");
                            } else if (mobile.getText().length() < 8) {
                                mobile_tl.setError("Enter Valid Mobile No.");
                            }
                                else {
                                dialog.dismiss();
                                callUpdateApi(countryCodes.getSelectedCountryCode());
                            }

            }
        });
    }

    /**
     * Posts the given profile map to updateuser, with the loader visible between the helper's
     * onStart and onStop. A reply that is not JSON throws out of onResult.
     */
    public void updateUser(HashMap<String, String> hashMap) {
        JSONHelper jsonHelper = new JSONHelper(getContext(), "https://www.exam-service.example/webservice/updateuser", hashMap, new OnAsyncLoader() {
            @Override
            public void onResult(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("message")) {
                    String message = jsonObject.getString("message");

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
}
