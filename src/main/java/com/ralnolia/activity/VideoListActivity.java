/*
 * Lists videos fetched for the stored user ID and handles playing or buying them. onCreate binds
 * the views, starts a Play Billing connection that sets billingReady, and requests the list; the
 * parsed VideoListModel entries fill videos, and setAdapter shows them. Tapping a free or
 * already-paid item plays it. Any other item becomes selectedVideo: its SKU details are queried
 * into mSkuDetails and a payment dialog opens, whose Buy button either records the payment
 * directly or launches the billing flow. A completed purchase reaches onPurchasesUpdated, which
 * acknowledges it and calls recordVideoPayment; on success that plays selectedVideo, and in every
 * case it rebuilds the list.
 */
package com.ralnolia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;
import com.ralnolia.R;
import com.ralnolia.adapter.VideoListAdapter;
import com.ralnolia.model.VideoListModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.JSONHelper;
import com.ralnolia.utils.OnAsyncLoader;
import com.ralnolia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PurchasesUpdatedListener lets the billing client built in onCreate deliver purchase
 * results to onPurchasesUpdated.
 */
public class VideoListActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public CircularFillableLoaders progressView;
    public Activity activity;
    /**
     * Used only for the info-level logs; the other logs use a fixed tag instead.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Starts empty, so setAdapter before any successful fetch shows the empty layout. Each
     * successful parse replaces it with a new list rather than appending.
     */
    public ArrayList<VideoListModel> videos = new ArrayList<>();
    /**
     * Null until the first item tap. playVideo, recordVideoPayment, the dialog's Buy handler and
     * purchase handling all dereference it, so they depend on a tap having set it first.
     */
    public VideoListModel selectedVideo;
    public LinearLayout mainLayout;
    public LinearLayout emptyLayout;
    public LinearLayout noInternetLayout;
    public LinearLayout errorLayout;
    public LinearLayout rootLayout;
    public Button retryButton;

    public BillingClient billingClient;
    /**
     * Set true only when setup reports OK; a disconnect just logs and leaves the flag as it was.
     */
    public boolean billingReady = false;
    /**
     * Written asynchronously by the SKU query started on an item tap, and read when Buy launches
     * the billing flow.
     */
    public SkuDetails mSkuDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        activity = this;
        mainLayout = findViewById(R.id.layoutMain);
        rootLayout = findViewById(R.id.rootLayout);
        noInternetLayout = findViewById(R.id.layoutNoInternet);
        errorLayout = findViewById(R.id.errorLayout);
        retryButton = findViewById(R.id.btnRetry);
        toolbar = findViewById(R.id.toolBar);
        recyclerView = findViewById(R.id.recyclerView);
        progressView = findViewById(R.id.progressView);
        emptyLayout = findViewById(R.id.emptyScreen);

        // The Play Billing builder requires enablePendingPurchases before build. setListener(this)
        // routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(VideoListActivity.this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The connection completes asynchronously. Until onBillingSetupFinished reports OK,
        // billingReady stays false and taps on priced items skip the SKU query but still open the
        // dialog.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.v("XXX", "Billinng Success");
                    billingReady = true;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.v("XXX", "Billing Client Disconnected");
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The request sends the stored user ID as "user_id". onStart and onStop only toggle the
        // progress view.
        if (Constants.isInternetAvailable(activity)) {
            String userID = PrefUtils.getStringPref(Constants.userIdKey, activity);
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", userID);
            new JSONHelper(activity, "https://www.clinic-portal.example/webservice/getvideo", map, new OnAsyncLoader() {
                @Override
                public void onResult(String result) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Trace: if neither key is present, parsing is skipped and setAdapter runs
                        // with videos unchanged. If "result" is present without a true "status",
                        // the error layout is shown and the method returns before setAdapter.
                        if (jsonObject.has("result") || jsonObject.has("status")) {
                            if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                                if (jsonObject.has("result")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    // Replacing the list here means a parse failure partway
                                    // through leaves videos holding only the entries read so far,
                                    // even though the error layout hides the list.
                                    videos = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        VideoListModel model = new VideoListModel();
                                        JSONObject jsonModel = jsonArray.optJSONObject(i);
                                        if (jsonModel.has("id")) {
                                            model.setId(jsonModel.getString("id"));
                                        }
                                        if (jsonModel.has("title")) {
                                            model.setTitle(jsonModel.getString("title"));
                                        }
                                        if (jsonModel.has("image")) {
                                            model.setImage(jsonModel.getString("image"));
                                        }
                                        if (jsonModel.has("video_id")) {
                                            model.setVideo(jsonModel.getString("video_id"));
                                        }
                                        if (jsonModel.has("price")) {
                                            model.setPrice(jsonModel.getString("price"));
                                        }
                                        if (jsonModel.has("description")) {
                                            model.setDescription(jsonModel.getString("description"));
                                        }
                                        if (jsonModel.has("payment")) {
                                            // org.json's getBoolean accepts a boolean or the
                                            // strings "true"/"false"; any other value throws
                                            // JSONException and takes the error path.
                                            model.setPayment(jsonModel.getBoolean("payment"));
                                        }
                                        if (jsonModel.has("product_id")) {
                                            model.setProduct_id(jsonModel.getString("product_id"));
                                        }
                                        videos.add((model));
                                    }
                                }
                            } else {
                                mainLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Reached on a successful parse, or when the response had neither "result" nor
                    // "status".
                    setAdapter();
                }

                @Override
                public void onStart() {
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    progressView.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline path: Retry calls recreate(), which rebuilds the activity and reruns
            // onCreate, including a new billing connection and a new list request.
            mainLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recreate();
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Handles only an OK result with a non-null list; every purchase in it is processed in
        // turn.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.v("XXX", "onPurchaseUpdate:: "+purchases.get(0).getOrderId());
            for (Purchase purchase : purchases) {
                try {
                    // Only PURCHASED purchases are recorded; pending ones fall through with
                    // nothing done.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            Log.v("XXX", "isAckowledge");
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // Acknowledgement runs asynchronously. recordVideoPayment is called
                            // right away without waiting for it, and it records against
                            // selectedVideo rather than reading the purchased SKU.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                        }
                        recordVideoPayment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "Handle Purchase Exception :->" + e.toString());
                }
                Log.v("XXX", "handle purchase");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.v("XXX", "If Else Error: " + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Item already owned: nothing to log
        } else {
            Log.v("XXX", "Else Error: " + billingResult.getResponseCode());
            Log.v("XXX", "Else Error: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Receives the acknowledgement result and does nothing with it.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * Static entry point that just forwards to the instance's private dialog method.
     */
    public static void showPaymentDialog(VideoListActivity activity, String title, String price) {
        activity.showTestInfoDialog(title, price);
    }

    /**
     * The price string is shown prefixed with the pound sign as given, for example "4.99" is
     * displayed as "£4.99". Inflating against the content view with attachToRoot false gives the
     * dialog view layout params without adding it to the screen.
     */
    private void showTestInfoDialog(String title, String price) {
        final String currency = "£";
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.test_info_dilog, viewGroup, false);

        Button btnBuy = dialogView.findViewById(R.id.btn_buy);
        TextView dTitle = dialogView.findViewById(R.id.tv_dialogTitle);
        TextView termAndCondition = dialogView.findViewById(R.id.tv_termAndCondition);
        TextView privacypolicy = dialogView.findViewById(R.id.tv_privacyPolicy);
        TextView priceTXT = dialogView.findViewById(R.id.tv_price);

        dTitle.setText(title);
        priceTXT.setText(currency + price);
        termAndCondition.setPaintFlags(termAndCondition.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacypolicy.setPaintFlags(privacypolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // The window exists once create() has run. Its transparent background lets the inflated
        // layout's own background show as the dialog's shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps leave the dialog open and show a toast. Online taps close it before
                // choosing a path.
                if (Constants.isInternetAvailable(activity)) {
                    dialog.dismiss();
                    // A null, empty or "0" price, or a video already marked paid, records the
                    // payment directly without Play Billing. Otherwise the billing flow launches
                    // with mSkuDetails from the query started on the tap.
                    if (price == null || price.isEmpty() || price.equals("0") || selectedVideo.isPayment()) {
                        recordVideoPayment();
                    } else {
                        Log.v("XXX", "buy clicked");
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mSkuDetails)
                                .build();
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Terms and privacy both open WebViewScreen, choosing the page through the "isFor" extra.
        // The dialog closes only when online.
        termAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isInternetAvailable(activity)) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, WebViewScreen.class).putExtra("isFor", Constants.termsAndConditions));
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isInternetAvailable(activity)) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, WebViewScreen.class).putExtra("isFor", Constants.privacyPolicy));
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void playVideo(String videoURL) {
        // An empty string skips playback. Callers check for null before calling, since isEmpty on
        // null would throw.
        if (!videoURL.isEmpty()) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            // Title and description come from selectedVideo, while the passed string fills both
            // "url" and "video_id".
            intent.putExtra("title", selectedVideo.getTitle());
            intent.putExtra("url", videoURL);
            intent.putExtra("description", selectedVideo.getDescription());
            intent.putExtra("isFromVideo", true);
            intent.putExtra("video_id", videoURL);
            startActivity(intent);
        }
    }

    /**
     * Posts user_id and selectedVideo's id. A true status shows the server message and plays the
     * video, and a false status shows only the message. Every outcome, including a parse error,
     * then rebuilds the adapter from the existing videos list without refetching it.
     */
    public void recordVideoPayment() {
        String userID = PrefUtils.getStringPref(Constants.userIdKey, activity);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userID);
        map.put("video_id", selectedVideo.getId());

        new JSONHelper(activity, "https://www.clinic-portal.example/webservice/video_payment", map, new OnAsyncLoader() {
            @Override
            public void onResult(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                        if (jsonObject.has("message")) {
                            // rootLayout serves as the Snackbar anchor; the message is shown only
                            // when the response has one.
                            Snackbar.make(rootLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                        if (selectedVideo.getVideo() != null && !selectedVideo.getVideo().isEmpty()) {
                            playVideo(selectedVideo.getVideo());
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            Snackbar.make(rootLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAdapter();
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    public void setAdapter() {
        // An empty list shows the empty layout. Otherwise a new adapter and layout manager are
        // created on every call, replacing any earlier ones.
        if (videos.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            VideoListAdapter videoListAdapter = new VideoListAdapter(videos, activity, new OnClickItemListenerForVideo() {
                @Override
                public void onItemClick(VideoListModel model) {
                    selectedVideo = model;
                    // Trace: a price of "0.00", or payment true, plays the video directly when its
                    // video id is non-empty; a price of "4.99" with payment false takes the
                    // purchase path.
                    if (model.getPrice() == null || model.getPrice().isEmpty() || model.getPrice().equals("0.00") || model.isPayment()) {
                        if (selectedVideo != null && selectedVideo.getVideo() != null && !selectedVideo.getVideo().isEmpty()) {
                            playVideo(selectedVideo.getVideo());
                        }
                    } else {
                        // The product id is lowercased before the query, so "VIDEO_1" is queried
                        // as "video_1".
                        String productKey = model.getProduct_id().toLowerCase();
                        if (billingReady) {
                            List<String> productIDs = new ArrayList<>();
                            productIDs.add(productKey + "");
                            Log.v("XXX", "productId: " + productKey);
                            Log.v("XXX", "" + productIDs.size());

                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(productIDs).setType(BillingClient.SkuType.INAPP);

                            // The query is asynchronous: the dialog below opens at once, and
                            // mSkuDetails is set only when this callback later returns.
                            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // Only the first returned SKU is kept, since exactly one id
                                    // was queried.
                                    if (skuDetailsList.size() > 0) {
                                        mSkuDetails = skuDetailsList.get(0);
                                        Log.v("XXXX", "skuDetailsList:get:  " + skuDetailsList.get(0));
                                    }
                                }
                            });
                        }
                        Log.i(TAG, "model title : -> " + model.getTitle() + ", Model price :" + model.getPrice());
                        // Shown whether or not billing was ready and the SKU query ran.
                        showPaymentDialog(VideoListActivity.this, model.getTitle(), model.getPrice());
                    }

                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(videoListAdapter);
        }
    }

    /**
     * The adapter calls this with the tapped model; setAdapter's implementation stores it as
     * selectedVideo and decides between playing and paying.
     */
    public interface OnClickItemListenerForVideo {
        void onItemClick(VideoListModel model);
    }
}
