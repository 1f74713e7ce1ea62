/*
 * Exercises case handling under Robolectric against the StandInServer. The tests cover uploading a
 * collected case through the detail screen's bottom sheet and refusing an upload whose wave files
 * are absent. They also cover voiding a case only after confirmation, listing voided cases, and
 * downloading, checking and opening a diagnosed case's report, plus rejecting a truncated report.
 * Each test starts logged in as doctor01 with the TEST device type, and the process-wide case
 * database manager is recycled after it. Cases come from newCase (stored as WAITING_COLLECT) or
 * collectedCase (an asset fixture saved through CaseHandlerModel). Asynchronous steps are awaited
 * with idleUntil and WAIT, and the view helpers find rows and text views by their visible text.
 */
package com.cysaria.health.ecgcollector.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;
import com.cysaria.health.ecgcollector.helper.DataFileHelper;
import com.cysaria.health.ecgcollector.helper.DeviceType;
import com.cysaria.health.ecgcollector.helper.ECGFileInfoHelper;
import com.cysaria.health.ecgcollector.helper.XmlState;
import com.cysaria.health.ecgcollector.mvp.model.CaseHandlerModel;
import com.cysaria.health.ecgcollector.ui.activities.BlankOutCaseRecordActivity;
import com.cysaria.health.ecgcollector.ui.activities.CaseDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.ShowPdfViewActivity;
import com.cysaria.health.ecgcollector.ui.fragments.BlankOutCaseDialogFragment;
import com.cysaria.health.ecgcollector.utils.StringUtils;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessVO;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;

/**
 * Jobs J13 (upload a collected case to a chosen remote hospital), J14 (void a case), J15 (list the
 * voided cases by date) and J16 (download and view the report once the remote doctor has diagnosed
 * it), as doctor01 with the TEST device against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseHandlingJobsTest {

    /**
     * Shared limit passed to every StandInTestSupport.idleUntil wait in this class.
     */
    private static final long WAIT = 20000;
    /**
     * Kept so tests can read the case ids the server holds and mark cases diagnosed directly.
     */
    private static StandInServer sServer;

    @BeforeClass
    public static void startStandIn() {
        sServer = StandInTestSupport.server();
    }

    @Before
    public void signInWithTestDevice() {
        // Every test runs signed in as doctor01 with the TEST device type set after login.
        StandInTestSupport.logIn("doctor01", "123456");
        App.getInstance().getAppSettings().setDeviceType(DeviceType.TYPE_TEST);
    }

    @After
    public void closeCaseDatabase() {
        // The manager is a process-wide singleton holding this test's database.
        ECGDBManager.getInstance().recycle();
    }

    @Test
    public void uploadToChosenRemoteHospitalThenCaseWaitsForDiagnosis() {
        CaseRecord record = collectedCase("张三");
        ActivityController<CaseDetailActivity> detail = openDetail(record);

        detail.get().findViewById(R.id.tv_btn_action).performClick();
        // The bottom sheet appears asynchronously, so the test waits until it is the latest
        // dialog.
        StandInTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QMUIBottomSheet, WAIT);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // two remote hospitals and no default: nothing is chosen yet, so confirm keeps the sheet
        sheet.findViewById(R.id.tv_btn_confirm_upload).performClick();
        assertTrue(sheet.isShowing());
        RecyclerView hospitals = sheet.findViewById(R.id.recyclerView);
        // The sheet lists the server's two remote hospitals; the row picked by name selects it,
        // and the second confirm starts the upload.
        assertEquals(2, hospitals.getAdapter().getItemCount());
        rowWithText(hospitals, "西城区远程心电会诊中心").performClick();
        sheet.findViewById(R.id.tv_btn_confirm_upload).performClick();
        // The detail screen finishes only after the upload succeeds, returning RESULT_OK with the
        // new state under the State class's simple name as the extra key.
        StandInTestSupport.idleUntil(() -> detail.get().isFinishing(), WAIT);

        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
        assertEquals(CaseRecord.State.WAITING_DIAGNOSE, shadowOf(detail.get()).getResultIntent()
                .getSerializableExtra(CaseRecord.State.class.getSimpleName()));
        // The local record is read back: it must be WAITING_DIAGNOSE and carry a server id the
        // StandInServer holds.
        CaseRecord stored = ECGDBManager.getInstance().searchCaseRecordById(record.getId());
        assertEquals(CaseRecord.State.WAITING_DIAGNOSE, stored.getState());
        assertTrue(sServer.caseIds().contains(stored.getServerId()));

        // The WAITING_DIAGNOSE list, asked for with no date, must map that server id back to the
        // same local id and patient.
        List<CaseRecord> waiting = StandInTestSupport.caseList(CaseRecord.State.WAITING_DIAGNOSE, null);
        CaseRecord listed = StandInTestSupport.byServerId(waiting, stored.getServerId());
        assertEquals(record.getId(), listed.getId());
        assertEquals("张三", listed.getPatientName());
        // the service holds it for the hospital chosen in the sheet
        String userId = App.getInstance().getCurrentUser().getUserId();
        String hospitalId = null;
        // Scans the page of this user's process records returned for arguments 1 and 10 and keeps
        // the hospital id of the one whose id is this case's server id; with no match it stays
        // null and the assertion fails.
        for (EmrProcessVO vo : App.getInstance().getECGWebService()
                .getEmrProcessVOPage(1, 10, null, null, userId, null, 0).getList()) {
            if (vo.getId().equals(stored.getServerId())) {
                hospitalId = vo.getHospitalId();
            }
        }
        assertEquals("R2002", hospitalId);
    }

    @Test
    public void caseWhoseWaveFilesAreGoneIsNotUploaded() {
        CaseRecord record = newCase("周八");
        // collected once, but its wave files are no longer on the device
        record.setStudyUID(StringUtils.getMyUUID());
        // Collects the file infos the server receives from here on; the test requires it to stay
        // empty.
        List<EcgFileInfo> sent = StandInTestSupport.recordUploads();
        RemoteHospital hospital = new RemoteHospital();
        hospital.setId("R2001");
        AtomicBoolean failed = new AtomicBoolean();
        // Only onFailure is overridden, so the wait ends on a reported failure; a success would
        // leave the flag unset.
        new CaseHandlerModel().uploadCase(record, hospital, new OnEmptyResultListener() {
            @Override
            public void onFailure(Throwable throwable) {
                failed.set(true);
            }
        });
        StandInTestSupport.idleUntil(failed::get, WAIT);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void voidCaseOnlyAfterConfirm() {
        CaseRecord record = newCase("李四");
        ActivityController<CaseDetailActivity> detail = openDetail(record);
        // The void control is the parent of the title bar's right image, so clicks go to that
        // parent.
        View blankOut = (View) detail.get().<NormalTitleBar>findViewById(R.id.titleBar).getRightImage().getParent();

        blankOut.performClick();
        // The QMUI confirm dialog is shown synchronously by the click; choosing cancel must leave
        // the stored case WAITING_COLLECT.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof QMUIDialog);
        textView(confirm.getWindow().getDecorView(), "取消").performClick();
        StandInTestSupport.idleUntil(() -> !confirm.isShowing(), WAIT);
        assertEquals(CaseRecord.State.WAITING_COLLECT,
                ECGDBManager.getInstance().searchCaseRecordById(record.getId()).getState());

        // The test keeps the first dialog reference, so it relies on that same dialog being shown
        // again by the second click.
        blankOut.performClick();
        textView(confirm.getWindow().getDecorView(), "作废").performClick();
        StandInTestSupport.idleUntil(() -> detail.get().isFinishing(), WAIT);
        // Confirming finishes the detail screen with BLANK_OUT in its result, and the stored
        // record gets BLANK_OUT and an update time.
        assertEquals(CaseRecord.State.BLANK_OUT, shadowOf(detail.get()).getResultIntent()
                .getSerializableExtra(CaseRecord.State.class.getSimpleName()));
        CaseRecord stored = ECGDBManager.getInstance().searchCaseRecordById(record.getId());
        assertEquals(CaseRecord.State.BLANK_OUT, stored.getState());
        assertNotNull(stored.getUpdateTime());
    }

    @Test
    public void voidedListShowsOnlyTheVoidedCasesOfTheDays() {
        CaseRecord voided = newCase("赵六");
        AtomicBoolean done = new AtomicBoolean();
        // Voids the case through the model without the screen and waits for onSuccess.
        new CaseHandlerModel().blankOutCase(voided, new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }
        });
        StandInTestSupport.idleUntil(done::get, WAIT);
        // a case changed today that is not voided
        CaseRecord kept = newCase("孙七");
        // With today's update time this case falls in the same days as the voided one, so only its
        // state can keep it off the list.
        kept.setUpdateTime(new Date());
        ECGDBManager.getInstance().updateCaseRecord(kept);

        BlankOutCaseRecordActivity activity = Robolectric.buildActivity(BlankOutCaseRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously; once it has rows, no row text may be the kept case's
        // name.
        StandInTestSupport.idleUntil(() -> list.getChildCount() > 0, WAIT);
        assertFalse(texts(list).contains("孙七"));

        rowWithText(list, "赵六").performClick();
        // The dialog fragment is shown through the main looper, so the looper is drained before
        // the fragment is looked up by its class simple name tag.
        shadowOf(Looper.getMainLooper()).idle();
        BlankOutCaseDialogFragment shown = (BlankOutCaseDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BlankOutCaseDialogFragment.class.getSimpleName());
        assertTrue(texts(shown.getView()).contains("赵六"));
    }

    @Test
    public void diagnosedCaseIsFinishedAndItsReportIsDownloadedAndShown() throws Exception {
        CaseRecord record = collectedCase("王五");
        uploaded(record);
        // The server marks the uploaded case diagnosed with this text; true means it found the
        // case.
        assertTrue(sServer.diagnose(record.getServerId(), "窦性心律"));

        String today = DateUtil.transformDateTime(new Date(), "yyyy-MM-dd");
        // The finished list is asked for today's date in yyyy-MM-dd form, and fetching it also
        // moves the local record to FINISHED_DIAGNOSE, as the next assertion checks.
        CaseRecord finished = StandInTestSupport.byServerId(StandInTestSupport.caseList(CaseRecord.State.FINISHED_DIAGNOSE, today), record.getServerId());
        assertEquals(CaseRecord.State.FINISHED_DIAGNOSE, finished.getState());
        assertEquals(CaseRecord.State.FINISHED_DIAGNOSE,
                ECGDBManager.getInstance().searchCaseRecordById(record.getId()).getState());

        ActivityController<CaseDetailActivity> detail = openDetail(finished);
        TextView action = detail.get().findViewById(R.id.tv_btn_action);
        // For a finished case the action button reads 下载 (download); once the download is done it
        // reads 报告单 (report).
        assertEquals("下载", action.getText().toString());
        action.performClick();
        StandInTestSupport.idleUntil(() -> "报告单".contentEquals(action.getText()), WAIT);

        // The detail screen then opens ShowPdfViewActivity with the saved path, which is
        // ECG_WAVE_PDF_SAVE_PATH plus the server id plus ".pdf".
        Intent view = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(ShowPdfViewActivity.class.getName(), view.getComponent().getClassName());
        File report = new File(view.getStringExtra(ShowPdfViewActivity.PDF_FILE_PATH));
        assertEquals(new File(DataFileHelper.ECG_WAVE_PDF_SAVE_PATH + record.getServerId() + ".pdf"), report);
        // the report of this case, as the service made it on diagnosis
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument pdf = PDDocument.load(report)) {
            String text = new PDFTextStripper().getText(pdf);
            // The extracted text is also the assertion message, so a failure prints what the PDF
            // holds.
            assertTrue(text, text.contains("Case id: " + record.getServerId()));
        }
        // The viewer must open the downloaded file without finishing itself.
        Activity shown = Robolectric.buildActivity(ShowPdfViewActivity.class, view).setup().get();
        assertFalse(shown.isFinishing());
    }

    @Test
    public void reportCutShortInTransferIsNotKeptAsDownloaded() throws Exception {
        CaseRecord record = collectedCase("周八");
        uploaded(record);
        assertTrue(sServer.diagnose(record.getServerId(), "窦性心律"));
        // Fetches the report file info straight from the web service so its data can be truncated
        // before saving.
        EcgFileInfo cutShort = App.getInstance().getECGWebService().getFileByECGId(record.getServerId());
        // the report's Base64 text cut off after nine characters
        cutShort.setData(cutShort.getData().substring(0, 9));
        File report = new File(DataFileHelper.ECG_WAVE_PDF_SAVE_PATH + record.getServerId() + ".pdf");
        try {
            // save must throw IOException for the truncated data; reaching fail means it saved
            // anyway.
            ECGFileInfoHelper.save(cutShort, report);
            fail("saved");
        } catch (IOException expected) {
            // the download is reported as failed
        }
        // A failed save must leave no file at the report path, since that path is where the
        // downloaded report is looked for.
        assertFalse(report.exists());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A new case saved as the TEST device leaves it (CaseHandlerActivity.onTestCollectResult):
     * the asset fixture copied to the cache and run through CaseHandlerModel.saveXml2Local.
     */
    private static CaseRecord collectedCase(String patientName) {
        CaseRecord record = newCase(patientName);
        // Name of an XML and PDF pair in the app assets; DataFileHelper derives both asset paths
        // from it, and both files are copied under the cache path.
        String fixture = "20170627142218";
        String xmlPath = DataFileHelper.ECG_WAVE_CACHE_PATH + DataFileHelper.getXmlFilePath(fixture);
        String pdfPath = DataFileHelper.ECG_WAVE_CACHE_PATH + DataFileHelper.getPdfFilePath(fixture);
        DataFileHelper.copyFromAssets(DataFileHelper.getXmlFilePath(fixture), xmlPath, App.getInstance().getAssets());
        DataFileHelper.copyFromAssets(DataFileHelper.getPdfFilePath(fixture), pdfPath, App.getInstance().getAssets());
        record.setDeviceType(DeviceType.TYPE_TEST.name());
        record.setStudyUID(StringUtils.getMyUUID());
        record.setFileName(fixture);
        record.setUserName(App.getInstance().getCurrentUser().getUserName());
        record.setUserId(App.getInstance().getCurrentUser().getUserId());
        record.setXmlFileSize(new File(pdfPath).length());
        record.setXmlState(XmlState.HAS.getVal());
        AtomicBoolean saved = new AtomicBoolean();
        // saveXml2Local completes asynchronously; after onSuccess the record is read back from the
        // database, so callers get the stored state rather than this in-memory copy.
        new CaseHandlerModel().saveXml2Local(record, new File(xmlPath), new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }
        });
        StandInTestSupport.idleUntil(saved::get, WAIT);
        return ECGDBManager.getInstance().searchCaseRecordById(record.getId());
    }

    /** A case as CreateCaseModel.createNewCase makes it (WAITING_COLLECT). */
    private static CaseRecord newCase(String patientName) {
        CaseRecord record = new CaseRecord();
        record.setPatientName(patientName);
        record.setPatientIdentityNumber("110101198001010011");
        record.setPatientBirthDay("1980-01-01");
        record.setPatientGender(1);
        record.setPatientAge(45);
        // The case number is "CN" plus the name's hashCode, so two cases with the same patient
        // name share a number.
        record.setCaseNumber("CN" + patientName.hashCode());
        record.setDiagnosisReason("胸闷");
        record.setCreateTime(new Date());
        // createNewCase must report true; the tests later look the record up by record.getId(), so
        // they rely on the id it has after this call.
        assertTrue(ECGDBManager.getInstance().createNewCase(record));
        return record;
    }

    /** J13's last step, CaseHandlerModel.uploadCase, to R2001. */
    private static void uploaded(CaseRecord record) {
        // Uploads to R2001 without the UI and waits for onSuccess; a failure would leave the flag
        // unset.
        RemoteHospital hospital = new RemoteHospital();
        hospital.setId("R2001");
        AtomicBoolean done = new AtomicBoolean();
        new CaseHandlerModel().uploadCase(record, hospital, new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }
        });
        StandInTestSupport.idleUntil(done::get, WAIT);
    }

    private static ActivityController<CaseDetailActivity> openDetail(CaseRecord record) {
        // CaseDetailActivity gets the record through the "case_record" extra; setup() takes it
        // through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity.class)
                .putExtra("case_record", record);
        return Robolectric.buildActivity(CaseDetailActivity.class, intent).setup();
    }

    /**
     * Returns the first direct child whose subtree shows the text after trimming; only children
     * currently attached are searched, so RecyclerView rows not laid out are not found.
     */
    private static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; it returns null when
     * none matches, so a caller's performClick then throws NullPointerException.
     */
    private static View textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects the trimmed text of every TextView under the view, depth first; a view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
