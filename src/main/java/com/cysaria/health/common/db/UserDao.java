/*
 * Maps User entities to the USER table for greenDAO. It declares the columns, creates and drops
 * the table, binds an entity's fields into insert and update statements, and reads cursor rows
 * back into entities. Column order is the shared contract: each Property ordinal is its cursor
 * offset, and that ordinal plus one is its bind index. The Properties, createTable, both
 * bindValues methods and readEntity must therefore change together. The primary key is the SQLite
 * rowid in _id, which is written back into the entity after insert.
 */
package com.cysaria.health.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cysaria.health.common.entity.user.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Table name used by greenDAO. createTable and dropTable spell the same quoted name out
     * themselves.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only RowId is flagged as the primary key, and its column is _id.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property RealName = new Property(4, String.class, "realName", false, "REAL_NAME");
        public final static Property HospitalId = new Property(5, String.class, "hospitalId", false, "HOSPITAL_ID");
        public final static Property HospitalName = new Property(6, String.class, "hospitalName", false, "HOSPITAL_NAME");
        public final static Property RemoteHospitalId = new Property(7, String.class, "remoteHospitalId", false, "REMOTE_HOSPITAL_ID");
        public final static Property RemoteHospitalName = new Property(8, String.class, "remoteHospitalName", false, "REMOTE_HOSPITAL_NAME");
        public final static Property LastLoginDate = new Property(9, String.class, "lastLoginDate", false, "LAST_LOGIN_DATE");
        public final static Property MobileNumber = new Property(10, String.class, "mobileNumber", false, "MOBILE_NUMBER");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, even if its columns differ.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing a deleted row's id. USER_ID and USER_NAME are
        // UNIQUE, so inserting a second row with a value already present in either column fails
        // with a constraint error. Several NULLs do not clash.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"USER_ID\" TEXT UNIQUE ," + // 1: userId
                "\"USER_NAME\" TEXT UNIQUE ," + // 2: userName
                "\"PASSWORD\" TEXT," + // 3: password
                "\"REAL_NAME\" TEXT," + // 4: realName
                "\"HOSPITAL_ID\" TEXT," + // 5: hospitalId
                "\"HOSPITAL_NAME\" TEXT," + // 6: hospitalName
                "\"REMOTE_HOSPITAL_ID\" TEXT," + // 7: remoteHospitalId
                "\"REMOTE_HOSPITAL_NAME\" TEXT," + // 8: remoteHospitalName
                "\"LAST_LOGIN_DATE\" TEXT," + // 9: lastLoginDate
                "\"MOBILE_NUMBER\" TEXT);"); // 10: mobileNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null field
        // then binds as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            // Bind indices start at 1: rowId goes to 1 and mobileNumber to 11, matching Property
            // ordinals 0 to 10. A null rowId leaves _id NULL, so on insert SQLite assigns the key.
            stmt.bindLong(1, rowId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(5, realName);
        }
 
        String hospitalId = entity.getHospitalId();
        if (hospitalId != null) {
            stmt.bindString(6, hospitalId);
        }
 
        String hospitalName = entity.getHospitalName();
        if (hospitalName != null) {
            stmt.bindString(7, hospitalName);
        }
 
        String remoteHospitalId = entity.getRemoteHospitalId();
        if (remoteHospitalId != null) {
            stmt.bindString(8, remoteHospitalId);
        }
 
        String remoteHospitalName = entity.getRemoteHospitalName();
        if (remoteHospitalName != null) {
            stmt.bindString(9, remoteHospitalName);
        }
 
        String lastLoginDate = entity.getLastLoginDate();
        if (lastLoginDate != null) {
            stmt.bindString(10, lastLoginDate);
        }
 
        String mobileNumber = entity.getMobileNumber();
        if (mobileNumber != null) {
            stmt.bindString(11, mobileNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same bindings as the Database overload above, for a raw SQLiteStatement. Both overloads
        // must keep the same indices.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(5, realName);
        }
 
        String hospitalId = entity.getHospitalId();
        if (hospitalId != null) {
            stmt.bindString(6, hospitalId);
        }
 
        String hospitalName = entity.getHospitalName();
        if (hospitalName != null) {
            stmt.bindString(7, hospitalName);
        }
 
        String remoteHospitalId = entity.getRemoteHospitalId();
        if (remoteHospitalId != null) {
            stmt.bindString(8, remoteHospitalId);
        }
 
        String remoteHospitalName = entity.getRemoteHospitalName();
        if (remoteHospitalName != null) {
            stmt.bindString(9, remoteHospitalName);
        }
 
        String lastLoginDate = entity.getLastLoginDate();
        if (lastLoginDate != null) {
            stmt.bindString(10, lastLoginDate);
        }
 
        String mobileNumber = entity.getMobileNumber();
        if (mobileNumber != null) {
            stmt.bindString(11, mobileNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User and fills it through the overload below.
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // offset is where this entity's columns start in the cursor, so a query that puts 3 other
        // columns first reads userName from column 5. Each NULL column sets its field to null
        // rather than to a default.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRealName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHospitalId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHospitalName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemoteHospitalId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemoteHospitalName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastLoginDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMobileNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // The rowid SQLite gave the new row is stored back into the entity, so later updates and
        // deletes can find it by key.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(User entity) {
        // An entity has a key once rowId is set, as after insert or readEntity.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
