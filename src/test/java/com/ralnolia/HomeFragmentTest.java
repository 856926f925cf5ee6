/*
 * Robolectric tests of the home tab that the main screen opens with user id 5 saved. open()
 * launches the screen, waits for the getuser request and idles so the reply is handled. The tests
 * check that each of the six cards starts its own screen, that when offline the no-internet panel
 * shows and the cards only toast, that a user with no phone is asked for one, and that a getuser
 * reply arriving after home was left shows nothing.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ralnolia.activity.BookListScreen;
import com.ralnolia.activity.IELTS_Expert;
import com.ralnolia.activity.MainScreen;
import com.ralnolia.activity.MockExamMenuScreen;
import com.ralnolia.activity.PersonCoursesActivity;
import com.ralnolia.activity.TipsActivity;
import com.ralnolia.activity.VideoListActivity;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Order matters: theSixCardsOpenTheirScreens pairs each card by index with its expected
     * screen.
     */
    private static final int[] CARDS = {R.id.ll_cbtTips, R.id.ll_mockExam, R.id.ll_expert, R.id.cardVideoList, R.id.cardBookList, R.id.ll_course};
    @Rule
    public LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        PrefUtils.setStringPref(Constants.userIdKey, "5", LocalServer.context());
    }


    private MainScreen open() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitFor(() -> server.params("getuser") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theSixCardsOpenTheirScreens() {
        // The reply has a phone and a country code, so no phone dialog opens; the last two asserts
        // check that and the hidden panel.
        server.answer("getuser", "{\"email\":\"asha@example.com\",\"phone\":\"07700900123\",\"country_code\":\"+44\"}");
        MainScreen main = open();
        Class<?>[] screens = {TipsActivity.class, MockExamMenuScreen.class, IELTS_Expert.class, VideoListActivity.class,
                BookListScreen.class, PersonCoursesActivity.class};
        for (int i = 0; i < CARDS.length; i++) {
            main.findViewById(CARDS[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, main.findViewById(R.id.layoutNoInternet).getVisibility());
    }

    @Test
    public void aReplyThatComesAfterHomeIsLeftIsDropped() {
        // hold keeps the getuser reply back while the test switches to the leaderboard tab. Once
        // released, a reply with an empty phone would prompt as in the last test, so the absence
        // of a dialog proves it was dropped.
        server.answer("getuser", "{\"phone\":\"\",\"country_code\":\"\"}").hold("getuser");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitFor(() -> server.params("getuser") != null);
        main.findViewById(R.id.nav_leaderboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.release("getuser");
        // Waiting for getleaderboard and then idling gives the released reply a chance to reach
        // the main thread before the dialog check.
        waitFor(() -> server.params("getleaderboard") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineThePanelShowsAndCardsOnlyToast() {
        // Set before launch so the screen starts offline and shows layoutNoInternet.
        LocalServer.offline();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNoInternet).getVisibility());
        for (int card : CARDS) {
            main.findViewById(card).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWithoutPhoneIsAskedForItAndTheNumberIsChecked() {
        server.answer("getuser", "{\"email\":\"ben@example.com\",\"account_name\":\"Ben Carter\",\"phone\":\"\",\"country_code\":\"\","
                + "\"country_name\":\"2\",\"qualification\":\"MBBS\",\"speciality\":\"1\",\"sub_speciality\":\"\"}");
        server.answer("updateuser", "{\"status\":true,\"message\":\"Profile updated\"}");
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText mobile = dialog.findViewById(R.id.et_mobileNumber);
        TextInputLayout mobileLayout = dialog.findViewById(R.id.tl_mobile);
        View update = dialog.findViewById(R.id.btn_update);
        update.performClick();
        // An empty number gives "Enter Mobile No.", a seven-digit one gives "Enter Valid Mobile
        // No.", and the dialog stays open until a valid number goes through.
        assertEquals("Enter Mobile No.", mobileLayout.getError().toString());
        mobile.setText("1234567");
        update.performClick();
        assertEquals("Enter Valid Mobile No.", mobileLayout.getError().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.country_code)).setText("+91");
        mobile.setText("9876543210");
        update.performClick();
        waitFor(() -> server.params("updateuser") != null);
        // The post joins the dialog's code and number with getuser's account_name, its
        // country_name value sent as country_id, and the saved user id; the dialog is closed by
        // the time the post arrives.
        Map<String, String> sent = server.params("updateuser");
        assertEquals("+91", sent.get("country_code"));
        assertEquals("9876543210", sent.get("phone"));
        assertEquals("5", sent.get("user_id"));
        assertEquals("Ben Carter", sent.get("account_name"));
        assertEquals("2", sent.get("country_id"));
        assertTrue(!dialog.isShowing());
    }
}
