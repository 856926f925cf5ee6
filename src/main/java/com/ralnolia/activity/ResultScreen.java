/*
 * Shows one user's graded answers for one quiz. onCreate takes the quiz id from the launching
 * intent and the user id from preferences. When the network check passes, getResult posts both ids
 * through JSONHelper, and its callback parses the JSON reply into coloured ResultModel rows, fills
 * the summary views and passes the rows to setAdapter for binding. For a placement test it also
 * parses per-section scores into a second list. The toolbar's reset item asks for confirmation,
 * posts the same two ids to a reset service and closes the screen on success.
 */
package com.ralnolia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.adapter.ResultListAdapter;
import com.ralnolia.adapter.ResultScoreListAdapter;
import com.ralnolia.model.ResultModel;
import com.ralnolia.model.ResultScoreModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultScreen extends AppCompatActivity {
    /**
     * Set to this in the constructor so the anonymous listener and callback classes below can pass
     * it as a Context without writing ResultScreen.this.
     */
    public Activity activity;
    /**
     * Rows parsed from the result response are appended here, and this same list is handed to the
     * result adapter; nothing in this class ever clears it.
     */
    public ArrayList<ResultModel> results = new ArrayList<>();
    public TextView totalQuestionsText, totalCorrectText, titleText, percentageTitleText, scoreTitleText, percentageText, scoreText, examTitleText;
    public RecyclerView resultList, scoreList;
    public ResultListAdapter resultAdapter;
    public CircularFillableLoaders loadingView;
    public Toolbar toolbar;
    public String userId, quizId;
    /**
     * Read from the "isFromPlacement" intent extra; it decides whether the placement views are
     * revealed, whether the placement fields of the response are parsed and whether the score list
     * gets an adapter.
     */
    public Boolean fromPlacement = false;
    /**
     * Stays null until a successful placement response contains "placementtest"; setAdapter checks
     * for null before binding it.
     */
    public ArrayList<ResultScoreModel> placementScores;

    /**
     * The constructor runs before any lifecycle call, so activity is usable from onCreate onward.
     */
    public ResultScreen() {
        activity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_screen);
        // Must run before the placement block below and before getResult, because both read the
        // view fields it assigns.
        findViewById();

        fromPlacement = getIntent().getBooleanExtra("isFromPlacement", false);
        // Only placement results reveal the percentage and score views and their two separators;
        // otherwise they keep the visibility the layout gives them.
        if (fromPlacement) {
            percentageTitleText.setVisibility(View.VISIBLE);
            scoreTitleText.setVisibility(View.VISIBLE);
            percentageText.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            findViewById(R.id.txtFullPercentage).setVisibility(View.VISIBLE);
            findViewById(R.id.scoreDash).setVisibility(View.VISIBLE);
        }
        // Both ids are stored in fields because getResult and resetExam read them from there
        // rather than taking arguments.
        userId = PrefUtils.getStringPref(Constants.userIdKey, this);
        quizId = getIntent().getStringExtra(Constants.quizId);
        // When offline only a toast is shown, so neither RecyclerView receives an adapter on this
        // launch.
        if (Constants.isInternetAvailable(activity)) {
            getResult();
        } else
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
        // The request is asynchronous, so setting up the toolbar after starting it does not delay
        // the action bar.
        toolBar();
    }

    /**
     * A no-argument overload that wraps the framework's findViewById(int) to look up every view
     * once and configure both lists.
     */
    private void findViewById() {
        LinearLayout layout = findViewById(R.id.rootLayout);
        totalQuestionsText = findViewById(R.id.tv_totalQuestions);
        totalCorrectText = findViewById(R.id.tv_totalCorrect);
        titleText = findViewById(R.id.tv_title);
        toolbar = findViewById(R.id.toolbar_top);
        loadingView = findViewById(R.id.layoutLoading);
        resultList = findViewById(R.id.rv_result);
        percentageTitleText = findViewById(R.id.txtPercentageTitle);
        scoreTitleText = findViewById(R.id.txtScoreTitle);
        percentageText = findViewById(R.id.txtPercentage);
        scoreText = findViewById(R.id.txtScore);
        scoreList = findViewById(R.id.scoreList);
        examTitleText = findViewById(R.id.txtExamTitle);
        // Each RecyclerView gets its own LinearLayoutManager because one layout manager instance
        // cannot be attached to two RecyclerViews.
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getApplicationContext());
        resultList.setLayoutManager(layoutManager1);
        resultList.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext());
        scoreList.setLayoutManager(layoutManager2);
        scoreList.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Shows or hides the loading view; each request's onStart passes VISIBLE and its onStop passes
     * GONE.
     */
    private void enableOrDisable(int visibility, boolean isAnimating) {
        this.loadingView.setVisibility(visibility);
    }

    /**
     * Sends quiz_id and user_id from the fields to the result service; all parsing and view
     * updates happen in the callback.
     */
    private void getResult() {
        HashMap<String, String> params = new HashMap<>();
        params.put("quiz_id", quizId);
        params.put("user_id", userId);
        new JSONHelper(activity, "https://www.examprep.example/webservice/getresult", params, new OnAsyncLoader() {
            @Override
            public void onResult(String result) throws JSONException {
                // A null or empty reply only raises a toast, but control still reaches setAdapter
                // at the end of the callback.
                if (result != null && !result.isEmpty()) {
                    JSONObject job = new JSONObject(result);
                    // A reply without "status", or with status false, is treated as a failure.
                    if (job.has("status") && job.getBoolean("status")) {
                        // Placement-only fields are read only when this screen was opened for a
                        // placement test, even if the reply contains them.
                        if (fromPlacement) {
                            if (job.has("total_percentage")) {
                                percentageText.setText(job.getString("total_percentage"));
                            }

                            if (job.has("overall_score")) {
                                scoreText.setText(job.getString("overall_score"));
                            }

                            // Every element must carry all four keys, spelled as the service sends
                            // them; getString throws JSONException on a missing key, which leaves
                            // onResult before setAdapter.
                            if (job.has("placementtest")) {
                                // A fresh list is created for each response that has
                                // "placementtest", so previously parsed scores are dropped.
                                placementScores = new ArrayList<>();
                                JSONArray placementArray = job.getJSONArray("placementtest");
                                for (int i = 0; i < placementArray.length(); i++) {
                                    ResultScoreModel score = new ResultScoreModel();
                                    JSONObject scoreObject = placementArray.getJSONObject(i);

                                    String title = scoreObject.getString("title");
                                    score.setTitle(title);
                                    String total = scoreObject.getString("total_questions");
                                    score.setTotalQuestion(total);
                                    String currect = scoreObject.getString("currect_ans");
                                    score.setCorrectAns(currect);
                                    String percentage = scoreObject.getString("percentage");
                                    score.setPercentage(percentage);
                                    placementScores.add(score);
                                }
                            }
                        }
                        // The title fills both title views; titleText is also quoted in the reset
                        // confirmation message.
                        if (job.has("title")) {
                            examTitleText.setText(job.getString("title"));
                            titleText.setText(job.getString("title"));
                        }
                        if (job.has("total_questions"))
                            totalQuestionsText.setText(job.getString("total_questions"));

                        if (job.has("total_currect"))
                            totalCorrectText.setText(job.getString("total_currect"));

                        // Each field is copied only when present, so an absent key leaves the
                        // model's own default in place.
                        if (job.has("result")) {
                            JSONArray array = job.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                ResultModel r = new ResultModel();

                                if (o.has("id"))
                                    r.setId(o.getString("id"));

                                if (o.has("user_id"))
                                    r.setUser_id(o.getString("user_id"));

                                if (o.has("quiz_id"))
                                    r.setQuiz_id(o.getString("quiz_id"));

                                if (o.has("question_id"))
                                    r.setQuestion_id(o.getString("question_id"));

                                if (o.has("selected_ans"))
                                    r.setSelected_ans(o.getString("selected_ans"));

                                if (o.has("ans"))
                                    r.setAns(o.getString("ans"));

                                if (o.has("stringvalue"))
                                    r.setStringvalue(o.getString("stringvalue"));

                                if (o.has("created_date"))
                                    r.setCreated_date(o.getString("created_date"));

                                if (o.has("question"))
                                    r.setQuestion(o.getString("question"));

                                if (o.has("s_no"))
                                    r.setS_no(o.getString("s_no"));

                                if (o.has("ans1"))
                                    r.setAns1(o.getString("ans1"));

                                if (o.has("ans2"))
                                    r.setAns2(o.getString("ans2"));

                                if (o.has("ans3"))
                                    r.setAns3(o.getString("ans3"));

                                if (o.has("ans4"))
                                    r.setAns4(o.getString("ans4"));

                                if (o.has("ans5"))
                                    r.setAns5(o.getString("ans5"));
                                // A correct choice colours its option green here; a wrong choice
                                // is coloured red by the next block and the correct option is
                                // coloured green by the final switch. Example: selected "2" with
                                // answer "3" gives option two red and option three green; selected
                                // "3" with answer "3" ends with option three green. An empty
                                // selection skips both blocks, so only the correct option is
                                // coloured.
                                if (!r.getSelected_ans().isEmpty() && r.getSelected_ans().equals(r.getAns())) {
                                    switch (r.getSelected_ans()) {
                                        case "1":
                                            r.setAnsOneColor(getResources().getColor(R.color.green));
                                            break;
                                        case "2":
                                            r.setAnsTwoColor(getResources().getColor(R.color.green));
                                            break;
                                        case "3":
                                            r.setAnsThreeColor(getResources().getColor(R.color.green));
                                            break;
                                        case "4":
                                            r.setAnsFourColor(getResources().getColor(R.color.green));
                                            break;
                                        case "5":
                                            r.setAnsFiveColor(getResources().getColor(R.color.green));
                                            break;
                                    }
                                }
                                // The two conditions are mutually exclusive, so at most one of
                                // these selection blocks colours an option for a row.
                                if (!r.getSelected_ans().isEmpty() && !r.getSelected_ans().equals(r.getAns())) {
                                    switch (r.getSelected_ans()) {
                                        case "1":
                                            r.setAnsOneColor(getResources().getColor(R.color.red));
                                            break;
                                        case "2":
                                            r.setAnsTwoColor(getResources().getColor(R.color.red));
                                            break;
                                        case "3":
                                            r.setAnsThreeColor(getResources().getColor(R.color.red));
                                            break;
                                        case "4":
                                            r.setAnsFourColor(getResources().getColor(R.color.red));
                                            break;
                                        case "5":
                                            r.setAnsFiveColor(getResources().getColor(R.color.red));
                                            break;
                                    }
                                }

                                // Runs after both selection blocks, so the correct option ends up
                                // green whatever was chosen; a value outside "1" to "5" matches no
                                // case and leaves every colour at its default.
                                switch (r.getAns()) {
                                    case "1":
                                        r.setAnsOneColor(getResources().getColor(R.color.green));
                                        break;
                                    case "2":
                                        r.setAnsTwoColor(getResources().getColor(R.color.green));
                                        break;
                                    case "3":
                                        r.setAnsThreeColor(getResources().getColor(R.color.green));
                                        break;
                                    case "4":
                                        r.setAnsFourColor(getResources().getColor(R.color.green));
                                        break;
                                    case "5":
                                        r.setAnsFiveColor(getResources().getColor(R.color.green));
                                        break;
                                }
                                results.add(r);
                            }
                        }
                    } else
                        Toast.makeText(activity, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                // Reached on success and on both failure branches, so the result list always gets
                // an adapter here, possibly over an empty list.
                setAdapter(results);
            }

            @Override
            public void onStart() {
                enableOrDisable(View.VISIBLE, false);
            }

            @Override
            public void onStop() {
                enableOrDisable(View.GONE, true);
            }
        });
    }

    /**
     * Asks for confirmation before calling the reset service; the dialog cannot be dismissed by
     * tapping outside it or by back.
     */
    private void resetExam() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to Reset " + titleText.getText().toString() + "?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", userId);
                        params.put("quiz_id", quizId);
                        new JSONHelper(activity, "https://www.examprep.example/webservice/resetquiz", params, new OnAsyncLoader() {
                            @Override
                            public void onResult(String result) throws JSONException {
                                if (result != null && !result.isEmpty()) {
                                    JSONObject job = new JSONObject(result);
                                    // A missing status gives the generic error; true shows the
                                    // server message or "Reset successful" and closes the screen;
                                    // false shows the server message or its fallback text.
                                    if (job.has("status")) {
                                        if (job.getBoolean("status")) {
                                            Toast.makeText(activity, job.has("message") && job.getString("message") != null ? job.getString("message") : "Reset successful", Toast.LENGTH_SHORT).show();
                                            // Closing after a successful reset means the result
                                            // rows shown for the quiz just reset are no longer
                                            // displayed.
                                            finish();
                                        } else {
                                            Toast.makeText(activity, job.has("message") && job.getString("message") != null ? job.getString("message") : "Invalid Username or Password", Toast.LENGTH_SHORT).show();
                                        }
                                    } else
                                        Toast.makeText(activity, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(activity, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {
                                enableOrDisable(View.VISIBLE, false);
                            }

                            @Override
                            public void onStop() {
                                enableOrDisable(View.GONE, true);
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Choosing No only dismisses the dialog; no request is sent.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The score list is bound only for a placement test whose scores were parsed; the result list
     * always gets a new adapter over the given rows.
     */
    private void setAdapter(ArrayList<ResultModel> results) {
        if (fromPlacement && placementScores != null) {
            ResultScoreListAdapter scoreAdapter = new ResultScoreListAdapter(placementScores, this);
            scoreList.setAdapter(scoreAdapter);
        }

        resultAdapter = new ResultListAdapter(results, this);
        resultList.setAdapter(resultAdapter);
    }

    /**
     * Installs the toolbar as the action bar with a fixed title; its up arrow finishes this
     * activity instead of navigating to a declared parent.
     */
    private void toolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Quiz Result");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the exam_reset item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.reset_exam_icon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.exam_reset) {
            // The reset dialog is offered only when the network check passes; otherwise a toast
            // replaces it.
            if (Constants.isInternetAvailable(activity))
                resetExam();
            else {
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else
            return super.onOptionsItemSelected(item);
        // Returning true marks the reset item as handled whether or not the dialog was shown.
        return true;
    }
}
