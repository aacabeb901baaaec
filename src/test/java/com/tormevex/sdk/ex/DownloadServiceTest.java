/*
 * Checks DService's download path. actionDownloadService queues an ACTION_DOWNLOAD intent, the
 * service fetches the apk from the test server into FileDownloader.DOWNLOAD_DIR, saves a record
 * with RecordDao and opens the package installer through a VIEW intent. runUntilInstaller starts
 * the service on a queued intent, waits for the installer and compares the saved bytes with the
 * served stub file. AActivity's WebView hands its downloads to the same service along with the
 * page's download name. A failed download opens no installer and saves no record.
 */
package com.tormevex.sdk.ex;

import static com.tormevex.sdk.SdkTestHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.ad2.AdKeys;
import com.tormevex.sdk.util.DownloadRecord;
import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.util.RecordDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String PKG = "com.example.app";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private ShadowApplication started;

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        started = shadowOf(app());
    }

    private static String url(String file) {
        // The nanoTime query makes every url unique, so records and requests left by other tests
        // cannot match it.
        return SdkTestHost.server.url() + "/files/" + file + "?t=" + System.nanoTime();
    }

    /**
     * key selects which extra carries the url. The returned intent is only queued, not yet run.
     */
    private Intent startedDownload(String key, String url, String name) {
        Bundle args = new Bundle();
        args.putString(key, url);
        args.putString(AdKeys.DOWNLOAD_NAME, name);
        DService.actionDownloadService(app(), DService.ACTION_DOWNLOAD, args);
        return started.getNextStartedService();
    }

    private File runUntilInstaller(Intent service) throws Exception {
        // The service is built and started by hand, because the shadow application only records
        // startService calls.
        Robolectric.buildService(DService.class, service).create().startCommand(0, 1);
        assertTrue(SdkTestHost.idleUntil(() -> started.peekNextStartedActivity() != null));
        Intent installer = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(APK_TYPE, installer.getType());
        File apk = new File(installer.getData().getPath());
        assertEquals(new File(FileDownloader.DOWNLOAD_DIR), apk.getParentFile());
        // Byte equality with the stub on disk shows the whole file was written, not just created.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        return apk;
    }

    private static void assertRecordHolds(File apk) {
        DownloadRecord record = RecordDao.findRecord(app(), null, PKG);
        // The record keeps the absolute path of the written apk and names this app as owner.
        assertEquals(apk.getAbsolutePath(), record.getFilePath());
        assertEquals(app().getPackageName(), record.getOwner());
    }

    @Test
    public void downloadKeepsTheApkInTheRecordAndOpensTheInstaller() throws Exception {
        assertRecordHolds(runUntilInstaller(startedDownload(AdKeys.URL, url("app.apk"), PKG)));
    }

    @Test
    public void aDownloadWithoutANameIsStillInstalled() throws Exception {
        // A null name still downloads and opens the installer. No record is checked, since lookups
        // go by name.
        runUntilInstaller(startedDownload(AdKeys.URL, url("app.apk"), null));
    }

    @Test
    public void theDownloaderTellsSuccessFromFailure() {
        File dir = new File(FileDownloader.DOWNLOAD_DIR);
        dir.mkdirs();
        // downloadFile returns true for a file the server has and false for one it lacks.
        assertTrue(FileDownloader.downloadFile(new File(dir, "got.apk"), url("app.apk")));
        assertFalse(FileDownloader.downloadFile(new File(dir, "missing.apk"), url("missing.apk")));
    }

    @Test
    public void aFailedDownloadOpensNoInstaller() {
        String missing = url("missing.apk");
        // download is called directly on the service object, bypassing onStartCommand.
        Robolectric.buildService(DService.class).create().get().download(missing, PKG);
        assertNull(started.getNextStartedActivity());
        assertNull(RecordDao.findRecord(app(), missing, PKG));
    }

    @Test
    public void theInAppPageShowsItsUrlAndSendsItsDownloadsToTheService() throws Exception {
        String page = SdkTestHost.server.url() + "/files/ad.html";
        AActivity activity = Robolectric.buildActivity(AActivity.class,
                new Intent(app(), AActivity.class).putExtra("url", page).putExtra(AdKeys.DOWNLOAD_NAME, PKG)).setup().get();
        WebView webView = activity.webView;
        // The url passed as an extra is the one the WebView loads.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        String apk = url("app.apk");
        // Simulates the WebView offering an apk download with the APK mime type and zero length.
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "", APK_TYPE, 0);
        Intent service = started.getNextStartedService();
        assertEquals(DService.ACTION_DOWNLOAD, service.getAction());
        assertEquals(apk, service.getStringExtra(AdKeys.URL));
        assertEquals(PKG, service.getStringExtra(AdKeys.DOWNLOAD_NAME));
        // Running the queued intent then ends in the same record and installer as a direct
        // download.
        assertRecordHolds(runUntilInstaller(service));
    }
}
