/*
 * Keeps pending query orders in a local SQLite table and lets callers list, add and remove them.
 * Each public method is synchronized, opens the database through DatabaseManager with this helper,
 * does one operation, then calls closeDB before returning. Exceptions are caught and printed, so
 * callers get a list or a false result instead of an exception. Rows have no key and are matched
 * only by cno, and only when deleting.
 */
package com.rn.sdk.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class QueryOrderDBHandler extends SQLiteOpenHelper {

	private static final int RN_QUERY_ORDER_DB_VERSION = 1;
	private static final String RN_QUERY_ORDER_DB_NAME = "rn_query_order_db";
	
	private static final String RN_QUERY_ORDER_TABLE_NAME = "rn_query_order_table";
	private static final String COLUMN_NAME_CNO = "cno";
	private static final String COLUMN_NAME_CONTENTTYPE = "contenttype";
	private static final String COLUMN_NAME_CONTENTNAME = "contentname";
	private static final String COLUMN_NAME_CONTENTID = "contentid";
	private static final String COLUMN_NAME_CHANNEL = "channel";
	private static final String COLUMN_NAME_CURRENCYAMOUNT = "currencyamount";
	
	/**
	 * Every column is nullable and cno is not unique, so inserting the same order twice stores two
	 * rows.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " 
			+ RN_QUERY_ORDER_TABLE_NAME + " ("
			+ COLUMN_NAME_CNO + " TEXT," 
			+ COLUMN_NAME_CONTENTTYPE + " TEXT,"
			+ COLUMN_NAME_CONTENTNAME + " TEXT,"
			+ COLUMN_NAME_CONTENTID + " TEXT,"
			+ COLUMN_NAME_CURRENCYAMOUNT + " INTEGER,"
			+ COLUMN_NAME_CHANNEL + " TEXT)";
	
	public QueryOrderDBHandler(Context context) {
		super(context, RN_QUERY_ORDER_DB_NAME, null, RN_QUERY_ORDER_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("rn query order db onCreate() called");
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * With the version fixed at 1 this never runs; raising the version without adding code here
	 * keeps the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("onUpgrade is called");
	}
	
	/**
	 * Returns every stored row, in no set order. It returns an empty list if the database cannot
	 * be opened. If an exception occurs partway through, it returns the rows already added.
	 */
	public synchronized List<QueryOrder> getAllQueryOrders() {
		List<QueryOrder> queryOrders = new ArrayList<QueryOrder>();
		
		try {
			SQLiteDatabase db = null;
			db = DatabaseManager.getInstance().openQueryOrderDB(this);
			
			if (db != null) {
				// Null columns select all of them; each value is then looked up by name, so the
				// column order in the schema does not matter here.
				Cursor cursor = db.query(RN_QUERY_ORDER_TABLE_NAME, null, null, null, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					String cno = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CNO));
					String channel = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHANNEL));
					String contenttype = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENTTYPE));
					String contentname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENTNAME));
					String contentid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENTID));
					int amount = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CURRENCYAMOUNT));
					// The constructor takes channel second, which differs from the schema's column
					// order; keep this argument order if either side changes.
					QueryOrder queryOrder = new QueryOrder(cno, channel, contenttype, contentname, contentid, amount);
					queryOrders.add(queryOrder);
				}
				close(cursor);
			}
			closeDB();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return queryOrders;
	}
	
	/**
	 * Returns true only when insert gives a row id other than -1, which SQLiteDatabase.insert
	 * returns on failure. A null queryOrder throws inside the try, so the result is false.
	 */
	public synchronized boolean insertQueryOrder(QueryOrder queryOrder) {
		boolean result = false;
		try {
			SQLiteDatabase db = null;
			db = DatabaseManager.getInstance().openQueryOrderDB(this);
			if (db != null) {
				String cno = queryOrder.getCno();
				String channel = queryOrder.getChannel();
				String contenttype = queryOrder.getContentType();
				String contentname = queryOrder.getContentName();
				String contentid = queryOrder.getContentId();
				int amount = queryOrder.getCurrencyAmount();
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_CNO, cno);
				values.put(COLUMN_NAME_CHANNEL, channel);
				values.put(COLUMN_NAME_CONTENTTYPE, contenttype);
				values.put(COLUMN_NAME_CONTENTNAME, contentname);
				values.put(COLUMN_NAME_CONTENTID, contentid);
				values.put(COLUMN_NAME_CURRENCYAMOUNT, amount);
				long rowId = db.insert(RN_QUERY_ORDER_TABLE_NAME, null, values);
				if (rowId != -1) {
					result = true;
				}
			}
			if (result) {
				Logger.d("insert query order success");
			} else {
				Logger.d("insert query order failed");
			}
			closeDB();
		}  catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Deletes every row whose cno matches, so duplicates are all removed together. Returns true
	 * when at least one row went, and false when none matched.
	 */
	public synchronized boolean deleteQueryOrder(QueryOrder queryOrder) {
		boolean result = false;
		try {
			SQLiteDatabase db = null;
			db = DatabaseManager.getInstance().openQueryOrderDB(this);
			if (db != null) {
				int rowsDeleted = db.delete(RN_QUERY_ORDER_TABLE_NAME, COLUMN_NAME_CNO + " = ?", new String[]{queryOrder.getCno()});
				if (rowsDeleted != 0) {
					result = true;
				}
			}
			if (result) {
				Logger.d("delete query order success");
			} else {
				Logger.d("delete query order failed");
			}
			closeDB();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Hands the release back to DatabaseManager, which opened the database in each public method.
	 */
	private void closeDB() {
		DatabaseManager.getInstance().closeQueryOrderDB();
	}
	
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
