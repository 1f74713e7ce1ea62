/*
 * Tests the login screen end to end. typeAndLogin builds a fresh LoginActivity, fills the
 * user-name and password fields and taps the login button. Each test then idles until the activity
 * finishes or an expected toast appears. A successful login must finish with RESULT_OK and store
 * doctor01 in UserDBManager with id 10001. It must also save doctor01 as the last user name and
 * make it App's current user. Offline, a stored user is accepted only while its last login is at
 * most 30 days old.
 */
package com.cysaria.health.ecgcollector.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: logging in on the login screen, online against the stand-in and offline. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    /**
     * Each call builds a new activity, so the two logins of the offline test share no screen
     * state.
     */
    private static LoginActivity typeAndLogin(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static void awaitToast(String text) {
        // ShadowToast.showedToast checks every toast shown so far in the test, not only the latest
        // one.
        StandInTestSupport.idleUntil(() -> ShadowToast.showedToast(text), 20000);
    }

    @Test
    public void loginReturnsOkAndStoresUser() {
        LoginActivity login = typeAndLogin("doctor01", "123456");
        StandInTestSupport.idleUntil(login::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("doctor01", UserInfoHelper.getLastUsername());
        assertEquals("10001", UserDBManager.getInstance().getUserByName("doctor01").getUserId());
        assertEquals("10001", App.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void wrongPasswordIsRefusedOnTheScreen() {
        LoginActivity login = typeAndLogin("doctor01", "wrong-pass");
        awaitToast("用户名或者密码错误");

        assertFalse(login.isFinishing());
        // A refused login must store no user record at all.
        assertNull(UserDBManager.getInstance().getUserByName("doctor01"));
    }

    @Test
    public void offlineLoginUsesStoredUserWithin30Days() {
        // -1 makes setNetwork clear the active network, so the screen has to take its offline
        // path.
        LoginTestHelper.setNetwork(-1);

        // Last login 5 days ago, inside the 30-day window, so the offline login is accepted.
        LoginTestHelper.storeLastUser("123456", 5);
        LoginActivity login = typeAndLogin("doctor01", "123456");
        StandInTestSupport.idleUntil(login::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The same user is stored again, this time 31 days back. The next attempt must show the
        // expiry toast and leave the screen open.
        LoginTestHelper.storeLastUser("123456", 31);
        LoginActivity expired = typeAndLogin("doctor01", "123456");
        awaitToast("登录凭证过期,请联网重新登录");
        assertFalse(expired.isFinishing());
    }
}
