/*
 * Drives the in-person course booking screen against LocalServer: every test starts with user "5"
 * stored and a canned two-course list, then builds the activity and waits for the spinner to be
 * filled. Helpers click views, type text and pick courses, and they idle the main looper where the
 * screen's own listeners post work. chooseExtras fixes one set of extras that every total check
 * starts from. The totals checks trace that set through course changes, discount codes and
 * toggles. The last tests cover form validation, then a full booking: a submit call whose returned
 * order id feeds a second, payment call.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vivawalletsample.VivaWalletPayment;
import com.ralnolia.activity.PersonCoursesActivity;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonCoursesActivityTest {
    @Rule
    public LocalServer server = new LocalServer();
    private PersonCoursesActivity activity;

    @Before
    public void start() throws Exception {
        PrefUtils.setStringPref(Constants.userIdKey, "5", LocalServer.context());
        // The answer must be registered before the activity is built, because its first request
        // goes out during setup.
        server.answer("get_in_person_courses", "{\"status\":true,\"center_location\":\"1 Clinic Road, Manchester\",\"result\":["
                + "{\"id\":\"1\",\"course_name\":\"PLAB 2 Course\",\"start_date\":\"10-01-2027\",\"end_date\":\"14-01-2027\",\"price\":\"150.00\"},"
                + "{\"id\":\"2\",\"course_name\":\"Mock Day\",\"start_date\":\"20-02-2027\",\"end_date\":\"20-02-2027\",\"price\":\"80.00\"}]}");
        activity = Robolectric.buildActivity(PersonCoursesActivity.class).setup().get();
        // The course list arrives asynchronously, so tests only start once the spinner has an
        // adapter.
        waitFor(() -> activity.getSpinner().getAdapter() != null);
    }


    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs anything the click posted to the main looper, such as recalculating the
        // total, before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Typing does not idle the looper; the next click or selection that does so picks up the new
     * text.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void selectCourse(int position) {
        activity.getSpinner().setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks course 1 (150.00), two shared places, private accommodation and two meals, which
     * together make 257.90.
     */
    private void chooseExtras() {
        selectCourse(1);
        click(R.id.rdbtnSharedYes);
        type(R.id.edtSharedCount, "2");
        click(R.id.rdbtnPrivateYes);
        click(R.id.rdbtnMealYes);
        type(R.id.edtMealCount, "2");
    }

    private void applyCode(String json) {
        server.answer("get_company_code", json);
        type(R.id.edtCode, "ACME");
        click(R.id.txtApply);
        // The code field turning disabled is the sign that the code answer has been handled.
        waitFor(() -> !activity.findViewById(R.id.edtCode).isEnabled());
    }

    @Test
    public void coursesAndAddressLoadAndExtrasAddUpToTheTotal() {
        Spinner spinner = activity.getSpinner();
        // Three entries: the "Select Courses" placeholder at 0 and then the two courses, while
        // activity.courses holds only the courses, so its index 0 is the first course.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Select Courses", spinner.getAdapter().getItem(0));
        assertEquals("PLAB 2 Course(10-01-2027 - 14-01-2027)", spinner.getAdapter().getItem(1));
        assertEquals("1 Clinic Road, Manchester", activity.getAddress().getText().toString());
        assertEquals("PLAB 2 Course", activity.courses.get(0).getCourse_name());

        chooseExtras();
        assertEquals("Fee £150.00", text(R.id.txtCourseFee));
        // 150 + 2 x 27 + 1 x 44 + 2 x 4.95
        assertEquals("Total Payable £257.90", text(R.id.txtTotalPayable));
        // Changing to the 80.00 course keeps the extras: 80 + 54 + 44 + 9.90 = 187.90.
        selectCourse(2);
        assertEquals("Total Payable £187.90", text(R.id.txtTotalPayable));
        // Dropping the two shared places at 27 each takes 54 off: 187.90 - 54 = 133.90.
        click(R.id.rdbtnSharedNo);
        assertEquals("Total Payable £133.90", text(R.id.txtTotalPayable));
    }

    @Test
    public void anAmountCodeTakesItOffAndIsThenDisabled() {
        chooseExtras();
        // Type "1" is taken as a fixed amount: 257.90 - 20 = 237.90.
        applyCode("{\"status\":true,\"company_price\":\"20\",\"company_type\":\"1\"}");
        assertEquals("ACME", server.params("get_company_code").get("company_code"));
        assertEquals("Total Payable £237.90", text(R.id.txtTotalPayable));
        assertEquals("Applied", text(R.id.txtApply));
        // The discount stays applied after the extras change: removing 2 x 4.95 meals gives 237.90
        // - 9.90 = 228.00.
        click(R.id.rdbtnMealNo);
        assertEquals("Total Payable £228.00", text(R.id.txtTotalPayable));
    }

    @Test
    public void aPercentageCodeTakesThatShareOff() {
        chooseExtras();
        // Type "0" is taken as a percentage: 257.90 x 0.9 = 232.11.
        applyCode("{\"status\":true,\"company_price\":\"10\",\"company_type\":\"0\"}");
        // 257.90 less 10 %
        assertEquals("Total Payable £232.11", text(R.id.txtTotalPayable));
    }

    @Test
    public void validationGivesItsMessagesInOrderAndAnUnpaidPaymentPostsNothing() {
        // Each message is expected only while every earlier check passes, so the order of this
        // array is the order of the checks.
        String[] expected = {"Please Enter First Name", "Please Enter Phone Number", "Please Enter Email Address",
                "Please Enter Proper Email Address", "Please Select Course", "Please Select Upcoming Exam",
                "Please Select Date for Upcoming Exam", "Please Select Plab Exam", "Please Check Terms of Use"};
        // fixes[i] clears exactly the problem behind expected[i]; an email without a domain first
        // turns the empty-email message into the improper-email one, and answering Yes to the
        // upcoming exam first asks for its date before No clears it.
        Runnable[] fixes = {() -> type(R.id.edtFirstName, "Asha"), () -> type(R.id.edtPhoneNumber, "07700900123"),
                () -> type(R.id.edtEmail, "asha@"), () -> type(R.id.edtEmail, "asha@example.com"), () -> selectCourse(1),
                () -> click(R.id.rdbtnupcomingYes), () -> click(R.id.rdbtnupcomingNo), () -> click(R.id.rdbtnexamYes),
                () -> click(R.id.checkbox)};
        for (int i = 0; i < expected.length; i++) {
            click(R.id.txtSubmit);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            // The count proves that each submit shows exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            fixes[i].run();
        }
        click(R.id.txtSubmit);
        // With every field valid but no payment approved, submitting shows no new toast, posts no
        // booking and leaves the screen open.
        assertEquals(expected.length, ShadowToast.shownToastCount());
        assertNull(server.params("submit_in_person_course"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anApprovedPaymentSubmitsTheBookingThenConfirmsItsOrder() {
        Locale locale = Locale.getDefault();
        // A comma decimal separator must not reach the totals that are read back
        Locale.setDefault(Locale.GERMANY);
        try {
            book();
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even if the booking
            // fails.
            Locale.setDefault(locale);
        }
    }

    private void book() {
        server.answer("submit_in_person_course", "{\"status\":true,\"order_id\":\"77\"}");
        server.answer("in_person_course_payment", "{\"status\":true,\"message\":\"Booking confirmed\"}");
        type(R.id.edtFirstName, "Asha");
        type(R.id.edtLastName, "Rao");
        type(R.id.edtPhoneNumber, "07700900123");
        type(R.id.edtEmail, "asha@example.com");
        chooseExtras();
        click(R.id.rdbtnupcomingNo);
        click(R.id.rdbtnexamNo);
        click(R.id.checkbox);
        // Without this approval the payment stops and nothing is posted, as the validation test
        // shows.
        VivaWalletPayment.approveNextPayment();
        click(R.id.txtSubmit);
        // The screen finishes only after both calls have answered, so the recorded parameters of
        // both are ready afterwards.
        waitFor(activity::isFinishing);

        Map<String, String> booking = server.params("submit_in_person_course");
        assertEquals("5", booking.get("user_id"));
        assertEquals("1", booking.get("in_person_courses_id"));
        assertEquals("Asha", booking.get("first_name"));
        assertEquals("asha@example.com", booking.get("email"));
        assertEquals("No", booking.get("upcoming_exam"));
        assertEquals("2", booking.get("accomodation_qty"));
        // Private accommodation counts once, so its 44 is sent unmultiplied, while meals are sent
        // as 2 x 4.95 = 9.90.
        assertEquals("44", booking.get("total_private_accomodation"));
        assertEquals("9.90", booking.get("total_meals"));
        assertEquals("257.90", booking.get("final_total"));
        // The order id "77" from the submit answer is passed on to the payment call.
        assertEquals("77", server.params("in_person_course_payment").get("order_id"));
        assertEquals("Booking confirmed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }
}
