/*
 * Covers the SDK's own ads from the local AdServer. Loads are throttled by stored times, and the
 * splash, banner and video placements are run through AdController. InterstitialAdManager is used
 * directly with a recording proxy listener. Tests fake elapsed time by writing timestamps into
 * AdPrefs relative to now, and count the server's logged requests by substring. Views are looked
 * for both in the container and in windows added through the window manager. Keys from freshKey
 * have no data on the server, so their chains run to the no-data end, while OWN does have data.
 */
package com.tormevex.sdk.ad;

import static com.tormevex.sdk.SdkTestHost.app;
import static com.tormevex.sdk.SdkTestHost.idle;
import static com.tormevex.sdk.SdkTestHost.idleUntil;
import static com.tormevex.sdk.SdkTestHost.requests;
import static com.tormevex.sdk.SdkTestHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.ad2.AdUtil;
import com.tormevex.sdk.ad2.AdWebView;
import com.tormevex.sdk.ad2.InterstitialAdManager;
import com.tormevex.sdk.ad2.SdkCore;
import com.tormevex.sdk.callback.InterstitialAdCallback;
import com.tormevex.sdk.core.video.VideoPlayerView;
import com.tormevex.sdk.ex.DService;
import com.tormevex.sdk.loader.BannerAdView;
import com.tormevex.sdk.loader.VideoAdManager;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.util.AdPrefs;
import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.util.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {
    private static final String OWN = "key_own";
    /**
     * Slot key passed to InterstitialAdManager; its requests are counted with ad_type 6.
     */
    private static final String SLOT = "key_own_video";
    /**
     * The video file whose md5 names the downloaded copy in the download directory.
     */
    private static final String VIDEO_URL = server.url() + "/files/video.mp4";

    private Activity activity;
    private FrameLayout container;
    private final SdkTestHost.Heard heard = new SdkTestHost.Heard();
    /**
     * Each proxy callback as its method name plus first argument, filled by interstitial().
     */
    private final List<String> manager = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static AdPrefs prefs() {
        return AdPrefs.getInstance(app());
    }

    private static void ago(String key, long millis) {
        // Stores now minus millis. ago(key, 0) marks the event as just now, and larger values as
        // that far in the past.
        prefs().putLong(key, System.currentTimeMillis() - millis);
    }

    private static String freshKey() {
        // nanoTime gives a key no earlier test stored times for.
        return "k" + System.nanoTime();
    }

    /** Posts the chain's first step; it runs on the next idle, so stored times set after this are fresh. */
    private AdController init(String key, int adType) {
        AdController controller = new AdController();
        controller.init(activity, key, key + "_video", adType, heard, container, 3000);
        return controller;
    }

    private static void await(List<String> calls, String call) {
        assertTrue(call + " in " + calls, idleUntil(() -> calls.contains(call)));
    }

    /** Requests of this test whose line holds every part. */
    private int since(String... parts) {
        int n = 0;
        // requests() filters by the first part and the loop requires all the others, so at least
        // one part must be given.
        for (String line : requests(parts[0])) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private int adRequests(String key, int type) {
        // The logged /Api/AdTrack lines carry JSON, so key and type are matched as "ad_key":"..."
        // and "ad_type":N text. These numbers differ from init's adType: a banner (1) is counted
        // as ad_type 2 and a splash (0) as ad_type 1.
        return since("/Api/AdTrack", "\"ad_key\":\"" + key + "\"", "\"ad_type\":" + type);
    }

    private View[] windows() {
        // Views added to the activity's window manager, where the overlays and the video player go
        // instead of the container.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().toArray(new View[0]);
    }

    /**
     * Depth-first, including each root itself, so matches come in tree order.
     */
    private static <T extends View> List<T> find(Class<T> type, View... roots) {
        List<T> found = new ArrayList<T>();
        for (View view : roots) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(type, ((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static int started() {
        return AdRetryManager.getInstance().startCount();
    }

    // --- 1. dispatch and throttle

    @Test
    public void aNonSplashLoadWithin6sOfTheLastEndsWithoutAskingTheServer() {
        String key = freshKey();
        init(key, 1);
        // Written after init posts the first step, so it is fresh when that step runs. 0 ms ago is
        // within the 6 s.
        ago(key + AdConstants.KEY_LAST_LOAD_TIME, 0);
        await(heard.calls, "onAdError no data");
        assertEquals(0, adRequests(key, 2));
        assertEquals(0, started());
    }

    @Test
    public void aSplashWithin6sIsRefusedAfterALongIdleOrWithin2sAndElseAsksTheServer() {
        // allowed: the unknown key's 404 fails, the chain's last try is refused, the host hears the failure
        assertEquals(1, splashRequests(2100, 60 * 1000));
        // A last show 11 minutes ago counts as a long idle, so no request is made.
        assertEquals(0, splashRequests(2100, 11 * 60 * 1000));
        // A load 0 ms ago is within 2 s, so no request is made.
        assertEquals(0, splashRequests(0, 60 * 1000));
    }

    private int splashRequests(long sinceLoad, long sinceShow) {
        String key = freshKey();
        // Cleared because one test calls this three times.
        heard.calls.clear();
        init(key, 0);
        ago(key + AdConstants.KEY_LAST_LOAD_TIME, sinceLoad);
        ago(key + AdConstants.KEY_LAST_SHOW_TIME, sinceShow);
        await(heard.calls, "onFullScreenAdFailed no data");
        assertEquals(0, started());
        return adRequests(key, 1);
    }

    // --- 2. splash

    @Test
    public void theOwnSplashShowsInTheContainerIsReportedAndDismissedAfterFetchDelay() {
        init(OWN, 0);
        await(heard.calls, "onFullScreenAdShow");
        assertEquals(1, find(AdWebView.class, container).size());
        // Event lines are query strings, matched on event=show, type=0 and key=key_own.
        assertTrue(idleUntil(() -> since("/Api/Event/index", "event=show", "type=0", "key=" + OWN) == 1));
        await(heard.calls, "onFullScreenAdDismiss");
        assertEquals(0, find(AdWebView.class, container).size());
        assertTrue(idleUntil(() -> since("/track/splash_close") == 1));
    }

    @Test
    public void aSplashDismissWithin5sOfTheGuardTimeIsDropped() {
        init(OWN, 0);
        // The guard time is set to now, so the dismiss falls within 5 s of it. The close is still
        // tracked, but the host never hears onFullScreenAdDismiss.
        ago(OWN + AdConstants.KEY_DISMISS_GUARD_TIME, 0);
        await(heard.calls, "onFullScreenAdShow");
        assertTrue(idleUntil(() -> since("/track/splash_close") == 1));
        // Extra idle gives a late dismiss the chance to arrive before the exact check.
        idle(200);
        assertEquals(Collections.singletonList("onFullScreenAdShow"), heard.calls);
    }

    // --- 3. banner

    @Test
    public void theOwnBannerShowsIsClickedInThePageAndClosed() {
        init(OWN, 1);
        await(heard.calls, "onAdShow");
        BannerAdView banner = find(BannerAdView.class, container).get(0);
        WebView page = find(AdWebView.class, banner).get(0);
        // Calls the page's WebViewClient as if the page navigated to a link, which is taken as the
        // click.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "/files/ad.html");
        await(heard.calls, "onAdClick");
        // The first ImageView in the banner is its close button.
        find(ImageView.class, banner).get(0).performClick();
        await(heard.calls, "onAdClose");
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClose"), heard.calls);
        assertEquals(0, container.getChildCount());
        assertTrue(idleUntil(() -> since("/track/banner_click") == 1 && since("/track/banner_close") == 1));
    }

    @Test
    public void aBannerErrorMovesTheChainOn() {
        String key = freshKey();
        init(key, 1);
        await(heard.calls, "onAdError no data");
        // Exactly one request is made for the unknown key; it fails and the host hears no data.
        assertEquals(1, adRequests(key, 2));
        assertEquals(0, started());
    }

    // --- 4. video

    @Test
    public void theOwnVideoDownloadsPlaysOnResumeCompletesAndCloses() {
        AdController controller = init(OWN, 3);
        await(heard.calls, "onVideoAdReady");
        VideoAdManager video = VideoAdManager.getInstance();
        assertTrue(video.isReady() && video.isLoaded() && controller.isAdLoaded());
        // The download is named by the md5 of its URL, plus ".mp4".
        assertTrue(new File(FileDownloader.DOWNLOAD_DIR, Md5Utils.md5(VIDEO_URL) + ".mp4").isFile());

        controller.bindActivity(activity);
        idle(100);
        // Binding the activity puts the player in a window, and playing clears both ready and
        // loaded.
        List<VideoPlayerView> players = find(VideoPlayerView.class, windows());
        assertEquals(1, players.size());
        assertFalse(video.isReady() || video.isLoaded());
        // Robolectric never plays a video, so the test fires the VideoView's completion listener
        // itself.
        shadowOf(find(VideoView.class, players.get(0)).get(0)).getOnCompletionListener().onCompletion(null);
        await(heard.calls, "onVideoAdPlayComplete");
        // Clicks every ImageView in the player's window that has a click listener; one of them
        // closes the player.
        for (ImageView button : find(ImageView.class, players.get(0).getRootView())) {
            if (button.hasOnClickListeners()) {
                button.performClick();
            }
        }
        await(heard.calls, "onVideoAdClose");
        assertEquals(0, find(VideoPlayerView.class, windows()).size());
    }

    // --- 5. interstitial, used directly

    private InterstitialAdManager interstitial(int rate) {
        // Set before the manager is made. Rate 0 leads to a page ad request (OWN, ad_type 3), and
        // rate 100 leads to a video request (SLOT, ad_type 6).
        prefs().setRate(rate);
        InterstitialAdManager ad = new InterstitialAdManager(activity, OWN, SLOT);
        // A dynamic proxy records any InterstitialAdCallback method by name, without implementing
        // each one.
        ad.setInterstitialListener((InterstitialAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InterstitialAdCallback.class}, (proxy, method, args) -> {
                    // A proxy routes equals, hashCode and toString through this handler too. They
                    // are answered here and not recorded.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? 0 : "recorder";
                    }
                    manager.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
        // Waits until the manager has stored OWN's settings, read back through AdUtil.readAdValue.
        assertTrue(idleUntil(() -> AdUtil.readAdValue(OWN, "status") != null));
        return ad;
    }

    private InterstitialAdManager shownPage() {
        InterstitialAdManager ad = interstitial(0);
        ad.requestAd();
        await(manager, "onAdReady");
        assertTrue(ad.isAdReady());
        ad.showAd(activity);
        await(manager, "onAdShow");
        return ad;
    }

    @Test
    public void theInterstitialPageIsReadyShownInTheOverlayAndClosed() {
        InterstitialAdManager ad = shownPage();
        assertEquals(1, adRequests(OWN, 3));
        // With rate 0 only the page is requested: one ad_type 3 request for OWN and no ad_type 6
        // request for the slot.
        assertEquals(0, adRequests(SLOT, 6));
        View overlay = find(AdWebView.class, windows()).get(0).getRootView();
        find(ImageButton.class, overlay).get(0).performClick();
        await(manager, "onAdClose");
        assertFalse(Arrays.asList(windows()).contains(overlay));
        // the closed page is gone, so a show before the next request fails and shows nothing
        int shown = windows().length;
        manager.clear();
        ad.showAd(activity);
        assertEquals(Collections.singletonList("onAdFailed no data"), manager);
        assertEquals(shown, windows().length);
    }

    @Test
    public void anInterstitialMadeOfflineLoadsOnceTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // No active network while the manager is built; the network is restored before requestAd.
        network.setActiveNetworkInfo(null);
        InterstitialAdManager ad = interstitial(0);
        network.setActiveNetworkInfo(online);
        ad.requestAd();
        await(manager, "onAdReady");
    }

    @Test
    public void aClosedInterstitialShowsAgainOnTheSameManager() {
        InterstitialAdManager ad = shownPage();
        idle(100);
        find(ImageButton.class, find(AdWebView.class, windows()).get(0).getRootView()).get(0).performClick();
        await(manager, "onAdClose");
        manager.clear();
        ad.requestAd();
        await(manager, "onAdReady");
        ad.showAd(activity);
        await(manager, "onAdShow");
    }

    @Test
    public void anApkLinkInThePageReportsItsTrackersAndStartsTheDownloadService() {
        shownPage();
        WebView page = find(AdWebView.class, windows()).get(0);
        String apk = server.url() + "/files/app.apk";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, apk);
        Intent download = null;
        // Drains every service started so far, keeping the last one whose action is
        // DService.ACTION_DOWNLOAD.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            download = DService.ACTION_DOWNLOAD.equals(i.getAction()) ? i : download;
        }
        assertEquals(apk, download.getStringExtra("url"));
        assertTrue(idleUntil(() -> since("/track/page_click") == 1));
    }

    @Test
    public void theVideoAdIsCachedEncryptedAndReadBackWithin5MinutesWithoutTheServer() throws Exception {
        InterstitialAdManager ad = interstitial(100);
        ad.requestAd();
        await(manager, "onAdReady");
        // The video settings are cached as videoConfig.png in the download directory.
        File cache = new File(FileDownloader.DOWNLOAD_DIR + "videoConfig.png");
        assertTrue(idleUntil(() -> cache.isFile() && prefs().getLong(SLOT + AdConstants.KEY_CACHE_TIME) > 0));
        assertEquals(1, adRequests(SLOT, 6));
        // ISO-8859-1 maps each byte to one char. The slot's text must not appear in the raw file,
        // yet readObjectFromFile recovers it.
        assertFalse(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.ISO_8859_1).contains("own_video_key_6"));
        assertTrue(InterstitialAdManager.readObjectFromFile(app(), cache.getPath()).contains("own_video_key_6"));

        int asked = since("/Api/AdTrack");
        manager.clear();
        ad.requestAd();
        await(manager, "onAdReady");
        // The second request, inside the cache time, is answered from the file with no new
        // /Api/AdTrack request.
        assertEquals(asked, since("/Api/AdTrack"));
    }

    @Test
    public void theSettingsGatesAnswerNoDataWithoutAskingTheServer() {
        InterstitialAdManager ad = interstitial(100);
        // status false refuses the request.
        refused(ad, "{\"status\":false}");
        prefs().setShowCount(6);
        // 6 shows against a frequency of 5 refuses the request.
        refused(ad, "{\"status\":true,\"frequency\":5}");
        prefs().setShowCount(0);
        SdkCore.lastShowTime = System.currentTimeMillis() - 10000;
        // A last show 10 s ago, with an interval of 60, refuses the request.
        refused(ad, "{\"status\":true,\"interval\":60}");
        assertEquals(0, since("/Api/AdTrack"));
    }

    private void refused(InterstitialAdManager ad, String settings) {
        // Saves these settings for OWN straight into storage, replacing those the server gave.
        AdUtil.saveAdData(activity, settings, OWN);
        manager.clear();
        ad.requestAd();
        // The refusal is synchronous: the failure is in the list right after requestAd, with no
        // idling.
        assertEquals(Collections.singletonList("onAdFailed no data"), manager);
    }

    @Test
    public void theShownVideoIsRefusedTheLocationAndReleasePauseResumeActOnThePlayer() {
        InterstitialAdManager ad = interstitial(100);
        ad.requestAd();
        await(manager, "onAdReady");
        File video = new File(FileDownloader.DOWNLOAD_DIR, Md5Utils.md5(VIDEO_URL));
        // This copy has no extension. The extra idle after it exists gives the manager time before
        // the show.
        assertTrue(idleUntil(video::isFile));
        idle(300);
        ad.showAd(activity);
        await(manager, "onAdShow");
        WebView page = find(AdWebView.class, windows()).get(0);
        boolean[] allowed = {true};
        // The page's chrome client must answer the geolocation prompt with allow set to false.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        ShadowVideoView player = shadowOf(find(VideoView.class, windows()).get(0));
        // ShadowVideoView keeps the last playback state, so each call below shows whether it
        // reached the player.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        ad.pauseVideo();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        ad.resumeVideo();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        ad.releaseAd();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertFalse(ad.isAdReady());
    }
}
