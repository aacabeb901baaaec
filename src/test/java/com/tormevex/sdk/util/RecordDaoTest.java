/*
 * Exercises RecordDao on the Robolectric application context: saveRecord inserting and then
 * updating per package name, findRecord by package or by URL, getTodayRecords filtering by owner
 * and day, and updateFileInfo. The record helper stores the package as the download name, which
 * findRecord later returns through getPkgName.
 */
package com.tormevex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tormevex.sdk.common.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private DownloadRecord record(String url, String pkg, String owner) {
        DownloadRecord record = new DownloadRecord();
        record.setUrl(url);
        record.setDownloadName(pkg);
        record.setOwner(owner);
        return record;
    }

    @Test
    public void saveRecordInsertsThenUpdatesTheSameApp() {
        long id = RecordDao.saveRecord(context, record("http://h/a1.apk", "com.example.save", "host"));
        long again = RecordDao.saveRecord(context, record("http://h/a2.apk", "com.example.save", "host"));
        // The second save has the same package but a new URL and returns the first id, so it
        // updated that row rather than inserting another one.
        assertEquals(id, again);
        assertEquals("http://h/a2.apk", RecordDao.findRecord(context, null, "com.example.save").getUrl());
    }

    @Test
    public void findRecordByPackageOrByUrl() {
        RecordDao.saveRecord(context, record("http://h/nopkg.apk", null, "host"));
        RecordDao.saveRecord(context, record("http://h/pkg.apk", "com.example.find", "host"));
        assertEquals("http://h/nopkg.apk", RecordDao.findRecord(context, "http://h/nopkg.apk", null).getUrl());
        // The URL "ignored" matches no saved record, so this passes only because the lookup goes
        // by the package name when one is given.
        assertEquals("com.example.find", RecordDao.findRecord(context, "ignored", "com.example.find").getPkgName());
        // A URL that was never saved, with no package, yields null rather than an empty record.
        assertNull(RecordDao.findRecord(context, "http://h/none.apk", null));
    }

    @Test
    public void todayRecordsAreThisAppsOfToday() {
        RecordDao.saveRecord(context, record("http://h/mine.apk", "com.example.mine", context.getPackageName()));
        RecordDao.saveRecord(context, record("http://h/other.apk", "com.example.other", "other.host"));
        DownloadRecord old = record("http://h/old.apk", "com.example.old", context.getPackageName());
        // Picks any day other than today: 2 when today is day 1, otherwise 1, so this record is
        // never dated today.
        old.setDayOfYear(TimeUtils.getDayOfYear() == 1 ? 2 : 1);
        RecordDao.saveRecord(context, old);
        ArrayList<String> packages = new ArrayList<String>();
        for (DownloadRecord today : RecordDao.getTodayRecords(context)) {
            packages.add(today.getPkgName());
        }
        // Only the record owned by this app's package and left on its default day is listed; a
        // foreign owner or a different day keeps a record out.
        assertEquals(true, packages.contains("com.example.mine"));
        assertEquals(false, packages.contains("com.example.other"));
        assertEquals(false, packages.contains("com.example.old"));
    }

    @Test
    public void updateFileInfoKeepsTheFile() {
        RecordDao.saveRecord(context, record("http://h/f.apk", "com.example.file", "host"));
        DownloadRecord update = record("http://h/f.apk", "com.example.file", context.getPackageName());
        update.setFilePath("/sdcard/f.apk");
        RecordDao.updateFileInfo(context, update, "com.example.file");
        DownloadRecord found = RecordDao.findRecord(context, null, "com.example.file");
        assertEquals("/sdcard/f.apk", found.getFilePath());
        // updateFileInfo also took the owner from the update, replacing "host" with this app's
        // package.
        assertEquals(context.getPackageName(), found.getOwner());
    }
}
