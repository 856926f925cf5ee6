/*
 * Shows a swipeable pager of tips loaded from a web service. onCreate binds the views and toolbar.
 * When a connection is available, it starts a JSONHelper request whose onStart and onStop
 * callbacks swap the loading view and the main layout. onResult turns each entry of the response's
 * "result" array into a TipsModel appended to the shared tips list, then calls setAdapter, which
 * builds the pager over that list and wires the previous and next buttons. With no connection, no
 * request is made and only the no-internet layout is left visible.
 */
package com.ralnolia.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.Transformations.AntiClockSpinTransformation;
import com.ralnolia.Transformations.Clock_SpinTransformation;
import com.ralnolia.Transformations.CubeInDepthTransformation;
import com.ralnolia.Transformations.CubeInRotationTransformation;
import com.ralnolia.Transformations.CubeInScalingTransformation;
import com.ralnolia.Transformations.CubeOutDepthTransformation;
import com.ralnolia.Transformations.CubeOutRotationTransformation;
import com.ralnolia.Transformations.CubeOutScalingTransformation;
import com.ralnolia.Transformations.DepthTransformation;
import com.ralnolia.Transformations.FadeOutTransformation;
import com.ralnolia.Transformations.FidgetSpinTransformation;
import com.ralnolia.Transformations.GateTransformation;
import com.ralnolia.Transformations.HingeTransformation;
import com.ralnolia.Transformations.HorizontalFlipTransformation;
import com.ralnolia.Transformations.PopTransformation;
import com.ralnolia.Transformations.SimpleTransformation;
import com.ralnolia.Transformations.SpinnerTransformation;
import com.ralnolia.Transformations.TossTransformation;
import com.ralnolia.Transformations.VerticalFlipTransformation;
import com.ralnolia.Transformations.VerticalShutTransformation;
import com.ralnolia.Transformations.ZoomOutTransformation;
import com.ralnolia.adapter.CustomPagerAdapter;
import com.ralnolia.model.TipsModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.FanTransformation;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public LinearLayout mainLayout;
    public LinearLayout noInternetLayout;
    public CircularFillableLoaders loadingView;
    public LinearLayout errorLayout;
    public ViewPager viewPager;
    /**
     * Holds this instance so the anonymous callbacks below can pass an Activity without writing
     * TipsActivity.this.
     */
    public Activity activity;
    private CardView btnNext;
    private CardView btnPrevious;
    /**
     * Filled only by appending in onResult; the pager adapter is given this same list object in
     * setAdapter.
     */
    public ArrayList<TipsModel> tips;

    public RelativeLayout rootLayout;
    public ImageView backgroundImage;

    /**
     * Runs before onCreate, so activity and tips are already non-null when any view or network
     * callback touches them.
     */
    public TipsActivity() {
        this.activity = this;
        this.tips = new ArrayList<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        // Must come first: toolBar, the version branch and the visibility changes all use fields
        // this call assigns, and would throw NullPointerException if they ran earlier.
        findViewById();
        toolBar();

        // Only on API 24, 25 and 26 does this run: the window is flagged hardware-accelerated, the
        // root layout is put on a software layer, and the background drawable is loaded into
        // backgroundImage with Glide. On other versions backgroundImage keeps whatever the layout
        // gives it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            Glide.with(TipsActivity.this)
                    .load(R.drawable.backall)
                    .into(backgroundImage);


        }

        // Connectivity is checked once, at creation; losing the connection later does not switch
        // to the no-internet layout.
        if (Constants.isInternetAvailable(activity)) {
            loadingView.setVisibility(View.VISIBLE);

            // Passes null where the other requests pass a parameter map. onStart and onStop
            // bracket the request, hiding the main layout while loading and showing it again
            // afterwards.
            new JSONHelper(activity, "https://www.clinic-portal.example/webservice/gettips", null, new OnAsyncLoader() {
                @Override
                public void onResult(String result) {

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // A missing "status", a false "status" or a missing "result" all leave
                        // tips empty without showing errorLayout. Only a JSONException makes the
                        // error layout visible.
                        if (jsonObject.has("status")) {
                            if (jsonObject.getBoolean("status")) {
                                if (jsonObject.has("result")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // getJSONObject throws on a non-object element; the catch
                                        // then keeps any tips already added before that element.
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        TipsModel tipsModel = new TipsModel();
                                        // Entries lacking "id" or "message" are still added, with
                                        // those fields left unset.
                                        if (obj.has("id")) {
                                            tipsModel.setId(obj.getString("id"));
                                        }
                                        if (obj.has("message")) {
                                            tipsModel.setMessage(obj.getString("message"));
                                        }
                                        tips.add(tipsModel);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    // Runs after both success and a parse error, so the pager is always built over
                    // whatever was parsed, possibly nothing, and the buttons are always wired.
                    setAdapter();
                }

                @Override
                public void onStart() {
                    loadingView.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }

                @Override
                public void onStop() {
                    loadingView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline path: every other state view is hidden so only the no-internet layout
            // remains.
            mainLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }

    }



    /**
     * A no-argument private overload; the calls inside resolve to the inherited findViewById(int),
     * not to this method.
     */
    private void findViewById() {

        rootLayout = findViewById(R.id.rootLayout);
        mainLayout = findViewById(R.id.layoutMain);
        toolbar = findViewById(R.id.toolbar_top);
        noInternetLayout = findViewById(R.id.layoutNoInternet);
        loadingView = findViewById(R.id.layoutLoading);
        errorLayout = findViewById(R.id.errorLayout);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);

        backgroundImage = findViewById(R.id.imageview);
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Needs toolbar already bound. After setSupportActionBar, getSupportActionBar returns the
     * toolbar-backed bar, and the navigation icon is routed to onBackPressed like the system back
     * key.
     */
    private void toolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Updated GMC Plab tips");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setAdapter() {

        /*=====================Transformation===================================*/
        SimpleTransformation simpleTransformation =  new SimpleTransformation();
        DepthTransformation depthTransformation =  new DepthTransformation();
        ZoomOutTransformation zoomOutTransformation =  new ZoomOutTransformation();
        Clock_SpinTransformation clockSpinTransformation =  new Clock_SpinTransformation();
        AntiClockSpinTransformation antiClockSpinTransformation =  new AntiClockSpinTransformation();
        FidgetSpinTransformation fidgetSpinTransformation =  new FidgetSpinTransformation();
        VerticalFlipTransformation verticalFlipTransformation =  new VerticalFlipTransformation();
        HorizontalFlipTransformation horizontalFlipTransformation =  new HorizontalFlipTransformation();
        PopTransformation popTransformation =  new PopTransformation();
        FadeOutTransformation fadeOutTransformation =  new FadeOutTransformation();
        CubeOutRotationTransformation cubeOutRotationTransformation =  new CubeOutRotationTransformation();
        CubeInRotationTransformation cubeInRotationTransformation =  new CubeInRotationTransformation();
        CubeOutScalingTransformation cubeOutScalingTransformation =  new CubeOutScalingTransformation();
        CubeInScalingTransformation cubeInScalingTransformation =  new CubeInScalingTransformation();
        CubeOutDepthTransformation cubeOutDepthTransformation =  new CubeOutDepthTransformation();
        CubeInDepthTransformation cubeInDepthTransformation =  new CubeInDepthTransformation();
        HingeTransformation hingeTransformation =  new HingeTransformation();
        GateTransformation gateTransformation =  new GateTransformation();
        TossTransformation tossTransformation =  new TossTransformation();
        FanTransformation fanTransformation =  new FanTransformation();
        SpinnerTransformation spinnerTransformation =  new SpinnerTransformation();
        VerticalShutTransformation verticalShutTransformation =  new VerticalShutTransformation();

        viewPager.setAdapter(new CustomPagerAdapter(activity, tips));
        // The pager animates with hingeTransformation; the true argument asks ViewPager to draw
        // pages in reverse order while transforming.
        viewPager.setPageTransformer(true, hingeTransformation);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next requests the following index whenever the current one differs from
                // tips.size().
                if (viewPager.getCurrentItem() != tips.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the first page, so Previous does nothing there; otherwise it steps
                // back by one.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
    }
}
