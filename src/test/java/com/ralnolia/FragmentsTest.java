/*
 * Robolectric tests of three main-screen tabs: leaderboard, refer and profile, each driven through
 * LocalServer. Setup stores user id 5 and a getuser reply before launching the screen. tab() taps
 * a bottom-nav item, waits until that tab's first request reaches the server, and idles the main
 * looper so the reply is shown. Each test checks what the tab renders, how its form refuses bad
 * input without posting, and the params it finally posts.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ralnolia.activity.MainScreen;
import com.ralnolia.fragment.ProfileFragment;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 16: the leaderboard, refer and profile tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    @Rule
    public LocalServer server = new LocalServer();
    private MainScreen main;

    @Before
    public void start() throws Exception {
        // country_name, speciality and sub_speciality hold ids, here 2, 3 and 32, which the
        // profile test resolves against its country and speciality lists.
        server.answer("getuser", "{\"email\":\"asha@example.com\",\"account_name\":\"Asha Rao\",\"phone\":\"07700900123\","
                + "\"country_code\":\"+44\",\"country_name\":\"2\",\"qualification\":\"Other\",\"speciality\":\"3\",\"sub_speciality\":\"32\",\"profile\":\"\"}");
        // Saved before launch so the screen's requests carry this id; the photo upload later
        // asserts it as user_id.
        PrefUtils.setStringPref(Constants.userIdKey, "5", LocalServer.context());
        main = Robolectric.buildActivity(MainScreen.class).setup().get();
    }


    private void tab(int id, String request) {
        main.findViewById(id).performClick();
        // Polling covers the request leaving on a network thread; the idle after it runs whatever
        // the reply posted back to the main thread.
        waitFor(() -> server.params(request) != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void theLeaderboardShowsRankNameMarksAndTime() {
        server.answer("getleaderboard", "{\"status\":true,\"result\":[{\"name\":\"Asha Rao\",\"total_question\":\"150\",\"time\":\"3725\"},"
                + "{\"name\":\"Ben Carter\",\"total_question\":\"120\",\"time\":\"59\"}]}");
        tab(R.id.nav_leaderboard, "getleaderboard");
        RecyclerView list = main.findViewById(R.id.rvLeaderboard);
        // Waits for exactly two child views, one per entry, so getChildAt(1) below is the second
        // entry.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View second = list.getChildAt(1);
        // Rank follows list order, so the second entry shows "2".
        assertEquals("2", text(second, R.id.txtRank));
        assertEquals("Ben Carter", text(second, R.id.txtName));
        assertEquals("150/180", text(list.getChildAt(0), R.id.txtMarks));
        // time is in seconds and minutes don't roll into hours: 3725 is 62 minutes 5 seconds,
        // "62:05", while 59 pads to "00:59". Marks show total_question over a fixed 180.
        assertEquals("62:05", text(list.getChildAt(0), R.id.txtTime));
        assertEquals("00:59", text(second, R.id.txtTime));
    }

    @Test
    public void referChecksTheFormThenPostsItUnderTheTappedOption() {
        server.answer("get_refer_button", "{\"status\":true,\"result\":[{\"image_url\":\"" + server.url() + "/images/x.png\",\"button_name\":\"Refer for a mock exam\"}]}");
        server.answer("submit_refer_friend", "{\"status\":true,\"message\":\"Thank you for your referral\"}");
        tab(R.id.nav_refer, "get_refer_button");
        RecyclerView options = main.findViewById(R.id.rvExperience);
        waitFor(() -> options.getChildCount() == 1);
        assertEquals("Refer for a mock exam", text(options.getChildAt(0), R.id.txtName));

        // Checks run name, then mobile, then email; the first one that fails toasts and stops. An
        // address with nothing after the @ fails the email check.
        View cash = main.findViewById(R.id.txtCash);
        cash.performClick();
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast());
        type(R.id.edtName, "Chloe");
        cash.performClick();
        assertEquals("Please enter mobile", ShadowToast.getTextOfLatestToast());
        type(R.id.edtMobile, "07700900456");
        type(R.id.edtEmail, "chloe@");
        cash.performClick();
        assertEquals("Please enter valid Customer Email", ShadowToast.getTextOfLatestToast());
        // None of the refused taps reached the server.
        assertNull(server.params("submit_refer_friend"));

        type(R.id.edtEmail, "chloe@example.com");
        // The post is made by tapping the option row, whose button_name is sent with the typed
        // fields; after the success toast, name and mobile are cleared.
        options.getChildAt(0).performClick();
        waitFor(() -> "Thank you for your referral".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.params("submit_refer_friend");
        assertEquals("Refer for a mock exam", sent.get("button_name"));
        assertEquals("Chloe", sent.get("name"));
        assertEquals("07700900456", sent.get("phone"));
        assertEquals("chloe@example.com", sent.get("email"));
        assertEquals("", text(main.getWindow().getDecorView(), R.id.edtName));
        assertEquals("", text(main.getWindow().getDecorView(), R.id.edtMobile));
    }

    @Test
    public void theProfileFillsChecksPostsAndUploadsAPhoto() throws Exception {
        server.answer("get_country", "{\"status\":true,\"result\":[{\"id\":\"1\",\"country_name\":\"India\"},{\"id\":\"2\",\"country_name\":\"United Kingdom\"}]}");
        server.answer("speciality", "{\"status\":true,\"result\":[{\"id\":\"1\",\"name\":\"General Practice\"},"
                + "{\"id\":\"3\",\"name\":\"Surgery\",\"sub_speciality\":[{\"id\":\"31\",\"name\":\"Orthopaedics\"},{\"id\":\"32\",\"name\":\"Urology\"}]}]}");
        server.answer("updateuser", "{\"status\":true,\"message\":\"Profile updated\"}");
        tab(R.id.nav_profile, "get_country");
        Spinner country = main.findViewById(R.id.contry_spinner);
        Spinner speciality = main.findViewById(R.id.speciality_spinner);
        Spinner subSpeciality = main.findViewById(R.id.subSpeciality_spinner);
        // The spinners fill only after both get_country and speciality reply, so one wait covers
        // both. getuser's ids map to names: country 2 is "United Kingdom", speciality 3 is
        // "Surgery" and sub-speciality 32 is "Urology".
        waitFor(() -> "United Kingdom".equals(country.getSelectedItem()) && "Urology".equals(subSpeciality.getSelectedItem()));
        assertEquals("Surgery", speciality.getSelectedItem());
        // The sub-speciality row shows because the selected speciality has a sub_speciality list;
        // General Practice has none.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sub_speciality).getVisibility());
        assertEquals("Other", ((Spinner) main.findViewById(R.id.qulification_spinner)).getSelectedItem());
        assertEquals("Asha Rao", text(main.getWindow().getDecorView(), R.id.et_fullName));
        // The code field shows "+44" without its plus sign, yet updateuser below is sent "+44".
        assertEquals("44", text(main.getWindow().getDecorView(), R.id.country_code));

        View update = main.findViewById(R.id.btn_update);
        // Email is checked first and reported on tl_email for an address without @. Phone is
        // checked next, and seven digits raise the tl_mobile error; neither failure posts.
        type(R.id.et_userName, "asha.example.com");
        update.performClick();
        assertEquals("Enter Valid Email", ((TextInputLayout) main.findViewById(R.id.tl_email)).getError().toString());
        type(R.id.et_userName, "asha@nhs.example");
        type(R.id.et_mobileNumber, "0770090");
        update.performClick();
        assertEquals("Enter Valid Phone No.", ((TextInputLayout) main.findViewById(R.id.tl_mobile)).getError().toString());
        assertNull(server.params("updateuser"));
        type(R.id.et_mobileNumber, "07700900999");
        update.performClick();
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.params("updateuser");
        assertEquals("asha@nhs.example", sent.get("email"));
        assertEquals("07700900999", sent.get("phone"));
        assertEquals("+44", sent.get("country_code"));
        assertEquals("Other", sent.get("qualification"));
        // country_id and speciality are the ids of the selected spinner items, not their names.
        assertEquals("2", sent.get("country_id"));
        assertEquals("3", sent.get("speciality"));
        assertEquals("32", sent.get("sub_speciality"));
        // The update button is clickable again once the reply has come back.
        assertTrue(update.isClickable());

        ProfileFragment profile = (ProfileFragment) StartTest.shown(main);
        // Kept so the wait below can tell the placeholder apart from the uploaded image.
        Drawable placeholder = profile.profileImageView.getDrawable();
        assertNotNull(placeholder);
        byte[] png = LocalServer.png();
        // The upload reply names a URL on this server, so the fragment then downloads me.png,
        // which the last assert checks.
        server.answer("me.png", png).answer("updateuserimage", "{\"status\":true,\"profile\":\"" + server.url() + "/images/me.png\"}");
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The gallery result below points at this content URI, whose stream yields the PNG bytes.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
        main.findViewById(R.id.cv_image).performClick();
        // Tapping the photo card starts a gallery pick for a result; receiveResult then delivers
        // the chosen image.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> server.params("updateuserimage") != null);
        assertEquals("5", server.params("updateuserimage").get("user_id"));
        // The upload carries the saved user id and an ext of "PNG" for the picked PNG bytes.
        assertEquals("PNG", server.params("updateuserimage").get("ext"));
        waitFor(() -> profile.profileImageView.getDrawable() != placeholder);
        assertNotNull(server.params("me.png"));
    }
}
