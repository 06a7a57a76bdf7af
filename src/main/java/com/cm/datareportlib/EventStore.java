/*
 * Stores events as JSON text in SQLite, with one table per EventType. Each row holds an
 * AUTOINCREMENT id, the JSON text and the insert time in milliseconds. Callers add rows with
 * insert, read the oldest rows with getBatch, then delete up to the returned id with removeBatch.
 * Ids only grow, so rows inserted between those two calls have larger ids and survive the delete.
 * Every public method catches SQLiteException, logs it and returns -1 or null, so database errors
 * never reach the caller.
 */
package com.cm.datareportlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

// 本地事件存储，每种事件类型一张表
class EventStore {
    private static final String TAG = "Dirty.EventStore";

    /**
     * Raising this runs onUpgrade, which drops every event table together with the events it
     * holds.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String KEY_ID = "_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_CREATED_AT = "created_at";

    enum EventType {
        EVENTS;

        // 表名为枚举名的小写，例如 events
        String getTableName() {
            // Locale.US keeps a locale such as Turkish from changing the case mapping of I; EVENTS
            // gives "events".
            return name().toLowerCase(Locale.US);
        }
    }

    private final DatabaseHelper dbHelper;

    EventStore(Context context, String name) {
        // SQLiteOpenHelper opens lazily: the database file with this name is created on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = new DatabaseHelper(context, name);
    }

    /**
     * Stores one event as its JSON text and returns how many events are stored now, or -1 on
     * failure.
     */
    int insert(JSONObject json, EventType type) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The JSON is kept as text so that getBatch can join rows into an array string without
            // parsing them.
            values.put(KEY_DATA, json.toString());
            values.put(KEY_CREATED_AT, System.currentTimeMillis());
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so that
            // case is checked here.
            if (db.insert(type.getTableName(), null, values) == -1) {
                return -1;
            }
            // Counts every row of the table after the insert; on an empty table, three inserts
            // return 1, 2 and 3.
            return (int) DatabaseUtils.queryNumEntries(db, type.getTableName());
        } catch (SQLiteException e) {
            Log.e(TAG, "insert failed", e);
            return -1;
        }
    }

    // 已存储的事件数，失败返回 -1
    int getCount(EventType type) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            return (int) DatabaseUtils.queryNumEntries(db, type.getTableName());
        } catch (SQLiteException e) {
            Log.e(TAG, "getCount failed", e);
            return -1;
        }
    }

    /**
     * Returns null when nothing is stored (or on failure), else {id of the last event in the
     * batch, JSON array text of the oldest n events in id order}.
     */
    String[] getBatch(EventType type, int n) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Ascending id with LIMIT n returns the oldest n rows; n = 2 over three rows yields
            // ids 1 and 2.
            cursor = db.query(type.getTableName(), new String[]{KEY_ID, KEY_DATA},
                    null, null, null, null, KEY_ID + " ASC", String.valueOf(n));
            String lastId = null;
            StringBuilder array = new StringBuilder("[");
            while (cursor.moveToNext()) {
                // A comma goes before every row except the first.
                if (lastId != null) {
                    array.append(',');
                }
                // Because rows come in ascending order, lastId ends as the largest id in the
                // batch.
                lastId = cursor.getString(0);
                array.append(cursor.getString(1));
            }
            array.append(']');
            // With no rows the text would be "[]"; null is returned instead so that callers can
            // tell there is nothing to send.
            if (lastId == null) {
                return null;
            }
            // For example, ids 1 and 2 holding {"n":0} and {"n":1} give {"2",
            // "[{\"n\":0},{\"n\":1}]"}.
            return new String[]{lastId, array.toString()};
        } catch (SQLiteException e) {
            Log.e(TAG, "getBatch failed", e);
            return null;
        } finally {
            // cursor stays null if the query threw before it was assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the events with id <= lastId and returns how many remain, or -1 on failure.
     */
    int removeBatch(String lastId, EventType type) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The bound text gets the INTEGER column's numeric affinity, so "10" compares as 10
            // and sorts above 9. Every row up to that id goes, including any older rows. The
            // delete count is ignored; the count of remaining rows is returned instead. For
            // example, three rows and lastId "2" leave 1.
            db.delete(type.getTableName(), KEY_ID + " <= ?", new String[]{lastId});
            return (int) DatabaseUtils.queryNumEntries(db, type.getTableName());
        } catch (SQLiteException e) {
            Log.e(TAG, "removeBatch failed", e);
            return -1;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file is new, so a new EventType constant gets
            // its table only in new databases or after DATABASE_VERSION changes.
            for (EventType type : EventType.values()) {
                db.execSQL("CREATE TABLE " + type.getTableName() + " ("
                        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_DATA + " TEXT NOT NULL, "
                        + KEY_CREATED_AT + " INTEGER NOT NULL)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (EventType type : EventType.values()) {
                db.execSQL("DROP TABLE IF EXISTS " + type.getTableName());
            }
            onCreate(db);
        }
    }
}
