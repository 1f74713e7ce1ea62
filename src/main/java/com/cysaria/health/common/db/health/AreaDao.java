/*
 * Thin front for the province_cities_areas table: the column-name constants are what
 * HealthDBManager uses to build its area queries, and each method forwards to whichever manager
 * HealthDBManager.getInstance currently returns.
 */
package com.cysaria.health.common.db.health;

import com.cysaria.health.common.entity.Area;

import java.util.List;

public class AreaDao {

    public static final String TABLE_NAME = "province_cities_areas";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_PARENT_ID = "parent_id";
    public static final String COLUMN_NAME_LEVEL = "level";

    public List<Area> getProvinceAreaList() {
        return HealthDBManager.getInstance().getProvinceAreaList();
    }

    public synchronized List<Area> getAreaListFromParentCode(int code) {
        return HealthDBManager.getInstance().getAreaListFromParentCode(code);
    }

    /**
     * Closes the shared helper and clears the singleton, which affects laboratory queries too.
     */
    public void closeDB() {
        HealthDBManager.getInstance().closeDB();
    }
}
