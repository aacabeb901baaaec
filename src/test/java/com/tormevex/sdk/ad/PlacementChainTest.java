/*
 * Drives AdController through its placement chain under Robolectric, with SdkTestHost supplying
 * each magic key's configuration and recording outgoing requests and listener callbacks. Every
 * test starts from a fresh host and an activity whose content view is the FrameLayout the
 * controller is given. load syncs a key's configuration before init and waits for the first
 * callback. start only calls init, so a key that was never synced ends the chain with no data.
 * Results are read from the order of strings in heard.calls and from the request paths the host
 * saw.
 */
package com.tormevex.sdk.ad;

import static com.tormevex.sdk.SdkTestHost.app;
import static com.tormevex.sdk.SdkTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.util.FileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlacementChainTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Shared listener that collects callback names as strings. Because it lives for the whole
     * test, the every-type test clears it on each round.
     */
    private final SdkTestHost.Heard heard = new SdkTestHost.Heard();

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Calls init without syncing configuration first. The video key is the magic key plus
     * "_video", and 3000 is passed as the last init argument.
     */
    private AdController start(String magicKey, int adType) {
        AdController controller = new AdController();
        controller.init(activity, magicKey, magicKey + "_video", adType, heard, container, 3000);
        return controller;
    }

    private AdController load(String magicKey, int adType) {
        SdkTestHost.syncConfig(magicKey);
        AdController controller = start(magicKey, adType);
        // Runs the host's loop until the first callback arrives, so callers can read
        // heard.calls.get(0) directly.
        SdkTestHost.idleUntil(() -> !heard.calls.isEmpty());
        return controller;
    }

    @Test
    public void aFailingRowMovesTheChainToTheNextRow() {
        load("key_chain", 1);
        assertEquals("onAdShow", heard.calls.get(0));
        // A show report carrying source=4 must also reach the server, not just the listener
        // callback.
        assertTrue(SdkTestHost.requests("source=4&event=show").size() > 0);
    }

    @Test
    public void whenEveryTryFailsEachTypesListenerHearsNoData() {
        String[] failures = {"onFullScreenAdFailed no data", "onAdError no data",
                "onInterstitialAdFailed no data", "onVideoAdFailed no data"};
        // adType 0 to 3 indexes into failures, so each type expects its own failure callback; for
        // example, type 2 expects onInterstitialAdFailed.
        for (int adType = 0; adType < 4; adType++) {
            heard.calls.clear();
            // the SDK's own interstitial is asked for on the activity's resume
            start("key_unknown", adType).bindActivity(activity);
            SdkTestHost.idleUntil(() -> !heard.calls.isEmpty());
            assertEquals(failures[adType], heard.calls.get(0));
        }
    }

    @Test
    public void withTheNetworkDownTheListenerHearsNetworkError() {
        // A null active network makes init report at once, so the callback is read without idling.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new AdController().init(activity, "key_tencent", "", 1, heard, container, 3000);
        assertEquals("onAdError Network Error", heard.calls.get(0));
    }

    @Test
    public void startLoadingRestartsTheChainWhenItHasEnded() {
        start("key_unknown", 1).startLoading();
        // Two callbacks are awaited: init's chain ends first, then startLoading runs it again, and
        // its no-data result is the second entry.
        SdkTestHost.idleUntil(() -> heard.calls.size() >= 2);
        assertEquals("onAdError no data", heard.calls.get(1));
    }

    @Test
    public void releaseOfAnInterstitialOrVideoEmptiesTheDownloadFolder() throws Exception {
        File video = new File(FileDownloader.DOWNLOAD_DIR, "v.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        AdController controller = new AdController();
        // Releasing type 1 keeps the file, while releasing type 3 deletes it from the download
        // folder.
        controller.release(1);
        assertTrue(video.exists());
        controller.release(3);
        assertFalse(video.exists());
        // The back key is consumed and other keys pass through, even on a controller that was
        // never initialised.
        assertTrue(controller.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(controller.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
    }
}
