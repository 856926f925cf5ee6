/*
 * Robolectric test of the book list screen against LocalServer. Setup answers getbook with four
 * books: a priced book with a cover, a paid book with no image, an all-empty entry, and a fourth
 * row that shares the first cover URL. It then waits for the adapter. The tests check row binding,
 * which fields are hidden, the detail dialog shown on a tap, and that all covers load through a
 * single Volley queue.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ralnolia.activity.BookListScreen;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookListScreenTest {
    @Rule
    public LocalServer server = new LocalServer();
    private BookListScreen activity;
    private long dispatchersBefore;

    @Before
    public void start() throws Exception {
        // Counted before launch because dispatcher threads from queues of earlier tests in the
        // same JVM may still be alive; only the rise is asserted.
        dispatchersBefore = dispatchers();
        byte[] png = LocalServer.png();
        server.answer("cover.png", png).answer("getbook", "{\"status\":true,\"result\":["
                + "{\"id\":\"1\",\"title\":\"PLAB 1 Notes\",\"image\":\"" + server.url() + "/images/cover.png\",\"description\":\"Revision notes\",\"price\":\"12.50\",\"payment\":false},"
                + "{\"id\":\"2\",\"title\":\"Ethics Guide\",\"image\":\"\",\"description\":\"GMC guidance\",\"price\":\"8.00\",\"payment\":true},"
                + "{\"id\":\"3\",\"title\":\"\",\"image\":\"\",\"description\":\"\",\"price\":\"\",\"payment\":false},"
                + "{\"id\":\"4\",\"title\":\"Law Notes\",\"image\":\"" + server.url() + "/images/cover.png\",\"description\":\"\",\"price\":\"5.00\",\"payment\":false}]}");
        activity = Robolectric.buildActivity(BookListScreen.class).setup().get();
        // The adapter is set once getbook's reply arrives from a network thread; idling the main
        // looper afterwards lets the RecyclerView lay out rows so row() can find their view
        // holders.
        waitFor(() -> activity.recyclerView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Volley's network threads alive now. */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // serves only positions on screen.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void booksAreListedWithTheirCoverAndATapShowsTheBook() {
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("PLAB 1 Notes", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals("£12.50", ((TextView) row(0).findViewById(R.id.price)).getText().toString());
        ImageView cover = row(0).findViewById(R.id.bookImage);
        // Rows 0 and 3 use the same cover URL. Volley's default queue starts four
        // NetworkDispatcher threads, so a rise of exactly four means one queue loaded both.
        waitFor(() -> cover.getDrawable() != null && ((ImageView) row(3).findViewById(R.id.bookImage)).getDrawable() != null);
        // One request queue serves every cover
        assertEquals(4, dispatchers() - dispatchersBefore);
        assertEquals("Revision notes", ((TextView) row(0).findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.bookImage).getVisibility());

        row(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("PLAB 1 Notes", shadowOf(dialog).getTitle().toString());
        // The expected message is the description, a blank line, then "Price: £" and the price,
        // e.g. "12.50" giving "Price: £12.50".
        assertEquals("Revision notes\n\nPrice: £12.50", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aPaidBookHidesItsPriceAndMissingFieldsAreHidden() {
        assertEquals(View.GONE, row(1).findViewById(R.id.priceLayout).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.priceLayout).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.price).getVisibility());
        assertNull(((ImageView) row(1).findViewById(R.id.bookImage)).getDrawable());
    }
}
