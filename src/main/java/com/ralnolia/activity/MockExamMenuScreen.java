/*
 * Builds a list screen whose title, request URL, note flag and row binding come from overridable
 * methods, so subclasses change only those. onCreate sets up the toolbar, posts the stored user id
 * to listUrl() and, when the reply's status is true, hands the reply's result array as JSON text
 * to showList. A tap on an exam row starts ResultScreen with that exam's id.
 */
package com.ralnolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.adapter.ExamTipsAdapter;
import com.ralnolia.model.ExamTipsModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.ItemClickListener;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the mock exams; a tap opens that exam's result. IELTS_Expert lists the placement tests
 * and BookListScreen the books through the same screen.
 */
public class MockExamMenuScreen extends AppCompatActivity implements ItemClickListener {
    public Toolbar toolbar;
    public CircularFillableLoaders progressView;
    public RecyclerView recyclerView;

    /**
     * These hooks are called from onCreate, so overrides must not rely on fields that a subclass
     * sets in its own onCreate after calling super.
     */
    protected String title() {
        return "Mock Exams";
    }

    protected String listUrl() {
        return "https://www.examprep.example/webservice/getmockexam";
    }

    protected boolean showNote() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        toolbar = findViewById(R.id.toolBar);
        progressView = findViewById(R.id.progressView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a network the list request is not made and the list stays empty.
        if (Constants.isInternetAvailable(this)) {
            HashMap<String, String> params = new HashMap<>();
            // Sends the id that LoginScreen stored under userIdKey.
            params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, this));
            new JSONHelper(this, listUrl(), params, new OnAsyncLoader() {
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
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with no status or a false status shows nothing; the empty string
                    // from a failed request throws here, JSONHelper catches it, and the list also
                    // stays empty.
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        showList(jsonObject.getJSONArray("result").toString());
                    }
                }
            });
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /** Fills the list from the result array of the list request. */
    protected void showList(String result) {
        List<ExamTipsModel> exams = new Gson().fromJson(result, new TypeToken<List<ExamTipsModel>>() {
        }.getType());
        // The activity is passed twice; as an ItemClickListener it receives the row taps in
        // onItemClick.
        recyclerView.setAdapter(new ExamTipsAdapter(exams, this, showNote(), this));
    }

    @Override
    public void onItemClick(View view, int position, boolean showNote, ExamTipsModel model) {
        startActivity(new Intent(this, ResultScreen.class)
                .putExtra(Constants.quizId, model.getId())
                .putExtra("isFromPlacement", showNote));
    }
}
