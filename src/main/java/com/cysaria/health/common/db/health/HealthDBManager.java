/*
 * Reads laboratory and area hierarchies from SQLite through one lazily created, process-wide
 * manager that holds a HealthDBOpenHelper. Each query gets a readable database from the helper,
 * filters by parent_id, id or code, copies cursor rows into Laboratory or Area objects, closes the
 * cursor and returns. The single-row lookups and getDistrictByCode also close the database before
 * returning, while the list methods leave it open. Every public instance method is synchronized,
 * so queries from different threads run one at a time. closeDB releases the helper and clears the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.cysaria.health.common.db.health;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.entity.Area;
import com.cysaria.health.common.entity.District;
import com.cysaria.health.common.entity.Laboratory;

import java.util.ArrayList;
import java.util.List;

public class HealthDBManager {
    /**
     * Shared instance; null until the first getInstance call and again after closeDB.
     */
    private static HealthDBManager sDBManager;
    private HealthDBOpenHelper mDBHelper;

    private HealthDBManager() {
        mDBHelper = HealthDBOpenHelper.getInstance(GlobalApplication.getInstance());
    }

    /**
     * Locking on the class keeps two threads from each creating a manager; every call takes the
     * lock, even after creation.
     */
    public static synchronized HealthDBManager getInstance() {
        if (sDBManager == null) {
            sDBManager = new HealthDBManager();
        }
        return sDBManager;
    }

    /**
     * 获取实验室（Laboratory）的顶级列表（父ID为0）
     */
    public synchronized List<Laboratory> getParentLaboratoryList() {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        List<Laboratory> laboratoryList = new ArrayList<>();
        // If the database is not open, the query is skipped and an empty list is returned, never
        // null.
        if (database.isOpen()) {
            String selection = LaboratoryDao.COLUMN_NAME_PARENT_ID + " =?";
            String[] selectionArgs = {"0"};
            Cursor cursor = database.query(LaboratoryDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so their order in the table does not matter.
                String name = cursor.getString(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_NAME));
                int id = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_ID));
                int parentId = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_PARENT_ID));
                String code = cursor.getString(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_CODE));
                int state = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_STATE));
                laboratoryList.add(new Laboratory(name, id, parentId, code, state));
            }
            cursor.close();
        }
        return laboratoryList;
    }

    /**
     * 根据父ID，获取实验室（Laboratory）的列表
     */
    public synchronized List<Laboratory> getLaboratoryListFromParentID(int parentID) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        List<Laboratory> laboratoryList = new ArrayList<>();
        if (database.isOpen()) {
            String selection = LaboratoryDao.COLUMN_NAME_PARENT_ID + " =?";
            String[] selectionArgs = {String.valueOf(parentID)};
            Cursor cursor = database.query(LaboratoryDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_NAME));
                int id = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_ID));
                String code = cursor.getString(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_CODE));
                int state = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_STATE));
                // parentID is reused instead of reading the column, since every returned row was
                // selected by it.
                laboratoryList.add(new Laboratory(name, id, parentID, code, state));
            }
            cursor.close();
        }
        return laboratoryList;
    }

    /**
     * 根据实验室或者检测室编码，获取实验室或检测室的详细数据
     */
    @Nullable
    public synchronized Laboratory getLaboratoryByCode(String laboratoryCode) {
        // Null or empty codes return null without opening the database.
        if (TextUtils.isEmpty(laboratoryCode)) {
            return null;
        }
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        if(database.isOpen()){
            String selection = LaboratoryDao.COLUMN_NAME_CODE + " =? ";
            String[] selectionArgs = {laboratoryCode};
            Cursor cursor = database.query(LaboratoryDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
            // Only the first matching row is used; further rows with the same code are ignored.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_NAME));
                int id = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_ID));
                int parentId = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_PARENT_ID));
                int state = cursor.getInt(cursor.getColumnIndex(LaboratoryDao.COLUMN_NAME_STATE));
                cursor.close();
                database.close();
                // The argument, not the stored column, supplies the code of the returned
                // Laboratory.
                return new Laboratory(name, id, parentId, laboratoryCode, state);
            }
            cursor.close();
            database.close();
        }
        return null;
    }

    /**
     * 根据地域编码，返回地域把详细信息（Area）。
     */
    @Nullable
    public synchronized Area getAreaByCode(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            return null;
        }
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        if(database.isOpen()){
            String selection = AreaDao.COLUMN_NAME_ID + " =? ";
            String[] selectionArgs = {areaCode};
            // Unlike the other queries, this one passes a null column array, which asks SQLite for
            // every column.
            Cursor cursor = database.query(AreaDao.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex(AreaDao.COLUMN_NAME_NAME));
                int parentId = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_PARENT_ID));
                cursor.close();
                database.close();
                // areaCode must parse as an int, or Integer.valueOf throws NumberFormatException
                // after the row was found and the database closed; for example "110000" becomes
                // 110000.
                return new Area(name, Integer.valueOf(areaCode), parentId);
            }
            cursor.close();
            database.close();
        }
        return null;
    }

    /**
     * 获取省级地域列表
     */
    public synchronized List<Area> getProvinceAreaList(){
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        List<Area> provinceList = new ArrayList<>();
        if (database.isOpen()) {
            // Provinces are the rows whose parent_id is 0, the same root marker the laboratory
            // lists use.
            String selection = AreaDao.COLUMN_NAME_PARENT_ID + " =?";
            String[] selectionArgs = {"0"};
            Cursor cursor = database.query(AreaDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                int code = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_ID));
                String name = cursor.getString(cursor.getColumnIndex(AreaDao.COLUMN_NAME_NAME));
                int parentCode = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_PARENT_ID));
                provinceList.add(new Area(name, code, parentCode));
            }
            cursor.close();
        }
        return provinceList;
    }

    /**
     * 根据上级代码获取次级地域列表
     */
    public synchronized List<Area> getAreaListFromParentCode(int parentCode){
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        List<Area> areaList = new ArrayList<>();
        if (database.isOpen()) {
            String selection = AreaDao.COLUMN_NAME_PARENT_ID + " =?";
            String[] selectionArgs = {String.valueOf(parentCode)};
            Cursor cursor = database.query(AreaDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                int code = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_ID));
                String name = cursor.getString(cursor.getColumnIndex(AreaDao.COLUMN_NAME_NAME));
                // parentCode comes from the argument, since all returned rows share it.
                areaList.add(new Area(name, code, parentCode));
            }
            cursor.close();
        }
        return areaList;
    }

    /**
     * 根据镇代码/区县代码，获取镇名/区县名、所属市名、所属省名
     */
    @Nullable
    public synchronized District getDistrictByCode(int townOrCountyCode) {
        // Walks up three rows of the same table: the level-3 row for the given code, its parent as
        // the city, and that row's parent as the province. For example, code 110105 with parent_id
        // 110100, whose row has parent_id 110000, gives town 110105, city 110100 and province
        // 110000. The District is returned only when all three rows exist.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        if (database.isOpen()) {
            String selection = AreaDao.COLUMN_NAME_ID + " =? ";
            String[] selectionArgs = {String.valueOf(townOrCountyCode)};
            Cursor cursor = database.query(AreaDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int level = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_LEVEL));
                // A row with any level other than 3 gives null, so a city or province code cannot
                // be passed in.
                if (level != 3) {//townOrCountyCode非区县级代码
                    cursor.close();
                    database.close();
                    return null;
                }
                District district = new District();
                int code = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_ID));
                String name = cursor.getString(cursor.getColumnIndex(AreaDao.COLUMN_NAME_NAME));
                int parentCode = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_PARENT_ID));
                Area town = new Area(name, code, parentCode);
                district.setTown(town);//保存该地域为区县级

                // The first cursor is closed before the variable is reused for the parent query.
                cursor.close();
                selection = AreaDao.COLUMN_NAME_ID + " =? ";
                selectionArgs = new String[]{String.valueOf(parentCode)};
                cursor = database.query(AreaDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    // The city's code is the town's parent_id; parentCode is then overwritten with
                    // the city's own parent for the next lookup.
                    int cityCode = parentCode;
                    String cityName = cursor.getString(cursor.getColumnIndex(AreaDao.COLUMN_NAME_NAME));
                    parentCode = cursor.getInt(cursor.getColumnIndex(AreaDao.COLUMN_NAME_PARENT_ID));
                    Area city = new Area(cityName, cityCode, parentCode);
                    district.setCity(city);//保存该地域为市级

                    cursor.close();
                    selection = AreaDao.COLUMN_NAME_ID + " =? ";
                    selectionArgs = new String[]{String.valueOf(parentCode)};
                    cursor = database.query(AreaDao.TABLE_NAME, new String[]{}, selection, selectionArgs, null, null, null);
                    if (cursor.moveToFirst()) {
                        int provinceCode = parentCode;
                        String provinceName = cursor.getString(cursor.getColumnIndex(AreaDao.COLUMN_NAME_NAME));
                        // The province gets parent 0 directly instead of reading its parent_id
                        // column.
                        Area province = new Area(provinceName, provinceCode, 0);
                        district.setProvince(province);//保存该地域为省级
                        cursor.close();
                        database.close();
                        return district;
                    }
                }
            }
            // Reached when the id is unknown or the city or province row is missing; the partly
            // filled District is dropped, and the cursor closed here is whichever query ran last.
            cursor.close();
            database.close();
        }
        return null;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDB() {
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        // Clearing the static reference makes the next getInstance create a new manager, which
        // fetches the helper again.
        sDBManager = null;
    }
}
