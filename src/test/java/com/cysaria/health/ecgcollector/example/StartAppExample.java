/*
 * Drives a full app start under Robolectric with native graphics. MainActivity is built, and the
 * splash it starts for a result is built from that same intent and idled until it finishes. The
 * splash's result code and intent are then handed back to MainActivity. Whatever MainActivity
 * starts next, the login screen or another screen, is built and treated as the shown screen; if
 * nothing is started, MainActivity itself is the shown screen. The shown screen's visible texts
 * are printed and its decor view is rendered to a PNG under target.
 */
package com.cysaria.health.ecgcollector.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric): MainActivity through the real App, pointed at the
 * stand-in servers by the ecg.server.* settings (given on the command line, or an in-process
 * stand-in when absent). The splash counts down, then comes auto-login or the login screen.
 * Prints what the screen shows and saves a screenshot to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {

    @BeforeClass
    public static void pointAtStandIn() {
        // Only the ip property is checked: when it is set, the app uses the addresses given on the
        // command line and no in-process server is started.
        if (System.getProperty("ecg.server.ip") == null) {
            StandInTestSupport.server();
        }
    }

    @Test
    public void start() throws Exception {
        StandInTestSupport.grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts the splash with startActivityForResult. The same intent is used both
        // to build SplashActivity and to match the result sent back.
        Intent splashIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        // Idles for at most 10000 ms while the splash counts down and closes itself.
        StandInTestSupport.idleUntil(() -> splash.get().isFinishing(), 10000);
        // Activities built separately are not linked by Robolectric, so the splash's code and data
        // are delivered to MainActivity by hand. Without this step MainActivity never goes on to
        // auto-login or the login screen.
        shadowOf(main.get()).receiveResult(splashIntent, shadowOf(splash.get()).getResultCode(), shadowOf(splash.get()).getResultIntent());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The target class is loaded by name from the intent's component, so any activity
        // MainActivity chose can be built and set up here.
        Activity shown = next == null ? main.get()
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(shown.getWindow().getDecorView());
        assertNotNull(saveScreenshot(shown.getWindow().getDecorView()));
    }

    private static void printTexts(View view) {
        // Only shown, non-empty TextViews are printed, so hidden labels and blank fields stay out
        // of the output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static File saveScreenshot(View root) throws Exception {
        // The decor view is measured and laid out at exactly 720x1280 before drawing, so the
        // screenshot has a known size matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first, so areas no view paints come out white in the PNG
        // rather than transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/start-screenshot.png");
        // FileOutputStream throws if the target directory does not exist, so the test relies on
        // target being present in the working directory.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
