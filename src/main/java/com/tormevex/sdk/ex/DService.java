/*
 * Is started through actionDownloadService with an action and extras. For "b" with a download url,
 * onStartCommand runs download on a new thread. That thread saves the apk under an MD5-of-url
 * name, updates or creates a DownloadRecord through RecordDao, and starts an ACTION_VIEW install
 * intent. Any other action, "e" included, only starts the service. START_NOT_STICKY means the
 * system does not recreate the service after killing it unless start requests are pending.
 */
package com.tormevex.sdk.ex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.tormevex.sdk.ad2.AdKeys;
import com.tormevex.sdk.ad2.FileUriHelper;
import com.tormevex.sdk.common.time.TimeUtils;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.DownloadRecord;
import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.util.Md5Utils;
import com.tormevex.sdk.util.RecordDao;

import java.io.File;

/**
 * The SDK's download service: "b" downloads an ad's apk and opens the installer for it; "e"
 * starts the service.
 */
public class DService extends Service {
    public static final String ACTION_DOWNLOAD = "b";
    public static final String ACTION_START = "e";
    public static final String DL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void actionDownloadService(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(context, DService.class);
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            final String url = intent.getStringExtra(AdKeys.DOWNLOAD_URL);
            final String downloadName = intent.getStringExtra(AdKeys.DOWNLOAD_NAME);
            if (url != null) {
                // Each request gets its own thread, so several downloads can run at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(url, downloadName);
                    }
                }).start();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Downloads url into FileDownloader.DOWNLOAD_DIR, keeps the file in the app's record and opens
     * the installer; a failed download opens nothing.
     */
    void download(String url, String downloadName) {
        try {
            File dir = new File(FileDownloader.DOWNLOAD_DIR);
            dir.mkdirs();
            // The name depends only on the url, so requesting the same url again writes to the
            // same file.
            File file = new File(dir, Md5Utils.md5(url) + ".apk");
            FileDownloader.downloadFile(file, url);
            // Only a file that exists after the download goes on to be recorded and installed.
            if (!file.exists()) {
                return;
            }
            DownloadRecord record = RecordDao.findRecord(this, url, downloadName);
            if (record == null) {
                record = new DownloadRecord();
                record.setUrl(url);
                record.setDownloadName(downloadName);
                record.setOwner(getPackageName());
                RecordDao.saveRecord(this, record);
            }
            // The path, owner and day set here are passed to RecordDao only through
            // updateFileInfo. That call runs only when the record already has a package name; a
            // new record gets only the saveRecord done when it was created.
            record.setFilePath(file.getAbsolutePath());
            record.setOwner(getPackageName());
            record.setDayOfYear(TimeUtils.getDayOfYear());
            if (!TextUtils.isEmpty(record.getPkgName())) {
                RecordDao.updateFileInfo(this, record, record.getPkgName());
            }

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(FileUriHelper.getUri(this, file), APK_TYPE);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context; the
            // read grant lets the installer read the file uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
