/*
 * Calls LoginModel.login directly, with no screen, against the server that
 * StandInTestSupport.server() starts. The login helper turns the callback into a return value.
 * onSuccess and onFailure both store into one AtomicReference, and the looper is idled until it
 * holds something. A Throwable is then rethrown as an AssertionError, so callers get only a
 * WSResult. An accepted login must copy the user's server fields into UserDBManager and make it
 * App's current user. A refused one carries code "-1" and stores nothing.
 */
package com.cysaria.health.ecgcollector.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.mvp.model.LoginModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Issue 5: the login web-service call through LoginModel against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    private static WSResult login(String userName, String password) {
        // Typed as Object so one reference can hold either the result or the failure; null means
        // no callback has run yet.
        final AtomicReference<Object> result = new AtomicReference<>();
        new LoginModel().login(userName, password, new OnSingleResultListener<WSResult>() {
            @Override
            public void onSuccess(WSResult data) {
                result.set(data);
            }

            @Override
            public void onFailure(Throwable throwable) {
                result.set(throwable);
            }
        });
        StandInTestSupport.idleUntil(() -> result.get() != null, 20000);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("login failed", (Throwable) result.get());
        }
        // Anything here that is not a Throwable is the WSResult that onSuccess set.
        return (WSResult) result.get();
    }

    @Test
    public void logsInUserFromDataFileAndStoresIt() {
        WSResult result = login("doctor01", "123456");
        assertTrue(result.isSuccess());

        User stored = UserDBManager.getInstance().getUserByName("doctor01");
        // Each expected value is what the server's data give for doctor01, copied into the local
        // user record by the login.
        assertEquals("10001", stored.getUserId());
        assertEquals("123456", stored.getPassword());
        assertEquals("H1001", stored.getHospitalId());
        assertEquals("13800000001", stored.getMobileNumber());
        assertEquals("R2001", stored.getRemoteHospitalId());
        assertEquals("10001", App.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void refusesWrongPassword() {
        WSResult result = login("doctor01", "wrong-pass");
        assertFalse(result.isSuccess());
        // A wrong password arrives through onSuccess as a failing WSResult, not through onFailure.
        assertEquals("-1", result.getCode());
        assertNull(UserDBManager.getInstance().getUserByName("doctor01"));
    }
}
