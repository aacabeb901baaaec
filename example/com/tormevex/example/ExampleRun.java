/*
 * Runs ExampleActivity under Robolectric once for each of four keys, against an AdServer that
 * serves files from stubs/data, and prints the events heard and the requests received. The server
 * is started in a static field and its url is published as a system property before any test code
 * runs. For each key, a first start loads the splash and waits until AdPrefs records a nonzero
 * last-sync time. A second start then loads all four placements in turn, clicking, resuming and
 * finishing the video as needed. For key_own it also requests, shows and clicks the host's own
 * InterstitialAdManager. The helpers advance the main looper, search the view trees of every
 * window, simulate clicks and drain started intents.
 */
package com.tormevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.tormevex.sdk.ShadowLoadingWebView;
import com.tormevex.sdk.ex.DService;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.util.AdPrefs;
import com.tormevex.sdk.util.RecordDao;

import stubserver.AdServer;

/**
 * Starts the example host app under Robolectric against the stand-in ad server, runs its main
 * looper, and prints what each listener heard and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoadingWebView.class)
public class ExampleRun {
    /**
     * The server is a static field, so it is started before the static block below reads its url.
     */
    private static final AdServer server = AdServer.start(0, new File("stubs/data"));

    static {
        // The property is set during class initialization, so it is in place before any activity
        // is built.
        System.setProperty("tormevex.server", server.url());
    }

    /**
     * Runs the main looper for fakeMillis of the app's time, giving the SDK's threads real time.
     */
    static void idle(long fakeMillis) throws InterruptedException {
        // Time advances in 50 ms steps, with a 5 ms real sleep per step. idle(6000), for example,
        // makes 120 steps and sleeps about 600 ms of real time. A value that is not a multiple of
        // 50 rounds up: idle(120) runs 3 steps, which is 150 ms.
        for (long t = 0; t < fakeMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Clicks the first clickable view under group, as a person would click the ad.
     */
    static boolean clickAd(View view) {
        // The search is depth-first over the children before the view itself, so the deepest
        // clickable view wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickAd(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // A view without a click listener is skipped. performClick returns true when a listener
        // ran, which stops the search.
        return view.hasOnClickListeners() && view.performClick();
    }

    /**
     * The views a person sees: the activity's and the windows the SDK added.
     */
    static List<View> screen(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The shadow's list of windows added through the WindowManager is copied. The activity's
        // decor view is added only if it is missing, so no root is visited twice.
        List<View> roots = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        if (!roots.contains(activity.getWindow().getDecorView())) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * Collects the matches in pre-order, recursing into each ViewGroup. Results accumulate in
     * found, which is also the return value.
     */
    static <T extends View> List<T> find(List<View> roots, Class<T> type, List<T> found) {
        for (View view : roots) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                List<View> children = new ArrayList<View>();
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    children.add(((ViewGroup) view).getChildAt(i));
                }
                find(children, type, found);
            }
        }
        return found;
    }

    /**
     * Clicks a link of the SDK's own ad page, then prints what the click started.
     */
    static void clickAdPage(Activity activity, String link) throws Exception {
        // the page in the topmost window
        WebView page = null;
        List<View> roots = screen(activity);
        // Roots are scanned from last to first, and subList(i, i + 1) limits each search to one
        // window, so the WebView in the most recently added window wins.
        for (int i = roots.size() - 1; i >= 0 && page == null; i--) {
            List<WebView> pages = find(roots.subList(i, i + 1), WebView.class, new ArrayList<WebView>());
            page = pages.isEmpty() ? null : pages.get(0);
        }
        if (page == null) {
            System.out.println("[run] no ad page on screen");
            return;
        }
        // The log is cleared first, so only lines produced by this click are scanned afterwards.
        ShadowLog.clear();
        System.out.println("[run] click " + link + " in the ad page");
        // Calls the page's WebViewClient directly, as if the page had navigated to link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        idle(500);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only log lines whose tag starts with "MicroMsg" are printed, under their own label.
            if (item.tag.startsWith("MicroMsg")) {
                System.out.println("[run] WeChat OpenSDK: " + item.msg);
            }
        }
        printStarted();
    }

    /**
     * Prints the activities and services the SDK started; runs the download service as Android
     * would.
     */
    static void printStarted() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each getNextStartedActivity call removes the intent from the queue, so the loop runs
        // until the queue is empty.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            System.out.println("[run] activity started: " + intent + " " + intent.getExtras());
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            System.out.println("[run] service started: " + intent + " " + intent.getExtras());
            // A download intent runs the service the way Android would, with startId 1. The loop
            // then waits for an activity start. Afterwards it prints the RecordDao record found
            // for the intent's "url" and "download_name" extras, and recurses to print what the
            // service started.
            if (DService.ACTION_DOWNLOAD.equals(intent.getAction())) {
                Robolectric.buildService(DService.class, intent).create().startCommand(0, 1);
                // This waits at most 20 × 100 ms, which is 2000 ms of app time, and stops early
                // once an activity has started.
                for (int i = 0; i < 20 && app.peekNextStartedActivity() == null; i++) {
                    idle(100);
                }
                System.out.println("[run] download record: " + RecordDao.findRecord(RuntimeEnvironment.getApplication(),
                        intent.getStringExtra("url"), intent.getStringExtra("download_name")));
                printStarted();
            }
        }
    }

    /**
     * Lets a playing video reach its end, then clicks its close button.
     */
    static void finishVideo(Activity activity) throws Exception {
        for (VideoView video : find(screen(activity), VideoView.class, new ArrayList<VideoView>())) {
            System.out.println("[run] the video plays to its end");
            // Calls the completion listener directly, with a null player, so the video ends at
            // once.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            idle(500);
            List<View> videoScreen = new ArrayList<View>();
            // Only the video's own window is searched, so the buttons clicked belong to that
            // window.
            videoScreen.add(video.getRootView());
            for (ImageView button : find(videoScreen, ImageView.class, new ArrayList<ImageView>())) {
                if (button.hasOnClickListeners()) {
                    System.out.println("[run] click the video's close button");
                    button.performClick();
                    idle(500);
                }
            }
        }
    }

    static ActivityController<ExampleActivity> start(String key) {
        // setup() drives the new activity through create, start and resume, so onCreate has
        // already filled the controllers.
        return Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra(ExampleActivity.EXTRA_MAGICKEY, key)).setup();
    }

    @Test
    public void run() throws Exception {
        // Each key goes through two starts: a sync start and a next start.
        String[] keys = {"key_own", "key_tencent", "key_torch", "key_pangle"};
        for (String key : keys) {
            System.out.println("== host app with " + key + ", first start: the channel config is synced");
            ActivityController<ExampleActivity> controller = start(key);
            controller.get().loadPlacement(0);
            idle(6000);
            // the config answer may still be on its way
            for (int i = 0; i < 100 && AdPrefs.getInstance(controller.get()).getLong(key + AdConstants.lastSyncKey) == 0; i++) {
                Thread.sleep(50);
                idle(50);
            }
            // The activity is torn down, so the next start builds a fresh one.
            controller.pause().stop().destroy();

            System.out.println("== host app with " + key + ", next start");
            controller = start(key);
            ExampleActivity host = controller.get();
            for (int type = 0; type < 4; type++) {
                if ("key_own".equals(key)) {
                    // the SDK loads its own ads of one key once in 6 s
                    Thread.sleep(6000);
                }
                host.loadPlacement(type);
                // Only key_own's splash gets a click in its ad page, made after 1000 ms of idling.
                if (type == 0 && "key_own".equals(key)) {
                    idle(1000);
                    clickAdPage(host, server.url() + "/files/ad.html");
                }
                idle(5000);
                // key_own's banner is clicked through its ad page. The other keys' banners are
                // clicked through the first clickable view in the banner container.
                if (type == 1) {
                    if ("key_own".equals(key)) {
                        clickAdPage(host, server.url() + "/files/ad.html");
                    } else {
                        System.out.println("[run] click the banner: " + clickAd(host.bannerContainer));
                    }
                    idle(500);
                }
                // This applies to the interstitial and video types only: two pause and resume
                // cycles, each followed by 4000 ms.
                if (type >= 2) {
                    // the first resume asks for the ad, the next shows the ready one
                    for (int i = 0; i < 2; i++) {
                        controller.pause().resume();
                        idle(4000);
                    }
                }
                if (type == 3) {
                    finishVideo(host);
                }
            }
            // Only key_own exercises the manager: request, 5000 ms, show, 3000 ms, then a click on
            // the apk link in the page.
            if ("key_own".equals(key)) {
                System.out.println("== " + key + ": the host's own InterstitialAdManager");
                host.requestInterstitial();
                idle(5000);
                host.showInterstitial();
                idle(3000);
                clickAdPage(host, server.url() + "/files/app.apk");
            }
            controller.pause().stop().destroy();
        }
        // The server log is printed once, after all keys have run.
        System.out.println("== the ad server received:");
        for (String line : server.log()) {
            System.out.println("  " + line);
        }
        server.stop();
    }
}
