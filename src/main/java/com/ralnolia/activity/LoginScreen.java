/*
 * Reads the two fields, checks them and the network in order, then posts them through JSONHelper
 * while a spinner shows. On a true status the returned user id and name and the typed password are
 * stored with PrefUtils for later screens, MainScreen opens and this screen closes; otherwise the
 * server's message is shown.
 */
package com.ralnolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with user name and password. A successful login stores the user and opens MainScreen.
 */
public class LoginScreen extends AppCompatActivity {
    public EditText userNameInput, passwordInput;
    public Button loginButton;
    public CircularFillableLoaders progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameInput = findViewById(R.id.edtUserName);
        passwordInput = findViewById(R.id.edtPassword);
        loginButton = findViewById(R.id.btnLogin);
        progressView = findViewById(R.id.progressView);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Only the first failing check shows a toast, so an empty user name hides any password or
     * network problem; both values are trimmed first, so a password of only spaces counts as
     * empty.
     */
    private void login() {
        final String userName = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        if (userName.isEmpty()) {
            Toast.makeText(this, "Please enter User Name", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, "Please enter Password", Toast.LENGTH_SHORT).show();
        } else if (!Constants.isInternetAvailable(this)) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("password", password);
            // JSONHelper starts its request when it is constructed, so no further call is needed;
            // its callbacks run on the main thread and may touch views.
            new JSONHelper(this, "https://www.exam-service.example/webservice/login", params, new OnAsyncLoader() {
                @Override
                public void onStart() {
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onResult(String result) throws JSONException {
                    // A failed request arrives as an empty string, which makes this constructor
                    // throw; JSONHelper catches that and still hides the spinner.
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean gives false when status is missing or not a boolean, so such
                    // replies go to the message branch.
                    if (jsonObject.optBoolean("status")) {
                        // getString throws when user_id or user_name is absent, which also ends in
                        // JSONHelper's catch with nothing stored and the screen left open;
                        // MockExamMenuScreen later posts this user id.
                        PrefUtils.setStringPref(Constants.userIdKey, jsonObject.getString("user_id"), LoginScreen.this);
                        PrefUtils.setStringPref(Constants.userNameKey, jsonObject.getString("user_name"), LoginScreen.this);
                        PrefUtils.setStringPref(Constants.passwordKey, password, LoginScreen.this);
                        startActivity(new Intent(LoginScreen.this, MainScreen.class));
                        // Finishing removes the login screen, so going back from MainScreen does
                        // not return here.
                        finish();
                    } else {
                        Toast.makeText(LoginScreen.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
