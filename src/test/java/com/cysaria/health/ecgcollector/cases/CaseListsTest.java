/*
 * Checks that the workstation's four pages each show the right cases when local records and server
 * records overlap. The test seeds the local database through ECGDBManager and the server through
 * the app's own web-service client, has the server diagnose one uploaded case, then builds
 * MainActivity and polls all four page lists until each contains its expected name. list() locates
 * a page's CaseRecordsFragment and names() binds its rows. Both yield nothing while a page isn't
 * ready, so runUntil simply retries.
 */
package com.cysaria.health.ecgcollector.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.StandInTestSupport;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.fragments.CaseRecordsFragment;
import com.cysaria.health.ecgcollector.ui.fragments.FinishedDiagnoseFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WaitingCollectFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WorkstationFragment;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgOtherParam;
import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * J6: the workstation's four case lists, as doctor02 against the stand-in. Waiting to collect and
 * waiting to upload come from the local database; waiting for and finished diagnosis come from the
 * service, merged with the local records.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseListsTest {

    private static final long WAIT = 20000;
    /**
     * Kept so the test can call diagnose on the same server the app talks to.
     */
    private static StandInServer sServer;

    @BeforeClass
    public static void startStandIn() {
        sServer = StandInTestSupport.server();
    }

    @Before
    public void logIn() {
        StandInTestSupport.logIn("doctor02", "abc12345");
    }

    @After
    public void dropCaseDatabase() {
        ReflectionHelpers.setField(ECGDBManager.getInstance(), "mDBOpenHelper", null);
    }

    @Test
    public void workstationListsCasesByState() {
        ECGDBManager db = ECGDBManager.getInstance();
        localCase("甲", CaseRecord.State.WAITING_COLLECT, null);
        localCase("乙", CaseRecord.State.WAITING_UPLOAD, null);
        // uploaded from this device earlier
        localCase("丙", CaseRecord.State.WAITING_DIAGNOSE, uploaded("丙", "110101198001010010"));
        // uploaded from another device: the service alone knows it
        uploaded("丁", "110102199203150020");
        // uploaded from this device, since diagnosed by the remote doctor
        String diagnosedId = uploaded("戊", "110101197506200034");
        // The local record carries the id returned by the upload, which is what links it to the
        // server's copy when the lists are merged.
        CaseRecord diagnosed = localCase("戊", CaseRecord.State.WAITING_DIAGNOSE, diagnosedId);
        // diagnose reports whether it succeeded for this id, and true shows the upload above
        // registered the case.
        assertTrue(sServer.diagnose(diagnosedId, "窦性心律"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pages load asynchronously and only once their fragment has a view, so all four lists are
        // polled together. A page that isn't ready gives an empty name list rather than an error.
        runUntil(() -> names(list(main, 0)).contains("甲") && names(list(main, 1)).contains("乙")
                && names(list(main, 2)).contains("丁") && names(list(main, 3)).contains("戊"));

        // One row each on pages 0 and 1 shows the local pages hold only their own state, with none
        // of the three later-state cases.
        assertEquals(1, names(list(main, 0)).size());
        assertEquals(1, names(list(main, 1)).size());
        List<String> waitingDiagnose = names(list(main, 2));
        // 丙 is on the server but not diagnosed, so it stays on this page, while 戊 must have moved
        // to the finished page.
        assertTrue(waitingDiagnose.contains("丙"));
        assertFalse(waitingDiagnose.contains("戊"));
        // the diagnosed case is now finished locally as well
        assertEquals(CaseRecord.State.FINISHED_DIAGNOSE, db.searchCaseRecordById(diagnosed.getId()).getState());
    }

    // ------------------------------------------------------------------ helpers

    private static CaseRecord localCase(String name, CaseRecord.State state, String serverId) {
        CaseRecord record = new CaseRecord();
        record.setPatientName(name);
        record.setPatientAge(40);
        record.setCreateTime(new Date());
        record.setServerId(serverId);
        // createNewCase gives the record the id the test later reads through getId(). The
        // requested state is set by a second call after the insert.
        ECGDBManager.getInstance().createNewCase(record);
        ECGDBManager.getInstance().updateCaseRecordState(record, state);
        return record;
    }

    /** Uploads a case for the current user through the app's web service client; returns its id. */
    private static String uploaded(String name, String identityNumber) {
        // Needs a logged-in user, so it works only after the @Before login. The user's ids tie the
        // upload to this account and its remote hospital.
        User user = App.getInstance().getCurrentUser();
        EmrInfo emrInfo = new EmrInfo();
        emrInfo.setUpdateUser(user.getUserId());
        emrInfo.setHospitalId(user.getHospitalId());
        EmrHuman emrHuman = new EmrHuman();
        emrHuman.setRealName(name);
        emrHuman.setIdentityCard(identityNumber);
        emrHuman.setAge("40");
        emrHuman.setSex("男");
        emrHuman.setMobile("");
        EcgFileInfo file = new EcgFileInfo();
        // A 3-byte payload, Base64-encoded without line breaks, with the size set to the raw
        // length of 3, not the encoded length.
        byte[] data = "ecg".getBytes();
        file.setData(Base64.encodeToString(data, Base64.NO_WRAP));
        file.setFileName(name + ".zip");
        file.setSize((long) data.length);
        EcgOtherParam other = new EcgOtherParam();
        other.setRemoteHospitalId(user.getRemoteHospitalId());
        Map<String, String> map = new HashMap<>();
        map.put("localAdvice", "");
        map.put("recordNumber", "");
        map.put("offlineCreateTime", DateUtil.transformDateTime(new Date()));
        other.setOtherParams(map);
        // A synchronous call on the test thread that returns the id the server assigned.
        return App.getInstance().getECGWebService().addECGInfo(emrInfo, emrHuman, file, other).getId();
    }

    /** The list of the workstation's page at the position, once it is shown. */
    private static CaseRecordsFragment list(MainActivity main, int position) {
        Fragment workstation = main.getSupportFragmentManager().findFragmentByTag(WorkstationFragment.class.getSimpleName());
        if (workstation == null || !workstation.isAdded()) {
            return null;
        }
        for (Fragment page : workstation.getChildFragmentManager().getFragments()) {
            // Pages not yet created, or without a view, are skipped, so a partly built pager gives
            // null instead of a list with no view.
            if (page == null || page.getView() == null) {
                continue;
            }
            // && binds tighter than ||, so this reads as position 0 with WaitingCollectFragment or
            // position 3 with FinishedDiagnoseFragment. Both pages wrap their list in a child
            // fragment.
            if (position == 0 && page instanceof WaitingCollectFragment
                    || position == 3 && page instanceof FinishedDiagnoseFragment) {
                return (CaseRecordsFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_case_records);
            }
            // Any other page that is itself a CaseRecordsFragment matches when its state argument
            // equals position, which is how pages 1 and 2 are found.
            if (page instanceof CaseRecordsFragment && page.getArguments() != null
                    && page.getArguments().getInt("state") == position) {
                return (CaseRecordsFragment) page;
            }
        }
        return null;
    }

    /** The patient names the list's rows show. */
    @SuppressWarnings("unchecked")
    private static List<String> names(CaseRecordsFragment list) {
        List<String> names = new ArrayList<>();
        // A missing list or view gives an empty list, so the runUntil condition stays false until
        // the page appears.
        if (list == null || list.getView() == null) {
            return names;
        }
        RecyclerView recyclerView = list.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_patient_name)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in " + WAIT + " ms");
                }
                // idleFor advances the looper clock by 100 ms each step, so tasks posted with a
                // delay also run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
