/*
 * Runs each placement type (splash 0, banner 1, interstitial 2, video 3) through AdController.init
 * against the server's configs for ad sources 2, 3 and 4. Each test checks what the host listener
 * hears, which views land in the container, and which event requests are logged. Every test starts
 * from a fresh SDK host and an activity whose content is an empty FrameLayout. load syncs a key's
 * config before init. For interstitials and reward videos, the tests show that a first resume asks
 * for the ad and a later resume shows it, except where a ready reward video lets one resume show
 * at once.
 */
package com.tormevex.sdk.ad;

import static com.tormevex.sdk.SdkTestHost.idle;
import static com.tormevex.sdk.SdkTestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.widget.AdHintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NetworkPlacementsTest {
    /**
     * Shared by every load within one test; a test clears it itself between loads.
     */
    private final SdkTestHost.Heard heard = new SdkTestHost.Heard();
    private Activity activity;
    private FrameLayout container;
    private AdController controller;

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Syncs first, so the key's config is stored before the controller starts. Each call replaces
     * controller, and the second key passed is magicKey plus "_video".
     */
    private void load(String magicKey, int adType) {
        SdkTestHost.syncConfig(magicKey);
        controller = new AdController();
        controller.init(activity, magicKey, magicKey + "_video", adType, heard, container, 3000);
    }

    private void hear(String... calls) {
        // Waits until every named call has been heard, in any order. On timeout the message lists
        // everything heard so far.
        assertTrue(heard.calls.toString(), idleUntil(() -> heard.calls.containsAll(Arrays.asList(calls))));
    }

    private void resume() {
        controller.bindActivity(activity);
        // bindActivity is how these tests drive a resume; the idle lets its work run.
        idle(500);
    }

    private List<List<String>> events() {
        // Splitting on ?, & and space turns each query parameter into one item such as event=show.
        // containsAll then matches whole parameters, so source=2 does not match source=20.
        return SdkTestHost.requests("GET /Api/Event/index?").stream()
                .map(line -> Arrays.asList(line.split("[?& ]"))).collect(Collectors.toList());
    }

    private boolean reported(String event, int source, int type) {
        List<String> wanted = Arrays.asList("event=" + event, "source=" + source, "type=" + type);
        return idleUntil(() -> events().stream().anyMatch(e -> e.containsAll(wanted)));
    }

    private boolean anyEventOf(int source) {
        // Checks only what is logged so far, with no waiting.
        return events().stream().anyMatch(e -> e.contains("source=" + source));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T child(Class<T> type) {
        // Searches direct children only, returning the first of the type; nested views are not
        // found.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) {
                return (T) container.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the container");
    }

    private void assertLabelAndClose() {
        assertEquals("广告", child(AdHintView.class).getText().toString());
        // getIdentifier returns 0 when no drawable named tormevex_close exists, hence the check
        // before comparing.
        int close = activity.getResources().getIdentifier("tormevex_close", "drawable", activity.getPackageName());
        assertTrue(close != 0);
        assertEquals(close, shadowOf(child(ImageView.class).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tencentSplashShowsWithLabelThenDismisses() {
        load("key_tencent", 0);
        hear("onFullScreenAdShow");
        assertEquals("广告", child(AdHintView.class).getText().toString());
        assertTrue(reported("show", 2, 0));
        hear("onFullScreenAdDismiss");
    }

    @Test
    public void tencentBannerShowsClicksAndCloses() {
        load("key_tencent", 1);
        hear("onAdShow");
        assertLabelAndClose();
        // The container's first child wraps the ad view. The close icon must be shorter than that
        // ad.
        View ad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertTrue(child(ImageView.class).getLayoutParams().height < ad.getLayoutParams().height);
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        hear("onAdClick");
        assertTrue(reported("show", 2, 1) && reported("click", 2, 1));
        child(ImageView.class).performClick();
        // Clicking the close icon empties the container at once, before onAdClose is awaited.
        assertEquals(0, container.getChildCount());
        hear("onAdClose");
    }

    @Test
    public void tencentInterstitialIsAskedForOnResumeThenShownOnTheNext() {
        load("key_tencent", 2);
        idle(500);
        // After load alone, startCount is 1 but nothing is loaded. The first resume only makes the
        // interstitial ready and the second shows it. onDestroy brings startCount back to 0.
        assertEquals(1, AdRetryManager.getInstance().startCount());
        assertFalse(controller.isAdLoaded());
        resume();
        hear("onInterstitialAdReady");
        assertTrue(controller.isAdLoaded());
        assertFalse(heard.calls.contains("onInterstitialAdShow"));
        resume();
        hear("onInterstitialAdShow");
        assertTrue(controller.isAdShowing());
        assertTrue(reported("show", 2, 2));
        controller.onDestroy();
        assertEquals(0, AdRetryManager.getInstance().startCount());
    }

    @Test
    public void tencentVideoMovesTheChainOnToNoData() {
        load("key_tencent", 3);
        hear("onVideoAdFailed no data");
        // The exact list proves no other callback came before or after the failure.
        assertEquals(List.of("onVideoAdFailed no data"), heard.calls);
    }

    @Test
    public void torchBannerShowsAndClicks() {
        load("key_torch", 1);
        hear("onAdShow");
        // For source 3 the ad is the container's direct child itself.
        container.getChildAt(0).performClick();
        hear("onAdClick");
        assertTrue(reported("show", 3, 1) && reported("click", 3, 1));
    }

    @Test
    public void torchInterstitialIsShownOnResume() {
        load("key_torch", 2);
        idle(500);
        resume();
        hear("onInterstitialAdShow");
        assertTrue(reported("show", 3, 2));
    }

    @Test
    public void torchInterstitialPreferredByWeightFallsBackToTheReadyRewardVideo() {
        load("key_torch_w100", 2);
        idle(500);
        resume();
        // One resume is enough with video weight 100, and the close is heard without any click.
        hear("onInterstitialAdShow", "onInterstitialAdClose");
    }

    @Test
    public void torchInterstitialWithoutRewardVideoIsAskedForThenShown() {
        load("key_torch_noreward", 2);
        idle(500);
        resume();
        // With weight 30 and no video space id, the first resume only makes the interstitial
        // ready.
        hear("onInterstitialAdReady");
        assertFalse(heard.calls.contains("onInterstitialAdShow"));
        resume();
        hear("onInterstitialAdShow");
    }

    @Test
    public void aSecondTorchInterstitialLoadTellsItsOwnListenerOfTheRewardVideo() {
        SdkTestHost.Heard first = new SdkTestHost.Heard();
        AdConfigItem item = new AdConfigItem();
        item.setNumber(3);
        item.setQhAppKey("torch_app");
        item.setQhSpaceId("torch_space");
        item.setQhVideoSpaceId("torch_video_space");
        item.setQhVideoWeight(-1);
        TorchAdController torch = new TorchAdController();
        // Does nothing; this test only watches the two listeners.
        AdCallback none = new AdCallback() {
            @Override public void onComplete() { }
        };
        torch.load(activity, item, "key_torch", 2, container, first, 3, none, false, true);
        // A second load on the same controller, with another listener. After resume, the show and
        // close reach heard, and first hears nothing at all.
        torch.load(activity, item, "key_torch", 2, container, heard, 3, none, false, true);
        idle(500);
        torch.onActivityResume(activity);
        hear("onInterstitialAdShow", "onInterstitialAdClose");
        assertEquals(List.of(), first.calls);
    }

    @Test
    public void torchSplashAndVideoEndAtOnceWithoutEvents() {
        load("key_torch", 0);
        hear("onFullScreenAdFailed no data");
        load("key_torch", 3);
        hear("onVideoAdFailed no data");
        assertEquals(List.of("onFullScreenAdFailed no data", "onVideoAdFailed no data"), heard.calls);
        // Both placements of source 3 end at once, with no data, and no event of source 3 is
        // logged.
        assertFalse(anyEventOf(3));
    }

    @Test
    public void pangleBannerClosesByIconAndByADislikeReason() {
        load("key_pangle", 1);
        hear("onAdShow");
        assertLabelAndClose();
        View banner = container.getChildAt(0);
        banner.performClick();
        assertTrue(reported("show", 4, 1) && reported("click", 4, 1));
        child(ImageView.class).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("onAdShow", "onAdClose"), heard.calls);
        // Cleared so the second banner's calls are checked from an empty list.
        heard.calls.clear();
        load("key_pangle", 1);
        hear("onAdShow");
        // A long click also removes the banner, with the same two callbacks as the icon.
        container.getChildAt(0).performLongClick();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("onAdShow", "onAdClose"), heard.calls);
    }

    @Test
    public void pangleInterstitialIsReadyThenShownOnResume() {
        load("key_pangle", 2);
        idle(500);
        resume();
        hear("onInterstitialAdReady");
        resume();
        hear("onInterstitialAdShow");
        assertTrue(reported("show", 4, 2));
    }

    @Test
    public void pangleSplashWithoutGifViewMovesTheChainOn() {
        load("key_pangle", 0);
        // The splash of source 4 fails with no data, leaves the container empty and logs no event.
        hear("onFullScreenAdFailed no data");
        assertEquals(0, container.getChildCount());
        assertFalse(anyEventOf(4));
    }

    @Test
    public void pangleRewardVideoIsReadyThenShownOnResumeToItsEnd() {
        load("key_pangle", 3);
        idle(500);
        resume();
        hear("onVideoAdReady");
        resume();
        hear("onVideoAdPlayComplete", "onVideoAdClose");
        // The exact order: ready, then completion, then close, with nothing else.
        assertEquals(List.of("onVideoAdReady", "onVideoAdPlayComplete", "onVideoAdClose"), heard.calls);
        // Reward videos are reported as reward_show and video_complete rather than show.
        assertTrue(reported("reward_show", 4, 3) && reported("video_complete", 4, 3));
    }
}
