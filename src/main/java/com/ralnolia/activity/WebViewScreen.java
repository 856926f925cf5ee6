/*
 * Shows a web page inside the app with a back arrow in the toolbar; the isFor extra picks both the
 * title and the page path.
 */
package com.ralnolia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralnolia.R;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;

/**
 * Shows the terms and conditions or the privacy policy page, chosen by the "isFor" extra
 * (Constants.termsAndConditions or Constants.privacyPolicy).
 */
public class WebViewScreen extends AppCompatActivity {
    public Toolbar toolbar;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = findViewById(R.id.toolBar);
        webView = findViewById(R.id.webView);

        String isFor = getIntent().getStringExtra("isFor");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Comparing from the constant keeps a missing extra from throwing; any value other than
        // the privacy one gets the terms title.
        getSupportActionBar().setTitle(Constants.privacyPolicy.equals(isFor) ? "Privacy Policy" : "Terms and Conditions");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Setting a plain WebViewClient keeps links opening inside this WebView instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(JSONHelper.serverUrl(this, "https://www.clinic-portal.example/" + isFor));
    }
}
