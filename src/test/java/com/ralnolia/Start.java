/*
 * Walks the app's screens one after another: it points the app and the video extractor at a
 * StubWebService, then opens the launcher activity and follows each activity that a screen starts.
 * When a screen starts nothing but shows a login button, it fills in the seed credentials and
 * clicks, then looks for a started activity again; the walk ends at the first screen that starts
 * nothing. Each screen opened is printed as its visible texts and saved as a numbered PNG.
 */
package com.ralnolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolia.server.StubWebService;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vimeoextractor.VimeoExtractor;

/**
 * Not a test: runs the app in its host, Robolectric, against the web service stand-in
 * (mvn -B test -Dtest=Start). It launches the manifest's launcher activity, lets the splash pass,
 * logs in as the first seed user, and prints each screen it reaches with a PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Counts the screens shown so far; it numbers both the printed headings and the PNG file
     * names.
     */
    private int screens = 0;

    @Test
    public void run() throws Exception {
        try (StubWebService service = new StubWebService(new File("stubs/server/seed.json"))) {
            Context context = RuntimeEnvironment.getApplication();
            // The app reads its server address from this preference, and the video extractor is
            // given the same address.
            PrefUtils.setStringPref(Constants.serverKey, service.url(), context);
            VimeoExtractor.getInstance().setServer(service.url());
            System.out.println("Web service stand-in at " + service.url());

            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = open(launch);
            while (screen != null) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                // A screen that started nothing and has a login button is the login screen, so it
                // logs in; any other screen that starts nothing ends the walk.
                if (next == null && screen.findViewById(R.id.btnLogin) != null) {
                    ((EditText) screen.findViewById(R.id.edtUserName)).setText("asha");
                    ((EditText) screen.findViewById(R.id.edtPassword)).setText("plab2027");
                    System.out.println("-> logging in as asha");
                    screen.findViewById(R.id.btnLogin).performClick();
                    settle();
                    next = shadowOf(screen).getNextStartedActivity();
                }
                screen = next == null ? null : open(next);
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so any started activity,
        // including the manifest's launcher, can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        show(activity);
        // the splash moves on after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Lets requests answer and the main looper run for a while. */
    private static void settle() throws InterruptedException {
        // Each of the 60 rounds advances the looper by 20 ms and waits 25 ms of real time, so
        // requests answered on other threads get delivered; in all, 1.2 s of looper time and at
        // least 1.5 s of wall time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + (++screens) + ": " + name + " ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The decor view is drawn at its laid-out size into an ARGB bitmap, which GraphicsMode
        // NATIVE renders.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screens + "-" + name + ".png");
        // Creates target/screens on the first screen.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field is listed by its hint, and fields are marked with brackets to tell
            // them from labels.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add((view instanceof EditText ? "[" + shown + "]" : shown.toString()).replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
