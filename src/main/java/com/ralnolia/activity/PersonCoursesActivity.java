/*
 * Drives a booking form for an in-person course: it loads the course list, keeps a running total
 * as the user picks a course, room extras, meals and an optional company code, then validates and
 * starts a card payment. The total lives in the text of txtTotalPayable as "Total Payable £" plus
 * a two-decimal amount. Both the payment amount and the submitted final_total are read back from
 * that text after its 15-character prefix. After the payment listener reports success, the form is
 * posted and PaymentOrderLoader records the returned order id. confirmPayment then posts that id
 * and closes the screen on success. The loader classes share state with it by writing its public
 * fields directly.
 */
package com.ralnolia.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.model.PersonCourseModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCoursesActivity extends AppCompatActivity implements OnPaymentCompletedListener {

    public Toolbar toolbar;
    /**
     * Public so that CourseListLoader, PaymentOrderLoader and the inline loaders can show and hide
     * it around their requests.
     */
    public CircularFillableLoaders progressLoader;

    /**
     * Form choices held as text. UpcomingExam and Exam become "Yes" or "No", and Shared, Private
     * and Meal become "1" or "0"; empty means the group was never touched. Course holds the
     * spinner's selected item id as text. Company_type stays "" until a code is applied.
     */
    private String UpcomingExam = "", Exam = "", Shared = "", Private = "", Meal = "", Course = "Select Courses", Company_type = "";

    private EditText edtFirstName, edtLastName, edtPhoneNumber, edtEmail, edtSharedCount, edtSharedTotal, edtPrivateCount, edtPrivateTotal, edtMealCount, edtMealTotal, edtCode;

    private RadioButton rdbtnupcomingYes, rdbtnupcomingNo, rdbtnexamYes, rdbtnexamNo, rdbtnSharedYes, rdbtnSharedNo, rdbtnPrivateYes, rdbtnPrivateNo, rdbtnMealYes, rdbtnMealNo;

    private CheckBox checkbox;
    private RadioGroup rdbtngrpUpcoming, rdbtngrpExam, rdbtngrpShared, rdbtngrpPrivate, rdbtngrpMeal;
    private TextView txtCourseFee, txtTotalPayable, txtSubmit, txtApply, txtCalendar, address;
    private Spinner spinner;

    /**
     * Non-cancelable, indeterminate dialog that is built in Initialization and handed to the
     * payment flow.
     */
    public ProgressDialog progressDialog;

    /**
     * Holds the last date picked for the exam and seeds the date picker with it; it starts at the
     * current time.
     */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * courses holds only parsed courses. courseNames and coursePrices also begin with a
     * placeholder entry, so each is one longer than courses.
     */
    public ArrayList<PersonCourseModel> courses = new ArrayList<PersonCourseModel>();
    public List<String> courseNames = new ArrayList<>();
    public List<String> coursePrices = new ArrayList<>();

    /**
     * Amounts in pounds as doubles. companyPrice is either an amount or a percent, depending on
     * Company_type. totalPayable holds the amount to pay for a flat code but only the discount
     * itself for a percentage code, so the label, not this field, carries the payable amount.
     */
    public double sharedCost = 0, privateCost = 0, mealCost = 0, courseFee = 0, companyPrice = 0.0, totalPayable = 0;
    /**
     * Scratch model that CourseListLoader replaces for each parsed course; after loading it refers
     * to the last one.
     */
    public PersonCourseModel courseModel = new PersonCourseModel();
    /**
     * Set once a company code is accepted. Every recalculation after that applies the discount
     * rule for Company_type.
     */
    public boolean codeApplied = false;
    /**
     * Filled by PaymentOrderLoader from the submission reply and sent by confirmPayment.
     */
    public String orderId = "";

    /**
     * Matches the whole string case-insensitively: dot-separated groups of letters, digits,
     * underscores and hyphens (plus also allowed in the first), an @, dot-separated domain labels,
     * and a final label of two or more letters after a dot. A domain with no dot fails, as does
     * one whose last label holds digits. The pattern is compiled again on every call.
     */
    public static boolean isEmailValid(String email) {
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Binds the views, requests the course list and attaches every listener. It must run after
     * setContentView, because each lookup reads the inflated layout. The course list comes back
     * through CourseListLoader, which fills the spinner these listeners watch.
     */
    public void Initialization() {

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so the up
        // arrow appears on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        progressDialog = new ProgressDialog(PersonCoursesActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait");

        progressLoader = findViewById(R.id.progressView);
        txtApply = findViewById(R.id.txtApply);
        txtTotalPayable = findViewById(R.id.txtTotalPayable);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtCalendar = findViewById(R.id.txtCalendar);
        txtCourseFee = findViewById(R.id.txtCourseFee);
        address = findViewById(R.id.address);

        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        edtEmail = findViewById(R.id.edtEmail);
        edtSharedCount = findViewById(R.id.edtSharedCount);
        edtSharedTotal = findViewById(R.id.edtSharedTotal);
        edtPrivateCount = findViewById(R.id.edtPrivateCount);
        edtPrivateTotal = findViewById(R.id.edtPrivateTotal);
        edtMealCount = findViewById(R.id.edtMealCount);
        edtMealTotal = findViewById(R.id.edtMealTotal);
        edtCode = findViewById(R.id.edtCode);

        spinner = findViewById(R.id.spinner);
        checkbox = findViewById(R.id.checkbox);

        rdbtngrpUpcoming = findViewById(R.id.rdbtngrpUpcoming);
        rdbtngrpExam = findViewById(R.id.rdbtngrpExam);
        rdbtngrpShared = findViewById(R.id.rdbtngrpShared);
        rdbtngrpPrivate = findViewById(R.id.rdbtngrpPrivate);
        rdbtngrpMeal = findViewById(R.id.rdbtngrpMeal);

        rdbtnupcomingYes = findViewById(R.id.rdbtnupcomingYes);
        rdbtnupcomingNo = findViewById(R.id.rdbtnupcomingNo);
        rdbtnexamYes = findViewById(R.id.rdbtnexamYes);
        rdbtnexamNo = findViewById(R.id.rdbtnexamNo);
        rdbtnSharedYes = findViewById(R.id.rdbtnSharedYes);
        rdbtnSharedNo = findViewById(R.id.rdbtnSharedNo);
        rdbtnPrivateYes = findViewById(R.id.rdbtnPrivateYes);
        rdbtnPrivateNo = findViewById(R.id.rdbtnPrivateNo);
        rdbtnMealYes = findViewById(R.id.rdbtnMealYes);
        rdbtnMealNo = findViewById(R.id.rdbtnMealNo);

        // Fetches courses for the stored user id. When offline, only a toast is shown and the
        // spinner gets no adapter.
        if (Constants.isInternetAvailable(PersonCoursesActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, PersonCoursesActivity.this));
            new JSONHelper(PersonCoursesActivity.this, "https://www.course-portal.example/webservice/get_in_person_courses", params, new CourseListLoader(PersonCoursesActivity.this));

        } else {
            Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        // Returns false so the touch still reaches the spinner and opens it; the listener only
        // hides the keyboard first.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager =

                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // With ArrayAdapter the item id equals the position, so Course is "0" for the
                // placeholder row and the row index for a real course.
                Course = String.valueOf(spinner.getSelectedItemId());
                Log.v("XX", "" + Course);
                // The price comes from coursePrices at the same position, so the placeholder gives
                // 0.0.
                courseFee = Double.parseDouble(coursePrices.get(position));

                Log.v("XX", courseFee + "");


                txtCourseFee.setText("Fee £" + String.format(Locale.US, "%.2f", courseFee));

                // Discount rule repeated in every handler below. Type "1" subtracts companyPrice
                // as an amount: a fee of 100 plus a shared room of 27 with a price of 20 shows
                // 107.00. Type "0" treats it as a percent: the same 127 at 10 stores 12.7 in
                // totalPayable and shows 114.30. Any other type leaves the label as it was.
                if (codeApplied) {
                    if (Company_type.equals("1")) {
                        totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                    }
                    if (Company_type.equals("0")) {
                        totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                    }
                } else {
                    // Without a code, the label is just the fee plus the three extras.
                    txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                }

                // Index 15 is the length of "Total Payable £", so the substring is the bare
                // amount, such as "114.30".
                Log.v("XXXX", "Substring: " + txtTotalPayable.getText().toString().substring(15));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both exam buttons hide the keyboard before the press; returning false lets the button
        // still toggle.
        rdbtnexamYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                                    .HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        rdbtnexamNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                                    .HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        rdbtngrpUpcoming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing No resets the label to the "mm-dd-yyyy" placeholder, which
                // checkValidation reads as no date picked, and hides the picker trigger.
                if (checkedId == R.id.rdbtnupcomingYes) {
                    UpcomingExam = "Yes";
                    txtCalendar.setVisibility(View.VISIBLE);
                } else {
                    UpcomingExam = "No";
                    txtCalendar.setText("mm-dd-yyyy");
                    txtCalendar.setVisibility(View.GONE);
                }
            }
        });

        rdbtngrpExam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbtnexamYes) {
                    Exam = "Yes";
                } else {
                    Exam = "No";
                }
            }
        });

        rdbtngrpShared.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setText("1") fires the count field's TextWatcher at once, which sets sharedCost
                // and the total text from 27 per unit. The lines after it overwrite the total text
                // with "27.00" and recompute with the same value.
                if (checkedId == R.id.rdbtnSharedYes) {
                    Shared = "1";
                    edtSharedCount.setText("1");
                    edtSharedTotal.setText("27.00");
                    sharedCost = 27.00;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                } else {
                    // Clearing the count fires the watcher's empty branch and afterTextChanged,
                    // which zero sharedCost and redraw the total. These lines repeat that for the
                    // group's own fields.
                    Shared = "0";
                    edtSharedCount.setText("");
                    edtSharedTotal.setText("0.00");
                    sharedCost = 0;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                }
            }
        });

        rdbtngrpPrivate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same pattern at 44 per private room; the count watcher runs during setText("1")
                // before the fixed "44" is written.
                if (checkedId == R.id.rdbtnPrivateYes) {
                    Private = "1";
                    edtPrivateCount.setText("1");
                    edtPrivateTotal.setText("44");
                    privateCost = 44;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                } else {
                    Private = "0";
                    edtPrivateCount.setText("");
                    edtPrivateTotal.setText("0.00");
                    privateCost = 0;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                }
            }
        });

        rdbtngrpMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 4.95 per meal. The count watcher already writes "4.95", so the following setText
                // writes the same text again.
                if (checkedId == R.id.rdbtnMealYes) {
                    Meal = "1";
                    edtMealCount.setText("1");
                    edtMealTotal.setText("4.95");
                    mealCost = 4.95;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                } else {
                    Meal = "0";
                    edtMealCount.setText("");
                    edtMealTotal.setText("0.00");
                    mealCost = 0;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                }
            }
        });

        edtSharedCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit recomputes: 3 rooms gives 27 * 3 = 81, written without decimals as
                // "81". Integer.parseInt accepts only an optionally signed run of digits.
                if (edtSharedCount.getText().toString().trim().length() != 0) {
                    int sharedCount = Integer.parseInt(edtSharedCount.getText().toString().trim());
                    int shared = 27 * sharedCount;
                    edtSharedTotal.setText("" + shared);
                    sharedCost = shared;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                } else {
                    // An emptied field only zeroes the cost here. afterTextChanged, which runs
                    // next, redraws the total.
                    sharedCost = 0;
                    edtSharedTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws only for an empty field, since onTextChanged has already redrawn for a
                // number.
                if (edtSharedCount.getText().toString().trim().length() == 0) {
                    sharedCost = 0;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                }

            }
        });

        edtPrivateCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtPrivateCount.getText().toString().trim().length() != 0) {
                    int privateCount = Integer.parseInt(edtPrivateCount.getText().toString().trim());
                    // 44 per room in integer arithmetic, so 2 rooms give 88.
                    int total = 44 * privateCount;
                    edtPrivateTotal.setText("" + total);
                    privateCost = total;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                } else {
                    privateCost = 0;
                    edtPrivateTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPrivateCount.getText().toString().trim().length() == 0) {
                    privateCost = 0;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                }
            }
        });

        edtMealCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edtMealCount.getText().toString().trim().length() != 0) {
                    int mealCount = Integer.parseInt(edtMealCount.getText().toString().trim());
                    // Double arithmetic formatted to two decimals: 3 meals give 14.85.
                    double total = 4.95 * mealCount;
                    edtMealTotal.setText(String.format(Locale.US, "%.2f", total));
                    mealCost = total;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                } else {
                    mealCost = 0;
                    edtMealTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMealCount.getText().toString().trim().length() == 0) {
                    mealCost = 0;
                    if (codeApplied) {
                        if (Company_type.equals("1")) {
                            totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", totalPayable));
                        }
                        if (Company_type.equals("0")) {
                            totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                            txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                        }
                    } else {
                        txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost));
                    }
                }
            }
        });

        // Stores the picked day in the shared calendar, then writes it to the label through
        // updateLabel.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        txtCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the calendar's value: today on first use, the last pick
                // after that.
                new DatePickerDialog(PersonCoursesActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Validation may go on to start the payment flow.
                checkValidation();
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Apply needs a non-empty code and a chosen course. Course is "Select Courses"
                // before any selection and "0" for the placeholder row.
                if (edtCode.getText().toString().trim().length() != 0 && !Course.equals("Select Courses") && !Course.equals("0")) {
                    if (Constants.isInternetAvailable(PersonCoursesActivity.this)) {
                        applyCompanyCode();
                    } else {
                        Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onPaymentSuccess() {
        Log.e("payment success", "success");
        if (Constants.isInternetAvailable(PersonCoursesActivity.this)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, PersonCoursesActivity.this));
            params.put("in_person_courses_id", Course);
            params.put("first_name", "" + edtFirstName.getText().toString().trim());
            params.put("last_name", "" + edtLastName.getText().toString().trim());
            params.put("phone", "" + edtPhoneNumber.getText().toString().trim());
            params.put("email", "" + edtEmail.getText().toString().trim());
            params.put("upcoming_exam", "" + UpcomingExam);

            // The date is sent only for Yes, as the label text in MM-dd-yyyy form.
            if (UpcomingExam.equals("Yes")) {
                params.put("exam_date", "" + txtCalendar.getText().toString().trim());
            } else {
                params.put("exam_date", "");
            }
            params.put("exam_before", "" + Exam);

            params.put("accomodation", "" + Shared);

            if (Shared.equals("1")) {
                params.put("accomodation_qty", "" + edtSharedCount.getText().toString().trim());
                params.put("total_accomodation", "" + edtSharedTotal.getText().toString().trim());
            } else {
                params.put("accomodation_qty", "");
                params.put("total_accomodation", "");
            }

            params.put("private_accomodation", "" + Private);

            if (Private.equals("1")) {
                params.put("private_accomodation_qty", "" + edtPrivateCount.getText().toString().trim());
                params.put("total_private_accomodation", "" + edtPrivateTotal.getText().toString().trim());
            } else {
                params.put("private_accomodation_qty", "");
                params.put("total_private_accomodation", "");
            }

            params.put("meals", "" + Meal);

            if (Meal.equals("1")) {
                params.put("meals_qty", "" + edtMealCount.getText().toString().trim());
                params.put("total_meals", "" + edtMealTotal.getText().toString().trim());
            } else {
                params.put("meals_qty", "");
                params.put("total_meals", "");
            }

            // courseFee in Java's double text form, such as "100.0", not the two-decimal form of
            // the label.
            params.put("price", "" + courseFee);

            // These are sent whenever the code box holds text.
            if (edtCode.getText().toString().trim().length() != 0) {
                params.put("company_code", "" + edtCode.getText().toString().trim());
                params.put("company_price", "" + companyPrice);
                params.put("company_type", "" + Company_type);
            } else {
                params.put("company_code", "");
                params.put("company_price", "");
                params.put("company_type", "");
            }


            // The same text the payment amount was parsed from in checkValidation, after its
            // 15-character prefix.
            params.put("final_total", "" + txtTotalPayable.getText().toString().substring(15));

            new JSONHelper(PersonCoursesActivity.this, "https://www.course-portal.example/webservice/submit_in_person_course", params, new PaymentOrderLoader(PersonCoursesActivity.this));
        } else {
            Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exposed for CourseListLoader, which writes the course location into it.
     */
    public TextView getAddress() {
        return address;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    private void updateLabel() {
        String myFormat = "MM-dd-yyyy";
        // Locale.US keeps the digits and separators independent of the device locale, giving
        // month-day-year with hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        txtCalendar.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Posts the typed code. On a true status it disables the code box and the Apply button so the
     * code is applied once, stores companyPrice and Company_type, and redraws the total by the
     * shared rule. A false or missing status changes nothing.
     */
    public void applyCompanyCode() {

        HashMap<String, String> params = new HashMap<>();
        params.put("company_code", "" + edtCode.getText().toString().trim());
        new JSONHelper(PersonCoursesActivity.this, "https://www.course-portal.example/webservice/get_company_code", params, new OnAsyncLoader() {

            @Override
            public void onStart() {
                progressLoader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressLoader.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String strResult) {

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {
                            edtCode.setEnabled(false);
                            txtApply.setText("Applied");
                            txtApply.setClickable(false);
                            codeApplied = true;
                            // company_price may arrive as a number or a string. toString followed
                            // by parseDouble accepts both, so 15 or "15" gives 15.0.
                            companyPrice = Double.parseDouble(jsonObject.get("company_price").toString());
                            Company_type = jsonObject.get("company_type").toString();
                            Log.v("XXX", "cp " + companyPrice);
                            if (Company_type.equals("1")) {
                                totalPayable = courseFee + sharedCost + privateCost + mealCost - companyPrice;
                                txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - companyPrice));
                                Log.v("XXX", "dp " + totalPayable);
                            }
                            if (Company_type.equals("0")) {
                                totalPayable = (courseFee + sharedCost + privateCost + mealCost) * companyPrice / 100;
                                txtTotalPayable.setText("Total Payable £" + String.format(Locale.US, "%.2f", courseFee + sharedCost + privateCost + mealCost - totalPayable));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }


    /**
     * Checks the fields in order and stops at the first failure with a toast: first name, phone,
     * email presence and format, course, upcoming-exam choice, its date when Yes, previous-exam
     * choice, then the terms box. Last name and the extras are never checked. Only a form that
     * passes every check, with the box ticked and a connection, reaches payment.
     */
    public void checkValidation() {
        String message = "";

        if (edtFirstName.getText().toString().trim().length() == 0) {
            message = "Please Enter First Name";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (edtPhoneNumber.getText().toString().trim().length() == 0) {
            message = "Please Enter Phone Number";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (edtEmail.getText().toString().trim().length() == 0) {
            message = "Please Enter Email Address";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(edtEmail.getText().toString().trim())) {
            message = "Please Enter Proper Email Address";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (Course.trim().equals("0")) {
            message = "Please Select Course";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (UpcomingExam.trim().length() == 0) {
            message = "Please Select Upcoming Exam";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (UpcomingExam.trim().equals("Yes") && txtCalendar.getText().toString().trim().equals("mm-dd-yyyy")) {
            message = "Please Select Date for Upcoming Exam";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (Exam.trim().length() == 0) {
            message = "Please Select Plab Exam";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        } else if (checkbox.isChecked()) {

            if (Constants.isInternetAvailable(PersonCoursesActivity.this)) {

                ArrayList<String> tags = new ArrayList<>();
                tags.add("Android");
                tags.add("Course Portal");
                tags.add("Book  In Person Course");

                // The amount is the label's amount times 100, so "114.30" becomes 11430.0. The
                // activity itself is the completion listener, so onPaymentSuccess runs when the
                // flow reports success.
                VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(),
                        Double.parseDouble(txtTotalPayable.getText().toString().substring(15)) * 100,
                        PrefUtils.getStringPref("user_name", getApplicationContext()),
                        tags, progressDialog, this);
            } else {
                Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }

        } else {
            message = "Please Check Terms of Use";
            Toast.makeText(PersonCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sends the user id and orderId, which PaymentOrderLoader sets just before calling this. On a
     * true status it shows the server's message and closes the activity; otherwise the screen
     * stays open.
     */
    public void confirmPayment() {

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefUtils.getStringPref(Constants.userIdKey, PersonCoursesActivity.this));
        params.put("order_id", orderId);

        new JSONHelper(PersonCoursesActivity.this, "https://www.course-portal.example/webservice/in_person_course_payment", params, new OnAsyncLoader() {

            @Override
            public void onStart() {
                progressLoader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressLoader.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String strResult) {

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getBoolean("status")) {
                            Toast.makeText(PersonCoursesActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Initialization, which looks up every view in it.
        setContentView(R.layout.activity_person_courses);
        Initialization();
    }
}
