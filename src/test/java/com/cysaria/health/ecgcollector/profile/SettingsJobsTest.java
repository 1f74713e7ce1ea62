/*
 * Drives the settings, security-center and feedback screens end to end under Robolectric against a
 * StandInServer, signing in through the ProfileJobsTest helpers and building each follow-on
 * activity from the intent the previous screen started. The mobile and password tests get a
 * verification code from the server through requestCode. They enter a wrong value first, then the
 * real one. A finally block then restores doctor02's data with direct web-service calls. The case
 * database is recycled before and after every test so that no open instance carries over between
 * tests.
 */
package com.cysaria.health.ecgcollector.profile;

import static com.cysaria.health.ecgcollector.profile.ProfileJobsTest.clickable;
import static com.cysaria.health.ecgcollector.profile.ProfileJobsTest.findText;
import static com.cysaria.health.ecgcollector.profile.ProfileJobsTest.profile;
import static com.cysaria.health.ecgcollector.profile.ProfileJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.utils.MD5StringUtil;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.BindMobileActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.CurrentMobileActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.FeedbackActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.ResetPasswordActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.SecurityCenterActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.SettingsActivity;
import com.jallavex.ksoap.client.electronical.ecg.EcgWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The jobs of the settings screen (J23-J27) on the web-service stand-in. doctor02's mobile and
 * password are put back after the tests that change them, since the stand-in lives for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Time limit handed to every StandInTestSupport.idleUntil call in this class.
     */
    private static final long WAIT = 15000;
    /**
     * doctor02's original mobile number. The finally blocks restore it, and the password test asks
     * for its code on this number.
     */
    private static final String MOBILE = "13800000002";

    /**
     * Shared by all tests in the class; the feedback test reads the advices it has stored.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() {
        server = StandInTestSupport.server();
    }

    /**
     * Runs both before and after each test, so a test that opens the case database cannot leave it
     * open for the next one.
     */
    @Before
    @After
    public void closeCaseDatabase() {
        // A NullPointerException is taken to mean that no database is open, so this also works
        // before the first test or after a test that never opened one.
        try {
            ECGDBManager.getInstance().recycle();
        } catch (NullPointerException noDatabaseOpen) {
            // nothing was open
        }
    }

    @Test
    public void logOutFromSettingsReturnsToTheLoginScreen() {
        MainActivity main = signIn("doctor01", "123456");
        ShadowActivity shadow = shadowOf(main);
        // Each poll removes one queued intent, so this drains everything signIn started, and the
        // next poll returns only the intent from the settings click.
        while (shadow.getNextStartedActivityForResult() != null) {
            // drop what the start left
        }
        // The settings row on the profile fragment's view is expected to be started for a result,
        // not with a plain start.
        clickable(findText(profile(main).getView(), "设置")).performClick();
        Intent settingsIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logging out needs a second tap on the confirming option in the latest dialog; the first
        // click only opens that dialog.
        clickable(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录")).performClick();
        assertTrue(settings.isFinishing());
        // Robolectric does not deliver results by itself, so the settings result code is passed
        // back to main here. The checks below expect main's reaction: a cleared username and a
        // started login screen.
        shadow.receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);

        // An empty last username shows that the stored sign-in name was wiped by the logout.
        assertEquals("", UserInfoHelper.getLastUsername());
        Intent login = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void mobileIsChangedWithTheIssuedCodeAndAWrongCodeIsRefused() {
        // doctor02 is the account whose mobile and password these tests change and then restore.
        signIn("doctor02", "abc12345");
        String newMobile = "13800000022";
        try {
            SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
            clickable(findText(center.findViewById(R.id.groupListView), "手机号")).performClick();
            Intent current = shadowOf(center).getNextStartedActivity();
            assertEquals(CurrentMobileActivity.class.getName(), current.getComponent().getClassName());
            CurrentMobileActivity currentMobile = Robolectric.buildActivity(CurrentMobileActivity.class, current).setup().get();
            currentMobile.findViewById(R.id.btn_update_mobile).performClick();
            Intent bindIntent = shadowOf(currentMobile).getNextStartedActivity();
            BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, bindIntent).setup().get();

            ((EditText) bind.findViewById(R.id.edit_mobile)).setText(newMobile);
            // Called after the new mobile is typed, because the server keeps the issued code per
            // mobile number and lastCode reads it by that number.
            String code = requestCode(bind, newMobile);
            EditText codeEt = bind.findViewById(R.id.edit_code);
            // A wrong code must bring up the error toast and leave the bind screen open.
            codeEt.setText(wrong(code));
            bind.findViewById(R.id.btn_confirm).performClick();
            StandInTestSupport.idleUntil(() -> "验证码有误".equals(ShadowToast.getTextOfLatestToast()), WAIT);
            assertFalse(bind.isFinishing());

            // Reuses the same field with the real code; success means a RESULT_OK finish and the
            // new number in both the in-memory current user and the user database.
            codeEt.setText(code);
            bind.findViewById(R.id.btn_confirm).performClick();
            StandInTestSupport.idleUntil(bind::isFinishing, WAIT);
            assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
            assertEquals(newMobile, App.getInstance().getCurrentUser().getMobileNumber());
            assertEquals(newMobile, UserDBManager.getInstance().getUserByName("doctor02").getMobileNumber());
        } finally {
            // Arguments are evaluated left to right, so checkId first asks the server to send a
            // fresh code to MOBILE, and lastCode then reads that same code.
            EcgWebService ws = App.getInstance().getECGWebService();
            ws.editUserMobile("doctor02", checkId(ws, MOBILE), StandInServer.lastCode(MOBILE), MOBILE);
        }
    }

    @Test
    public void passwordIsChangedWithTheIssuedCodeAndAWrongOldPasswordIsRefused() {
        signIn("doctor02", "abc12345");
        try {
            SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
            clickable(findText(center.findViewById(R.id.groupListView), "更改密码")).performClick();
            Intent intent = shadowOf(center).getNextStartedActivity();
            assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
            ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();

            EditText oldPassword = reset.findViewById(R.id.et_old_password);
            // A wrong old password is tried first, and it must be refused with a toast even though
            // the code is valid.
            oldPassword.setText("abc00000");
            ((EditText) reset.findViewById(R.id.et_new_password)).setText("newPass88");
            ((EditText) reset.findViewById(R.id.edit_code)).setText(requestCode(reset, MOBILE));
            // The code requested above for MOBILE is the one this submit sends.
            reset.findViewById(R.id.btn_confirm).performClick();
            StandInTestSupport.idleUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()), WAIT);
            assertFalse(reset.isFinishing());

            oldPassword.setText("abc12345");
            reset.findViewById(R.id.btn_confirm).performClick();
            StandInTestSupport.idleUntil(reset::isFinishing, WAIT);
            // The local user database is expected to hold the new password as typed, while the
            // web-service calls in the finally block take MD5 hashes.
            assertEquals("newPass88", UserDBManager.getInstance().getUserByName("doctor02").getPassword());
            // A state of 0 from a fresh login with the new password shows that the server side
            // took the change as well.
            assertEquals(0, App.getInstance().getECGWebService().login("doctor02", "newPass88").getUserInfo().getState().intValue());
        } finally {
            // Same left-to-right order as in the mobile test, with a new check id and code, and
            // with old and new passwords swapped and hashed to restore abc12345.
            EcgWebService ws = App.getInstance().getECGWebService();
            ws.editPassword("doctor02", checkId(ws, MOBILE), StandInServer.lastCode(MOBILE),
                    MD5StringUtil.md5("newPass88"), MD5StringUtil.md5("abc12345"));
        }
    }

    @Test
    public void feedbackIsStoredByTheService() {
        signIn("doctor01", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickable(findText(settings.findViewById(R.id.groupListView), "帮助与反馈")).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        // The nanoTime suffix makes the text unique, so the search below finds this run's entry
        // among advices left by earlier tests on the shared server.
        String content = "上传时希望能看到进度 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.editText)).setText(content);
        // Ticking the suggestion option is what makes the stored type equal to the one asserted
        // below.
        feedback.findViewById(R.id.ll_suggest_checkBox_layout).performClick();
        feedback.findViewById(R.id.btn_confirm).performClick();
        StandInTestSupport.idleUntil(feedback::isFinishing, WAIT);

        StandInServer.Advice stored = null;
        // Keeps the last entry whose content matches exactly.
        for (StandInServer.Advice a : server.advices()) {
            if (content.equals(a.content)) {
                stored = a;
            }
        }
        assertEquals("建议", stored.adviceType);
        // doctor01's user id and mobile as the server holds them.
        assertEquals("10001", stored.userId);
        assertEquals("13800000001", stored.mobile);
    }

    @Test
    public void upgradeCheckLeavesNoDialogWindowWhenTheScreenCloses() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        clickable(findText(controller.get().findViewById(R.id.groupListView), "版本升级")).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        // Waits until the update check has hidden its dialog. Destroying the screen must then also
        // detach the dialog's window, not just leave it hidden.
        StandInTestSupport.idleUntil(() -> !checking.isShowing(), WAIT);

        controller.pause().stop().destroy();
        assertFalse(checking.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void contactUsOpensAQqChatOrAsksForQq() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView contactUs = findText(settings.findViewById(R.id.groupListView), "联系客服");

        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded. So the first click must show the toast and start nothing.
        shadowOf(app).checkActivities(true);
        clickable(contactUs).performClick();
        assertEquals("请检查是否安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Registers a VIEW handler for the mqqwpa scheme so that the second click resolves and its
        // intent is recorded.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqwpa");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
        clickable(contactUs).performClick();
        Intent chat = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa", chat.getData().getScheme());
        // The chat intent's URI must carry chat_type=wpa.
        assertEquals("wpa", chat.getData().getQueryParameter("chat_type"));
    }

    /** Taps "get code" and waits for the countdown; returns the code the stand-in sent. */
    private static String requestCode(Activity activity, String mobile) {
        TextView getCode = activity.findViewById(R.id.tv_btn_get_code);
        getCode.performClick();
        // The label only turns into a countdown ending in the seconds character once the request
        // has gone out, so the code is read after that.
        StandInTestSupport.idleUntil(() -> getCode.getText().toString().endsWith("秒"), WAIT);
        return StandInServer.lastCode(mobile);
    }

    private static String wrong(String code) {
        // Of two fixed six-digit values, returns the one that differs from the issued code, so the
        // result can never match it.
        return "000000".equals(code) ? "111111" : "000000";
    }

    private static String checkId(EcgWebService ws, String mobile) {
        // Sending the check also issues a new code to the mobile. The check id is the result code
        // with every "-300" removed; for example "abc-300" becomes "abc".
        return WSResult.get(ws.sendMobileCheck(mobile)).getCode().replace("-300", "");
    }
}
