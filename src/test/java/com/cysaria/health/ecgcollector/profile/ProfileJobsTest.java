/*
 * Tests the profile tab's jobs: statistics, my patients, a patient's detail and case history,
 * remote hospitals and ECG settings. One StandInServer is shared by the whole class. Most tests
 * sign in through signIn, which plays MainActivity's start by hand: the splash result, then the
 * login screen. They then tap a row of ProfileFragment with openProfileRow and build the activity
 * it started. Cases are uploaded through the web service's addECGInfo and diagnosed through
 * server.diagnose; because the server keeps cases for the whole run, patients get identity numbers
 * from a counter. The ECG database singleton is recycled before and after every test. Lists are
 * idled until their adapter holds the expected count, then laid out by hand so their rows can be
 * tapped.
 */
package com.cysaria.health.ecgcollector.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.adapter.cases.PatientCaseRecordAdapter;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.helper.ECGFileInfoHelper;
import com.cysaria.health.ecgcollector.mvp.model.StatisticsModel;
import com.cysaria.health.ecgcollector.ui.activities.CaseDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.MyPatientActivity;
import com.cysaria.health.ecgcollector.ui.activities.PatientCaseRecordActivity;
import com.cysaria.health.ecgcollector.ui.activities.PatientDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.RemoteHospitalActivity;
import com.cysaria.health.ecgcollector.ui.activities.StatisticsActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.EGGSettingsActivity;
import com.cysaria.health.ecgcollector.ui.fragments.PatientCaseRecordFragment;
import com.cysaria.health.ecgcollector.ui.fragments.ProfileFragment;
import com.cysaria.health.ecgcollector.utils.AppSettingsSPUtil;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgOtherParam;
import com.jallavex.ksoap.client.electronical.entity.EcgResult;
import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInfo;
import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import lecho.lib.hellocharts.view.ColumnChartView;
import standin.server.StandInServer;

/**
 * The jobs of the profile tab (J18-J22), each from its row in ProfileFragment, on data held by the
 * web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Upper bound in milliseconds for each idleUntil wait in this class.
     */
    private static final long WAIT = 15000;
    /** Identity numbers unique in this JVM, since the stand-in keeps its cases for the whole run. */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.nanoTime() % 100000000L);

    /**
     * Set once in startStandIn and shared by all tests, which use it to diagnose uploaded cases.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() {
        server = StandInTestSupport.server();
    }

    @Before
    @After
    public void closeCaseDatabase() {
        // ECGDBManager is a singleton that keeps the helper of the previous test's application.
        try {
            // Running this both before and after each test means a failed test leaves nothing
            // open, and every test starts with a fresh database helper.
            ECGDBManager.getInstance().recycle();
        } catch (NullPointerException noDatabaseOpen) {
            // nothing was open
        }
    }

    @Test
    public void statisticsCountTheCaseTheRemoteDoctorDiagnosedToday() throws Exception {
        // signIn returns only after the login result is delivered, so doctor01 is the current user
        // when the count is read.
        MainActivity main = signIn("doctor01", "123456");
        Intent intent = openProfileRow(main, "统计");
        assertEquals(StatisticsActivity.class.getName(), intent.getComponent().getClassName());
        // Read before the new case is diagnosed. The server may already count cases from earlier
        // tests, so only the increase of one is checked.
        int before = todayCount();

        Patient patient = newPatient("赵统计");
        // R2001 is the remote hospital id the server's data give doctor01. The diagnosis happens
        // now, so it counts towards today.
        server.diagnose(upload(patient, "R2001"), "窦性心律");

        assertTodayCountShown(intent, before + 1);
    }

    @Test
    public void myPatientsAreListedAndSearchedByName() {
        MainActivity main = signIn("doctor01", "123456");
        // Two new patients go into the local database before the screen opens, and the full list
        // must show exactly these two.
        ECGDBManager.getInstance().insertOrReplacePatient(newPatient("王小明"));
        ECGDBManager.getInstance().insertOrReplacePatient(newPatient("李大海"));
        Intent intent = openProfileRow(main, "我的患者");
        MyPatientActivity activity = Robolectric.buildActivity(MyPatientActivity.class, intent).setup().get();

        Fragment all = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_patient);
        RecyclerView allList = all.getView().findViewById(R.id.recyclerView);
        StandInTestSupport.idleUntil(() -> allList.getAdapter().getItemCount() == 2, WAIT);

        ViewGroup searchView = activity.findViewById(R.id.search_view_container);
        // Tapping the search label expands the search view; only then is its first EditText typed
        // into.
        clickable(findText(searchView, "搜索")).performClick();
        EditText keyword = findFirst(searchView, EditText.class);
        keyword.setText("小明");
        // onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results appear in a separate fragment inside the expanded search layout, not in
        // the full list.
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.search_view_layout_expanded_content);
        RecyclerView found = search.getView().findViewById(R.id.recyclerView);
        // The keyword matches only the first patient's name, so exactly one row is expected.
        StandInTestSupport.idleUntil(() -> found.getAdapter().getItemCount() == 1, WAIT);

        View row = layOut(found).getChildAt(0);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.tv_patient_name)).getText().toString());
        // The row is tapped, then its first action view. The started intent must carry the chosen
        // patient as a parcelable under Patient's simple class name.
        row.performClick();
        row.findViewById(R.id.layout_first_action).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
        Patient chosen = detail.getParcelableExtra(Patient.class.getSimpleName());
        assertEquals("王小明", chosen.getName());
    }

    @Test
    public void patientDetailShowsRecentCasesAndTheCaseHistory() throws Exception {
        signIn("doctor01", "123456");
        // The Patient returned by insertOrReplacePatient is used both for the upload and as the
        // extra, so the screen queries the same name and identity number.
        Patient patient = ECGDBManager.getInstance().insertOrReplacePatient(newPatient("孙病历"));
        server.diagnose(upload(patient, "R2002"), "正常心电图");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
                .putExtra(Patient.class.getSimpleName(), patient);
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup().get();
        RecyclerView recent = detail.findViewById(R.id.recyclerView);
        // The detail screen's recent list must show the one diagnosed case.
        StandInTestSupport.idleUntil(() -> recent.getAdapter().getItemCount() == 1, WAIT);

        ((View) detail.<NormalTitleBar>findViewById(R.id.titleBar)
                .getRightImage().getParent()).performClick();
        // The tap on the title bar's right image, made through its parent view, must have started
        // the case history screen.
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(PatientCaseRecordActivity.class.getName(), history.getComponent().getClassName());
        PatientCaseRecordActivity records = Robolectric.buildActivity(PatientCaseRecordActivity.class, history).setup().get();
        Fragment list = records.getSupportFragmentManager().findFragmentById(R.id.fragment_patient_case_records);
        RecyclerView cases = list.getView().findViewById(R.id.recyclerView);
        // The history list must show the same single case.
        StandInTestSupport.idleUntil(() -> cases.getAdapter().getItemCount() == 1, WAIT);
    }

    @Test
    public void recentCaseTappedRightAfterTheListIsUpdatedIsIgnoredUntilLaidOut() throws Exception {
        signIn("doctor01", "123456");
        Patient patient = ECGDBManager.getInstance().insertOrReplacePatient(newPatient("周点击"));
        // Uploads a case for the patient to R2002 and diagnoses it, so the recent list has one
        // row.
        diagnosedCase(patient);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
                .putExtra(Patient.class.getSimpleName(), patient);
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup().get();
        RecyclerView recent = detail.findViewById(R.id.recyclerView);
        StandInTestSupport.idleUntil(() -> recent.getAdapter().getItemCount() == 1, WAIT);
        // Laid out once, so a row view exists and is held from before the reload.
        View row = layOut(recent).getChildAt(0);
        // Drains the intents queued so far, so the assertions below see only what the taps start.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // drop what the start left (splash, login)
        }

        // the list is updated again (a reload) and the row is tapped before the next layout pass
        PatientCaseRecordAdapter adapter = (PatientCaseRecordAdapter) recent.getAdapter();
        // The same rows are passed back as a new list, copied from the adapter's mData field read
        // by reflection.
        adapter.updateData(new ArrayList<>(ReflectionHelpers.<List<CaseRecord>>getField(adapter, "mData")));
        row.performClick();
        // The held row, tapped before the next layout pass, must start nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // After a fresh layout pass, the rebound first row starts CaseDetailActivity.
        layOut(recent).getChildAt(0).performClick();
        assertEquals(CaseDetailActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void caseHistoryListQueriesThePatientAndDaysOfItsArguments() throws Exception {
        signIn("doctor01", "123456");
        Patient first = newPatient("钱参数");
        Patient second = newPatient("吴参数");
        // Each patient gets one diagnosed case, so each history query has exactly one case to
        // show.
        String firstCase = diagnosedCase(first);
        String secondCase = diagnosedCase(second);
        Bundle arguments = new Bundle();
        // Every value history builds is a String, copied into the fragment's arguments under the
        // same keys.
        for (Map.Entry<String, Object> e : history(first).entrySet()) {
            arguments.putString(e.getKey(), (String) e.getValue());
        }
        PatientCaseRecordFragment fragment = new PatientCaseRecordFragment();
        fragment.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView returns its view on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // The arguments name the first patient, so only its case may show.
        StandInTestSupport.idleUntil(() -> firstCase.equals(onlyCaseShown(list)), WAIT);

        // another patient's history, then the default query (null) again: the arguments' patient
        fragment.initData(history(second));
        // After initData with the second patient's query, only the second case may show.
        StandInTestSupport.idleUntil(() -> secondCase.equals(onlyCaseShown(list)), WAIT);
        fragment.initData(null);
        // initData(null) must fall back to the query in the fragment's arguments.
        StandInTestSupport.idleUntil(() -> firstCase.equals(onlyCaseShown(list)), WAIT);
    }

    @Test
    public void remoteHospitalsAreListedAndOneIsMadeTheDefault() {
        MainActivity main = signIn("doctor01", "123456");
        Intent intent = openProfileRow(main, "远程医院");
        RemoteHospitalActivity activity = Robolectric.buildActivity(RemoteHospitalActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until both remote hospitals from the server's data are listed.
        StandInTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, WAIT);

        // Rows are read only after layOut; the second row is the hospital made default below.
        View second = layOut(list).getChildAt(1);
        assertEquals("西城区远程心电会诊中心", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.tv_address)).getText().toString().endsWith("示例街88号"));
        second.findViewById(R.id.layout_setting).performClick();
        // The settings tap opens a PopupWindow, reached through the application shadow's latest
        // popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickable(findText(popup.getContentView(), "设为默认医院")).performClick();

        // The default hospital is saved per user id, so it is read back with the current user's
        // id.
        String userId = App.getInstance().getCurrentUser().getUserId();
        assertEquals("R2002", UserInfoHelper.getDefaultRemoteHospital(userId));
        // The list is laid out again, so the rebound second row shows its default marker.
        assertEquals(View.VISIBLE, layOut(list).getChildAt(1).findViewById(R.id.btn_default).getVisibility());
    }

    @Test
    public void ecgSettingsAreSavedAndReadBackAfterARestart() {
        EGGSettingsActivity settings = Robolectric.buildActivity(EGGSettingsActivity.class).setup().get();
        // Toggles switch_qtd, then taps the title bar's right text through its parent, which must
        // save and close the screen.
        settings.findViewById(R.id.switch_qtd).performClick();
        ((View) settings.<NormalTitleBar>findViewById(R.id.titleBar).getRightTv().getParent()).performClick();
        assertTrue(settings.isFinishing());

        // what App.onCreate reads at the next start
        App.getInstance().setAppSettings(new AppSettingsSPUtil(App.getInstance()).getAllSetting());
        // Settings are reloaded from AppSettingsSPUtil into App before a new screen is built, so
        // that screen reads only what was saved.
        EGGSettingsActivity again = Robolectric.buildActivity(EGGSettingsActivity.class).setup().get();
        // switch_qtd must read on and switch_fcg off, so only the toggled switch changed.
        assertTrue(again.<SmoothSwitch>findViewById(R.id.switch_qtd).isChecked());
        assertFalse(again.<SmoothSwitch>findViewById(R.id.switch_fcg).isChecked());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, logs in on the login screen it opens, and returns the main screen. */
    static MainActivity signIn(String userName, String password) {
        StandInTestSupport.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The first activity started for a result is the splash. Answering it with RESULT_OK
        // without running it makes MainActivity start the login screen for a result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent loginIntent = shadow.getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        StandInTestSupport.idleUntil(login::isFinishing, WAIT);
        // Only the login screen's result code is passed back, with no data intent.
        shadow.receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // Idles the main looper, so work posted after the login result has run before MainActivity
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static ProfileFragment profile(MainActivity main) {
        // Returns the first attached ProfileFragment and fails the test when MainActivity holds
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                return (ProfileFragment) f;
            }
        }
        throw new AssertionError("no ProfileFragment");
    }

    /** Taps a row of the profile tab and returns the activity it starts. */
    static Intent openProfileRow(MainActivity main, String rowText) {
        ShadowActivity shadow = shadowOf(main);
        // Drains the intents the start left, so the next one read is the one the row starts.
        while (shadow.getNextStartedActivity() != null) {
            // drop what the start left (splash, login, upgrade)
        }
        // The row is found by its exact text among the views a tap can reach.
        clickable(findText(profile(main).getView(), rowText)).performClick();
        Intent started = shadow.getNextStartedActivity();
        assertNotNull("nothing started from " + rowText, started);
        return started;
    }

    /** Today's count for the signed-in doctor, asked of the service as StatisticsActivity does. */
    private static int todayCount() {
        // Today's date in yyyy-MM-dd is both the start and end of the range asked for.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        AtomicReference<Integer> count = new AtomicReference<>();
        // Only onSuccess is overridden, so a count arrives only from a successful call.
        new StatisticsModel().getToday(App.getInstance().getCurrentUser().getUserId(), today, today,
                new OnSingleResultListener<Integer>() {
                    @Override
                    public void onSuccess(Integer t) {
                        count.set(t);
                    }
                });
        StandInTestSupport.idleUntil(() -> count.get() != null, WAIT);
        return count.get();
    }

    /** The layout shows "0" until the count arrives, and its request runs beside last week's. */
    private static void assertTodayCountShown(Intent intent, int expected) {
        // Building the activity sets off both today's and last week's requests.
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        ColumnChartView chart = activity.findViewById(R.id.chartView);
        TextView today = activity.findViewById(R.id.tv_count_of_today);
        TextView lastWeek = activity.findViewById(R.id.tv_count_of_last_week);
        // Waits for last week's text and for the chart's 8 columns before checking today's number.
        StandInTestSupport.idleUntil(() -> lastWeek.getText().toString().endsWith("上周")
                && chart.getColumnChartData().getColumns().size() == 8, WAIT);
        // the chart shows last week's seven days (and a scale column); today's case is not in it
        assertEquals("0\n上周", lastWeek.getText().toString());
        // a count above 10 rolls up from 0 over a second of the looper's clock
        StandInTestSupport.idleUntil(() -> {
            // Each poll moves the looper clock on 100 ms so the roll-up advances; the shown text
            // must reach exactly the expected count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return today.getText().toString().equals(String.valueOf(expected));
        }, WAIT);
    }

    private static Patient newPatient(String name) {
        // A fixed 12-digit prefix plus 6 digits from the counter gives 18 characters. For example,
        // a counter of 123456789 gives 123456789 % 1000000 = 456789 as the suffix.
        String id = String.format("110101198001%06d", NEXT_ID.incrementAndGet() % 1000000);
        return new Patient(name, 1, "1980-01-01", id, "13900000000");
    }

    /** Uploads a case of the patient as CaseHandlerModel.uploadCase does; returns the case id. */
    private static String upload(Patient patient, String remoteHospitalId) throws Exception {
        EmrInfo emrInfo = new EmrInfo();
        // The case is recorded under the signed-in user and that user's hospital.
        emrInfo.setUpdateUser(App.getInstance().getCurrentUser().getUserId());
        emrInfo.setHospitalId(App.getInstance().getCurrentUser().getHospitalId());
        EmrHuman emrHuman = new EmrHuman();
        emrHuman.setRealName(patient.getName());
        emrHuman.setIdentityCard(patient.getIdentityNumber());
        emrHuman.setBirthday(patient.getBirthDay());
        emrHuman.setAge("46");
        emrHuman.setSex("男");
        emrHuman.setMobile(patient.getMobile());
        // The zip is a temp file holding a few fixed bytes. ECGFileInfoHelper.load fills the file
        // info from it, then size and name are set from the file.
        File zip = File.createTempFile("case", ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("PK-ecg".getBytes("UTF-8"));
        }
        EcgFileInfo fileInfo = new EcgFileInfo();
        ECGFileInfoHelper.load(fileInfo, zip);
        fileInfo.setSize(zip.length());
        fileInfo.setFileName(zip.getName());
        EcgOtherParam other = new EcgOtherParam();
        // The caller's remote hospital id goes into the other parameters, together with a fixed
        // advice, an empty record number and a fixed offline creation time.
        other.setRemoteHospitalId(remoteHospitalId);
        Map<String, String> map = new HashMap<>();
        map.put("localAdvice", "胸闷");
        map.put("recordNumber", "");
        map.put("offlineCreateTime", "2026-01-01 08:00:00");
        other.setOtherParams(map);
        EcgResult result = App.getInstance().getECGWebService().addECGInfo(emrInfo, emrHuman, fileInfo, other);
        // A null result from addECGInfo fails the test as a refused upload.
        assertNotNull("upload refused", result);
        return result.getId();
    }

    /** The query PatientCaseRecordActivity builds for a patient, over all days. */
    private static Map<String, Object> history(Patient patient) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(PatientCaseRecordFragment.PARAMETER_PATIENT_NAME, patient.getName());
        parameter.put(PatientCaseRecordFragment.PARAMETER_PATIENT_IDENTITY_NUMBER, patient.getIdentityNumber());
        // A date range wide enough to cover every case the tests create.
        parameter.put(PatientCaseRecordFragment.PARAMETER_DATE_START, "2000-01-01");
        parameter.put(PatientCaseRecordFragment.PARAMETER_DATE_END, "2999-12-31");
        return parameter;
    }

    private static String diagnosedCase(Patient patient) throws Exception {
        String id = upload(patient, "R2002");
        server.diagnose(id, "正常心电图");
        return id;
    }

    /** The server id of the list's one case; null while it shows none or several. */
    private static String onlyCaseShown(RecyclerView list) {
        // Reads the adapter's mData field by reflection.
        List<CaseRecord> shown = ReflectionHelpers.getField(list.getAdapter(), "mData");
        // Null unless exactly one record is shown, so a wait on equality holds only when the list
        // shows just that case.
        return shown.size() == 1 ? shown.get(0).getServerId() : null;
    }

    /** Runs the main looper's layout pass over a list so its rows exist. */
    static RecyclerView layOut(RecyclerView list) {
        // Idles first so pending updates reach the list, then measures and lays it out at
        // 1080x1920 so rows are bound.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The first text view showing exactly this text that a tap reaches (itself or an ancestor listens). */
    static TextView findText(View root, String text) {
        TextView found = findTextOrNull(root, text);
        if (found == null) {
            throw new AssertionError("no clickable \"" + text + "\"");
        }
        return found;
    }

    private static TextView findTextOrNull(View root, String text) {
        // The text must match exactly, and the view or one of its ancestors must have a click
        // listener.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && clickableOrNull(root) != null) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextOrNull(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T findFirst(View root, Class<T> type) {
        // Depth-first search that returns the root itself when it already has the type, and null
        // when nothing under it matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself or its nearest ancestor with a click listener. */
    static View clickable(View view) {
        View v = clickableOrNull(view);
        assertNotNull(v);
        return v;
    }

    private static View clickableOrNull(View view) {
        View v = view;
        // Walks up through parents until one has a click listener. It stops with null at the top,
        // whose parent is not a View.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }
}
