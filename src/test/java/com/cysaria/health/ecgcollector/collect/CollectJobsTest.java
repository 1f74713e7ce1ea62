/*
 * Runs the ECG collection flows end to end under Robolectric. Each test logs in, creates a case
 * with newCase, opens CaseDetailActivity on it and clicks its action button, then follows either
 * the started activity or the finishing detail screen to the CaseRecord that ECGDBManager saved.
 * useDeviceType picks the device path by writing preferences and reloading App's settings, so it
 * must run before the detail screen opens. Saved records are then checked in their XML and PDF
 * files, in the viewers opened from the title bar, and through TaskService uploads to the server
 * obtained in startStandIn. The static noDriver flag of ShadowD2xxManager is shared by every test,
 * so a test that sets it clears it in a finally block.
 */
package com.cysaria.health.ecgcollector.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.entity.SettingsBean;
import com.cysaria.health.ecgcollector.helper.DataFileHelper;
import com.cysaria.health.ecgcollector.helper.DeviceType;
import com.cysaria.health.ecgcollector.helper.ServerHelper;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.helper.XmlState;
import com.cysaria.health.ecgcollector.libs.pdfview.PDFView;
import com.cysaria.health.ecgcollector.receiver.MsgReceiver;
import com.cysaria.health.ecgcollector.service.TaskService;
import com.cysaria.health.ecgcollector.ui.activities.CaseDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.CollectionECGDataActivity;
import com.cysaria.health.ecgcollector.ui.activities.ParseECGXmlDataActivity;
import com.cysaria.health.ecgcollector.ui.activities.ShowPdfViewActivity;
import com.cysaria.health.ecgcollector.utils.AppSettingsSPUtil;
import com.cysaria.health.ecgcollector.utils.StringUtils;
import com.cysaria.health.ecgcollector.utils.data.WaveEncodeUtil;
import com.cysaria.health.ecgcollector.utils.data.WaveformAnalysisUtil;
import com.ftdi.j2xx.D2xxManager;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.server.StandInServer;

/**
 * Collecting an ECG (J10 external collector app and test device, J11 USB device), viewing the
 * collected data (J12 waves and PDF) and the background upload queue (J17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollectJobsTest.ShadowD2xxManager.class)
public class CollectJobsTest {

    /**
     * Base name of the fixture XML and PDF in src/main/assets. The external collector test expects
     * the saved file name to equal it, and the test-device path expects the PDF under this name in
     * ECG_WAVE_CACHE_PATH.
     */
    private static final String FIXTURE = "20170627142218";

    /**
     * Obtained once for the class and shared by all tests; submitUsbDataToUploadQueue reads the
     * case ids and uploaded bytes it holds.
     */
    private static StandInServer sServer;

    private Application mApp;
    /**
     * Set only after login and the hospital id check pass, so closeDatabase skips recycle when
     * logIn failed part way.
     */
    private boolean mLoggedIn;

    @BeforeClass
    public static void startStandIn() {
        sServer = StandInTestSupport.server();
    }

    @Before
    public void logIn() {
        mApp = RuntimeEnvironment.getApplication();
        StandInTestSupport.logIn("doctor01", "123456");
        // A login that leaves no remote hospital id fails here, before mLoggedIn is set.
        assertNotNull(App.getInstance().getCurrentUser().getRemoteHospitalId());
        mLoggedIn = true;
    }

    @After
    public void closeDatabase() {
        if (mLoggedIn) {
            // Recycles the ECGDBManager singleton after each test that logged in, so the next test
            // starts with a fresh database handle.
            ECGDBManager.getInstance().recycle();
        }
    }

    @Test
    public void collectThroughExternalCollectorApp() throws Exception {
        // The collector's package is registered with the shadow package manager before the detail
        // screen opens; the assertions below expect the action button to start an activity in that
        // package.
        PackageInfo collector = new PackageInfo();
        collector.packageName = "com.jaltedor.ecgtab";
        shadowOf(mApp.getPackageManager()).installPackage(collector);
        CaseRecord record = newCase();
        CaseDetailActivity detail = openCaseDetail(record);

        detail.findViewById(R.id.tv_btn_action).performClick();
        // The collector is started for a result; the request code and the PatientName extra
        // asserted below are what the detail screen must send it.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.jaltedor.ecgtab", "com.jaltedor.ecgtab.ECG_Main_Activity"),
                started.intent.getComponent());
        assertEquals(2015, started.requestCode);
        assertEquals(record.getPatientName(), started.intent.getStringExtra("PatientName"));

        // The collector app writes its XML and PDF and answers with their paths.
        File xml = copyFixture(".xml", new File(DataFileHelper.HQXY_PDF_SAVE_PATH, FIXTURE + ".xml"));
        File pdf = copyFixture(".pdf", new File(DataFileHelper.HQXY_PDF_SAVE_PATH, FIXTURE + ".pdf"));
        // Answers as the collector would, with RESULT_OK and both file paths. The detail screen
        // handles this in the background, so the test idles up to 15 s until it finishes.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("FilePathXML", xml.getPath()).putExtra("FilePathPDF", pdf.getPath()));
        StandInTestSupport.idleUntil(detail::isFinishing, 15000);

        // RESULT_OK on finishing means the case was processed; the database row, not the in-memory
        // record, is then checked.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        CaseRecord saved = ECGDBManager.getInstance().searchCaseRecordById(record.getId());
        assertSavedForUpload(saved, DeviceType.TYPE_HQXY);
        assertEquals(FIXTURE, saved.getFileName());
        // Each study has its own directory named by its study UID. It holds the .aecg.xml record,
        // a byte-for-byte copy of the collector's XML with the .dhqxy.xml suffix, and the
        // converted .xml.
        File dir = new File(XMLUtil.ECG_WAVE_XML_SAVE_PATH + saved.getStudyUID());
        assertTrue(new File(dir, saved.getStudyUID() + ".aecg.xml").isFile());
        assertArrayEquals(Files.readAllBytes(xml.toPath()),
                Files.readAllBytes(new File(dir, saved.getStudyUID() + ".dhqxy.xml").toPath()));
        // The converted record keeps the element order and the collector's diagnosis.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dir, saved.getStudyUID() + ".xml")).getDocumentElement();
        // The root's first element child must be the patient element, and that element's first
        // element child must be FirstName. firstChildElement skips whitespace text nodes, so
        // indentation does not affect the check.
        assertEquals("PCECG.Basic.DataModel.UdmPatient", firstChildElement(root).getTagName());
        assertEquals("FirstName", firstChildElement(firstChildElement(root)).getTagName());
        // The fixture's EcgResult text must reappear unchanged as the converted record's
        // Diagnosis.
        assertEquals(textOf(fixtureDocument(), "EcgResult"), textOf(root.getOwnerDocument(), "Diagnosis"));
    }

    @Test
    public void aecgRecordHasThePatientsSexAndTheStudyTime() throws Exception {
        CaseRecord record = newCase();
        // Gender 0 is set only on this in-memory record after it was created with the patient's 1.
        // The record reaches the detail screen through the intent, and 0 is expected to give the
        // code F.
        record.setPatientGender(0);
        CaseRecord saved = collectWithTestDevice(record);

        Document aecg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new File(XMLUtil.ECG_WAVE_XML_SAVE_PATH + saved.getStudyUID(), saved.getStudyUID() + ".aecg.xml"));
        assertEquals("F", ((Element) aecg.getElementsByTagName("administrativeGenderCode").item(0)).getAttribute("code"));
        // the fixture's 10000 samples a lead, one a millisecond, from the case's time
        Element effectiveTime = firstChildElement(aecg.getDocumentElement(), "effectiveTime");
        // low is the create time and high is that time plus 10000 ms, both cut to whole seconds by
        // yyyyMMddHHmmss. For example, a case created at 14:22:18.500 expects a low ending 142218
        // and a high ending 142228.
        long created = record.getCreateTime().getTime();
        assertEquals(DateUtil.transformDateTime(new Date(created), "yyyyMMddHHmmss"),
                firstChildElement(effectiveTime, "low").getAttribute("value"));
        assertEquals(DateUtil.transformDateTime(new Date(created + 10000), "yyyyMMddHHmmss"),
                firstChildElement(effectiveTime, "high").getAttribute("value"));
    }

    @Test
    public void collectWithTestDevice() throws Exception {
        CaseRecord saved = collectWithTestDevice(newCase());

        // The test device uses the bundled fixture: its PDF must land in ECG_WAVE_CACHE_PATH byte
        // for byte, and its EcgResult must become the converted record's Diagnosis.
        assertSavedForUpload(saved, DeviceType.TYPE_TEST);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", FIXTURE + ".pdf")),
                Files.readAllBytes(Paths.get(DataFileHelper.ECG_WAVE_CACHE_PATH, FIXTURE + ".pdf")));
        File dir = new File(XMLUtil.ECG_WAVE_XML_SAVE_PATH + saved.getStudyUID());
        assertEquals(textOf(fixtureDocument(), "EcgResult"), textOf(DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new File(dir, saved.getStudyUID() + ".xml")), "Diagnosis"));
    }

    @Test
    public void collectFromUsbDevice() throws Exception {
        CaseRecord saved = collectFromUsbDevice(newCase());

        // The USB path names its files after the study UID, so the file name and the study UID
        // match.
        assertSavedForUpload(saved, DeviceType.TYPE_CAREWELL);
        assertEquals(saved.getStudyUID(), saved.getFileName());
        // readXml returns a map of parsed values. Its WaveformData entry is the encoded wave text,
        // which organiseLeadsData splits into 12 arrays of samples.
        Map<String, Object> xml = XMLUtil.readXml(saved, App.getInstance().getAppSettings(),
                XMLUtil.ECG_WAVE_XML_SAVE_PATH + XMLUtil.getXmlFilePath(saved.getStudyUID()));
        short[][] leads = new WaveEncodeUtil().organiseLeadsData((String) xml.get("WaveformData"), 12);
        // one second of 12 leads at 1000 samples per second, with a real signal in it
        assertEquals(12, leads.length);
        assertEquals(1000, leads[0].length);
        // Lead index 1 must hold at least one non-zero sample; all zeros would mean no signal was
        // recorded.
        assertFalse(allZero(leads[1]));
    }

    /**
     * The stand-in FTDI driver, or none at all while noDriver is set. Set for the whole class, as
     * a second sandbox cannot load the native stand-in library again.
     */
    @Implements(D2xxManager.class)
    public static class ShadowD2xxManager {
        /**
         * Static, so a test can switch it without reaching a shadow instance. The shadow stays in
         * force for every test of the class, so a test that sets this flag must clear it.
         */
        static boolean noDriver;

        @Implementation
        protected static D2xxManager getInstance(Context context) throws D2xxManager.D2xxException {
            // With the flag set, every lookup fails the way a missing driver does.
            if (noDriver) {
                throw new D2xxManager.D2xxException("no FTDI driver");
            }
            // Otherwise the real D2xxManager.getInstance runs through Shadow.directlyOn, so the
            // shadow changes nothing else.
            return Shadow.directlyOn(D2xxManager.class, "getInstance", ClassParameter.from(Context.class, context));
        }
    }

    @Test
    public void usbCollectionWithoutTheDriverSaysSo() {
        // a device without the driver, on which nothing obtained it before
        CollectionECGDataActivity.ftD2xx = null;
        // A cleared ftD2xx together with the throwing shadow makes the activity's driver lookup
        // fail. The finally block restores noDriver so that later tests get the driver.
        ShadowD2xxManager.noDriver = true;
        try {
            Intent intent = new Intent(mApp, CollectionECGDataActivity.class).putExtra("patient", newCase());
            CollectionECGDataActivity collect = Robolectric.buildActivity(CollectionECGDataActivity.class, intent).setup().get();
            // The fragment in R.id.details holds the device controls. findButton returns the first
            // Button in a depth-first walk, and its text must be "重新检测" when no driver is present.
            View device = collect.getSupportFragmentManager().findFragmentById(R.id.details).getView();
            assertEquals("重新检测", findButton(device).getText().toString());
        } finally {
            ShadowD2xxManager.noDriver = false;
        }
    }

    @Test
    public void savedUsbRecordReadsBackItsStudyItems() throws Exception {
        AppSettingsSPUtil settings = new AppSettingsSPUtil(mApp);
        // These items are set in the preferences before collectFromUsbDevice. Its useDeviceType
        // reloads App's settings from the same preferences, so the saved record carries them.
        settings.saveBooleanValue(AppSettingsSPUtil.StudyItem_QTD, true);
        settings.saveBooleanValue(AppSettingsSPUtil.UsePacemaker, true);
        CaseRecord saved = collectFromUsbDevice(newCase());

        SettingsBean read = (SettingsBean) XMLUtil.readXml(saved, App.getInstance().getAppSettings(),
                XMLUtil.ECG_WAVE_XML_SAVE_PATH + XMLUtil.getXmlFilePath(saved.getStudyUID())).get("settings");
        // ECG and the two items set above read back true, while HRV, not set here, reads back
        // false.
        assertTrue(read.isStudyECG());
        assertTrue(read.isStudyQTD());
        assertTrue(read.isStudyUserPacemaker());
        assertFalse(read.isStudyHRV());
    }

    @Test
    public void viewUsbDataAsWaves() {
        CaseRecord saved = collectFromUsbDevice(newCase());

        ParseECGXmlDataActivity view = openDataView(saved, ParseECGXmlDataActivity.class);
        // The wave view is ready once xml_display_style becomes visible; waiting up to 15 s covers
        // the background decoding.
        StandInTestSupport.idleUntil(() ->
                view.findViewById(R.id.xml_display_style).getVisibility() == View.VISIBLE, 15000);
        // With COLLECT_TIME_FOR_NORMAL at 1, the shown duration is "1s".
        assertEquals("1s", ((TextView) view.findViewById(R.id.xml_data_time)).getText().toString());
        ImageView display = view.findViewById(R.id.xml_display_data);
        Bitmap waves = ((BitmapDrawable) display.getDrawable()).getBitmap();
        // The drawn bitmap must be exactly as wide as the image view's layout width.
        assertEquals(display.getLayoutParams().width, waves.getWidth());
    }

    @Test
    public void collectAndViewVectorEcgFromUsbDevice() {
        // Must run before collectFromUsbDevice, because its useDeviceType call reloads App's
        // settings from these same preferences.
        useVectorEcgOnly();
        CaseRecord saved = collectFromUsbDevice(newCase());

        ParseECGXmlDataActivity view = openDataView(saved, ParseECGXmlDataActivity.class);
        StandInTestSupport.idleUntil(() ->
                view.findViewById(R.id.xml_display_style).getVisibility() == View.VISIBLE, 15000);
        // three Frank leads of 1000 samples each are drawn
        assertEquals("1s", ((TextView) view.findViewById(R.id.xml_data_time)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.xml_display_data)).getDrawable());
    }

    @Test
    public void collectFromUsbDeviceAfterViewingVectorEcgFirst() {
        AppSettingsSPUtil settings = useVectorEcgOnly();
        CaseRecord vector = collectFromUsbDevice(newCase());
        // as after a fresh start: no waves drawn yet
        ReflectionHelpers.setStaticField(WaveformAnalysisUtil.class, "beforeY", null);

        // the three Frank leads are drawn first, then the twelve leads of a new collection
        ParseECGXmlDataActivity view = openDataView(vector, ParseECGXmlDataActivity.class);
        // The vector view must finish drawing before the settings are switched back.
        StandInTestSupport.idleUntil(() ->
                view.findViewById(R.id.xml_display_style).getVisibility() == View.VISIBLE, 15000);
        // Switches back to twelve-lead ECG in the same process that just drew the vector leads.
        // The next collection must still be saved for upload.
        settings.saveBooleanValue(AppSettingsSPUtil.StudyItem_ECG, true);
        settings.saveBooleanValue(AppSettingsSPUtil.StudyItem_VCG, false);
        assertSavedForUpload(collectFromUsbDevice(newCase()), DeviceType.TYPE_CAREWELL);
    }

    @Test
    public void viewTestDeviceDataAsPdf() {
        CaseRecord saved = collectWithTestDevice(newCase());

        ShowPdfViewActivity view = openDataView(saved, ShowPdfViewActivity.class);
        // The PDF viewer receives the cached fixture's path in the PDF_FILE_PATH extra.
        assertEquals(DataFileHelper.ECG_WAVE_CACHE_PATH + FIXTURE + ".pdf",
                view.getIntent().getStringExtra(ShowPdfViewActivity.PDF_FILE_PATH));
        PDFView pdfView = view.findViewById(R.id.pdfView);
        // Waits up to 20 s until drawnPage sees a rendered page instead of empty output, a loading
        // text or an error text.
        StandInTestSupport.idleUntil(() -> drawnPage(pdfView) != null, 20000);
    }

    /** Collects the MsgReceiver broadcasts that TaskService sends for each upload. */
    private List<Intent> uploadResults() {
        // Filled on the main looper as broadcasts arrive, so callers idle until it is non-empty.
        // The receiver stays registered on the application for the rest of the test.
        final List<Intent> results = new ArrayList<>();
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(MsgReceiver.MSG_BROADCAST_ACTION));
        return results;
    }

    @Test
    public void submitUsbDataToUploadQueue() {
        CaseRecord saved = collectFromUsbDevice(newCase());
        ParseECGXmlDataActivity view = openDataView(saved, ParseECGXmlDataActivity.class);
        List<Intent> results = uploadResults();

        Button submit = view.findViewById(R.id.xml_insp_submit_btn);
        // The click changes the text from "点击提交" to "已提交" and starts TaskService, rather than
        // uploading directly.
        assertEquals("点击提交", submit.getText().toString());
        submit.performClick();
        assertEquals("已提交", submit.getText().toString());
        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        assertEquals(TaskService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the started intent is handed to
        // a built TaskService, and startCommand begins the upload.
        Robolectric.buildService(TaskService.class, serviceIntent).create().startCommand(0, 1);
        StandInTestSupport.idleUntil(() -> !results.isEmpty(), 20000);

        Intent result = results.get(0);
        // The first broadcast must carry MSG_UPLOAD as its result, and a MsgReceiver must be among
        // the receivers matching it.
        assertEquals(MsgReceiver.MSG_UPLOAD, result.getIntExtra(MsgReceiver.TAG_RESULT, -1));
        assertTrue(shadowOf(mApp).getReceiversForIntent(result).stream()
                .anyMatch(receiver -> receiver instanceof MsgReceiver));
        CaseRecord uploaded = ECGDBManager.getInstance().searchCaseRecordById(saved.getId());
        // After the upload the XML state moves from DEALED to FINISH and the case moves from
        // WAITING_UPLOAD to WAITING_DIAGNOSE. The server must also hold a non-empty file under the
        // case's server id.
        assertEquals(XmlState.FINISH.getVal(), uploaded.getXmlState());
        assertEquals(CaseRecord.State.WAITING_DIAGNOSE, uploaded.getState());
        assertTrue(sServer.caseIds().contains(uploaded.getServerId()));
        assertTrue(sServer.uploadedFile(uploaded.getServerId()).length > 0);
        // the 待诊断 list and the case's detail keep the creation time the upload sent
        String created = DateUtil.transformDateTime(uploaded.getCreateTime());
        // Fetches the case back from the server's WAITING_DIAGNOSE list by server id. Both that
        // entry and its detail screen must format to the same time string as the local record.
        CaseRecord listed = StandInTestSupport.byServerId(
                StandInTestSupport.caseList(CaseRecord.State.WAITING_DIAGNOSE, null), uploaded.getServerId());
        assertEquals(created, DateUtil.transformDateTime(listed.getCreateTime()));
        assertEquals(created, ((TextView) openCaseDetail(listed).findViewById(R.id.tv_case_create_time)).getText().toString());
    }

    @Test
    public void queuedCaseWithoutWaveFilesIsNotUploadedAndTheQueueStopsAtOnce() {
        // The device type is set first, so the queued record goes through the USB upload path.
        useDeviceType(DeviceType.TYPE_CAREWELL);
        CaseRecord record = newCase();
        // collected once, but its wave files are no longer on the device
        record.setStudyUID(StringUtils.getMyUUID());
        // DEALED and WAITING_UPLOAD mark the case as ready to upload, although no files exist for
        // its fresh study UID.
        record.setXmlState(XmlState.DEALED.getVal());
        record.setState(CaseRecord.State.WAITING_UPLOAD);
        ECGDBManager.getInstance().updateCaseRecord(record);
        // recordUploads returns the list that collects each file sent to the server; it must stay
        // empty here.
        List<EcgFileInfo> sent = StandInTestSupport.recordUploads();
        List<Intent> results = uploadResults();

        // startTaskServer only starts the service intent; the test builds TaskService and starts
        // it itself.
        ServerHelper.startTaskServer(mApp, record, TaskService.TASK_TYPE_UPLOAD);
        ServiceController<TaskService> service = Robolectric.buildService(TaskService.class,
                shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        // A broadcast still arrives, and the XML state must remain DEALED.
        StandInTestSupport.idleUntil(() -> !results.isEmpty(), 20000);
        assertTrue(sent.isEmpty());
        assertEquals(XmlState.DEALED.getVal(),
                ECGDBManager.getInstance().searchCaseRecordById(record.getId()).getXmlState());

        // Timing destroy checks that the queue has already stopped: a stop that waited on further
        // work would exceed the 3 s bound.
        long start = System.currentTimeMillis();
        service.destroy();
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    // ------------------------------------------------------------------ helpers

    private AppSettingsSPUtil useVectorEcgOnly() {
        AppSettingsSPUtil settings = new AppSettingsSPUtil(mApp);
        // Turns twelve-lead ECG off and vector ECG on, in the preferences only; App's settings see
        // this at the next useDeviceType reload.
        settings.saveBooleanValue(AppSettingsSPUtil.StudyItem_ECG, false);
        settings.saveBooleanValue(AppSettingsSPUtil.StudyItem_VCG, true);
        // without a vector time of its own the record takes the normal time (1 s here)
        settings.saveIntValue(AppSettingsSPUtil.COLLECT_TIME_FOR_VCG, 0);
        return settings;
    }

    private CaseRecord newCase() {
        // Stores a patient first so the case can copy its id and details. Each call stores a
        // patient with the same details and creates a new case.
        Patient patient = ECGDBManager.getInstance().insertOrReplacePatient(
                new Patient("王小明", 1, "1980-01-02", "110101198001020011", "13900000000"));
        CaseRecord record = new CaseRecord();
        record.setPatientId(patient.getId());
        record.setPatientName(patient.getName());
        record.setPatientIdentityNumber(patient.getIdentityNumber());
        record.setPatientBirthDay(patient.getBirthDay());
        record.setPatientGender(patient.getGender());
        record.setPatientMobile(patient.getMobile());
        // The age is set directly, not derived from the birth date.
        record.setPatientAge(45);
        record.setCaseNumber("C0001");
        record.setDiagnosisReason("胸闷");
        // The aecg effectiveTime and the uploaded case's listed time are both checked against this
        // time.
        record.setCreateTime(new Date());
        // createNewCase must succeed; later steps read the case back from the database by
        // record.getId().
        assertTrue(ECGDBManager.getInstance().createNewCase(record));
        return record;
    }

    /** The settings screen's preferences, then the app's settings reloaded from them. */
    private void useDeviceType(DeviceType type) {
        AppSettingsSPUtil settings = new AppSettingsSPUtil(mApp);
        // The device type is stored as the enum ordinal, so reordering DeviceType would change
        // which type a stored value selects.
        settings.saveIntValue(AppSettingsSPUtil.DEVICE_TYPE, type.ordinal());
        // A normal collection time of 1 matches the "1s" duration and the 1000 samples per lead
        // asserted later.
        settings.saveIntValue(AppSettingsSPUtil.COLLECT_TIME_FOR_NORMAL, 1);
        // App's settings are replaced with the reloaded values, so this must run before a screen
        // that reads them opens.
        App.getInstance().setAppSettings(settings.getAllSetting());
    }

    private CaseDetailActivity openCaseDetail(CaseRecord record) {
        // The record travels as the case_record extra, so the screen works on its own copy, and
        // results are read back from the database.
        Intent intent = new Intent(mApp, CaseDetailActivity.class).putExtra("case_record", record);
        return Robolectric.buildActivity(CaseDetailActivity.class, intent).setup().get();
    }

    private CaseRecord collectWithTestDevice(CaseRecord record) {
        useDeviceType(DeviceType.TYPE_TEST);
        CaseDetailActivity detail = openCaseDetail(record);
        // With the test device selected, the click collects without starting another activity, and
        // the detail screen finishes itself when done.
        detail.findViewById(R.id.tv_btn_action).performClick();
        StandInTestSupport.idleUntil(detail::isFinishing, 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Read back from the database, so the returned record shows what was actually saved.
        return ECGDBManager.getInstance().searchCaseRecordById(record.getId());
    }

    private CaseRecord collectFromUsbDevice(CaseRecord record) {
        useDeviceType(DeviceType.TYPE_CAREWELL);
        CaseDetailActivity detail = openCaseDetail(record);
        detail.findViewById(R.id.tv_btn_action).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The USB path must start CollectionECGDataActivity for a result. It is built from that
        // same intent, so it receives the case.
        assertEquals(CollectionECGDataActivity.class.getName(), started.intent.getComponent().getClassName());

        CollectionECGDataActivity collect = Robolectric.buildActivity(CollectionECGDataActivity.class,
                started.intent).setup().get();
        Button action = findButton(collect.getSupportFragmentManager().findFragmentById(R.id.details).getView());
        // The button reads "开始采集" when the driver lookup succeeds.
        assertEquals("开始采集", action.getText().toString());
        action.performClick();
        // Collection and saving run in the background, so up to 20 s is allowed for the activity
        // to finish.
        StandInTestSupport.idleUntil(collect::isFinishing, 20000);

        // Activities built separately do not pass results to each other, so the collector's result
        // code and intent are handed to the detail screen here.
        shadowOf(detail).receiveResult(started.intent, shadowOf(collect).getResultCode(),
                shadowOf(collect).getResultIntent());
        StandInTestSupport.idleUntil(detail::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        return ECGDBManager.getInstance().searchCaseRecordById(record.getId());
    }

    /** The case screen's "元数据" icon, which opens the viewer for the set device type. */
    private <T extends Activity> T openDataView(CaseRecord record, Class<T> viewer) {
        CaseDetailActivity detail = openCaseDetail(record);
        NormalTitleBar titleBar = detail.findViewById(R.id.titleBar);
        ((View) titleBar.getRightImage().getParent()).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Fails if the device type set for the collection led to a different viewer.
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    private static void assertSavedForUpload(CaseRecord saved, DeviceType type) {
        // DEALED, WAITING_UPLOAD, the device type's enum name and a non-null study UID mark a
        // record as collected and queued for upload.
        assertEquals(XmlState.DEALED.getVal(), saved.getXmlState());
        assertEquals(CaseRecord.State.WAITING_UPLOAD, saved.getState());
        assertEquals(type.name(), saved.getDeviceType());
        assertNotNull(saved.getStudyUID());
    }

    private static File copyFixture(String ext, File dest) throws Exception {
        // Creates the destination directory and overwrites any earlier copy, so reruns do not fail
        // on existing files.
        dest.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets", FIXTURE + ext), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }

    private static Document fixtureDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/assets", FIXTURE + ".xml"));
    }

    private static String textOf(Document doc, String tag) {
        // Returns the text of the first element with the tag anywhere in the document. A missing
        // tag throws a NullPointerException, which fails the test.
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static Element firstChildElement(Element parent) {
        // Skips text and other non-element nodes, such as indentation whitespace, and returns null
        // when the parent has no element child.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstChildElement(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Uses the same walk but matches only direct children with the exact tag; deeper
            // descendants are not searched.
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * An empty array counts as all zero.
     */
    private static boolean allZero(short[] samples) {
        for (short s : samples) {
            if (s != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks depth-first in child order and returns the first Button found, or null if there is
     * none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** What the PDF view draws once a page is rendered; null while it is loading. */
    private static String drawnPage(PDFView view) {
        // Draws the view into an offscreen bitmap of its own size. The shadow canvas records a
        // text description of the drawing calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        String drawn = shadowOf(canvas).getDescription();
        // Empty output, or output containing the loading or error text, counts as no page drawn
        // yet.
        return drawn.contains("正在加载") || drawn.contains("无法打开") || drawn.isEmpty() ? null : drawn;
    }
}
