/*
 * Checks the video list against canned "getvideo" and "video_payment" answers for user "5". Of the
 * three videos, the first is free and the second is already paid, so tapping either starts
 * VideoPlayActivity with its video_id. The third is priced and unpaid, so tapping it opens a
 * payment dialog instead. Buying through that dialog records a payment and plays the video. A
 * priced video is only recorded once the billing purchase is approved and acknowledged. Other
 * tests cover the empty, error and offline layouts and the offline retry.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ralnolia.activity.VideoListActivity;
import com.ralnolia.activity.VideoPlayActivity;
import com.ralnolia.activity.WebViewScreen;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private static final String VIDEOS = "{\"status\":true,\"result\":["
            + "{\"id\":\"1\",\"title\":\"History taking\",\"video_id\":\"https://www.youtube.com/watch?v=abc123\",\"price\":\"0.00\",\"description\":\"Free\",\"payment\":false,\"product_id\":\"\"},"
            + "{\"id\":\"2\",\"title\":\"Cardiology\",\"video_id\":\"https://player.vimeo.com/video/123456789\",\"price\":\"4.99\",\"description\":\"\",\"payment\":true,\"product_id\":\"CARDIO\"},"
            + "{\"id\":\"3\",\"title\":\"Ethics\",\"video_id\":\"https://videos.example/ethics.mp4\",\"price\":\"9.99\",\"description\":\"\",\"payment\":false,\"product_id\":\"ETHICS\"}]}";
    @Rule
    public LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        // answer returns the server, so both answers can be chained; each test may replace either
        // one.
        server.answer("getvideo", VIDEOS)
                .answer("video_payment", "{\"status\":true,\"message\":\"Payment recorded\"}");
        PrefUtils.setStringPref(Constants.userIdKey, "5", LocalServer.context());
    }


    private VideoListActivity open() {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // The progress view is already hidden before the request is made, so the test also waits
        // until the request has been recorded.
        waitFor(() -> activity.progressView.getVisibility() == View.GONE && server.params("getvideo") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tap(VideoListActivity activity, int position) {
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playedUrl(VideoListActivity activity) {
        // getNextStartedActivity consumes the intent, so each call sees only the next activity
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("video_id");
    }

    private Dialog dialog() {
        return ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void videosAreListedAndFreeOrPaidOnesPlay() {
        VideoListActivity activity = open();
        assertEquals("5", server.params("getvideo").get("user_id"));
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        View ethics = activity.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Ethics", ((TextView) ethics.findViewById(R.id.title)).getText().toString());
        // The price is shown with a pound sign in front.
        assertEquals("£9.99", ((TextView) ethics.findViewById(R.id.price)).getText().toString());
        assertEquals("Free", ((TextView) activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.description)).getText().toString());
        tap(activity, 0);
        assertEquals("https://www.youtube.com/watch?v=abc123", playedUrl(activity));
        tap(activity, 1);
        assertEquals("https://player.vimeo.com/video/123456789", playedUrl(activity));
    }

    @Test
    public void emptyErrorAndOfflineStates() throws Exception {
        server.answer("getvideo", "{\"status\":true,\"result\":[]}");
        // A successful but empty list shows the empty layout, while a status of false shows the
        // error layout even when the result is empty.
        assertEquals(View.VISIBLE, open().emptyLayout.getVisibility());
        server.answer("getvideo", "{\"status\":false,\"result\":[]}");
        assertEquals(View.VISIBLE, open().errorLayout.getVisibility());

        LocalServer.offline();
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        VideoListActivity offline = controller.get();
        assertEquals(View.VISIBLE, offline.noInternetLayout.getVisibility());
        offline.retryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry recreates the activity: the old instance is destroyed and the controller now holds
        // a new one.
        assertTrue(offline.isDestroyed());
        assertNotSame(offline, controller.get());
    }

    @Test
    public void aPricedVideoOpensThePaymentDialogWithItsLinks() {
        VideoListActivity activity = open();
        tap(activity, 2);
        // A priced, unpaid video starts nothing and opens the payment dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = dialog();
        assertEquals("Ethics", ((TextView) dialog.findViewById(R.id.tv_dialogTitle)).getText().toString());
        assertEquals("£9.99", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        dialog.findViewById(R.id.tv_termAndCondition).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewScreen.class.getName(), terms.getComponent().getClassName());
        assertEquals(Constants.termsAndConditions, terms.getStringExtra("isFor"));

        // Tapping the video again reopens the dialog, so the second link can be checked.
        tap(activity, 2);
        dialog().findViewById(R.id.tv_privacyPolicy).performClick();
        assertEquals(Constants.privacyPolicy, shadowOf(activity).getNextStartedActivity().getStringExtra("isFor"));
    }

    @Test
    public void buyOnAFreeVideoRecordsItAndPlays() {
        VideoListActivity activity = open();
        tap(activity, 0);
        // Discards the playback started by the tap, so the later peek only sees the one started by
        // the purchase.
        shadowOf(activity).getNextStartedActivity();
        // A price of "0" lets the purchase go straight to recording the payment; the video is
        // found by title, so id "1" is sent.
        VideoListActivity.showPaymentDialog(activity, "History taking", "0");
        dialog().findViewById(R.id.btn_buy).performClick();
        waitFor(() -> server.params("video_payment") != null);
        assertEquals("1", server.params("video_payment").get("video_id"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://www.youtube.com/watch?v=abc123", playedUrl(activity));
    }

    @Test
    public void buyingAPricedVideoStaysUnpaidUnlessTheStoreApproves() {
        VideoListActivity activity = open();
        tap(activity, 2);
        dialog().findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without an approved purchase nothing is recorded and nothing plays.
        assertNull(server.params("video_payment"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        AtomicInteger acknowledged = new AtomicInteger();
        activity.acknowledgeListener = result -> acknowledged.incrementAndGet();
        BillingClient.approveNextPurchase();
        tap(activity, 2);
        dialog().findViewById(R.id.btn_buy).performClick();
        // The acknowledgement is counted as soon as the buy click returns, before the payment
        // request is made.
        assertEquals(1, acknowledged.get());
        waitFor(() -> server.params("video_payment") != null);
        // The purchased video's id, 3, is what gets recorded, and its URL is what then plays.
        assertEquals("3", server.params("video_payment").get("video_id"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://videos.example/ethics.mp4", playedUrl(activity));
    }
}
