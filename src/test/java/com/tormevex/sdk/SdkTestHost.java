/*
 * Sets up the shared test world. An AdServer is started once per test JVM on a copy of stubs/data
 * plus extra config files, and its URL goes into the tormevex.server system property during class
 * loading. newHost resets the SDK's static state by reflection and marks where this test's
 * requests begin in the server log, so requests() sees only the current test's traffic. idle and
 * idleUntil advance Robolectric's main looper in 50 ms steps, sleeping real time between steps so
 * background threads progress. Heard records each listener callback as a string, in order.
 */
package com.tormevex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tormevex.listener.BannerListener;
import com.tormevex.listener.FullScreenListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.listener.VideoListener;
import com.tormevex.sdk.ad2.SdkCore;

import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.ChannelSync;
import com.tormevex.sdk.util.AdPrefs;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.AdServer;

/**
 * What the tests share: the stand-in ad server (on the example's data plus the tests' own
 * configs), the host app's manifest meta-data, a fresh SDK for each test, and the main looper.
 */
public class SdkTestHost {
    /**
     * Declared above the static block, so server is already assigned when the block reads its url.
     */
    public static final AdServer server = AdServer.start(0, testData());
    /**
     * Size of the server log when the current test's newHost ran; requests() skips every line
     * before this index.
     */
    private static int firstRequest;

    static {
        // Set during class initialisation, so any code reading tormevex.server afterwards sees
        // this server's URL.
        System.setProperty("tormevex.server", server.url());
    }

    /**
     * stubs/data, plus the configs that only the tests use.
     */
    private static File testData() {
        try {
            // A new temporary directory on each run, so the files written below never touch
            // stubs/data itself.
            Path dir = Files.createTempDirectory("tormevex-data");
            Path from = new File("stubs/data").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                // Files.walk yields the root first and parents before their children, so each
                // directory exists before files under it are copied. The root relativizes to an
                // empty path and therefore resolves to dir itself.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path to = dir.resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // ranges: props 30, 50, 20
            Files.writeString(dir.resolve("config/key_split.json"), "{\"Interval\":2,\"rate\":40,\"config\":["
                    + "{\"number\":2,\"group_id\":1,\"prop\":30},{\"number\":3,\"group_id\":2,\"prop\":50},"
                    + "{\"number\":4,\"group_id\":3,\"prop\":20}]}");
            // a Tencent row with no ids fails, a row of an unknown source is skipped, the Pangle row shows
            Files.writeString(dir.resolve("config/key_chain.json"), "{\"Interval\":2,\"config\":["
                    + "{\"number\":2,\"group_id\":1,\"prop\":100},{\"number\":9,\"group_id\":3,\"prop\":0},"
                    + "{\"number\":4,\"group_id\":2,\"prop\":0,\"tt_app_id\":\"pangle_app\",\"tt_slot_id\":\"s\"}]}");
            Files.writeString(dir.resolve("config/key_empty.json"), "{\"Interval\":2,\"config\":[]}");
            // Two rows in the same group_id 1 with equal prop 50.
            Files.writeString(dir.resolve("config/key_regroup.json"), "{\"Interval\":2,\"config\":["
                    + "{\"number\":2,\"group_id\":1,\"prop\":50},{\"number\":3,\"group_id\":1,\"prop\":50}]}");
            // Torch rows: the interstitial always picked; no reward video
            String torch = "{\"Interval\":2,\"config\":[{\"number\":3,\"group_id\":1,\"prop\":100,"
                    + "\"qh_app_key\":\"torch_app\",\"qh_space_id\":\"torch_space\",";
            // key_torch_w100 gets a video space id with weight 100. key_torch_noreward gets weight
            // 30 and no video space id.
            Files.writeString(dir.resolve("config/key_torch_w100.json"),
                    torch + "\"qh_video_space_id\":\"torch_video_space\",\"qh_video_weight\":100}]}");
            Files.writeString(dir.resolve("config/key_torch_noreward.json"), torch + "\"qh_video_weight\":30}]}");
            return dir.toFile();
        } catch (Exception e) {
            // Thrown from inside the initialiser of server, so a copy or write failure makes this
            // class fail to load.
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new SDK in a host app whose manifest has the example's meta-data: every singleton and
     * static the SDK keeps starts over, as in a new process.
     */
    public static void newHost() {
        Bundle metaData = new Bundle();
        metaData.putString("TORMEVEX_APP_ID", "demo_app");
        metaData.putString("TORMEVEX_CHANNEL", "demo");
        metaData.putInt("TORMEVEX_CHANNEL_ID", 7);
        metaData.putInt("TORMEVEX_CHANNEL_TYPE", 1);
        // The meta-data is put on the package manager's mutable PackageInfo for this app, so later
        // lookups of the manifest meta-data return these four values.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.applicationInfo.metaData = metaData;
        // Each entry is a class path under com.tormevex.sdk followed by a field name. setStatic
        // puts false instead of null into a boolean field, since null cannot be stored in a
        // primitive.
        for (String name : new String[]{"util.AdPrefs.instance", "util.DatabaseManager.instance",
                "util.NetworkChecker.instance", "core.util.AdDataManager.instance",
                "manager.AdRetryManager.instance", "loader.VideoAdManager.instance", "ad2.SdkCore.instance",
                "ad2.ChannelInfo.channelCode", "ad2.AppIdentity.appId", "log.ChannelSync.cachePath",
                "ad2.AdOverlay.shownView", "ad2.AdOverlay.pending"}) {
            setStatic(name, null);
        }
        ((Collection<?>) getStatic("ad2.AdInitHelper.initializedKeys")).clear();
        SdkCore.lastShowTime = 0;
        // Taken after the resets, so every request logged from here on counts as this test's.
        firstRequest = server.log().size();
    }

    private static Field field(String name) throws Exception {
        // Splits at the last dot. For example, "ad2.AdOverlay.pending" gives the class
        // com.tormevex.sdk.ad2.AdOverlay and the field pending.
        int dot = name.lastIndexOf('.');
        Field field = Class.forName("com.tormevex.sdk." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
        // Lets reflection read and write the field whatever its access modifier.
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String name) {
        try {
            return field(name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(String name, Object value) {
        try {
            Field field = field(name);
            // Field.set cannot unbox null into a boolean, so a boolean field gets FALSE whatever
            // value was passed.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for fakeMillis of the app's time, giving the SDK's threads real time.
     */
    public static void idle(long fakeMillis) {
        try {
            // Runs whole 50 ms steps, so the total rounds up. For example, idle(120) runs three
            // steps: 150 ms of looper time and about 15 ms of real sleep. idle(0) runs none.
            for (long t = 0; t < fakeMillis; t += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The real sleep gives threads outside the main looper time to run between steps.
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until condition holds, for at most about ten seconds.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        // At most 500 rounds. Each round sleeps 5 ms inside idle and 15 ms here, 20 ms of real
        // time in all. That caps the wait at about 10 s real and 25 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked once more after the loop, so a timeout returns false.
        return condition.getAsBoolean();
    }

    /**
     * Syncs magicKey's channel config from the server, as a host's earlier start did.
     */
    public static void syncConfig(String magicKey) {
        ChannelSync.refresh(app(), magicKey);
        // Waits until a non-zero last-sync time is stored under magicKey plus lastSyncKey. The
        // boolean from idleUntil is not checked here.
        idleUntil(() -> AdPrefs.getInstance(app()).getLong(magicKey + AdConstants.lastSyncKey) != 0);
    }

    /**
     * The server's requests of this test whose line contains part.
     */
    public static List<String> requests(String part) {
        List<String> found = new ArrayList<String>();
        List<String> log = server.log();
        // Relies on the log only growing between newHost and this call.
        for (String line : log.subList(firstRequest, log.size())) {
            if (line.contains(part)) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * A host listener of every ad type, keeping what it heard in order.
     */
    public static class Heard implements BannerListener, FullScreenListener, InterstitialListener, VideoListener {
        /**
         * Synchronized because callbacks can be added from SDK threads while idleUntil reads the
         * list from the test thread.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onAdShow() { calls.add("onAdShow"); }
        @Override public void onAdClick() { calls.add("onAdClick"); }
        @Override public void onAdClose() { calls.add("onAdClose"); }
        @Override public void onAdError(String message) { calls.add("onAdError " + message); }
        @Override public void onFullScreenAdShow() { calls.add("onFullScreenAdShow"); }
        @Override public void onFullScreenAdDismiss() { calls.add("onFullScreenAdDismiss"); }
        @Override public void onFullScreenAdFailed(String message) { calls.add("onFullScreenAdFailed " + message); }
        @Override public void onInterstitialAdReady() { calls.add("onInterstitialAdReady"); }
        @Override public void onInterstitialAdShow() { calls.add("onInterstitialAdShow"); }
        @Override public void onInterstitialAdClick() { calls.add("onInterstitialAdClick"); }
        @Override public void onInterstitialAdClose() { calls.add("onInterstitialAdClose"); }
        @Override public void onInterstitialAdFailed(String message) { calls.add("onInterstitialAdFailed " + message); }
        @Override public void onVideoAdReady() { calls.add("onVideoAdReady"); }
        @Override public void onVideoAdPlayComplete() { calls.add("onVideoAdPlayComplete"); }
        @Override public void onVideoAdClose() { calls.add("onVideoAdClose"); }
        @Override public void onVideoAdFailed(String message) { calls.add("onVideoAdFailed " + message); }
    }
}
