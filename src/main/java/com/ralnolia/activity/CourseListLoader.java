/*
 * Turns the course-list reply into spinner data for PersonCoursesActivity, and shows the
 * activity's progress view while the request runs. onResult parses the JSON and rebuilds the
 * activity's courses list. It appends to courseNames and coursePrices after a placeholder entry,
 * so spinner position p matches coursePrices at p and courses at p minus 1. It then binds
 * courseNames to the activity's spinner. If no course was parsed, it shows a dialog whose OK
 * button closes the activity. Everything it fills lives in public fields of the activity, which
 * reads them when the user picks a course.
 */
package com.ralnolia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralnolia.model.PersonCourseModel;
import com.ralnolia.utils.OnAsyncLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListLoader implements OnAsyncLoader {

    /**
     * Activity whose public fields and views this loader writes; it is kept for the loader's whole
     * lifetime.
     */
    private final PersonCoursesActivity activity;

    public CourseListLoader(PersonCoursesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        activity.progressLoader.setVisibility(View.GONE);
    }

    @Override
    public void onResult(String strResult) {

        try {
            // A body that is not a JSON object throws JSONException, which jumps straight to the
            // adapter step with whatever the lists already hold.
            JSONObject jsonObject = new JSONObject(strResult);
            if (jsonObject.has("result") && jsonObject.has("status") && jsonObject.getBoolean("status")) {
                if (jsonObject.has("result")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // courses is replaced before filling, so courses.get(i) inside the loop is
                    // always the entry added in the same pass.
                    activity.courses = new ArrayList<>();
                    // Placeholder row at index 0 with price "0.00". The activity's spinner handler
                    // turns position 0 into a course id of "0", which checkValidation and the
                    // Apply button reject.
                    activity.courseNames.add("Select Courses");
                    activity.coursePrices.add("0.00");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        // A fresh model for each entry. Keys missing from an entry leave that
                        // property at the model's default.
                        activity.courseModel = new PersonCourseModel();
                        if (jsonObj.has("id")) {
                            activity.courseModel.setId(jsonObj.getString("id"));
                        }
                        if (jsonObj.has("course_name")) {
                            activity.courseModel.setCourse_name(jsonObj.getString("course_name"));
                        }
                        if (jsonObj.has("start_date")) {
                            activity.courseModel.setStart_date(jsonObj.getString("start_date"));
                        }
                        if (jsonObj.has("end_date")) {
                            activity.courseModel.setEnd_date(jsonObj.getString("end_date"));
                        }
                        if (jsonObj.has("time")) {
                            activity.courseModel.setTime(jsonObj.getString("time"));
                        }
                        if (jsonObj.has("price")) {
                            activity.courseModel.setPrice(jsonObj.getString("price"));
                        }
                        if (jsonObject.has("center_location")) {
                            activity.courseModel.setAddress(jsonObject.getString("center_location"));
                            activity.getAddress().setText(activity.courseModel.getAddress());
                        }
                        activity.courses.add(activity.courseModel);
                        // Prices are kept as text and parsed with Double.parseDouble only when the
                        // row is selected.
                        activity.coursePrices.add("" + activity.courses.get(i).getPrice());
                        // Label shape is name(start - end): a course named Basics with start S and
                        // end E shows as "Basics(S - E)".
                        activity.courseNames.add(activity.courses.get(i).getCourse_name() + "(" + activity.courses.get(i).getStart_date() + " - " + activity.courses.get(i).getEnd_date() + ")");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is built even after a parse failure, so the spinner shows whatever names the
        // list holds.
        ArrayAdapter<String> courseNamesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.courseNames);
        courseNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.getSpinner().setAdapter(courseNamesAdapter);

        // Zero courses covers a false status, a missing result, an empty result array, or a parse
        // error before the first entry. In every such case OK closes the screen.
        if (activity.courses.size() == 0) {
            new AlertDialog.Builder(activity).setMessage("No Courses available").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).show();
        }
    }
}
