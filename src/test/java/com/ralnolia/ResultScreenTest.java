/*
 * Checks the quiz result screen. Each test loads a canned result for quiz "12" and user "5", opens
 * the activity and waits until its list adapter exists. The checks then cover the title and
 * totals, the colour of each answer, the extra placement-test panel, and the reset menu with its
 * confirmation dialog. ANSWERS holds three questions: one answered correctly, one answered wrongly
 * and one left unanswered.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolia.activity.ResultScreen;
import com.ralnolia.adapter.ResultListAdapter;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * Row 1 picks 2 and 2 is correct, row 2 picks 2 while 4 is correct, and row 3 picks nothing
     * while 5 is correct; row 1 also has an empty fifth answer.
     */
    private static final String ANSWERS = "\"result\":["
            + "{\"s_no\":\"1\",\"question\":\"First-line drug?\",\"ans1\":\"A\",\"ans2\":\"B\",\"ans3\":\"C\",\"ans4\":\"D\",\"ans5\":\"\",\"selected_ans\":\"2\",\"ans\":\"2\"},"
            + "{\"s_no\":\"2\",\"question\":\"Next step?\",\"ans1\":\"A\",\"ans2\":\"B\",\"ans3\":\"C\",\"ans4\":\"D\",\"ans5\":\"E\",\"selected_ans\":\"2\",\"ans\":\"4\"},"
            + "{\"s_no\":\"3\",\"question\":\"Diagnosis?\",\"ans1\":\"A\",\"ans2\":\"B\",\"ans3\":\"C\",\"ans4\":\"D\",\"ans5\":\"E\",\"selected_ans\":\"\",\"ans\":\"5\"}]";
    @Rule
    public LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        PrefUtils.setStringPref(Constants.userIdKey, "5", LocalServer.context());
    }


    private ResultScreen open(boolean placement) {
        Intent intent = new Intent(LocalServer.context(), ResultScreen.class)
                .putExtra(Constants.quizId, "12").putExtra("isFromPlacement", placement);
        ResultScreen activity = Robolectric.buildActivity(ResultScreen.class, intent).setup().get();
        // The adapter is only set once the result answer has been handled; the extra idle then
        // lets the list lay itself out.
        waitFor(() -> activity.resultAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(ResultScreen activity, int position) {
        // Binding a fresh holder gives the row for any position, whether or not the RecyclerView
        // has laid it out.
        RecyclerView.ViewHolder holder = activity.resultAdapter.createViewHolder(activity.resultList, 0);
        activity.resultAdapter.bindViewHolder((ResultListAdapter.MyViewHolder) holder, position);
        return holder.itemView;
    }

    private int[] colors(ResultScreen activity, int position) {
        View item = row(activity, position);
        int[] ids = {R.id.tv_ans1, R.id.tv_ans2, R.id.tv_ans3, R.id.tv_ans4, R.id.tv_ans5};
        int[] colors = new int[5];
        for (int i = 0; i < 5; i++) {
            // getCurrentTextColor reads the colour the adapter actually applied to each of the
            // five answer views.
            colors[i] = ((TextView) item.findViewById(ids[i])).getCurrentTextColor();
        }
        return colors;
    }

    @Test
    public void answersAreListedInTheirColoursWithTitleAndTotals() {
        server.answer("getresult", "{\"status\":true,\"title\":\"Mock Exam 1\",\"total_questions\":\"3\",\"total_currect\":\"1\"," + ANSWERS + "}");
        ResultScreen activity = open(false);
        assertEquals("12", server.params("getresult").get("quiz_id"));
        assertEquals("5", server.params("getresult").get("user_id"));
        assertEquals("Mock Exam 1", activity.titleText.getText().toString());
        assertEquals("3", activity.totalQuestionsText.getText().toString());
        assertEquals("1", activity.totalCorrectText.getText().toString());
        assertEquals(3, activity.resultAdapter.getItemCount());
        // A percentage is only shown for placement results.
        assertEquals(View.GONE, activity.percentageText.getVisibility());

        int green = activity.getResources().getColor(R.color.green);
        int red = activity.getResources().getColor(R.color.red);
        int black = Color.BLACK;
        // Correct pick: only the chosen answer 2 is green and the rest stay black.
        assertTrue(java.util.Arrays.equals(new int[]{black, green, black, black, black}, colors(activity, 0)));
        // Wrong pick: the chosen answer 2 turns red and the right answer 4 green.
        assertTrue(java.util.Arrays.equals(new int[]{black, red, black, green, black}, colors(activity, 1)));
        // With no pick, only the right answer 5 is coloured.
        assertTrue(java.util.Arrays.equals(new int[]{black, black, black, black, green}, colors(activity, 2)));
        View first = row(activity, 0);
        // An empty answer text hides its view, and the question is prefixed with its s_no.
        assertEquals(View.GONE, first.findViewById(R.id.tv_ans5).getVisibility());
        assertEquals("1. First-line drug?", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
    }

    @Test
    public void aPlacementResultAlsoShowsPercentageScoreAndSections() {
        server.answer("getresult", "{\"status\":true,\"title\":\"Placement\",\"total_percentage\":\"67\",\"overall_score\":\"6.5\","
                + "\"placementtest\":[{\"title\":\"Reading\",\"total_questions\":\"2\",\"currect_ans\":\"1\",\"percentage\":\"50%\"},"
                + "{\"title\":\"Listening\",\"total_questions\":\"1\",\"currect_ans\":\"1\",\"percentage\":\"100%\"}]," + ANSWERS + "}");
        ResultScreen activity = open(true);
        assertEquals("67", activity.percentageText.getText().toString());
        assertEquals("6.5", activity.scoreText.getText().toString());
        assertEquals(View.VISIBLE, activity.scoreText.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtFullPercentage).getVisibility());
        assertEquals(2, activity.scoreList.getAdapter().getItemCount());
        // Each section row joins its title and percentage, with correct answers in txtScore and
        // the question count in txtFrom.
        View reading = activity.scoreList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Reading 50%", ((TextView) reading.findViewById(R.id.txtScoreTitle)).getText().toString());
        assertEquals("1", ((TextView) reading.findViewById(R.id.txtScore)).getText().toString());
        assertEquals("2", ((TextView) reading.findViewById(R.id.txtFrom)).getText().toString());
    }

    private ResultScreen resetWith(String answer) {
        // The dialog message is built from this title.
        server.answer("getresult", "{\"status\":true,\"title\":\"Mock Exam 1\"," + ANSWERS + "}");
        server.answer("resetquiz", answer);
        ResultScreen activity = open(false);
        shadowOf(activity).clickMenuItem(R.id.exam_reset);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to Reset Mock Exam 1?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any toast means the reset answer has been handled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("12", server.params("resetquiz").get("quiz_id"));
        assertEquals("5", server.params("resetquiz").get("user_id"));
        return activity;
    }

    @Test
    public void resetAsksPostsAndFinishesOnlyOnSuccess() {
        ResultScreen refused = resetWith("{\"status\":false,\"message\":\"Nothing to reset\"}");
        assertEquals("Nothing to reset", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        ResultScreen done = resetWith("{\"status\":true,\"message\":\"Quiz reset\"}");
        // The refused call's toast is still the latest one, so the helper's wait passes at once;
        // this wait holds until the success message actually arrives.
        waitFor(() -> "Quiz reset".equals(ShadowToast.getTextOfLatestToast()));
        // Only a successful reset closes the screen.
        assertTrue(done.isFinishing());
    }
}
