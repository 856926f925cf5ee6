/*
 * Checks the start of the app. The splash screen opens LoginScreen or MainScreen after about three
 * seconds, depending on whether a user id is stored. Its scaleDown helper fits a bitmap into a
 * square. The login form shows its empty-field messages without sending a request, keeps the
 * screen on a refused login, and stores the user on success. MainScreen's bottom tabs swap the
 * fragment in its container.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ralnolia.activity.LoginScreen;
import com.ralnolia.activity.MainScreen;
import com.ralnolia.activity.SplashScreen;
import com.ralnolia.fragment.HomeFragment;
import com.ralnolia.fragment.LeaderBoardFragment;
import com.ralnolia.fragment.ProfileFragment;
import com.ralnolia.fragment.ReferFragment;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1 to 3: the splash, logging in and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public LocalServer server = new LocalServer();


    private String splashOpens() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 2.9 s nothing has been started, and at 3.1 s the splash has started its next screen
        // and is finishing, so the switch happens between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the intent, so a second splash in the same test sees
        // only its own.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSplashOpensLoginWithoutAUserAndMainWithOne() {
        assertEquals(LoginScreen.class.getName(), splashOpens());
        PrefUtils.setStringPref(Constants.userIdKey, "5", LocalServer.context());
        assertEquals(MainScreen.class.getName(), splashOpens());
    }

    @Test
    public void scaleDownFitsTheSquareKeepingTheAspect() {
        // The longer side becomes the limit and the other keeps the ratio: 2000 x 1000 into 500 is
        // 500 x 250, and 100 x 400 into 200 is 50 x 200.
        Bitmap wide = SplashScreen.scaleDown(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 500, true);
        assertEquals(500, wide.getWidth());
        assertEquals(250, wide.getHeight());
        Bitmap tall = SplashScreen.scaleDown(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 200, true);
        assertEquals(50, tall.getWidth());
        assertEquals(200, tall.getHeight());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordThenStoresTheUser() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.loginButton.performClick();
        assertEquals("Please enter User Name", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edtUserName)).setText("asha");
        login.loginButton.performClick();
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
        // Both empty-field checks stop before any request is sent.
        assertTrue(server.requests.isEmpty());

        server.answer("login", "{\"status\":false,\"message\":\"Invalid Username or Password\"}");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong");
        login.loginButton.performClick();
        waitFor(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login shows the server's message and keeps the screen open.
        assertFalse(login.isFinishing());

        server.answer("login", "{\"status\":true,\"message\":\"Welcome\",\"user_id\":\"5\",\"user_name\":\"Asha Rao\"}");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        assertEquals("asha", server.params("login").get("username"));
        assertEquals("secret1", server.params("login").get("password"));
        assertEquals("5", PrefUtils.getStringPref(Constants.userIdKey, login));
        assertEquals("Asha Rao", PrefUtils.getStringPref(Constants.userNameKey, login));
        // A successful login stores the id and name from the answer and the password that was
        // typed.
        assertEquals("secret1", PrefUtils.getStringPref(Constants.passwordKey, login));
        assertEquals(MainScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
        // The loop ends on the home tab, so switching back to a tab seen before is checked too.
        int[] tabs = {R.id.nav_leaderboard, R.id.nav_refer, R.id.nav_profile, R.id.nav_home};
        Class<?>[] fragments = {LeaderBoardFragment.class, ReferFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(main).getClass());
            assertTrue(shown(main).isVisible());
        }
    }

    /**
     * Returns whatever fragment is currently in the container; it is package-private and static so
     * other tests can use it.
     */
    static Fragment shown(MainScreen main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
