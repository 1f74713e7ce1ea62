/*
 * Keeps one StandInServer for the whole test JVM and drives the app's own models against it, so
 * tests can log in and read server case lists without going through the screens. server() has to
 * run before any App is built, because it sets the ports App will connect to. logIn and caseList
 * start asynchronous model calls whose listeners store the result in an AtomicReference, then
 * block in idleUntil, which pumps the main looper until that reference is filled or 20 s pass.
 * recordUploads replaces App's mECGWebService field with a recording proxy, and the replacement
 * lasts as long as that App instance.
 */
package com.cysaria.health.ecgcollector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.mvp.model.CaseRecordsModel;
import com.cysaria.health.ecgcollector.mvp.model.LoginModel;
import com.jallavex.ksoap.client.electronical.ecg.EcgWebService;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * Starts the ECG web-service and version stand-in once for the test JVM and points the app at it
 * through the ecg.server.* system properties, which App reads at start.
 */
public final class StandInTestSupport {

    /**
     * Created lazily by server(); nothing here ever stops it, so every test class in the JVM
     * shares the same server and whatever data earlier tests left on it.
     */
    private static StandInServer sServer;

    private StandInTestSupport() {
    }

    /**
     * Synchronized so two callers cannot both see null and start two servers. The first successful
     * call starts the server and sets the properties, and later calls return the same instance.
     */
    public static synchronized StandInServer server() {
        if (sServer == null) {
            try {
                // The ports actually used are read back from the server below rather than taken
                // from these arguments.
                sServer = StandInServer.start(0, 0);
            } catch (Exception e) {
                // A start failure is rethrown unchecked, so @BeforeClass callers need no throws
                // clause. sServer stays null, so the next call tries again.
                throw new IllegalStateException(e);
            }
            // The properties are set only after a successful start, so they always name the ports
            // of the running server.
            System.setProperty("ecg.server.ip", "http://127.0.0.1");
            System.setProperty("ecg.server.port", String.valueOf(sServer.soapPort()));
            System.setProperty("ecg.version.port", String.valueOf(sServer.versionPort()));
        }
        return sServer;
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants these four runtime permissions to the current Robolectric application, so the
        // app's permission checks pass for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Logs in through the app's LoginModel against the stand-in, as the login screen does, after
     * dropping the case database helper that ECGDBManager (a process-wide singleton) may still hold
     * from an earlier test's application.
     */
    public static void logIn(String userName, String password) {
        grantPermissions();
        ReflectionHelpers.setField(ECGDBManager.getInstance(), "mDBOpenHelper", null);
        // Only onSuccess is overridden. A login that never reaches onSuccess leaves the reference
        // null, and idleUntil then fails with an AssertionError after 20000 ms.
        final AtomicReference<WSResult> result = new AtomicReference<>();
        new LoginModel().login(userName, password, new OnSingleResultListener<WSResult>() {
            @Override
            public void onSuccess(WSResult data) {
                result.set(data);
            }
        });
        idleUntil(() -> result.get() != null, 20000);
    }

    /** One list as the workstation pages load it (state 2 or 3, a day range for state 3). */
    public static List<CaseRecord> caseList(CaseRecord.State state, String day) {
        Map<String, Object> parameter = new HashMap<>();
        // The state is sent as the enum's ordinal, so the declaration order of CaseRecord.State
        // matters here. With date_start and date_end both set to day, the range covers that single
        // day.
        parameter.put("state", state.ordinal());
        parameter.put("date_start", day);
        parameter.put("date_end", day);
        AtomicReference<List<CaseRecord>> result = new AtomicReference<>();
        // Only page 1 is requested, and updatePageInfo ignores the page count, so later pages are
        // never loaded.
        new CaseRecordsModel().loadData(1, parameter, new OnGetDataListResultListener<CaseRecord>() {
            @Override
            public void onGetDataListSuccess(List<CaseRecord> dataList) {
                result.set(dataList);
            }

            @Override
            public void dataIsNotAvailable() {
                // Stores an empty list rather than leaving null, so idleUntil stops waiting and
                // the caller sees no cases instead of a timeout.
                result.set(new ArrayList<>());
            }

            @Override
            public void updatePageInfo(int currentPage, int pageCount) {
            }
        });
        idleUntil(() -> result.get() != null, 20000);
        return result.get();
    }

    /**
     * Linear search by server id. serverId must not be null, because equals is called on it, while
     * records with a null server id simply don't match. A missing case fails the test with an
     * AssertionError.
     */
    public static CaseRecord byServerId(List<CaseRecord> records, String serverId) {
        for (CaseRecord record : records) {
            if (serverId.equals(record.getServerId())) {
                return record;
            }
        }
        throw new AssertionError("no case " + serverId + " in the list");
    }

    /** The file infos the app hands to addECGInfo from now on; the calls still go to the stand-in. */
    public static List<EcgFileInfo> recordUploads() {
        // The real client is captured before the field is replaced, so the proxy forwards to it
        // and not to itself.
        final EcgWebService service = App.getInstance().getECGWebService();
        // A CopyOnWriteArrayList, because the proxy may be called off the test thread while the
        // test reads the list.
        final List<EcgFileInfo> sent = new CopyOnWriteArrayList<>();
        ReflectionHelpers.setField(App.getInstance(), "mECGWebService", Proxy.newProxyInstance(
                EcgWebService.class.getClassLoader(), new Class<?>[]{EcgWebService.class}, (proxy, method, args) -> {
                    // addECGInfo(emrInfo, emrHuman, file, other) takes the EcgFileInfo as its
                    // third argument. Only that method is recorded, but every call, recorded or
                    // not, is forwarded unchanged.
                    if (method.getName().equals("addECGInfo")) {
                        sent.add((EcgFileInfo) args[2]);
                    }
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping rethrows the client's own exception, so callers see the same
                        // failure they would without the proxy, not a reflection wrapper.
                        throw e.getCause();
                    }
                }));
        return sent;
    }

    /** Runs the main looper until the condition holds (background Rx and HTTP work need time). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        // Wall-clock deadline. The condition is checked before each step, so a condition that
        // already holds returns at once without idling.
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
                }
                // idle() runs only tasks already due and does not advance the looper clock, unlike
                // runUntil in the test classes. The 20 ms sleep gives background threads time to
                // post their results.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
