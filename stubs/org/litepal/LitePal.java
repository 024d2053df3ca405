/*
 * Stand-in for the LitePal ORM library (not served by any registry): keeps the application
 * context and opens the SQLite database described by assets/litepal.xml on first use.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {

    private static Context context;
    private static LitePalOpenHelper helper;

    private LitePal() {
    }

    /**
     * Remembers the context; the database itself is opened by the first query or save.
     */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        LitePal.context = app != null ? app : context;
    }

    /**
     * Writable database named in litepal.xml, with a table for each mapped class.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            helper = new LitePalOpenHelper(context, LitePalConfig.read(context));
        }
        return helper.getWritableDatabase();
    }
}
