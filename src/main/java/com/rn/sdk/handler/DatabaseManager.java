/*
 * Reference-counts one shared writable SQLiteDatabase. The first open gets it from the given
 * helper, later opens reuse it, and it is closed only once every open has been matched by a close.
 */
package com.rn.sdk.handler;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static volatile DatabaseManager SINGLETON;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {

        if (SINGLETON == null) {
            synchronized (DatabaseManager.class) {
                if (SINGLETON == null) {
                    SINGLETON = new DatabaseManager();
                }
            }
        }

        return SINGLETON;
    }

    /**维护一个原子性的计数变量*/
    private AtomicInteger mQueryOrderDBOpenCounter = new AtomicInteger();

    private SQLiteDatabase mQueryOrderDB;


    /**获取一把同步锁，每次打开数据库进行计数，然后创建数据库实例*/
    public synchronized SQLiteDatabase openQueryOrderDB(SQLiteOpenHelper helper) {
        // Only the open that moves the count from 0 to 1 asks the helper; helpers passed while the
        // count stays above zero are ignored.
        if (mQueryOrderDBOpenCounter.incrementAndGet() == 1) {
            mQueryOrderDB = helper.getWritableDatabase();
        }

        return mQueryOrderDB;
    }

    public synchronized void closeQueryOrderDB() {
        if (mQueryOrderDBOpenCounter.decrementAndGet() == 0) {
            if (mQueryOrderDB != null) {
                mQueryOrderDB.close();
            }
        }
    }
}
