/*
 * Checks how AdWebClient.shouldOverrideUrlLoading turns a click into an action chosen by the ad's
 * title and openMode. Robolectric's shadow application shows which activities and services were
 * started, and RecordDao shows which download records were saved. Each click builds a fresh client
 * whose listener counts onAdClick. handled registers a resolver for a VIEW intent so the package
 * manager reports that uri as openable; without it the same intent resolves to nothing. Started
 * intents are popped in order, so each assert on the queue consumes the next one.
 */
package com.tormevex.sdk.ad2;

import static com.tormevex.sdk.SdkTestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.ex.AActivity;
import com.tormevex.sdk.ex.DService;
import com.tormevex.sdk.util.DownloadRecord;
import com.tormevex.sdk.util.RecordDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    private static final String PKG = "com.example.app";
    /**
     * link and page point at files on the shared test server, and page also serves as the ad's
     * imageUrl.
     */
    private final String link = SdkTestHost.server.url() + "/files/app.apk";
    private final String page = SdkTestHost.server.url() + "/files/ad.html";
    private Activity host;
    private ShadowApplication started;
    /**
     * Incremented by every listener built in click. JUnit creates a new test instance per method,
     * so it starts at zero.
     */
    private int clicks;

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        started = shadowOf(app());
    }

    private AdInfo ad(int openMode) {
        AdInfo ad = new AdInfo();
        ad.openMode = openMode;
        ad.title = "Summer sale";
        ad.imageUrl = page;
        ad.downloadName = PKG;
        return ad;
    }

    /**
     * Returns what shouldOverrideUrlLoading returns: true means the client took the click, and
     * false lets the WebView load the url itself.
     */
    private boolean click(AdInfo ad, String url) {
        AdWebClient client = new AdWebClient(host);
        client.setAdInfo(ad);
        client.listener = new AdEventListener() {
            @Override public void onPageLoaded(WebView view) { }
            @Override public void onClosed() { }
            @Override public void onAdClick() { clicks++; }
        };
        return client.shouldOverrideUrlLoading(new WebView(host), url);
    }

    private static void handled(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Points resolution at another package's activity, outside the app under test.
        info.activityInfo.packageName = "com.other";
        info.activityInfo.name = "com.other.ViewActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private void assertViewStarted(String uri) {
        Intent intent = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        // The view intent must carry FLAG_ACTIVITY_NEW_TASK, not just the right action and data.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void assertAActivityStarted(String url) {
        Intent intent = started.getNextStartedActivity();
        assertEquals(new ComponentName(app(), AActivity.class), intent.getComponent());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void clickIsHeardAndEveryClickTrackerRequested() {
        // nanoTime makes the path unique, so requests from earlier tests on the shared server
        // don't add to the count.
        String token = "/track/click-" + System.nanoTime();
        AdInfo ad = ad(2);
        ad.clickUrls.addAll(Arrays.asList(SdkTestHost.server.url() + token + "a", SdkTestHost.server.url() + token + "b"));
        click(ad, link);
        assertEquals(1, clicks);
        // Trackers are requested asynchronously, so the test idles until both the a and b paths
        // reach the server. idleUntil's result is asserted, so a wait that never sees both fails
        // the test.
        assertTrue(SdkTestHost.idleUntil(() -> SdkTestHost.requests(token).size() == 2));
    }

    @Test
    public void handledTitleUriWinsOverTheOpenMode() {
        String market = "market://details?id=" + PKG;
        AdInfo ad = ad(1);
        ad.title = market;
        // The title is a market uri that resolves, so it is opened even though mode 1 would
        // otherwise download.
        handled(market);
        assertTrue(click(ad, link));
        assertViewStarted(market);
        assertNull(started.getNextStartedService());
        // No record exists for link, which shows the download branch never ran.
        assertNull(RecordDao.findRecord(app(), link, PKG));
    }

    @Test
    public void modeOneSavesTheRecordAndStartsTheDownload() {
        assertTrue(click(ad(1), link));
        // The record is looked up by name alone (null url), and its url is then checked field by
        // field.
        DownloadRecord record = RecordDao.findRecord(app(), null, PKG);
        assertEquals(link, record.getUrl());
        assertEquals(app().getPackageName(), record.getOwner());
        Intent service = started.getNextStartedService();
        assertEquals(new ComponentName(app(), DService.class), service.getComponent());
        assertEquals(DService.ACTION_DOWNLOAD, service.getAction());
        assertEquals(link, service.getStringExtra(AdKeys.DOWNLOAD_URL));
        assertEquals(PKG, service.getStringExtra(AdKeys.DOWNLOAD_NAME));
        // Mode one downloads through the service and opens no page.
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void modeTwoOpensTheClickedLinkInAppWithItsDownloadName() {
        assertTrue(click(ad(2), link));
        // Peeking leaves the intent queued for assertAActivityStarted to pop, while keeping a
        // reference for the extra check.
        Intent intent = started.peekNextStartedActivity();
        assertAActivityStarted(link);
        assertEquals(PKG, intent.getStringExtra(AdKeys.DOWNLOAD_NAME));
        // Mode two also saves a record for the name, owned by this app.
        assertEquals(app().getPackageName(), RecordDao.findRecord(app(), null, PKG).getOwner());
    }

    @Test
    public void modeThreeWechatAsksTheOpenSdkAndLetsThePageLoad() {
        AdInfo ad = ad(3);
        ad.platform = "WX";
        ad.appId = "wx1";
        ad.sourceId = "gh_1";
        ad.sourceKey = "pages/index";
        // A false return lets the page load. The open SDK's attempt is seen only through its
        // failure log, since no client app is installed.
        assertFalse(click(ad, link));
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            asked |= item.msg != null && item.msg.contains("openWXApp failed, not installed or signature check failed");
        }
        assertTrue(asked);
        // Nothing is launched when the SDK cannot open its app.
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void otherModeOpensTheViewIntentWhenHandledElseTheInAppPage() {
        // With no resolver for link, mode 0 falls back to the in-app page. After handled(link),
        // the same click starts the VIEW intent instead.
        assertTrue(click(ad(0), link));
        assertAActivityStarted(link);
        handled(link);
        assertTrue(click(ad(0), link));
        assertViewStarted(link);
    }
}
