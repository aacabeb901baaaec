/*
 * Stores and reads download and install tracking rows in table_records through the DatabaseManager
 * singleton, mapping them to and from DownloadRecord. Rows are matched by package name when one is
 * set and by URL otherwise. saveRecord updates a matched row or inserts a new one, and the update
 * helpers change columns on the row found for a package. Every method is static synchronized on
 * the class, so calls are serialized before they reach DatabaseManager's own locks.
 */
package com.tormevex.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormevex.sdk.common.time.TimeUtils;
import com.tormevex.sdk.log.Logger;

import java.util.ArrayList;

public class RecordDao {
	// used to save downloading record
	public synchronized static long saveRecord(Context context,
			DownloadRecord record) {
		// The result is the matched row's _id, or else the id from insertOrReplace; it is -1 when
		// the query fails or the insert fails.
		long retId = -1;
		Cursor cursor = null;
		DatabaseManager manager = DatabaseManager.getInstance(context);
		// The lookup key is chosen here: pkgName when non-empty, otherwise url. findRecord uses
		// the same rule.
		if (!TextUtils.isEmpty(record.getPkgName())) {
			cursor = manager.query("table_records", new String[] { "_id" },
					"pkgName=?", new String[] { record.getPkgName() }, null);
					
		} else {
			cursor = manager.query("table_records", new String[] { "_id" },
					"url=?", new String[] { record.getUrl() }, null);
		}
		
	
		 
		if (cursor == null) {
			return retId;
		} else {
			// id of an already stored record, if any
			int _id = -1;
		
			// If several rows match, the last one read wins; for example, ids 3 then 7 give 7.
			while (cursor.moveToNext()) {
				_id = cursor.getInt(0);
			}
			
			if (cursor != null) {
				 cursor.close();
			}
			
			
			
			// The update is by _id. url is always overwritten, while pkgName and appName are
			// written only when non-empty, so stored values survive empty fields.
			if (_id != -1) {// update values
				ContentValues values = new ContentValues();
				values.put("url", record.getUrl());

				if (!TextUtils.isEmpty(record.getPkgName())) {
					values.put("pkgName", record.getPkgName());
				}

				if (!TextUtils.isEmpty(record.getAppName())) {
					values.put("appName", record.getAppName());
				}
				values.put("downsucc", record.getDownSucc());
				values.put("downstart", record.getDownStart());
				values.put("installstart", record.getInstallStart());
				values.put("installsucc", record.getInstallSucc());
				values.put("appactive", record.getAppActive());
				values.put("notify", record.getNotify());
				values.put("owner", record.getOwner());
				values.put("dayOfYear", record.getDayOfYear());
				int ret = manager.update("table_records", values, "_id="
						+ _id, null);
				Logger.logInfoIfEnabled("DatabaseUtils:insertRecord --> update ",
						"id " + _id + " count " + ret + " "
								+ record.toString());
				// The update count is only logged; the matched _id is returned even if the update
				// changed 0 rows or failed with -1.
				retId = _id;
			} else {
				// The insert sets the same columns as the update path. Within this class, filePath
				// is written only by updateFileInfo.
				ContentValues values = new ContentValues();
				values.put("url", record.getUrl());
				if (!TextUtils.isEmpty(record.getPkgName())) {
					values.put("pkgName", record.getPkgName());
				}

				if (!TextUtils.isEmpty(record.getAppName())) {
					values.put("appName", record.getAppName());
				}
				
				values.put("downsucc", record.getDownSucc());
				values.put("installsucc", record.getInstallSucc());
				values.put("downstart", record.getDownStart());
				values.put("installstart", record.getInstallStart());
				values.put("appactive", record.getAppActive());
				values.put("notify", record.getNotify());
				values.put("owner", record.getOwner());
				values.put("dayOfYear", record.getDayOfYear());
				retId = manager.insertOrReplace("table_records", values);
				Logger.logInfoIfEnabled("DatabaseUtils:insertRecord --> insert ",
						"retId " + retId + " " + record.toString());
			}
		}

		return retId;
	}

	public synchronized static ArrayList<DownloadRecord> getTodayRecords(
			Context context) {
		// Only rows whose dayOfYear equals TimeUtils.getDayOfYear() and whose owner equals this
		// app's package name are returned. Rows from other owners or days are left out.
		ArrayList<DownloadRecord> todayRecord = new ArrayList<DownloadRecord>();
		DatabaseManager manager = DatabaseManager.getInstance(context);
		Cursor cursor = null;
		
		cursor = manager.query("table_records", new String[] { "_id", "url",
				"pkgName", "appName", "filePath", "downsucc", "installsucc",
				"appactive", "notify", "owner", "downstart", "installstart" },
				"dayOfYear =? and owner =? ", new String[] {
						String.valueOf(TimeUtils.getDayOfYear()), context.getPackageName() }, null);
		
		while (cursor != null && cursor.moveToNext()) {
			// Skips a row whose _id reads as -1, the value this class uses for "no row".
			if (cursor.getLong(0) != -1) {
				Logger.logInfoIfEnabled("getTodayRecords", "id = " +  cursor.getLong(0));
				DownloadRecord record = new DownloadRecord();
				record.setId(cursor.getLong(0));
				record.setUrl(cursor.getString(1));
				record.setPkgName(cursor.getString(2));
				record.setAppName(cursor.getString(3));
				record.setFilePath(cursor.getString(4));
				record.setDownSucc(cursor.getString(5));
				record.setInstallSucc(cursor.getString(6));
				record.setAppActive(cursor.getString(7));
				// The projection fixes the indices: notify at 8 is read as an int and the rest as
				// strings. dayOfYear is not selected, so it is not filled in.
				record.setNotify(cursor.getInt(8));
				record.setOwner(cursor.getString(9));
				record.setDownStart(cursor.getString(10));
				record.setInstallStart(cursor.getString(11));
				todayRecord.add(record);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return todayRecord;
	}

	public synchronized static void updateUrl(Context context,
			DownloadRecord record, String pkgName) {
		if (record == null) {
			return;
		}
		// The row is found by the pkgName argument, not record.getPkgName(), and only record's url
		// is written. With no match, _id stays -1 and the where clause becomes _id=-1.
		DatabaseManager manager = DatabaseManager.getInstance(context);
		ContentValues values = new ContentValues();
		int _id = -1;
		Cursor cursor = manager.query("table_records", new String[] { "_id" },
				"pkgName=?", new String[] { pkgName }, null);

		// As in saveRecord, the last matching row's id is kept.
		while (cursor.moveToNext()) {
			_id = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		values.put("url", record.getUrl());
		manager.update("table_records", values, "_id=" + _id, null);
	}

	public synchronized static void updateFileInfo(Context context,
			DownloadRecord record, String pkgName) {
		if (record == null) {
			return;
		}
		// Uses the same lookup as updateUrl but writes filePath, dayOfYear and owner, which is
		// what lets a row pass getTodayRecords' day and owner filter.
		DatabaseManager manager = DatabaseManager.getInstance(context);
		ContentValues values = new ContentValues();
		int _id = -1;
		Cursor cursor = manager.query("table_records", new String[] { "_id" },
				"pkgName=?", new String[] { pkgName }, null);
		while (cursor.moveToNext()) {
			_id = cursor.getInt(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		values.put("filePath", record.getFilePath());
		values.put("dayOfYear", record.getDayOfYear());
		values.put("owner", record.getOwner());
		manager.update("table_records", values, "_id=" + _id, null);
	}

	public synchronized static DownloadRecord findRecord(Context context,
			String url, String pkgname) {

		// Returns null when the query fails or no row matches. With several matches, each row
		// replaces dl, so the last row read is returned.
		DownloadRecord dl = null;
		Cursor cursor = null;
		DatabaseManager manager = DatabaseManager.getInstance(context);
		if (!TextUtils.isEmpty(pkgname)) {
			cursor = manager.query("table_records", new String[] { "_id",
					"url", "pkgName", "appName", "filePath", "downsucc",
					"installsucc", "appactive", "notify", "owner",
					"downstart", "installstart" }, "pkgName=?",
					new String[] { pkgname }, null);
		} else {
			cursor = manager.query("table_records", new String[] { "_id",
					"url", "pkgName", "appName", "filePath", "downsucc",
					"installsucc", "appactive", "notify", "owner",
					"downstart", "installstart" }, "url=?",
					new String[] { url }, null);
		}

		if (cursor == null) {
			return dl;
		} else {
			while (cursor != null && cursor.moveToNext()) {
				// Rows whose _id reads as -1 are skipped, so dl stays at its earlier value.
				if (cursor.getInt(0) != -1) {
					dl = new DownloadRecord();
					dl.setId(cursor.getLong(0));
					dl.setUrl(cursor.getString(1));
					dl.setPkgName(cursor.getString(2));
					dl.setAppName(cursor.getString(3));
					dl.setFilePath(cursor.getString(4));
					dl.setDownSucc(cursor.getString(5));
					dl.setInstallSucc(cursor.getString(6));
					dl.setAppActive(cursor.getString(7));
					dl.setNotify(cursor.getInt(8));
					dl.setOwner(cursor.getString(9));
					dl.setDownStart(cursor.getString(10));
					dl.setInstallStart(cursor.getString(11));

				}
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return dl;

	}
}
