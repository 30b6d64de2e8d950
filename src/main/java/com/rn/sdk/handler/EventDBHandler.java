/*
 * Stores pending analytics events in a SQLite table of uuid and request text, so they are kept
 * until they are uploaded. Rows are read back as Event objects, inserted one per Event and deleted
 * by uuid. The public methods are synchronized on the helper, so calls from different threads run
 * one after another.
 */
package com.rn.sdk.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rn.sdk.entity.Event;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地事件数据库管理
 */
public class EventDBHandler extends SQLiteOpenHelper {

    /**
     * Version passed to SQLiteOpenHelper; onUpgrade only logs, so raising this number keeps the
     * existing table unchanged.
     */
    private static final int RN_EVENT_DB_VERSION = 1;

    private static final String RN_EVENT_DB_NAME = "rn_event_db";

    /**
     * 表名
     **/
    private static final String RN_EVENT_TABLE_NAME = "rn_event_table";

    private static final String COLUMN_UUID = "uuid";
    private static final String COLUMN_REQUEST = "request";

    public EventDBHandler(Context context) {

        super(context, RN_EVENT_DB_NAME, null, RN_EVENT_DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        Logger.d("rn event db onCreate() called");

        // The table has no key or uniqueness on uuid, so the same uuid can be inserted more than
        // once, and deleteEvent then removes all such rows together.
        String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "
                        + RN_EVENT_TABLE_NAME + "("
                        + COLUMN_UUID + " varchar(64),"
                        + COLUMN_REQUEST + " text"
                        + ");";

        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        Logger.d("onUpgrade is called");
    }

    /**
     * 获取数据库中所有的事件
     */
    public synchronized List<Event> getAllEvents() {

        // The caller gets an empty list, not null, when the table is empty or the query throws.
        // Events read before an exception stay in the list.
        List<Event> events = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            // The database is closed at the end of every call, so no connection stays open between
            // calls. The calls are synchronized, so one thread's close never falls inside another's
            // call on this helper.
            db = this.getReadableDatabase();
            if (db != null) {
                cursor = db.query(RN_EVENT_TABLE_NAME, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    // getColumnIndex returns -1 for an unknown name, so these names must match the
                    // columns created in onCreate.
                    String uuid = cursor.getString(cursor.getColumnIndex(COLUMN_UUID));
                    String request = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST));
                    events.add(new Event(uuid, request));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
            close(db);
        }

        return events;
    }

    public synchronized boolean insertEvent(Event rnEvent) {

        boolean succeeded = false;
        SQLiteDatabase db = null;

        try {

            db = this.getWritableDatabase();
            if (db != null) {

                String uuid = rnEvent.getUUid();
                String request = rnEvent.getRequest();

                ContentValues contentValues = new ContentValues();

                contentValues.put(COLUMN_UUID, uuid);
                contentValues.put(COLUMN_REQUEST, request);

                // insert returns the new row id, or -1 when the row could not be written; that -1
                // is the only failure signal checked here.
                long eventId = db.insert(RN_EVENT_TABLE_NAME, null, contentValues);

                if (-1 != eventId) {
                    succeeded = true;
                }
            }

            if (succeeded) {
                Logger.d("insert event success");
            } else {
                Logger.d("insert event failed");
            }

            close(db);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return succeeded;
    }

    public synchronized boolean deleteEvent(Event event) {

        boolean succeed = false;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            if (db != null) {
                // Removes every row with this uuid, so the count includes duplicates. Zero rows,
                // as for an event already deleted, is reported as failure.
                long rawsAffected = db.delete(RN_EVENT_TABLE_NAME, COLUMN_UUID + " = ?", new String[]{event.getUUid()});
                if (0 != rawsAffected) {
                    succeed = true;
                }
            }


            if (succeed) {
                Logger.d("delete event success");
            } else {
                Logger.d("delete event failed");
            }

            close(db);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return succeed;
    }

    private void close(SQLiteDatabase db) {

        if (db != null) {
            db.close();
        }
    }

    private void close(Cursor cursor) {

        if (cursor != null) {
            cursor.close();
        }
    }
}
