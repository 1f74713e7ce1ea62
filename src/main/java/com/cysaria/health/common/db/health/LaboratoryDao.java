/*
 * Thin front for the laboratory table: the constants name the columns HealthDBManager reads, and
 * each method forwards to whichever manager HealthDBManager.getInstance currently returns.
 */
package com.cysaria.health.common.db.health;

import com.cysaria.health.common.entity.Laboratory;

import java.util.List;

public class LaboratoryDao {

    public static final String TABLE_NAME = "laboratory";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_PARENT_ID = "parent_id";
    public static final String COLUMN_NAME_CODE = "code";
    public static final String COLUMN_NAME_STATE = "state";

    public List<Laboratory> getParentLaboratoryList() {
        return HealthDBManager.getInstance().getParentLaboratoryList();
    }

    public List<Laboratory> getLaboratoryListFromParentID(int parentID) {
        return HealthDBManager.getInstance().getLaboratoryListFromParentID(parentID);
    }

    /**
     * Shuts down the shared manager, which affects area queries too, because both DAOs use the
     * same instance.
     */
    public void closeDB() {
        HealthDBManager.getInstance().closeDB();
    }
}
