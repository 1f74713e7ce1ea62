/*
 * Checks app start-up under Robolectric with the real App and no signed-in user. MainActivity must
 * start SplashActivity and nothing else yet. The test builds the splash from that recorded intent
 * and advances a hand-driven Rx computation clock until the splash finishes with RESULT_OK. It
 * then hands that result back to MainActivity, which must start LoginActivity with an empty
 * user-name field. RxJavaPlugins is reset after each test so the hand clock does not reach other
 * tests.
 */
package com.cysaria.health.ecgcollector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * J1: the launcher MainActivity, through the real App, shows the splash; the splash counts down
 * three seconds and finishes with RESULT_OK; with no user the login screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startStandIn() {
        // Runs once before any test, so the server is up before the App and activities are built.
        StandInTestSupport.server();
    }

    @After
    public void resetSchedulers() {
        // Removes the computation-scheduler handler installed in the test, so later tests in the
        // same process get the normal schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void startShowsSplashThenLoginWithoutUser() {
        // the splash's Rx interval runs on the computation scheduler: drive it by hand
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now gets this one TestScheduler, so the
        // splash's time moves only through advanceTimeBy; it must be set before the splash is
        // built.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        StandInTestSupport.grantPermissions();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The no-user precondition that makes MainActivity hold back the login screen.
        assertTrue(main.getApplication() instanceof App);
        assertNull(App.getInstance().getCurrentUser());
        ShadowActivity shadowMain = shadowOf(main);
        // getNextStartedActivity takes the oldest recorded start, so the second call below proves
        // the splash is the only start so far.
        Intent splashIntent = shadowMain.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // no user: login waits for the splash
        assertNull(shadowMain.getNextStartedActivity());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // One simulated second, then the main looper is drained so work posted there runs; the
        // splash must still be open.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());
        // After the second simulated second the splash has finished and set RESULT_OK.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());

        // The splash's result code and intent are delivered to MainActivity as the result of the
        // splash intent, and this is what must make it start LoginActivity.
        shadowMain.receiveResult(splashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        Intent login = shadowMain.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("", ((EditText) loginActivity.findViewById(R.id.et_user_name)).getText().toString());
    }
}
