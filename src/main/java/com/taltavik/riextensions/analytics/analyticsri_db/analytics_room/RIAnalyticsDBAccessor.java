/*
 * Wraps the table operations of the upload path: insert appends an event, getOldest reads a batch
 * in id order, deleteRange removes that batch by its id bounds once it is delivered, and count
 * gives the backlog. Each call opens the helper's database on demand, so the accessor keeps no
 * connection state of its own.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of the event table (values always go in as parameters).
 */
public class RIAnalyticsDBAccessor {

    public final RIAnalyticEventDB db;

    public RIAnalyticsDBAccessor(RIAnalyticEventDB db) {
        this.db = db;
    }

    /**
     * Stores row and sets its id.
     */
    public long insert(RIAnalyticEventsTableRow row) {
        ContentValues values = new ContentValues();
        values.put(RIAnalyticEventDB.COLUMN_PAYLOAD, row.payload);
        values.put(RIAnalyticEventDB.COLUMN_CREATED_AT, row.createdAt);
        // insertOrThrow raises SQLException instead of returning -1, so a returned id always names
        // a stored row.
        row.id = db.getWritableDatabase().insertOrThrow(RIAnalyticEventDB.TABLE, null, values);
        return row.id;
    }

    /**
     * The oldest rows, at most limit of them.
     */
    public List<RIAnalyticEventsTableRow> getOldest(int limit) {
        List<RIAnalyticEventsTableRow> rows = new ArrayList<>();
        // Ascending id order is insertion order, because ids only grow; the limit is passed as
        // text, as the query API needs.
        Cursor cursor = db.getReadableDatabase().query(RIAnalyticEventDB.TABLE,
                new String[]{RIAnalyticEventDB.COLUMN_ID, RIAnalyticEventDB.COLUMN_PAYLOAD, RIAnalyticEventDB.COLUMN_CREATED_AT},
                null, null, null, null, RIAnalyticEventDB.COLUMN_ID + " ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                rows.add(new RIAnalyticEventsTableRow(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Deletes the rows with ids from firstId to lastId.
     */
    public int deleteRange(long firstId, long lastId) {
        // Both bounds are inclusive; example: a batch read as ids 5 to 9 deletes with firstId 5
        // and lastId 9, and since ids only grow, no row stored after the read falls inside that
        // range.
        return db.getWritableDatabase().delete(RIAnalyticEventDB.TABLE,
                RIAnalyticEventDB.COLUMN_ID + " >= ? AND " + RIAnalyticEventDB.COLUMN_ID + " <= ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)});
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), RIAnalyticEventDB.TABLE);
    }
}
