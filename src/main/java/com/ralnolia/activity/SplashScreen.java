/*
 * Shows a full-screen splash, initialises Firebase and enables Crashlytics collection, then after
 * a fixed delay opens LoginScreen when no user id is stored in preferences, or MainScreen
 * otherwise. It finishes itself after that navigation, so back does not return to the splash.
 */
package com.ralnolia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralnolia.R;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

public class SplashScreen extends AppCompatActivity {
	public Activity activity;
	/**
	 * The delay in milliseconds before navigating away, three seconds.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 3000;
	/**
	 * Created with the activity on the main thread, so the delayed navigation runs on the main
	 * looper and can start activities.
	 */
	private final Handler handler = new Handler();
	public LinearLayout splashLayout;
	public ImageView splashImage;

	public SplashScreen() {
		activity = this;
	}

	/**
	 * Scales a bitmap to fit inside a square of maxImageSize while keeping its aspect ratio,
	 * enlarging small images too; for example 1000x500 with a maximum of 200 gives a ratio of
	 * min(0.2, 0.4) = 0.2 and a 200x100 result.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
									boolean filter) {
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
				height, filter);
		return newBitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flag are set before setContentView, because
		// requestWindowFeature cannot be called once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		splashLayout = findViewById(R.id.linear);
		splashImage = findViewById(R.id.imageview);
		int version = Build.VERSION.SDK_INT;
		switch (version) {
			case Build.VERSION_CODES.N:
			case Build.VERSION_CODES.N_MR1:
				// On API 24-26 the splash layout is drawn with a software layer and the image loaded through Glide
			case Build.VERSION_CODES.O:
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				splashLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				// On every other API level the image view keeps whatever the layout assigns to it.
				Glide.with(this).load(R.drawable.splash).apply(new RequestOptions().fitCenter()).into(splashImage);
				break;
		}
		FirebaseApp.initializeApp(this);
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		String userId = PrefUtils.getStringPref(Constants.userIdKey, activity);
		String username = PrefUtils.getStringPref(Constants.userNameKey, activity);
		String password = PrefUtils.getStringPref(Constants.passwordKey, activity);

		handler.postDelayed(new Runnable() {
			public void run() {
				Intent i;
				// A missing or empty stored user id sends the user to login; any other value goes
				// straight to the main screen.
				if (userId == null || userId.isEmpty())
					i = new Intent(activity, LoginScreen.class);
				else
					i = new Intent(activity, MainScreen.class);
				startActivity(i);
				// Finishing removes the splash from the back stack, so back from the next screen
				// does not reopen it.
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash destroyed before its delay ends, e.g. recreated on rotation, leaves the
		// navigation to the new instance.
		handler.removeCallbacksAndMessages(null);
	}
}
