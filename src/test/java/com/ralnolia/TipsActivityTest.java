/*
 * Checks the tips pager: tips from the server fill one page each and the next and previous buttons
 * move between them. A body that is not JSON, or no answer at all, shows the error layout, and
 * when offline the no-internet panel shows without any request being sent. open waits until the
 * loading view is hidden, which happens on every answered request.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralnolia.activity.TipsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {
    @Rule
    public LocalServer server = new LocalServer();


    private TipsActivity open() {
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        return activity;
    }

    private boolean pageShows(TipsActivity activity, String message) {
        // Only the pages the ViewPager has created are its children, so this finds a message only
        // on the current page or a page next to it.
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            TextView text = activity.viewPager.getChildAt(i).findViewById(R.id.txtMessage);
            if (text.getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tipsFromTheServerPageWithNextAndPrevious() {
        server.answer("gettips", "{\"status\":true,\"result\":[{\"id\":\"1\",\"message\":\"Read the guidelines\"},"
                + "{\"id\":\"2\",\"message\":\"Practise timed stations\"},{\"id\":\"3\",\"message\":\"Sleep well\"}]}");
        TipsActivity activity = open();
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertTrue(pageShows(activity, "Read the guidelines"));

        activity.findViewById(R.id.btn_next).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        // Two clicks from page 0 reach the last page, 2.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(pageShows(activity, "Sleep well"));
        activity.findViewById(R.id.btn_previous).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(pageShows(activity, "Practise timed stations"));
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
    }

    @Test
    public void aBodyThatIsNotJsonOrNoAnswerShowsTheErrorLayout() {
        server.answer("gettips", "<html>Service unavailable</html>");
        assertEquals(View.VISIBLE, open().errorLayout.getVisibility());

        // A null answer covers a request that gets no usable body at all.
        server.answer("gettips", (String) null);
        assertEquals(View.VISIBLE, open().errorLayout.getVisibility());
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndAsksNothing() {
        LocalServer.offline();
        // No wait is needed, since offline the activity decides during setup and sends nothing.
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        assertTrue(server.requests.isEmpty());
    }
}
