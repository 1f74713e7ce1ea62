package com.cysaria.health.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cysaria.health.common.db.health.HealthDBManager;
import com.cysaria.health.common.db.health.HealthDBOpenHelper;
import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.District;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    /**
     * A user saved at login and remembered as the last user is the current user after the next
     * start, and the health database copied from assets at start answers a district lookup.
     */
    @Test
    public void startCopiesHealthDbAndRestoresLastUser() {
        App first = (App) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId("U1001");
        user.setUserName("doctor01");
        user.setHospitalId("H1001");
        assertTrue(UserDBManager.getInstance().updateUser(user));
        UserInfoHelper.saveLastUsername("doctor01");

        // the next start of the app: a fresh App on the same data directory, where the health
        // database has to be copied again
        assertTrue(first.deleteDatabase(HealthDBOpenHelper.DB_NAME));
        App next = new App();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, first.getBaseContext()));
        // the health database helpers are process singletons; a new process starts without them
        ReflectionHelpers.setStaticField(HealthDBOpenHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(HealthDBManager.class, "sDBManager", null);
        next.onCreate();

        assertEquals(next, GlobalApplication.getInstance());
        User current = next.getCurrentUser();
        assertNotNull(current);
        assertEquals("U1001", current.getUserId());
        assertEquals("H1001", current.getHospitalId());

        assertTrue(next.getDatabasePath(HealthDBOpenHelper.DB_NAME).exists());
        District district = HealthDBManager.getInstance().getDistrictByCode(110101);
        assertNotNull(district);
        assertEquals("东城区", district.getTown().getName());
        assertEquals("市辖区", district.getCity().getName());
        assertEquals("北京市", district.getProvince().getName());
    }
}
