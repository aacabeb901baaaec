/*
 * Checks SdkCore.init against the host set up by SdkTestHost. init reads the channel code, channel
 * id and app id, fetches the key's settings into AdUtil, creates the download folder and starts
 * DService with ACTION_START. A second init for the same key sends no new settings request and
 * starts no service. Setting the channel type meta-data to 0 stops the service start.
 */
package com.tormevex.sdk.ad2;

import static com.tormevex.sdk.SdkTestHost.app;
import static com.tormevex.sdk.SdkTestHost.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.ex.DService;
import com.tormevex.sdk.util.FileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        shadowApp = shadowOf(app());
    }

    @Test
    public void initReadsTheHostAndFetchesTheKeysSettingsOnce() {
        SdkCore.getInstance().init(app(), "key_own");
        // Settings arrive asynchronously, so the test idles until frequency is stored before
        // reading any value.
        assertTrue(SdkTestHost.idleUntil(() -> AdUtil.readAdValue("key_own", "frequency") != null));
        assertEquals("demo", ChannelInfo.channelCode);
        assertEquals(7, ChannelInfo.getChannelId());
        assertEquals("demo_app", AppIdentity.appId);
        assertEquals(100, AdUtil.readAdValue("key_own", "frequency"));
        assertEquals(true, AdUtil.readAdValue("key_own", "status"));
        assertEquals(0, AdUtil.readAdValue("key_own", "interval"));
        assertEquals(true, AdUtil.readAdValue("key_own", "video_skip"));
        assertTrue(new File(FileDownloader.DOWNLOAD_DIR).isDirectory());
        Intent service = shadowApp.getNextStartedService();
        assertEquals(DService.ACTION_START, service.getAction());

        // Counts requests before the second init, because earlier requests for the key stay in the
        // server's log.
        int settingRequests = requests("/Api/Setting/index?key=key_own").size();
        SdkCore.getInstance().init(app(), "key_own");
        // A fixed idle gives any request from the second init time to arrive before the count is
        // compared.
        SdkTestHost.idle(500);
        assertEquals(settingRequests, requests("/Api/Setting/index?key=key_own").size());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void anotherChannelTypeStartsNoService() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putInt(ChannelInfo.META_CHANNEL_TYPE, 0);
        SdkCore.getInstance().init(app(), "key_own");
        assertNull(shadowApp.getNextStartedService());
    }
}
