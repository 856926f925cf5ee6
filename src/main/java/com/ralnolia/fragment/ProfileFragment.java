/*
 * Shows and edits the signed-in user's profile: name, phone with country code, email,
 * qualification, country, speciality and sub-speciality, plus a profile picture. When the view is
 * created and the device is online, it sends three independent requests for the user's details,
 * the speciality list and the country list. The saved ids arrive as strings in countryId,
 * specialityId and subSpecialityId, and the spinner code later matches them against the downloaded
 * lists. Spinner listeners keep those id fields in step with the user's picks, and the update
 * button validates the text fields before posting them together with the stored ids. A picked
 * photo is Base64-encoded as PNG and posted through a lazily built Volley queue, and the image URL
 * that comes back is loaded into the rounded image view through the same queue.
 */
package com.ralnolia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.model.CountryModel;
import com.ralnolia.model.SpecialityModel;
import com.ralnolia.model.SubSpecialityModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;
import com.ralnolia.utils.TLSSocketFactory;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when it gets
     * this value back.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 102;
    public String logTag = getClass().getSimpleName();
    public EditText fullNameInput, mobileInput, emailInput;
    public Button updateButton,retryButton;
    public FrameLayout rootLayout;
    public TextInputLayout fullNameLayout,mobileLayout,emailLayout;
    public RoundedImageView profileImageView;
    public CardView profileImageCard;
    /**
     * Order matters: index 0 is "MBBS" and index 1 is "Other", and getInformationApi selects by
     * these indexes.
     */
    public List<String> qualificationOptions = new ArrayList<>();
    public String profileImageUrl;
    /**
     * Shared by uploadUserImage and MyAsync. Whichever runs first creates it, both reuse it
     * afterwards, and onDestroy stops it.
     */
    public RequestQueue requestQueue;

    public Spinner qualificationSpinner,specialitySpinner,countrySpinner,subSpecialitySpinner;
    /**
     * countryId, specialityId and subSpecialityId hold server ids, not names. They are first
     * filled from the getuser response, replaced by spinner picks, and sent by callUpdateApi.
     */
    public String qualification,countryId,countryName,specialityId,subSpecialityId;
    public CountryCodePicker countryCodePicker;
    public CircularFillableLoaders progressView,profileProgressView;
    public ArrayAdapter<String> subSpecialityAdapter;
    public LinearLayout noInternetLayout,subSpecialityLayout;
    public List<String> subSpecialityList;
    /**
     * Replaced as a whole when the speciality list arrives. A position in specialitySpinner is an
     * index into this list because specialityNames is built in the same order.
     */
    public ArrayList<SpecialityModel> specialities = new ArrayList<>();
    public List<String> countryNames = new ArrayList<>();
    public List<String> specialityNames = new ArrayList<>();
    /**
     * "0" means the next country selection event should restore the saved countryId. "1" means
     * selection events come from the user. updateDetailMethod sets it back to "0".
     */
    public String countrySelectionState = "0";
    public Activity activity;

    public ProfileFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates the layout, binds the views, and then either starts the data requests or shows the
     * no-internet layout. Nothing is retried automatically; the retry button recreates the
     * activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // activity is used by later callbacks and helpers, so it is cached here once. If there is
        // no host yet it stays null.
        if (getActivity() != null) {
            activity = getActivity();
        }

        findViewById(view);

        if (Constants.isInternetAvailable(activity)){
            noInternetLayout.setVisibility(View.GONE);
            // The three requests are independent and may complete in any order. That is why
            // refreshSpecialitySpinner is called from both the user-details and the speciality
            // callbacks.
            getInformationApi();setSpinnerData();
            setSpecialityData();

            // countrySpinner data api....
            String url = "https://www.service.example/webservice/get_country";
            JSONHelper jsonHelper = new JSONHelper(getActivity(), url, null, new OnAsyncLoader() {
                @Override
                public void onStart() {


                }

                @Override
                public void onResult(String responseStr) {
                    try {
                        JSONObject responseObj = new JSONObject(responseStr);

                        // A missing or false status leaves the country spinner empty and installs
                        // no selection listener.
                        if (responseObj.has("status") && responseObj.getBoolean("status")) {

                            JSONArray rows = responseObj.getJSONArray("result");

                            List<CountryModel> countryModels;
                            Gson gson = new Gson();
                            String stringArray = rows.toString();
                            // The TypeToken keeps the element type List<CountryModel>, which would
                            // otherwise be lost to erasure, so Gson builds CountryModel objects.
                            countryModels = gson.fromJson(stringArray, new TypeToken<List<CountryModel>>() {
                            }.getType());

                            // countryNames is filled in the order of countryModels, so an adapter
                            // position is also an index into countryModels.
                            for (int i = 0; i < countryModels.size() ; i++) {

                                countryNames.add(countryModels.get(i).getCountry_name());
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            countrySpinner.setAdapter(adapter);

                            Log.i(logTag,"data :"+countryModels.toString());

                            // compare data of spinner...

                            countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view,
                                                           int spinnerPosition, long l) {
                                    // Restore branch. If countryId is "5" and the model with id
                                    // "5" is named "India", countryName becomes "India" and the
                                    // spinner moves to India's position. If no id matches,
                                    // countryName keeps its earlier value.
                                    if( countrySelectionState == "0"){
                                        countrySelectionState = "1";
                                        for (int i = 0; i < countryModels.size() ; i++) {

                                            if (countryModels.get(i).getId().equals(countryId)) {
                                                countryName = countryModels.get(i).getCountry_name();
                                            }
                                        }
                                        Log.i(logTag, "0 :" + countryName);

                                        int spinner_position = adapter.getPosition(countryName);
                                        // When the position changes, this setSelection causes
                                        // another selection event. Because the state is now "1",
                                        // that event is handled by the else branch.
                                        countrySpinner.setSelection(spinner_position);
                                    }else{
                                        // User branch. The spinner's text becomes countryName, and
                                        // the model at the same position supplies the new
                                        // countryId that callUpdateApi will send.
                                        String sele_name = countrySpinner.getSelectedItem().toString();
                                        countryName = sele_name;
                                        Log.i(logTag, "sele_id :->" + countryId);

                                        // Valid only because the adapter and countryModels
                                        // share one order.
                                        CountryModel ctry = countryModels.get(spinnerPosition);
                                        countryId = ctry.getId();

                                        Log.i(logTag, "Country id1 :->" + ctry.getId());
                                        Log.i(logTag, "Country  name1 :->" + ctry.getCountry_name());
                                    }

                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // compare data of spinner...
                        }
                    } catch (Exception e) {
                        // A JSON error, a missing "result", or a Gson failure is only logged. The
                        // country spinner stays empty.
                        e.printStackTrace();
                        Log.i(logTag, "Country Exception :->" + e.getMessage());
                    }
                }

                @Override
                public void onStop() {

                }
            });
            // countrySpinner data api end....

        }else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }

        Log.i("TAG","profile");

        return view;
    }

    /**
     * Finds the speciality whose id equals specialityId, selects it, and rebuilds the
     * sub-speciality spinner for it. It stops at the first match. If the list is still empty or
     * specialityId is still null, it does nothing, which is why both network callbacks call it.
     */
    private void refreshSpecialitySpinner(){

        for (int i = 0; i < specialities.size(); i++) {

            SpecialityModel specialityModel = specialities.get(i);

            if (specialityModel.getId().equals(specialityId)){
                specialitySpinner.setSelection(i);
                Log.i(logTag, "update speciality_id :->" + specialityId);

                // Example: a speciality with subs A (id "7") and B (id "9"), with subSpecialityId
                // "9", fills the list with [A, B] and selects index 1. With no matching id it
                // selects index 0.
                if (specialityModel.getSubSpecialityModels().size() > 0) {
                    subSpecialityLayout.setVisibility(View.VISIBLE);

                    // A fresh list and adapter are built each time so the spinner never shows the
                    // sub-specialities of a previously selected speciality.
                    subSpecialityList = new ArrayList<>();
                    subSpecialityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, subSpecialityList);
                    subSpecialityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    int selectSubSpeciality = 0;
                    for (int j = 0; j < specialityModel.getSubSpecialityModels().size(); j++) {
                        SubSpecialityModel subSpecialityModel = specialityModel.getSubSpecialityModels().get(j);
                        subSpecialityList.add(subSpecialityModel.getName());
                        if (subSpecialityModel.getId().equals(subSpecialityId)) {
                            selectSubSpeciality = j;

                        }
                    }

                    subSpecialitySpinner.setAdapter(subSpecialityAdapter);
                    subSpecialitySpinner.setSelection(selectSubSpeciality);

                }else {
                    // A speciality without sub-specialities hides the row and clears
                    // subSpecialityId to "", which is the value callUpdateApi then sends.
                    subSpecialityLayout.setVisibility(View.GONE);
                    subSpecialityId = "";
                    Log.i(logTag, "Hide ");
                }
                break;
            }
        }
    }
    /**
     * Posts the stored user id and copies each returned field into the form. Every key is
     * optional: a missing key leaves its control unchanged.
     */
    private void getInformationApi() {
        String sp_id = PrefUtils.getStringPref(Constants.userIdKey, getActivity());
        String url = "https://www.service.example/webservice/getuser";

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", sp_id);
        JSONHelper jsonHelper = new JSONHelper(activity, url, params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                // Shows the main progress and blocks clicks on the button, the image card and the
                // inputs until onStop reverses it.
                enableOrDisable(View.VISIBLE, false);
            }

            @Override
            public void onResult(String responseStr) throws JSONException {
                // A null or empty body shows a generic toast and fills nothing.
                if (responseStr!=null && !responseStr.isEmpty()){
                    JSONObject responseObj = new JSONObject(responseStr);

                    Log.d(logTag, "getuser: "+responseObj.toString());
                    if (responseObj.has("email")){

                        emailInput.setText(responseObj.getString("email"));
                    }
                    if (responseObj.has("account_name")){
                        fullNameInput.setText(responseObj.getString("account_name"));

                    }
                    if (responseObj.has("phone")){
                        mobileInput.setText(responseObj.getString("phone"));

                    }
                    if (responseObj.has("country_code")){
                        String phoneCode = responseObj.getString("country_code");
                        // Example: "+91" becomes "91" and then 91 for the picker. A code that is
                        // not numeric makes parseInt throw NumberFormatException out of onResult.
                        String country_ppc = phoneCode.replace("+","");
                        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(country_ppc));
                        Log.i(logTag, "country code:" + responseObj.getString("country_code"));
                    }

                    if (responseObj.has("country_name")){
                         // The "country_name" key carries the value that the country selection
                         // listener compares with CountryModel ids.
                         countryId = responseObj.getString("country_name");

                        Log.i(logTag, "country name :" + responseObj.getString("country_name"));
                    }
                    if (responseObj.has("qualification")){
                        if (responseObj.getString("qualification").equals("Other")) {
                            // "Other" selects index 1; any other value selects index 0 ("MBBS").
                            // This relies on the order set in setSpinnerData.
                            qualificationSpinner.setSelection(1);
                        } else qualificationSpinner.setSelection(0);

                    }
                    if (responseObj.has("speciality")){
                        specialityId = responseObj.getString("speciality");

                        Log.i(logTag, "Speciality :" + responseObj.getString("speciality"));

                    }
                    if (responseObj.has("sub_speciality")){
                        subSpecialityId = responseObj.getString("sub_speciality");

                        Log.i(logTag, "sub_speciality123:" + responseObj.getString("sub_speciality"));

                    }

                    // Works here only if the speciality list has already arrived. Otherwise the
                    // speciality callback makes the same call later.
                    refreshSpecialitySpinner();

                    // A non-empty image URL starts MyAsync, which queues the download. The image
                    // view is updated only when the bitmap arrives.
                    if (responseObj.has("profile") && !responseObj.getString("profile").isEmpty()){
                        profileImageUrl = responseObj.getString("profile");
                        if (profileImageUrl != null && !profileImageUrl.isEmpty()){
                            profileProgressView.setVisibility(View.VISIBLE);
                            new MyAsync(profileImageUrl).execute();
                        }

                    }
                }else {
                    Toast.makeText(activity, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStop() {
                // Restores the progress and clickability that onStart changed.
                enableOrDisable(View.GONE, true);

            }
        });
    }



    /**
     * Loads the speciality list and fills the speciality spinner. It then installs the two
     * listeners that keep specialityId and subSpecialityId in step with the spinners.
     */
    private void setSpecialityData() {
        String url = "https://www.service.example/webservice/speciality";
        JSONHelper jsonHelper = new JSONHelper(getActivity(), url, null, new OnAsyncLoader() {
            @Override
            public void onStart() {


            }

            @Override
            public void onResult(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);


                    if (responseObj.has("status") && responseObj.getBoolean("status")) {

                        JSONArray rows = responseObj.getJSONArray("result");

                        Gson gson = new Gson();
                        String stringArray = rows.toString();
                        // The cast holds because Gson builds an ArrayList when asked for a List
                        // type.
                        specialities = (ArrayList<SpecialityModel>) gson.fromJson(stringArray, new TypeToken<List<SpecialityModel>>() {
                        }.getType());

                        // specialityNames is appended in list order, so adapter positions and
                        // indexes into specialities line up.
                        for (int i = 0; i < specialities.size(); i++) {
                            specialityNames.add(specialities.get(i).getName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, specialityNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        specialitySpinner.setAdapter(adapter);

                        Log.i(logTag, "data : -> " + specialities.toString());

                        // Covers the case where the user details arrived first and specialityId is
                        // already known.
                        refreshSpecialitySpinner();

                        specialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                Log.i(logTag, "speciality_spinner onItemSelected: position=" + i);

                                SpecialityModel specialityModel = specialities.get(i);
                                specialityId = specialityModel.getId();
                                if (specialityModel.getSubSpecialityModels().size() > 0) {
                                    subSpecialityLayout.setVisibility(View.VISIBLE);

                                    subSpecialityList = new ArrayList<>();
                                    subSpecialityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, subSpecialityList);
                                    subSpecialityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    int selectSubSpeciality = 0;
                                    for (int j = 0; j < specialityModel.getSubSpecialityModels().size(); j++) {
                                        SubSpecialityModel subSpecialityModel = specialityModel.getSubSpecialityModels().get(j);
                                        subSpecialityList.add(subSpecialityModel.getName());
                                        // subSpecialityId is kept across the rebuild, so a saved
                                        // sub-speciality is preselected when it belongs to this
                                        // speciality. Otherwise index 0 is selected.
                                        if (subSpecialityModel.getId().equals(subSpecialityId)) {
                                            selectSubSpeciality = j;
                                            Log.i(logTag, "id :->" + j);
                                        }
                                    }

                                    subSpecialitySpinner.setAdapter(subSpecialityAdapter);
                                    subSpecialitySpinner.setSelection(selectSubSpeciality);
                                } else {
                                    subSpecialityLayout.setVisibility(View.GONE);
                                    subSpecialityId = "";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        subSpecialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                Log.i(logTag, "subSpeciality_spinner onItemSelected: position=" + i);
                                // Looks up the current speciality by specialityId and takes the
                                // sub-speciality at the selected position i. The comparison right
                                // after the assignment always matches, so it returns on the first
                                // pass with subSpecialityId set to that item's id.
                                for (int j = 0; j < specialities.size(); j++) {
                                    SpecialityModel specialityModel = specialities.get(j);
                                    if (specialityModel.getId().equals(specialityId)) {
                                        if (specialityModel.getSubSpecialityModels().size() > 0) {
                                            for (int k = 0; k < specialityModel.getSubSpecialityModels().size(); k++) {
                                                SubSpecialityModel subSpecialityModel = specialityModel.getSubSpecialityModels().get(i);
                                                subSpecialityId = subSpecialityModel.getId();

                                                if (subSpecialityModel.getId().equals(subSpecialityId)) {
                                                    subSpecialityId = subSpecialityModel.getId();
                                                    return;
                                                } else {
                                                    Log.i(logTag, "Id not match");
                                                }
                                            }
                                            return;
                                        }
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    }
                } catch (Exception e) {
                    // Parse failures are only logged. The speciality spinner stays as it was and
                    // no listeners are installed.
                    e.printStackTrace();
                    Log.i(logTag, "Country Exception :->" + e.getMessage());
                }
            }

            @Override
            public void onStop() {

            }
        });

    }


    /**
     * Fills the qualification spinner with two fixed options. Their indexes are what
     * getInformationApi selects by.
     */
    private void setSpinnerData() {
        qualificationOptions.add("MBBS");
        qualificationOptions.add("Other");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, qualificationOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualificationSpinner.setAdapter(adapter);


    }

    /**
     * Binds every view used by the fragment. The update button, the image card and the retry
     * button all route their clicks to onClick.
     */
    private void findViewById(View view) {
        rootLayout = view.findViewById(R.id.rootLayout);
        fullNameInput = view.findViewById(R.id.et_fullName);
        progressView = view.findViewById(R.id.progressView);
        mobileInput = view.findViewById(R.id.et_mobileNumber);
        emailInput = view.findViewById(R.id.et_userName);
        profileImageView = view.findViewById(R.id.iv_userProfile);
        fullNameLayout = view.findViewById(R.id.tl_fullName);
        mobileLayout = view.findViewById(R.id.tl_mobile);
        countryCodePicker = view.findViewById(R.id.country_code);
        emailLayout = view.findViewById(R.id.tl_email);
        updateButton = view.findViewById(R.id.btn_update);
        qualificationSpinner = view.findViewById(R.id.qulification_spinner);
        specialitySpinner = view.findViewById(R.id.speciality_spinner);
        countrySpinner = view.findViewById(R.id.contry_spinner);
        updateButton.setOnClickListener(this);

        profileImageCard = view.findViewById(R.id.cv_image);
        profileProgressView = view.findViewById(R.id.progressView_profile);

        profileImageCard.setOnClickListener(this);
        noInternetLayout = view.findViewById(R.id.layoutNoInternet);
        retryButton = view.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        subSpecialitySpinner = view.findViewById(R.id.subSpeciality_spinner);
        subSpecialityLayout = view.findViewById(R.id.ll_sub_speciality);
    }

    /**
     * Checks run in this order: name, email present, qualification chosen, phone present, email
     * format, then phone length. The first failure sets an error on its field and returns. Only
     * when all checks pass is callUpdateApi called.
     */
    private void updateDetailMethod() {
        if (fullNameInput.getText().length() > 0) {
            fullNameLayout.setErrorEnabled(false);
            if (mobileInput.getText().length() > 0 || mobileInput.getText().length() < 6) {
                mobileLayout.setErrorEnabled(false);
                if (emailInput.getText().length() <= 0){
                    emailLayout.setError("Enter Your Email");
                    return;
                }
                emailLayout.setErrorEnabled(false);
                if (qualificationSpinner.getSelectedItem() == null ) {
                    Snackbar.make(rootLayout, "Enter Your Qualification", Snackbar.LENGTH_SHORT).show();
                    return;
                } else {
                    // Resets the country spinner so that its next selection event restores the
                    // spinner from countryId instead of treating the event as a user pick.
                    countrySelectionState="0";
                    if (mobileInput.getText().length()==0){
                        mobileLayout.setError("Enter Phone No.");
                        return;
                    }

                    // The pattern needs at least one allowed character, an "@", and at least one
                    // character after it. "a.b@x" passes, while "@x" and "a b@x" fail.
                    if (!emailInput.getText().toString().matches("^[A-Za-z0-9+_.-]+@(.+)$")){
                        emailLayout.setError("Enter Valid Email");
                        return;
                    }
                    // Example: "1234567" has 7 characters and gets an error; "12345678" passes.
                    if (mobileInput.getText().length()<8){
                        mobileLayout.setError("Enter Valid Phone No.");
                        return;
                    }

                    // The qualification sent is the selected spinner text, taken directly from the
                    // spinner rather than from the qualification field.
                    callUpdateApi(fullNameInput.getText().toString(), mobileInput.getText().toString(), emailInput.getText().toString(), qualificationSpinner.getSelectedItem().toString(), specialityId, countryId, subSpecialityId);
                }

            } else {
                if (mobileInput.getText().toString().length() < 6) {
                    mobileLayout.setError("Enter valid phone no");
                    return;
                }
                mobileLayout.setError("Enter Phone No.");
            }
        } else {
            fullNameLayout.setError("Enter Your Full Name");
        }
    }



    /**
     * Builds the updateuser form from the validated text and the stored ids. The user id is read
     * from preferences, not passed in.
     */
    private void callUpdateApi(String name, String phone, String email, String qualification, String specialty, String country,String subSpeciality) {

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, getActivity()));
        // The picker returns the code without a plus sign, for example "91", so it is sent as
        // "+91". This mirrors the "+" stripping done when the details are loaded.
        params.put("country_code", "+"+ countryCodePicker.getSelectedCountryCode());
        params.put("phone", phone);
        params.put("qualification", qualification);
        params.put("speciality", specialty);
        params.put("sub_speciality", subSpeciality);

        params.put("email", email);
        params.put("account_name", name);
        params.put("country_id", country);
        updateUser(params);

    }


    /**
     * Request code for the photo picker. onActivityResult handles only this code.
     */
    private final static int SELECT_PHOTO = 100;

    /**
     * The three id checks are separate ifs, so each view runs only its own branch. Update and
     * image pick need a connection; retry does not.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            if (Constants.isInternetAvailable(activity)){
                updateDetailMethod();
            }else {
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
        if (v.getId() == R.id.btnRetry) {
            // Recreating the host activity builds the fragment again, so onCreateView repeats the
            // connection check and the requests.
            getActivity().recreate();
        }
        if (v.getId() == R.id.cv_image) {
            if (Constants.isInternetAvailable(activity)){
                selectImage();
            }else {
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reads the image at imageUri, encodes it, and uploads it from doInBackground, showing the
     * profile progress from onPreExecute to onPostExecute. The string result is always null.
     */
    public class LongOperation extends AsyncTask<String, Void, String> {

        public Uri imageUri;
        public String encodedImage;

        public LongOperation(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected String doInBackground(String... strings) {
            return encodeAndUpload();
        }

        @Override
        protected void onPostExecute(String result) {

            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            updateProgress();
        }

        private void showProgress() {
            profileProgressView.setVisibility(View.VISIBLE);
        }

        public void hideProgress() {
            profileProgressView.setVisibility(View.GONE);
        }

        public void updateProgress() {

        }

        /**
         * An IOException from reading the image is only printed, and no upload is queued in that
         * case.
         */
        public String encodeAndUpload() {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                encodedImage = BitMapToString(bitmap);
                uploadUserImage(encodedImage);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Posts the edited profile. Any "message" in the reply is shown as a toast; a reply without it
     * shows nothing. A reply that is not JSON makes onResult throw JSONException.
     */
    public void updateUser(HashMap<String, String> params) {
        String url = "https://www.service.example/webservice/updateuser";
        JSONHelper jsonHelper = new JSONHelper(activity, url, params, new OnAsyncLoader() {
            @Override
            public void onStart() {
                enableOrDisable(View.VISIBLE, false);
            }

            @Override
            public void onResult(String responseStr) throws JSONException {
                JSONObject responseObj = new JSONObject(responseStr);
                if (responseObj.has("message")) {
                    String mess = responseObj.getString("message");
                    if (mess != null) {
                        Toast.makeText(activity, "" + mess, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStop() {
                enableOrDisable(View.GONE, true);

            }
        });
    }

    /**
     * Shows or hides the main progress and sets the clickability of the update button, the image
     * card and the three inputs. Requests pass VISIBLE,false at the start and GONE,true at the
     * end.
     */
    private void enableOrDisable(final int progressVisibility, final boolean buttonState) {
        progressView.setVisibility(progressVisibility);
        updateButton.setClickable(buttonState);
        profileImageCard.setClickable(buttonState);
        fullNameInput.setClickable(buttonState);
        mobileInput.setClickable(buttonState);
        emailInput.setClickable(buttonState);
    }


    /**
     * Resets the controls and stops the shared queue's dispatchers when the fragment is destroyed,
     * so no further queued requests are dispatched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        enableOrDisable(View.GONE, true);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Opens the gallery picker. Its result comes back through onActivityResult with SELECT_PHOTO.
     * This method does not check the storage permission itself.
     */
    private void selectImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick, or any other request code, does nothing. An IOException while
                // reading the picked image is only printed.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImage = imageReturnedIntent.getData();
                        // Decodes the full-size bitmap from the returned content URI before
                        // encoding it.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImage);
                        String encodedImage = BitMapToString(bitmap);
                        uploadUserImage(encodedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Compresses to PNG and Base64-encodes the bytes. PNG is lossless, so the quality value 40 has
     * no effect. Base64.DEFAULT wraps the output with line breaks.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);

    }

    /**
     * Uploads the encoded image as a form POST with user_id, image, type "android" and ext "PNG".
     * Success goes to parseData to show the stored image; an error hides the spinner and toasts
     * the error text. The fragment's request queue is made on first use and stopped at destroy.
     */
    private void uploadUserImage(String encodedImage) {
        // The progress stays visible until the upload fails, parseData hides it on bad JSON, or
        // MyAsync's onPostExecute hides it.
        profileProgressView.setVisibility(View.VISIBLE);
        StringRequest MyStringRequest;
        final String URL_TO_POST = JSONHelper.serverUrl(activity, "https://www.service.example/webservice/updateuserimage");

        MyStringRequest = new StringRequest(Request.Method.POST, URL_TO_POST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                profileProgressView.setVisibility(View.GONE);
                Toast.makeText(activity, "" + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls getParams when it builds the request body, so the user id is read from
            // preferences at send time and the fields are sent form-encoded.
            @Override
            protected Map<String, String> getParams() {
                String sp_id = PrefUtils.getStringPref(Constants.userIdKey, getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("user_id", sp_id);
                params.put("image", encodedImage);
                params.put("type", "android");
                params.put("ext", "PNG");
                return params;
            }
        };

        // On API 19 and older the queue is built on a HurlStack with TLSSocketFactory. If that
        // factory cannot be created, a plain HurlStack is used instead. The stack matters only
        // when the queue does not exist yet.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack hurlStack = null;
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            }
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(activity, (HttpStack) hurlStack);
            }
        }else if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        requestQueue.add(MyStringRequest);

    }

    /**
     * Reloads the profile image from the upload response. A missing "profile" key or a response
     * that is not JSON hides the progress and shows a toast; an empty value keeps the current image.
     */
    public void parseData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String profileImageUrl = obj.getString("profile");
            if (profileImageUrl!= null && !profileImageUrl.isEmpty()) {
                // Reads the same "profile" key a second time; once the first check passes it
                // always matches.
                if (obj.getString("profile") != null && !obj.getString("profile").equals("")) {
                    new MyAsync(profileImageUrl).execute();

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            profileProgressView.setVisibility(View.GONE);
            Toast.makeText(activity, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues a Volley ImageRequest for the given URL; the bitmap is applied in the response
     * listener. Max width and height 0 mean no downscaling, and RGB_565 uses 2 bytes per pixel.
     */
    public class MyAsync extends AsyncTask<Void, Void, Void> {
        public String url;

        public MyAsync(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ImageRequest request = new ImageRequest(this.url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            try {
                                profileImageView.setImageBitmap(bitmap);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new PrintingErrorListener());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                }
                // Uses the same TLS stack choice, and the same queue, as uploadUserImage.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(activity, (HttpStack) hurlStack);
                }
            }else if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(activity);
            }

            requestQueue.add(request);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs right after the request has been queued, so the spinner is hidden before the
            // bitmap normally arrives.
            profileProgressView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            profileProgressView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stores the text of the chosen qualification in qualification.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        qualification = parent.getItemAtPosition(position).toString();

        Log.v("XXX", "qu: " + qualification);


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns at once if read access to external storage is already granted. Otherwise it requests
     * it with REQUEST_STORAGE_PERMISSION, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        //And finally ask for the permission
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * A grant opens the picker. A denial, or an empty result array, asks for the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                requestStoragePermission();
            }
        }
    }
}
