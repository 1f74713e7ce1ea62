/*
 * Runs the create-case, QR scan and case-detail screens end to end under Robolectric, logged in
 * through StandInTestSupport before each test. After each test the ECGDBManager helper is cleared,
 * so the next application does not reuse it. Screens are built with Robolectric.buildActivity,
 * filled through their views and advanced with runUntil, which moves the main looper and its clock
 * forward in 100 ms steps until a condition holds or WAIT runs out. Robolectric only records
 * activity starts, so the tests read each started intent from the shadow, build the next activity
 * themselves and hand results back with receiveResult. Dialogs and list rows are found through the
 * view-walking helpers at the end of the file.
 */
package com.cysaria.health.ecgcollector.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.mvp.model.CreateCaseModel;
import com.cysaria.health.ecgcollector.ui.activities.CaseDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.CreateCaseActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.ScanQRCodeActivity;
import com.cysaria.health.ecgcollector.ui.fragments.CaseRecordsFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WaitingCollectFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WorkstationFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * J7 create a patient and a case, J8 scan a case number, J9 case detail; logged in as doctor01
 * against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest {

    /**
     * Upper bound in milliseconds for every runUntil wait.
     */
    private static final long WAIT = 20000;
    /**
     * Digits 7 to 14 read 19800101, which is why the form is expected to show birthday 1980-01-01.
     * Reusing this same number later is what reaches the existing-patient paths.
     */
    private static final String ID_NUMBER = "110101198001010010";

    @BeforeClass
    public static void startStandIn() {
        // Started before any activity is built, so the app's server properties are already set
        // when App comes up.
        StandInTestSupport.server();
    }

    @Before
    public void logIn() {
        StandInTestSupport.logIn("doctor01", "123456");
    }

    @After
    public void dropCaseDatabase() {
        ReflectionHelpers.setField(ECGDBManager.getInstance(), "mDBOpenHelper", null);
    }

    @Test
    public void createCaseFromWorkstationThenForSameIdentityNumber() {
        // setup() takes the activity through create, start, resume and visible. The
        // waiting-collect list is loaded asynchronously, so the test waits for its fragment before
        // clicking.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> waitingCollectList(main) != null);
        main.findViewById(R.id.iv_btn_new_case).performClick();
        // The intent is only recorded, not launched, so the test builds CreateCaseActivity itself
        // from this same intent.
        Intent createIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateCaseActivity.class.getName(), createIntent.getComponent().getClassName());

        CreateCaseActivity create = Robolectric.buildActivity(CreateCaseActivity.class, createIntent).setup().get();
        type(create, R.id.et_patient_name, "张三");
        type(create, R.id.et_patient_identity_number, ID_NUMBER);
        // birthday and gender come from the identity number
        assertEquals("1980-01-01", text(create, R.id.tv_patient_birthday));
        assertEquals("男", text(create, R.id.tv_patient_gander));
        type(create, R.id.et_patient_mobile, "13800000009");
        type(create, R.id.et_case_number, "20240101");
        type(create, R.id.et_diagnosis_reason, "胸闷");
        // The button saves asynchronously, and the test treats the activity finishing as the sign
        // that the save is done.
        create.findViewById(R.id.tv_btn_create).performClick();
        runUntil(create::isFinishing);

        // The result code and result intent are what is later fed to MainActivity. The started
        // detail intent carries the new record as a parcelable under case_record.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Intent detail = shadowOf(create).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        CaseRecord created = detail.getParcelableExtra("case_record");
        assertEquals(CaseRecord.State.WAITING_COLLECT, created.getState());
        assertEquals("张三", created.getPatientName());
        assertEquals("20240101", created.getCaseNumber());
        // A single stored waiting-collect row whose id equals the parcelled record's id shows that
        // the detail screen receives the row that was saved.
        List<CaseRecord> stored = ECGDBManager.getInstance().searchCaseRecordByState(CaseRecord.State.WAITING_COLLECT);
        assertEquals(1, stored.size());
        assertEquals(created.getId(), stored.get(0).getId());
        assertEquals("胸闷", stored.get(0).getDiagnosisReason());
        assertEquals("13800000009", ECGDBManager.getInstance().searchPatientByIdentityNumber(ID_NUMBER).getMobile());
        // Kept so the test can check below that saving under the same identity number updates the
        // patient without resetting its creation time.
        String createTime = ECGDBManager.getInstance().searchPatientByIdentityNumber(ID_NUMBER).getCreateTime();

        // back on the workstation: the waiting-collect page shows the new case
        shadowOf(main).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The list reloads asynchronously after the result arrives, so the name is polled rather
        // than checked once.
        runUntil(() -> names(waitingCollectList(main)).contains("张三"));

        // the same identity number under another name: confirm the change, the case is created
        create = Robolectric.buildActivity(CreateCaseActivity.class).setup().get();
        // Only the name and the stored identity number are filled, so the only difference from the
        // stored patient is the name.
        type(create, R.id.et_patient_name, "张叁");
        type(create, R.id.et_patient_identity_number, ID_NUMBER);
        create.findViewById(R.id.tv_btn_create).performClick();
        // The dialog appears after an asynchronous lookup, and the test has no reference to it, so
        // it is found by its message text and polled.
        runUntil(() -> shownDialogWithText("相同身份证号码的患者已存在") != null);
        // The click goes to the TextView whose text is exactly the confirm label inside that
        // dialog.
        viewWithText(shownDialogWithText("相同身份证号码的患者已存在"), "更改并新建病历").performClick();
        runUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("张叁", ECGDBManager.getInstance().searchPatientByIdentityNumber(ID_NUMBER).getName());
        // An unchanged creation time together with the new name shows the existing patient row is
        // updated, not replaced.
        assertEquals(createTime, ECGDBManager.getInstance().searchPatientByIdentityNumber(ID_NUMBER).getCreateTime());

        // one more case for that patient, from the patient's own page (the stored patient comes in)
        Patient patient = ECGDBManager.getInstance().searchPatientByIdentityNumber(ID_NUMBER);
        // The Patient extra is keyed by the class's simple name. It pre-fills the form, so
        // clicking create without typing anything still makes a case.
        create = Robolectric.buildActivity(CreateCaseActivity.class,
                new Intent().putExtra(Patient.class.getSimpleName(), patient)).setup().get();
        create.findViewById(R.id.tv_btn_create).performClick();
        runUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(patient.getId(), ECGDBManager.getInstance().searchPatientByIdentityNumber(ID_NUMBER).getId());
        // Three cases, one from each create above, and the patient id is unchanged throughout.
        assertEquals(3, ECGDBManager.getInstance().searchCaseRecordByState(CaseRecord.State.WAITING_COLLECT).size());
    }

    @Test
    public void samePatientFilledInAgainKeepsItsCreationTime() {
        // The second call differs only in the mobile number, so it takes createNewPatient's path
        // for an identity number that is already stored.
        Patient first = createPatient(new Patient("张三", 1, "1980-01-01", ID_NUMBER, "13800000009"));
        Patient again = createPatient(new Patient("张三", 1, "1980-01-01", ID_NUMBER, "13800000010"));
        assertEquals(first.getId(), again.getId());
        assertNotNull(first.getCreateTime());
        assertEquals(first.getCreateTime(), again.getCreateTime());
        assertEquals("13800000010", again.getMobile());
    }

    @Test
    public void patientSearchLeavesTheSharedDatabaseOpen() {
        // This search makes ECGDBManager create its helper, so the helper exists before it is read
        // by reflection.
        ECGDBManager.getInstance().searchCaseRecordByState(CaseRecord.State.WAITING_COLLECT);
        // the database the helper hands to every caller, as another thread would be using it
        SQLiteOpenHelper helper = ReflectionHelpers.getField(ECGDBManager.getInstance(), "mDBOpenHelper");
        SQLiteDatabase shared = helper.getWritableDatabase();
        // The fuzzy search runs against that same helper, and the assert checks it has not closed
        // the database handle taken before the search.
        ECGDBManager.getInstance().searchPatientByNameFuzzy("张", 10);
        assertTrue(shared.isOpen());
    }

    @Test
    public void scannedCaseNumberFillsTheField() {
        CreateCaseActivity create = Robolectric.buildActivity(CreateCaseActivity.class).setup().get();
        ShadowActivity shadowCreate = shadowOf(create);
        // The click starts ScanQRCodeActivity for a result with request code 1011. Idling first
        // runs anything the click posted before the shadow is read.
        create.findViewById(R.id.iv_btn_case_number_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowCreate.getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1011, scan.requestCode);

        // The result is delivered straight to the activity under the extra key result_string, the
        // same key ScanQRCodeActivity sets in scanDecodesQrCodeInThePhoto.
        shadowCreate.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_string", "202401010001"));
        assertEquals("202401010001", text(create, R.id.et_case_number));

        // only digits, at most 15 of them, make a case number
        shadowCreate.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_string", "1234567890123456"));
        // The 16-digit value is rejected, so the field keeps the earlier scan and a toast with
        // this text is shown instead.
        assertEquals("202401010001", text(create, R.id.et_case_number));
        assertEquals("未扫描出病历编号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanDecodesQrCodeInThePhoto() throws Exception {
        // Setup alone starts the camera intent, with an EXTRA_OUTPUT uri that the test reads back
        // to know where the photo is expected.
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes its photo of the QR code to the given uri
        shadowOf(scan.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(qrPng("202401010001")));
        // A null data intent matches a camera that writes only to EXTRA_OUTPUT. The activity reads
        // the registered stream, decodes it and finishes, so the test waits for isFinishing.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        runUntil(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("202401010001", shadowOf(scan).getResultIntent().getStringExtra("result_string"));
    }

    @Test
    public void caseDetailShowsFieldsAndActionByState() {
        // One record is reused and only its state changes, so each openDetail checks the per-state
        // action and rows against the same fields.
        CaseRecord record = new CaseRecord();
        record.setPatientName("李四");
        record.setPatientIdentityNumber("110102199203150020");
        record.setPatientGender(0);
        record.setPatientAge(32);
        record.setPatientMobile("13800000008");
        record.setCaseNumber("20240102");
        record.setDiagnosisReason("心悸");
        record.setCreateTime(new Date());
        record.setUploadTime(new Date());
        record.setFinishTime(new Date());
        record.setServerId("no-such-report");

        record.setState(CaseRecord.State.WAITING_COLLECT);
        CaseDetailActivity detail = openDetail(record);
        assertEquals("李四", text(detail, R.id.tv_patient_name));
        assertEquals("110102199203150020", text(detail, R.id.tv_patient_identity_number));
        assertEquals("32", text(detail, R.id.tv_patient_age));
        // Gender code 0 is shown as 女, and the age shows the stored 32 rather than one derived
        // from the identity number.
        assertEquals("女", text(detail, R.id.tv_patient_gander));
        assertEquals("13800000008", text(detail, R.id.tv_patient_mobile));
        assertEquals("20240102", text(detail, R.id.tv_case_number));
        assertEquals("心悸", text(detail, R.id.tv_diagnosis_reason));
        assertFalse(text(detail, R.id.tv_case_create_time).isEmpty());
        assertEquals("采集", text(detail, R.id.tv_btn_action));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_case_upload_time).getVisibility());

        record.setState(CaseRecord.State.WAITING_UPLOAD);
        assertEquals("上传", text(openDetail(record), R.id.tv_btn_action));

        // Waiting for diagnosis has no action, so the whole bottom bar is hidden and the
        // upload-time row is shown.
        record.setState(CaseRecord.State.WAITING_DIAGNOSE);
        detail = openDetail(record);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_case_upload_time).getVisibility());

        record.setState(CaseRecord.State.FINISHED_DIAGNOSE);
        detail = openDetail(record);
        assertEquals("下载", text(detail, R.id.tv_btn_action));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_case_finish_time).getVisibility());
        assertFalse(text(detail, R.id.tv_case_finish_time).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static CaseDetailActivity openDetail(CaseRecord record) {
        // setup() runs the full start-up, so the views are already filled when the asserts read
        // them.
        return Robolectric.buildActivity(CaseDetailActivity.class, new Intent().putExtra("case_record", record))
                .setup().get();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) {
        // Unlike StandInTestSupport.idleUntil, idleFor advances the looper clock by 100 ms per
        // step, so tasks posted with a delay also run. The 20 ms sleep lets background threads
        // post their results.
        long end = System.currentTimeMillis() + WAIT;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in " + WAIT + " ms");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CreateCaseModel.createNewPatient as the create button runs it; the saved patient. */
    private static Patient createPatient(Patient patient) {
        // createNewPatient answers with an Object[]: the test expects element 0 to be 1 and
        // element 1 to be the saved Patient.
        AtomicReference<Object[]> result = new AtomicReference<>();
        new CreateCaseModel().createNewPatient(patient, new OnSingleResultListener<Object[]>() {
            @Override
            public void onSuccess(Object[] data) {
                result.set(data);
            }
        });
        runUntil(() -> result.get() != null);
        // A listener that is never called leaves the reference null, and runUntil then fails after
        // WAIT.
        assertEquals(1, result.get()[0]);
        return (Patient) result.get()[1];
    }

    /**
     * setText fires any TextWatcher on the field, and idling then runs whatever those watchers
     * posted to the main looper.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks every dialog Robolectric has recorded, skips those no longer showing, and returns the
     * decor view of the first one holding a TextView with exactly this text. It returns null if
     * there is none, which runUntil treats as not yet.
     */
    private static View shownDialogWithText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text.
     * Buttons match too, because Button extends TextView.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The workstation's waiting-collect list, once it is shown. */
    private static CaseRecordsFragment waitingCollectList(MainActivity main) {
        // Returns null until the workstation is added and the waiting-collect page has a view, so
        // runUntil can poll it safely.
        Fragment workstation = main.getSupportFragmentManager().findFragmentByTag(WorkstationFragment.class.getSimpleName());
        if (workstation == null || !workstation.isAdded()) {
            return null;
        }
        for (Fragment page : workstation.getChildFragmentManager().getFragments()) {
            if (page instanceof WaitingCollectFragment && page.getView() != null) {
                // The list is a child fragment of the page, looked up by its container id.
                return (CaseRecordsFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_case_records);
            }
        }
        return null;
    }

    /** The patient names the list's rows show. */
    @SuppressWarnings("unchecked")
    private static List<String> names(CaseRecordsFragment list) {
        // Rows are created and bound directly through the adapter, so the names include rows the
        // RecyclerView has not laid out.
        RecyclerView recyclerView = list.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_patient_name)).getText().toString());
        }
        return names;
    }

    private static byte[] qrPng(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix and paints it pixel by pixel, set bits black,
        // into an RGB image. The PNG bytes stand in for the photo the camera would have written.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
