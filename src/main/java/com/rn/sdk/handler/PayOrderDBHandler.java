/*
 * Persists payment orders in a SQLite table of receipt data, cno and channel, so they can be
 * reported to the server later. Rows come back as PayOrder objects, are added one per PayOrder and
 * are removed by cno. Each method obtains a database from this helper and closes it when done.
 * Unlike EventDBHandler, these methods are not synchronized.
 */
package com.rn.sdk.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rn.sdk.entity.PayOrder;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付订单数据库管理类
 */
public class PayOrderDBHandler extends SQLiteOpenHelper {

    /**
     * Version passed to SQLiteOpenHelper; onUpgrade only logs, so raising it leaves the existing
     * table as it is.
     */
    private static final int RN_ORDER_DB_VERSION = 1;

    private static final String RN_ORDER_DB_NAME = "rn_order_db";

    /**
     * 维护表名
     */
    private static final String RN_ORDER_TABLE_NAME = "rn_order_table";

    /**
     * 定义列名
     */
    private static final String COLUMN_NAME_RECEIPTDATA = "receiptdata";
    private static final String COLUMN_NAME_CNO = "cno";
    private static final String COLUMN_NAME_CHANNEL = "channel";

    /**
     * 创建表
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + RN_ORDER_TABLE_NAME + " (" +
                    COLUMN_NAME_RECEIPTDATA + " TEXT" + "," + COLUMN_NAME_CNO
                    + " TEXT" + "," + COLUMN_NAME_CHANNEL + " TEXT)";

    public PayOrderDBHandler(Context context) {
        super(context, RN_ORDER_DB_NAME, null, RN_ORDER_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        Logger.d("rn order db onCreate() called");

        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        Logger.d("onUpgrade is called");
    }

    /**
     * 获取数据库中所有的支付订单
     */
    public List<PayOrder> getAllPayOrders() {

        // The caller gets an empty list rather than null when there are no rows or reading throws.
        // Orders read before an exception are still returned.
        List<PayOrder> payOrders = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                cursor = db.query(RN_ORDER_TABLE_NAME, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a missing name, so these names must match the
                    // columns in SQL_CREATE_ENTRIES.
                    String receiptdata = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RECEIPTDATA));
                    String cno = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CNO));
                    String channel = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHANNEL));
                    payOrders.add(new PayOrder(receiptdata, cno, channel));
                }
                close(cursor);
            }
            close(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payOrders;
    }

    /**
     * 插入一个支付订单到数据库
     */
    public boolean insertPayOrder(PayOrder payOrder) {

        boolean succeeded = false;
        SQLiteDatabase db = null;

        try {

            db = this.getWritableDatabase();
            if (db != null) {

                String receiptdata = payOrder.getReceiptdata();
                String cno = payOrder.getCno();
                String channel = payOrder.getChannel();

                ContentValues contentValues = new ContentValues();

                contentValues.put(COLUMN_NAME_RECEIPTDATA, receiptdata);
                contentValues.put(COLUMN_NAME_CNO, cno);
                contentValues.put(COLUMN_NAME_CHANNEL, channel);
                // insert signals failure by returning -1 rather than throwing, which is the case
                // the check below looks for.
                long insertOrderId = db.insert(RN_ORDER_TABLE_NAME, null, contentValues);
                if (-1 != insertOrderId) {
                    succeeded = true;
                }
            }

            if (succeeded) {
                Logger.d("insert pay order success");
            } else {
                Logger.d("insert pay order failed");
            }

            close(db);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return succeeded;
    }

    public boolean deletePayOrder(PayOrder payOrder) {

        boolean succeed = false;
        SQLiteDatabase db = null;

        try {

            db = this.getWritableDatabase();
            if (db != null) {
                // Matches on cno only, so every row sharing that cno is removed together whatever
                // its receipt data or channel. Zero rows affected is reported as failure.
                long rawsAffected = db.delete(RN_ORDER_TABLE_NAME, COLUMN_NAME_CNO + " = ?", new String[]{payOrder.getCno()});
                if (0 != rawsAffected) {
                    succeed = true;
                }
            }

            if (succeed) {
                Logger.d("delete pay order success");
            } else {
                Logger.d("delete pay order failed");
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
