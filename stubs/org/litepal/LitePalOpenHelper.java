/*
 * Stand-in for the LitePal ORM library (not served by any registry): opens the database and
 * creates or extends one table per mapped model class.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.ModelTable;

final class LitePalOpenHelper extends SQLiteOpenHelper {

    private final LitePalConfig config;

    LitePalOpenHelper(Context context, LitePalConfig config) {
        super(context, config.dbName, null, config.version);
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * A new version adds the tables and columns that are missing; existing rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (String className : config.classNames) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("mapped class not found: " + className, e);
            }
            ModelTable.of(modelClass).create(db);
        }
    }
}
