/*
 * Keeps analytics events waiting for upload in one SQLite table, each row holding the event JSON
 * and its creation time under an autoincrement id. The helper owns the single
 * RIAnalyticsDBAccessor that does all reads and writes. Write-ahead logging lets reads run during
 * a write, and flush pushes the log into the main file.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics event store: an SQLite database with one table of events waiting for upload.
 */
public class RIAnalyticEventDB extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ri_analytics_events.db";
    public static final int VERSION = 1;
    public static final String TABLE = "ri_analytic_events";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PAYLOAD = "payload";
    public static final String COLUMN_CREATED_AT = "created_at";

    public final RIAnalyticsDBAccessor accessor;

    public RIAnalyticEventDB(Context context) {
        // The application context is preferred so the helper does not hold an activity alive; a
        // context that has none is used as it is.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DATABASE_NAME, null, VERSION);
        setWriteAheadLoggingEnabled(true);
        accessor = new RIAnalyticsDBAccessor(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them, which is what lets an upload
        // delete a batch by its first and last id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PAYLOAD + " TEXT NOT NULL, "
                + COLUMN_CREATED_AT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With CREATE TABLE IF NOT EXISTS, an upgrade leaves an existing table and its rows as
        // they are.
        onCreate(db);
    }

    public RIAnalyticsDBAccessor getAccessor() {
        return accessor;
    }

    /**
     * Writes what the write-ahead log holds into the database file (before the app exits).
     */
    public void flush() {
        Cursor cursor = getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();
    }
}
