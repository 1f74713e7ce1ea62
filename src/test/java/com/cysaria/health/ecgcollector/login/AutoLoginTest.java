/*
 * Tests the login that MainActivity runs by itself for the saved last user, both online and
 * offline. Each test stores doctor01 through LoginTestHelper.storeLastUser with a password and a
 * last-login age in days. It then starts MainActivity, runs its splash, and checks whether the
 * workstation or LoginActivity follows. Offline cases point the static Constants.ECG_WSDL at a
 * local socket that accepts connections but never answers. They restore the old address in
 * finally, because every later test shares that static field. The tested ages lie on either side
 * of a 30-day limit: 29 days passes and 31 days fails.
 */
package com.cysaria.health.ecgcollector.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.utils.Constants;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.ui.activities.CreateCaseActivity;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.fragments.ProfileFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WorkstationFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** J3: automatic login of the last user when MainActivity starts, online and with the offline fallback. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    /**
     * Grants permissions, builds MainActivity and hands it the splash's result. When this returns,
     * the auto-login that follows the splash has been set off.
     */
    private static MainActivity startMain() {
        StandInTestSupport.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginTestHelper.runSplash(main);
        return main;
    }

    /**
     * Success means two things. WorkstationFragment, looked up by its simple class name as tag,
     * must appear within 20 s. A ProfileFragment must also be attached at that moment, with no
     * further waiting.
     */
    private static void awaitWorkstation(MainActivity main) {
        final FragmentManager fm = main.getSupportFragmentManager();
        StandInTestSupport.idleUntil(() -> fm.findFragmentByTag(WorkstationFragment.class.getSimpleName()) != null, 20000);
        boolean hasProfile = false;
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            // The |= keeps the flag true once any ProfileFragment has been seen among the attached
            // fragments.
            hasProfile |= f instanceof ProfileFragment;
        }
        assertTrue(hasProfile);
    }

    @Test
    public void storedUserLogsInAndRenewsLoginDate() {
        // Captured before the start, so a run that crosses midnight still passes: the renewed date
        // may be either day.
        String dayBefore = LoginTestHelper.today();
        LoginTestHelper.storeLastUser("123456", 20);
        MainActivity main = startMain();
        awaitWorkstation(main);

        String stored = UserDBManager.getInstance().getUserByName("doctor01").getLastLoginDate();
        // The date was stored 20 days back. After the online auto-login it must read as today, or
        // as the day captured before the start.
        assertTrue(stored, stored.equals(dayBefore) || stored.equals(LoginTestHelper.today()));
    }

    @Test
    public void passwordChangedOnServerLeadsToLoginThenWorkstation() {
        // A password that differs from the one the server holds for doctor01, so the online check
        // refuses the stored user.
        LoginTestHelper.storeLastUser("old-pass", 1);
        MainActivity main = startMain();

        Intent login = LoginTestHelper.awaitStarted(main, LoginActivity.class, 20000);
        // The refused auto-login must leave the stored password as it was.
        assertEquals("old-pass", UserDBManager.getInstance().getUserByName("doctor01").getPassword());

        // the login screen's RESULT_OK (request 102) brings the workstation up
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        awaitWorkstation(main);
    }

    /**
     * A server that accepts connections and never answers: the splash ends first, then the 2.5 s
     * timeout turns to offline login.
     */
    private static MainActivity startMainWithSilentServer(ServerSocket silent) {
        // Port 0 in the ServerSocket gives a free port chosen by the system. initWebService is
        // called after the address changes and before MainActivity starts.
        Constants.ECG_WSDL = "http://127.0.0.1:" + silent.getLocalPort() + "/electronical/services/soap/ecg?wsdl";
        App.getInstance().initWebService();
        MainActivity main = startMain();
        // 2600 ms of looper time is 100 ms past the 2.5 s timeout named above, so the offline path
        // has begun when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        return main;
    }

    @Test
    public void unreachableServerFallsBackToOfflineLoginWithin30Days() throws Exception {
        String wsdl = Constants.ECG_WSDL;
        // accept() is never called. The system still completes connections up to the backlog of
        // 50, so the client connects and then waits for a reply that never comes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // 29 days is inside the 30-day offline window, so the stored user is accepted.
            LoginTestHelper.storeLastUser("123456", 29);
            awaitWorkstation(startMainWithSilentServer(silent));
        } finally {
            // Restored even when the test fails, because Constants.ECG_WSDL is static and later
            // tests expect the server's default address.
            Constants.ECG_WSDL = wsdl;
        }
    }

    @Test
    public void tabsAndNewCaseTappedWhileAutoLoginRunsDoNotCrash() throws Exception {
        String wsdl = Constants.ECG_WSDL;
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            LoginTestHelper.storeLastUser("123456", 1);
            Constants.ECG_WSDL = "http://127.0.0.1:" + silent.getLocalPort() + "/electronical/services/soap/ecg?wsdl";
            App.getInstance().initWebService();
            MainActivity main = startMain();
            // The two tabs are tapped while the auto-login request is still waiting on the silent
            // socket.
            main.findViewById(R.id.rl_btn_mine).performClick();
            main.findViewById(R.id.rl_btn_workstation).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.iv_btn_new_case).performClick();
            // The new-case screen must start within 5 s even though the login has not finished.
            Intent create = LoginTestHelper.awaitStarted(main, CreateCaseActivity.class, 5000);
            // Returning RESULT_OK from the case screen before any user is logged in must not stop
            // MainActivity from continuing.
            shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);

            // the offline login then brings the workstation up as usual
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            awaitWorkstation(main);
        } finally {
            Constants.ECG_WSDL = wsdl;
        }
    }

    @Test
    public void unreachableServerWithExpiredLoginLeadsToLogin() throws Exception {
        String wsdl = Constants.ECG_WSDL;
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // 31 days is past the 30-day window, so the offline fallback is refused and
            // LoginActivity is started.
            LoginTestHelper.storeLastUser("123456", 31);
            MainActivity main = startMainWithSilentServer(silent);
            assertNotNull(LoginTestHelper.awaitStarted(main, LoginActivity.class, 20000));
        } finally {
            Constants.ECG_WSDL = wsdl;
        }
    }
}
