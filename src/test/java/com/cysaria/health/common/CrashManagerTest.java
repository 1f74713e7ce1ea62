/*
 * Runs under Robolectric to check the app's crash path from end to end. The test installs
 * CrashManager's default handler and feeds it an exception by hand. It then builds the crash page
 * from the intent the handler started and drives the main looper until that page restarts the
 * launcher activity. The JVM-wide handler and the shadow record of killed processes are shared
 * with other tests, so the @After step puts both back.
 */
package com.cysaria.health.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.cysaria.health.common.manager.CrashManager;
import com.cysaria.health.common.ui.activities.CrashErrorActivity;
import com.cysaria.health.common.utils.FileUtil;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {

    /**
     * Handler found before the test replaced it; restoreHandler puts it back even when an
     * assertion fails.
     */
    private Thread.UncaughtExceptionHandler mSavedHandler;

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(mSavedHandler);
        // Clears the recorded kill so a later wasKilled check starts from none.
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * An uncaught crash opens the crash page, which saves the crash log, counts down and then
     * starts the launcher page again as a new task.
     */
    @Test
    public void crashOpensCrashPageWhichRestartsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler is JVM-wide; App.onCreate of an earlier test may have left its own there.
        mSavedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared so watch starts with no default handler in place.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashManager.watch(app);

        // Calling the handler directly keeps the test thread alive. Under Robolectric the process
        // kill is only recorded, so the test can check it next.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashErrorActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        CrashErrorActivity page = Robolectric.buildActivity(CrashErrorActivity.class, crash).setup().get();
        TextView countdown = page.findViewById(R.id.tv_auto_restart_app);
        assertEquals("(程序意外崩溃) 自动重启程序将在5秒后...", countdown.getText().toString());
        // listFiles returns null when the crash folder is missing, which would fail here with
        // NullPointerException rather than an assertion.
        File[] logs = new File(FileUtil.getDiskCacheDir(app), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom in test"));

        // Six seconds is one more than the countdown shown, so every delayed step posted on the
        // main looper has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(page.isFinishing());
    }
}
