/*
 * Robolectric tests of the mock exam menu and its IELTS_Expert subclass, both fed the same
 * four-entry list, EXAMS, from LocalServer. open() launches a screen and lays out its rows. tap()
 * clicks a row's card and returns whatever activity that click started. The tests check row text,
 * which rows show a price, the ResultScreen intent and its extras, and that an offline tap starts
 * nothing.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnolia.activity.IELTS_Expert;
import com.ralnolia.activity.MockExamMenuScreen;
import com.ralnolia.activity.ResultScreen;
import com.ralnolia.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamMenuTest {
    /**
     * Each entry covers one case: a note with an unpaid price, a paid exam, a zero price, and one
     * lacking the note and price keys.
     */
    private static final String EXAMS = "{\"status\":true,\"result\":["
            + "{\"id\":\"31\",\"title\":\"Mock Exam 1\",\"note\":\"180 questions\",\"price\":\"9.99\",\"payment\":false},"
            + "{\"id\":\"32\",\"title\":\"Mock Exam 2\",\"note\":\"\",\"price\":\"9.99\",\"payment\":true},"
            + "{\"id\":\"33\",\"title\":\"Mock Exam 3\",\"note\":\"\",\"price\":\"0\",\"payment\":false},"
            + "{\"id\":\"34\",\"title\":\"Mock Exam 4\",\"payment\":false}]}";
    @Rule
    public LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        server.answer("getmockexam", EXAMS).answer("getplacementtest", EXAMS);
    }


    /**
     * The type bound lets one helper launch either screen and hand it back with its own type; the
     * idle after the adapter appears lays out the rows that row() reads.
     */
    private <T extends MockExamMenuScreen> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(() -> activity.recyclerView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(MockExamMenuScreen activity, int position) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent tap(MockExamMenuScreen activity, int position) {
        row(activity, position).findViewById(R.id.cv_test_click).performClick();
        // Robolectric gives null here when the click started no activity, which the offline test
        // relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mockExamsAreListedAndATapOpensThatResult() {
        MockExamMenuScreen activity = open(MockExamMenuScreen.class);
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Mock Exam 1", ((TextView) row(activity, 0).findViewById(R.id.tv_title)).getText().toString());
        Intent started = tap(activity, 1);
        assertEquals(ResultScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("32", started.getStringExtra(Constants.quizId));
        // With a default of true, a false result proves the extra was sent and set to false; the
        // placement test below uses the opposite default for the same reason.
        assertFalse(started.getBooleanExtra("isFromPlacement", true));
    }

    @Test
    public void ieltsExpertListsPlacementTestsThatOpenAsPlacementResults() {
        IELTS_Expert activity = open(IELTS_Expert.class);
        // The IELTS screen must have sent a getplacementtest request.
        assertTrue(server.params("getplacementtest") != null);
        assertEquals("180 questions", ((TextView) row(activity, 0).findViewById(R.id.tv_note)).getText().toString());
        Intent started = tap(activity, 0);
        assertEquals("31", started.getStringExtra(Constants.quizId));
        assertTrue(started.getBooleanExtra("isFromPlacement", false));
    }

    @Test
    public void onlyAPricedUnpaidExamShowsItsPrice() {
        MockExamMenuScreen activity = open(MockExamMenuScreen.class);
        // Only row 0 is both unpaid and priced above zero; rows 1 to 3 are paid, priced "0", or
        // have no price.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.priceLayout).getVisibility());
        assertEquals("£9.99", ((TextView) row(activity, 0).findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.priceLayout).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.priceLayout).getVisibility());
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.priceLayout).getVisibility());
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.tv_note).getVisibility());
    }

    @Test
    public void anOfflineTapOnlyToasts() {
        MockExamMenuScreen activity = open(MockExamMenuScreen.class);
        // Going offline only after the list has loaded keeps the loading path out of this check,
        // so only the tap is tested.
        LocalServer.offline();
        assertNull(tap(activity, 0));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
