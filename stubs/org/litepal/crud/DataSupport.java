/*
 * Stand-in for the LitePal ORM library (not served by any registry): base class of the stored
 * models, with saving, deleting and querying on the SQLite database opened by LitePal.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.List;

public class DataSupport {

    /**
     * Row id of this object; 0 while it has not been saved.
     */
    long baseObjId;

    /**
     * Inserts the object, or updates its row when it was saved or found before.
     *
     * @return false when the database refused the insert
     */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        ModelTable table = ModelTable.of(getClass());
        ContentValues values = table.toValues(this);
        if (baseObjId > 0 && db.update(table.getName(), values, ModelTable.ID + " = ?",
                new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table.getName(), null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        table.setId(this, id);
        return true;
    }

    /**
     * Deletes the object's row.
     *
     * @return number of rows deleted, 0 when the object was never saved
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        ModelTable table = ModelTable.of(getClass());
        int rows = LitePal.getDatabase().delete(table.getName(), ModelTable.ID + " = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(LitePal.getDatabase(), modelClass, null, null);
    }

    /**
     * @param conditions an SQL condition with {@code ?} placeholders, followed by their values
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }
}
