/*
 * Shared helpers for the login package's tests: they set up state and wait on the UI under
 * Robolectric. storeLastUser writes doctor01 into UserDBManager and saves it as the last user
 * name, with a last-login date from daysAgo. setNetwork sets or clears the shadow
 * ConnectivityManager's active network. awaitStarted, runSplash and awaitDialogText all poll
 * through StandInTestSupport.idleUntil. runSplash uses awaitStarted to find the splash, runs it,
 * and delivers its result to MainActivity by hand.
 */
package com.cysaria.health.ecgcollector.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.ui.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Date;

/** Small helpers shared by the login, auto-login and version tests of this package. */
final class LoginTestHelper {

    private LoginTestHelper() {
    }

    static String daysAgo(int days) {
        // Calendar carries across month and year ends. For example, 20 days back from the 5th of a
        // month lands in the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Same yyyy-MM-dd form as today(), so tests can compare dates as plain strings.
        return DateUtil.transformDateTime(c.getTime(), "yyyy-MM-dd");
    }

    static String today() {
        return DateUtil.transformDateTime(new Date(), "yyyy-MM-dd");
    }

    /** Stores doctor01 as the last logged-in user, as an earlier login would have left it. */
    static void storeLastUser(String password, int lastLoginDaysAgo) {
        User user = new User();
        user.setUserId("10001");
        user.setUserName("doctor01");
        user.setPassword(password);
        user.setRealName("张医生");
        user.setHospitalId("H1001");
        user.setLastLoginDate(daysAgo(lastLoginDaysAgo));
        // The record always uses id 10001 and user name doctor01; only the password and last-login
        // date vary per call.
        UserDBManager.getInstance().updateUser(user);
        UserInfoHelper.saveLastUsername("doctor01");
    }

    /** type: ConnectivityManager.TYPE_WIFI / TYPE_MOBILE, or -1 for no network at all. */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models no network at all. Any other type gets a connected,
        // available NetworkInfo with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits for an activity of the given class to be started from this one (for result or not). */
    static Intent awaitStarted(Activity from, final Class<?> target, long timeoutMillis) {
        final ShadowActivity shadow = shadowOf(from);
        final Intent[] found = new Intent[1];
        StandInTestSupport.idleUntil(() -> {
            Intent next;
            // Each poll drains every started intent. Intents for other activities are consumed and
            // lost, and if several match, the last one is kept.
            while ((next = shadow.getNextStartedActivity()) != null) {
                // Intents with no component, such as implicit ones, are skipped.
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, timeoutMillis);
        // Stays null if no matching intent was seen by the time idleUntil returns.
        return found[0];
    }

    /** Runs the splash that MainActivity starts until it closes itself, and hands MainActivity its result. */
    static void runSplash(Activity main) {
        Intent intent = awaitStarted(main, SplashActivity.class, 5000);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Idles for at most 10000 ms for the splash countdown to finish the activity.
        StandInTestSupport.idleUntil(splash::isFinishing, 10000);
        // Activities built separately are not linked, so the splash's result is delivered to
        // MainActivity under the intent it was started with.
        shadowOf(main).receiveResult(intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
    }

    /** Waits for a showing dialog whose text contains the given part, and returns all its text. */
    static String awaitDialogText(final String part, long timeoutMillis) {
        final String[] text = new String[1];
        StandInTestSupport.idleUntil(() -> {
            // getShownDialogs also lists dialogs that have since been dismissed, so only those
            // still showing are matched.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // All of the dialog's text is collected and returned, not just the part matched.
                String t = texts(d.getWindow().getDecorView());
                if (d.isShowing() && t.contains(part)) {
                    text[0] = t;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return text[0];
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Every TextView, buttons included, adds its text on its own line, in depth-first order.
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
