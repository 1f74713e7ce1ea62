/*
 * Gives the app one shared entry point to a per-user SQLite database of patients and ECG case
 * records, accessed through greenDAO. Every query or write first asks getDBOpenHelper for the
 * helper, which is built lazily from the current user's id and kept until recycle clears it. When
 * no helper exists, methods return null, false or, for case lists, an empty list. Each call wraps
 * the database in a new DaoMaster and DaoSession, so no session cache is shared between calls.
 * Case states are matched as ints through CaseRecord.State.
 */
package com.cysaria.health.ecgcollector.db;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ECGDBManager {
    /**
     * Double-checked singleton: volatile makes the instance created in getInstance visible to
     * every thread only once it is fully built.
     */
    private static volatile ECGDBManager sInstance = null;
    /**
     * One helper per process, named after whichever user was current when it was built. It is not
     * rebuilt when the user changes, so recycle has to run before another user's database can be
     * opened.
     */
    private volatile ECGDBOpenHelper mDBOpenHelper;

    private ECGDBManager() {
    }

    /**
     * Checks once without the lock for the common case and again inside it, so two racing threads
     * cannot both construct a manager.
     */
    public static ECGDBManager getInstance() {
        if (sInstance == null) {
            synchronized (ECGDBManager.class) {
                if (sInstance == null) {
                    sInstance = new ECGDBManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the helper on first use from the current user's id, e.g. user id "u1" gives a
     * database named "u1_ecg". With no user or an empty id nothing is built, but any helper
     * already held is still returned. So null means only that none was ever built or that recycle
     * cleared it.
     */
    @Nullable
    private ECGDBOpenHelper getDBOpenHelper() {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            String userId = user.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                if (mDBOpenHelper == null) {
                    synchronized (ECGDBManager.class) {
                        if (mDBOpenHelper == null) {
                            mDBOpenHelper = new ECGDBOpenHelper(App.getInstance(), userId + "_ecg", null);
                        }
                    }
                }
            }
        }
        return mDBOpenHelper;
    }

    /**
     * Matches names containing patientName anywhere, e.g. "Li" becomes "%Li%" and matches "Lily". Any
     * % or _ in patientName also acts as a LIKE wildcard. Returns at most limit rows, or null without
     * a helper.
     */
    public List<Patient> searchPatientByNameFuzzy(String patientName, int limit) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        List<Patient> patientList = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Holds a reference of its own, so the close() below releases only that one and
            // not the database the helper shares with other threads.
            db.acquireReference();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PatientDao patientDao = daoSession.getPatientDao();
            QueryBuilder<Patient> queryBuilder = patientDao.queryBuilder();
            // 名字模糊查询
            patientList = queryBuilder.where(PatientDao.Properties.Name.like("%" + patientName + "%")).limit(limit).list();
            db.close();
        }
        return patientList;
    }

    /**
     * Same contains-match as the overload above but with no row limit. An empty name becomes "%%"
     * and matches every non-null name. Returns null without a helper.
     */
    public List<Patient> searchPatientByNameFuzzy(String patientName) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        List<Patient> patientList = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.acquireReference();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PatientDao patientDao = daoSession.getPatientDao();
            QueryBuilder<Patient> queryBuilder = patientDao.queryBuilder();
            // 名字模糊查询
            patientList = queryBuilder.where(PatientDao.Properties.Name.like("%" + patientName + "%")).list();
            db.close();
        }
        return patientList;
    }

    /**
     * Loads by primary key through the DAO, returning null when no row has that key or no helper
     * exists.
     */
    public Patient searchPatientByID(long uid) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        Patient patient = null;
        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PatientDao patientDao = daoSession.getPatientDao();
            patient = patientDao.load(uid);
        }
        return patient;
    }

    /**
     * Exact match on identity number. unique() yields null when nothing matches, and greenDAO
     * throws if more than one row carries the same number.
     */
    public Patient searchPatientByIdentityNumber(String patientIdentityNumber) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        Patient patient = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.acquireReference();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PatientDao patientDao = daoSession.getPatientDao();
            QueryBuilder<Patient> queryBuilder = patientDao.queryBuilder();
            patient = queryBuilder.where(PatientDao.Properties.IdentityNumber.eq(patientIdentityNumber)).unique();
            db.close();
        }
        return patient;
    }

    /**
     * Writes the patient, replacing any row with the same key, then reads the stored row back by
     * the id the insert returned, so the caller gets the persisted copy rather than its argument.
     * Returns null when no helper exists or the insert reports -1.
     */
    public Patient insertOrReplacePatient(Patient patient) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        Patient result = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.acquireReference();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            PatientDao patientDao = daoSession.getPatientDao();
            long patientId = patientDao.insertOrReplace(patient);
            if (patientId == -1) {
                // 插入失败
                db.close();
            } else {
                QueryBuilder<Patient> queryBuilder = patientDao.queryBuilder();
                result = queryBuilder.where(PatientDao.Properties.Id.eq(patientId)).unique();
                db.close();
            }
        }
        return result;
    }

    /**
     * Every new case starts as WAITING_COLLECT whatever state the caller set, and the argument
     * itself is changed to match. Returns true only when the insert gives a row id other than -1.
     */
    public boolean createNewCase(CaseRecord caseRecord) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        boolean result = false;

        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.acquireReference();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            caseRecord.setState(CaseRecord.State.WAITING_COLLECT);
            long id = caseDao.insert(caseRecord);
            db.close();
            if (id != -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes all columns of the row matched by the record's key. true says only that a helper was
     * found, not that a row changed.
     */
    public boolean updateCaseRecord(CaseRecord caseRecord) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        boolean result = false;

        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.acquireReference();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            caseDao.update(caseRecord);
            db.close();
            result = true;
        }
        return result;
    }

    /**
     * Sets the new state on the caller's object before writing the whole record back, so the
     * record's key must be set for the update to find its row.
     */
    public boolean updateCaseRecordState(CaseRecord caseRecord, CaseRecord.State state) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        boolean result = false;

        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            caseRecord.setState(state);
            caseDao.update(caseRecord);
            result = true;
        }
        return result;
    }

    /**
     * Returns an empty list, never null, when no helper exists. Matches the stored int against
     * state.ordinal(), which equals State.value for every constant, so it agrees with what
     * StateConverter writes. A null state throws.
     */
    public List<CaseRecord> searchCaseRecordByState(CaseRecord.State state) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        List<CaseRecord> result;

        if (helper == null) {
            result = new ArrayList<>();
        } else {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            QueryBuilder<CaseRecord> queryBuilder = caseDao.queryBuilder();
            result = queryBuilder.where(CaseRecordDao.Properties.State.eq(state.ordinal())).list();
        }
        return result;
    }

    /**
     * Takes dates as yyyy-MM-dd text and widens them to whole days: start gets 00:00:00 and end
     * gets 23:59:59, so passing the same day twice covers all of that day. Both conditions must
     * hold: the update time falls inside that inclusive range and the state is BLANK_OUT.
     */
    public List<CaseRecord> searchBlankOutedCaseRecordByDate(String startDate, String endDate) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        List<CaseRecord> result;

        if (helper == null) {
            result = new ArrayList<>();
        } else {
            Date start = DateUtil.transformTime(startDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            Date end = DateUtil.transformTime(endDate + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            QueryBuilder<CaseRecord> queryBuilder = caseDao.queryBuilder();
            result = queryBuilder.where(CaseRecordDao.Properties.UpdateTime.between(start, end),
                    CaseRecordDao.Properties.State.eq(CaseRecord.State.BLANK_OUT.ordinal())).list();
        }
        return result;
    }

    /**
     * Looks up by primary key through a query rather than load, returning null when no row has
     * that id.
     */
    public CaseRecord searchCaseRecordById(long id) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        CaseRecord result = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            QueryBuilder<CaseRecord> queryBuilder = caseDao.queryBuilder();
            result = queryBuilder.where(CaseRecordDao.Properties.Id.eq(id)).unique();
        }
        return result;
    }

    /**
     * Finds the case whose server id matches, then hands it to updateCaseRecordState, which
     * fetches the helper again and writes the new state. Returns that record already carrying the
     * new state, or null when none matches or there is no helper.
     */
    public CaseRecord updateCaseRecordStateByServerId(String serverId, CaseRecord.State state) {
        ECGDBOpenHelper helper = getDBOpenHelper();
        CaseRecord result = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            CaseRecordDao caseDao = daoSession.getCaseRecordDao();
            QueryBuilder<CaseRecord> queryBuilder = caseDao.queryBuilder();
            result = queryBuilder.where(CaseRecordDao.Properties.ServerId.eq(serverId)).unique();
            if (result != null) {
                updateCaseRecordState(result, state);
            }
        }
        return result;
    }

    /**
     * Closes the shared helper and clears it under the same lock used to create it, so the next
     * call builds a fresh one for the current user. Requires that a helper has been built.
     */
    public void recycle() {
        synchronized (ECGDBManager.class) {
            mDBOpenHelper.close();
            mDBOpenHelper = null;
        }
    }
}
