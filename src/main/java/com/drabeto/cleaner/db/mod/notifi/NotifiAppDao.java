/*
 * Keeps the notification cleaner's app list in its own SQLite database, one row per package with a
 * white flag of 0 or 1. SQLiteOpenHelper creates the table on first open, and each method opens
 * the database on demand. insert never overwrites an existing row, so a package keeps its flag
 * when it is added again. setWhite changes only rows that already exist.
 */
package com.drabeto.cleaner.db.mod.notifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification cleaner's app list, in SQLite: each package with its white-list flag.
 */
public class NotifiAppDao extends SQLiteOpenHelper {

    private static final String TABLE = "notifi_app";

    public NotifiAppDao(Context context) {
        super(context.getApplicationContext(), "notifi_app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package_name primary key is what makes a duplicate insert conflict; white defaults
        // to 0.
        db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, white INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * With the version fixed at 1, this runs only if the version passed to super is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<SCNotifiAppInfo> queryAll() {
        List<SCNotifiAppInfo> apps = new ArrayList<>();
        // Rows come back ordered by package name; try-with-resources closes the cursor even if
        // reading fails.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"package_name", "white"},
                null, null, null, null, "package_name")) {
            while (cursor.moveToNext()) {
                apps.add(new SCNotifiAppInfo(cursor.getString(0), cursor.getInt(1) != 0));
            }
        }
        return apps;
    }

    /**
     * Adds the package, not white-listed; a package already there is left as it is.
     */
    public void insert(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        // CONFLICT_IGNORE turns a duplicate into a no-op that returns -1 instead of an error, so
        // the existing white value is kept.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void setWhite(String packageName, boolean white) {
        ContentValues values = new ContentValues();
        values.put("white", white ? 1 : 0);
        // A package missing from the table updates zero rows; nothing is inserted.
        getWritableDatabase().update(TABLE, values, "package_name = ?", new String[]{packageName});
    }

    public boolean isWhite(String packageName) {
        // A package missing from the list counts as not white-listed.
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM " + TABLE + " WHERE package_name = ? AND white = 1",
                new String[]{packageName}) > 0;
    }
}
