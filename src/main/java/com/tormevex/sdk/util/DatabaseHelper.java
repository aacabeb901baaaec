/*
 * Creates the SDK's two SQLite tables at version 1: table_channel, whose columns are per-magickey
 * provider settings, and table_records, whose columns are download progress fields. Any version
 * change drops both tables and creates them again.
 */
package com.tormevex.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the channel configs (ChannelStore) and the download records (RecordDao).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tormevex_ad.db";
    /**
     * Raising this runs onUpgrade, which wipes every stored channel and record.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this harmless when onUpgrade calls it again.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_channel ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, magickey TEXT, groupid INTEGER, number INTEGER, "
                + "prop TEXT, prop_start INTEGER, prop_end INTEGER, hqm_channel_id TEXT, hqm_app_id TEXT, "
                + "hqm_secret_key TEXT, gdt_app_id TEXT, gdt_pos_id TEXT, sll_app_id TEXT, sll_spa_id TEXT, "
                + "sll_vspa_id TEXT, sll_vad_wt INTEGER, tt_app_id TEXT, tt_slot_id TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkgName TEXT, appName TEXT, filePath TEXT, "
                + "downsucc TEXT, installsucc TEXT, downstart TEXT, installstart TEXT, appactive TEXT, "
                + "notify INTEGER, owner TEXT, dayOfYear INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated; all rows are lost before the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS table_channel");
        db.execSQL("DROP TABLE IF EXISTS table_records");
        onCreate(db);
    }
}
