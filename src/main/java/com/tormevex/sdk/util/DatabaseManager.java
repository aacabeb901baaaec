/*
 * A lazily created singleton over DatabaseHelper that wraps query, replace, delete and update in
 * synchronized methods. The first getInstance call fixes the context. A null context leaves
 * dbHelper null, and every method then returns its fallback of null or 0.
 */
package com.tormevex.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevex.sdk.log.Logger;

public class DatabaseManager {
	 // Database fields
	private Context appContext = null;

	private DatabaseHelper dbHelper = null;

	private static DatabaseManager instance = null;

	private DatabaseManager(Context context) {
		if (context != null) {
			// Keeping the application context rather than the caller's avoids holding an Activity
			// for the singleton's lifetime.
			appContext = context.getApplicationContext();
			dbHelper = new DatabaseHelper(appContext);
		}
	}

	/**
	 * Once the instance exists, the context argument is ignored.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public synchronized Cursor query(String tableName, String[] columns,
			String whereClause, String[] whereArgs, String sortOrder) {
		// The cursor returned stays open and the caller must close it; errors are logged and yield
		// null.
		Cursor res = null;
		if (dbHelper != null) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				res = db.query(tableName, columns, whereClause, whereArgs, null,
						null, sortOrder);
			} catch (Throwable e) {
				Logger.logError(e.getMessage());
			}
		}
		return res;
	}

	public synchronized long insertOrReplace(String tableName,
			ContentValues values) {
		// replace() inserts, or removes a row with a conflicting unique key before inserting, and
		// returns the new row id; failures leave -1.
		long res = -1;
		if (dbHelper != null) {
			try {
				res = dbHelper.getWritableDatabase().replace(tableName, null,
						values);
			} catch (Throwable e) {

			}
		}
		return res;
	}

	public synchronized int delete(String tableName, String whereClause,
			String[] whereArgs) {
		int res = 0;
		if (dbHelper != null) {
			// The database is opened outside the try, so an open failure propagates, while a
			// failing delete returns -1.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				res = db.delete(tableName, whereClause, whereArgs);
			} catch (Exception e) {
				res = -1;
			}
		}
		return res;
	}

	public synchronized int update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		int res = 0;
		if (dbHelper != null) {
			try {
				res = dbHelper.getWritableDatabase().update(tableName, values,
						whereClause, whereArgs);
			} catch (Throwable e) {
				res = -1;
			}
		}
		return res;
	}
}
