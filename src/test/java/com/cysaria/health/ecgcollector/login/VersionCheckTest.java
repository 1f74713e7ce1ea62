/*
 * Tests the app's version check against StandInServer's version service, with version 1.0.0
 * installed. Two tests build LoginActivity on a mobile or Wi-Fi network and read the upgrade
 * dialog it shows. One calls each presenter's isMustUpgradeVersion by reflection. Others drive a
 * download from VersionMustBeUpgradeActivity, or from a VersionUpgradeDialogFragment in a bare
 * FragmentActivity, and wait for the success or failure toast. One test starts a second
 * StandInServer on an edited copy of the data file and points ApiManager's version service at it.
 * It then restores the shared server's address in finally.
 */
package com.cysaria.health.ecgcollector.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.FileUtil;
import com.cysaria.health.common.widget.dialog.VersionUpgradeDialogFragment;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.libs.eventbus.event.VersionInstallEvent;
import com.cysaria.health.ecgcollector.mvp.presenter.LoginPresenter;
import com.cysaria.health.ecgcollector.mvp.presenter.MainPresenter;
import com.cysaria.health.ecgcollector.mvp.presenter.mine.SettingsPresenter;
import com.cysaria.health.ecgcollector.retrofit.ApiManager;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.VersionMustBeUpgradeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;


/** J5: the version check against the stand-in's version service (app version 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startStandIn() {
        StandInTestSupport.server();
    }

    @Test
    public void optionalUpgradeOffMobileNetworkIsOffered() {
        LoginTestHelper.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildActivity(LoginActivity.class).setup();

        // On a mobile network the optional upgrade is only offered, with its version and notes,
        // and not downloaded.
        String text = LoginTestHelper.awaitDialogText("非wifi环境是否下载", 20000);
        assertTrue(text, text.contains("v1.0.2") && text.contains("修复已知问题"));
    }

    @Test
    public void optionalUpgradeOnWifiIsDownloadedThenOfferedForInstall() throws Exception {
        LoginTestHelper.setNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            // On Wi-Fi the package is downloaded first, and the dialog appears only once the
            // download is done.
            String text = LoginTestHelper.awaitDialogText("已在wifi环境为您下载完毕", 20000);
            assertTrue(text, text.contains("v1.0.2"));
            // The file in the disk cache directory, named after the version, must be byte for byte
            // the package the server serves from its stubs data.
            File apk = new File(FileUtil.getDiskCacheDir(App.getInstance()), "version-upgrade-1.0.2.apk");
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/ecg-collector-1.0.2.apk").toPath()),
                    Files.readAllBytes(apk.toPath()));
        } finally {
            // The activity is destroyed and the sticky VersionInstallEvent removed from the
            // default EventBus. Otherwise the finished download would stay in that shared bus and
            // reach later tests.
            login.destroy();
            EventBus.getDefault().removeStickyEvent(VersionInstallEvent.class);
        }
    }

    @Test
    public void newerClientIsNotForcedToAnOlderServerVersion() {
        // login, main screen and settings each decide: 2.0.0 installed, 1.5.0 offered
        for (Object presenter : new Object[]{new LoginPresenter(), new MainPresenter(), new SettingsPresenter()}) {
            // Called by reflection, which reaches the method whatever its visibility. The
            // presenter's simple class name in the message tells which of the three failed.
            boolean forced = ReflectionHelpers.callInstanceMethod(presenter, "isMustUpgradeVersion",
                    ClassParameter.from(String.class, "2.0.0"), ClassParameter.from(String.class, "1.5.0"));
            assertFalse(presenter.getClass().getSimpleName(), forced);
        }
    }

    @Test
    public void forcedUpgradeWhoseDownloadFailsOffersTheDownloadAgain() {
        // The server has no 9.9.9 package, so a download from this URL fails.
        String url = "http://127.0.0.1:" + StandInTestSupport.server().versionPort() + "/version/download/ecg-collector-9.9.9.apk";
        // Built from JSON with Gson, so only the version and url fields are set.
        VersionResponse missing = new Gson().fromJson("{\"version\":\"9.9.9\",\"url\":\"" + url + "\"}", VersionResponse.class);
        VersionMustBeUpgradeActivity upgrade = Robolectric.buildActivity(VersionMustBeUpgradeActivity.class,
                new Intent().putExtra(VersionResponse.class.getSimpleName(), missing)).setup().get();
        Button download = upgrade.findViewById(R.id.btn_download_version);
        download.performClick();

        // Once the failure toast shows, the download button must still be visible so the download
        // can be tried again.
        StandInTestSupport.idleUntil(() -> "下载软件更新失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    @Test
    public void versionBelowMinimumForcesUpgradeAfterAutoLogin() throws Exception {
        // The default data file is read and edited in memory, then written to a temp file, so the
        // shared server's data stay unchanged.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(
                new File(StandInServer.DEFAULT_DATA_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject versions = data.getAsJsonObject("versions");
        // Raising the minimum to 1.1.0, above the installed 1.0.0, and adding a matching release
        // makes the upgrade required.
        versions.addProperty("minimum", "1.1.0");
        JsonObject release = new JsonObject();
        release.addProperty("version", "1.1.0");
        release.addProperty("versionDesc", "必须升级");
        release.addProperty("apk", "apk/ecg-collector-1.1.0.apk");
        JsonArray releases = versions.getAsJsonArray("releases");
        releases.add(release);
        File dataFile = tmp.newFile("standin-data.json");
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));

        // Ports 0 let the system pick free ports; the version port is read back through
        // versionPort().
        StandInServer newer = StandInServer.start(0, 0, dataFile);
        try {
            // Only the version API is redirected. The login web-service address is left as it was,
            // so auto-login of the stored user still reaches the shared server.
            ApiManager.getInstance().resetVersionApiService("http://127.0.0.1:" + newer.versionPort() + "/");
            LoginTestHelper.storeLastUser("123456", 1);
            StandInTestSupport.grantPermissions();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LoginTestHelper.runSplash(main);

            Intent forced = LoginTestHelper.awaitStarted(main, VersionMustBeUpgradeActivity.class, 20000);
            VersionResponse response = (VersionResponse) forced.getSerializableExtra("VersionResponse");
            assertEquals("1.1.0", response.getVersion());
            // The URL in the forced-upgrade intent must point at the 1.1.0 package's download
            // path.
            assertTrue(response.getUrl(), response.getUrl().endsWith("/version/download/ecg-collector-1.1.0.apk"));
        } finally {
            // Set back before the second server stops, so later tests use the shared server's
            // version port again.
            ApiManager.getInstance().resetVersionApiService("http://127.0.0.1:" + StandInTestSupport.server().versionPort() + "/");
            newer.stop();
        }
    }

    /**
     * The upgrade dialog that "下载更新" opens, downloading a package the version service does not
     * have: its error page is no package, so the download fails and nothing goes to the installer.
     */
    @Test
    public void upgradeDownloadOfMissingPackageFails() {
        // A bare FragmentActivity hosts the dialog, so nothing but the dialog's own download talks
        // to the server.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showUpgradeDialog(host, "ecg-collector-9.9.9.apk");

        assertEquals("下载软件更新失败", awaitDownloadToast());
        // Nothing may be started on the application, in particular no installer intent for a
        // failed download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The download fails while the screen under the dialog is stopped: a toast, and no crash. */
    @Test
    public void upgradeDownloadFailingWhileStoppedIsReported() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        showUpgradeDialog(host.get(), "ecg-collector-9.9.9.apk");
        // The host is paused and stopped before the download returns, so the failure arrives while
        // the screen under the dialog is stopped.
        host.pause().stop();

        assertEquals("下载软件更新失败", awaitDownloadToast());
        // an uncaught exception would have opened the crash page
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void showUpgradeDialog(FragmentActivity host, String apk) {
        VersionUpgradeDialogFragment dialog = new VersionUpgradeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VersionUpgradeDialogFragment.EXTRA_DOWNLOAD_URL, "http://127.0.0.1:"
                + StandInTestSupport.server().versionPort() + "/version/download/" + apk);
        dialog.setArguments(bundle);
        // show only commits the transaction. executePendingTransactions runs it at once, so the
        // dialog is attached and its download started before the test waits.
        dialog.show(host.getSupportFragmentManager(), "VersionUpgradeDialog");
        host.getSupportFragmentManager().executePendingTransactions();
    }

    private static String awaitDownloadToast() {
        // Waits for either outcome, so a success shows up as a wrong toast text in the assertion
        // rather than as a timeout.
        StandInTestSupport.idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())
                || "下载软件更新失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        return ShadowToast.getTextOfLatestToast();
    }
}
