/*
 * Runs a waterfall of ad loads for one placement key and ad type. init reads two channel lists
 * from ChannelStore and posts a what-0 message. The handler then tries the primary entries in
 * order, then the fallback entries, then up to two loads from the default SdkAdDispatcher, and
 * finally reports "no data" to the listener. Each provider's AdCallback.onComplete posts the next
 * what-0 message, so a failed load moves the waterfall on one step at a time. The indices and
 * counts are shared fields, and so are the started, resumed and autoLoad flags; init, startLoading
 * and resumeLoading set or reset them, and the load steps read them.
 */
package com.tormevex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormevex.listener.BannerListener;
import com.tormevex.listener.FullScreenListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.listener.VideoListener;
import com.tormevex.sdk.base.AdStateListener;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.util.AdPrefs;
import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.util.NetworkChecker;
import com.tormevex.sdk.db.ChannelStore;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.ChannelSync;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.manager.AdRetryManager;

import java.io.File;
import java.util.List;
import java.util.Random;

public class AdController {
    /**
     * Passed to the dispatcher, TencentAdProvider and AdLoader loads that the handler starts;
     * TorchAdController receives no timeout.
     */
    private long loadTimeout;
    /**
     * Sizes of primaryAds and fallbackAds as last read by loadAdLists. The handler compares the
     * indices against these counts rather than against the lists, and release does not reset them.
     */
    private int primaryCount;
    private int fallbackCount;
    private Context context;
    private int adType;
    public int adIndex;
    private String magicKey;
    private String inMagicKey;
    private List<AdConfigItem> fallbackAds;
    private List<AdConfigItem> primaryAds;
    private Object listener;
    private FrameLayout container;
    /**
     * Position of the next primary and fallback entry to try. Reset to 0 by init and by the
     * startLoading and resumeLoading listeners.
     */
    private int primaryIndex = 0;
    private int fallbackIndex = 0;
    private boolean autoLoad = false;
    private boolean resumed = false;
    private boolean started = false;
    /**
     * 两个列表都用完后，再用默认来源加载的次数
     */
    private int retryCount = 0;
    /**
     * 重新读取渠道列表前的延迟ms
     */
    public int retryDelay = 500;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this controller, and all messages are handled there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is one waterfall step; what 3 and 4 re-read the channel lists.
            switch (msg.what) {
                case 0:
                    // Example: with 2 primary and 3 fallback entries, messages 1-2 load primary 0
                    // and 1. Messages 3-5 load fallback 0 to 2, messages 6-7 go to the default
                    // dispatcher, and message 8 reports "no data".
                    if (primaryIndex < primaryCount) {
                        // The array layout is fixed by sendLoadMessage: key, inner key, boxed
                        // adType, listener, container. The container must be a FrameLayout or this
                        // cast throws.
                        Object[] objArray = (Object[]) msg.obj;
                        //开始主刷
                        loadFromList((String) objArray[0], (String) objArray[1], (int) objArray[2], primaryAds, objArray[3], (FrameLayout) objArray[4],
                                primaryIndex);
                        primaryIndex++;
                    } else {
                        if (fallbackIndex < fallbackCount) {
                            Object[] objArray = (Object[]) msg.obj;
                            loadFromList((String) objArray[0], (String) objArray[1], (int) objArray[2], fallbackAds, objArray[3], (FrameLayout) objArray[4],
                                    fallbackIndex);
                            fallbackIndex++;
                        } else {
                            // Both lists are used up. A null list makes loadFromList go to
                            // SdkAdDispatcher, and this branch runs at most twice until retryCount
                            // is reset.
                            if (retryCount < 2) {
                                Object[] objArray = (Object[]) msg.obj;
                                loadFromList((String) objArray[0], (String) objArray[1], (int) objArray[2], null, objArray[3], (FrameLayout) objArray[4], 0);
                                retryCount++;
                            } else {
                                // Any later what-0 message also lands here and reports the error
                                // again, until the counters are reset.
                                notifyError("no data");
                            }
                        }
                    }
                    break;
                // 设置列表
                case 3:
                case 4:
                    // Expects {Context, key, drawn index}. It replaces both lists and counts but
                    // keeps the current indices, so the waterfall continues from its present
                    // positions against the new lists.
                    Object[] objs = (Object[]) msg.obj;
                    if (objs != null && objs.length == 3) {
                        loadAdLists((Context) objs[0], (String) objs[1], (int) objs[2]);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Queues a what-0 message instead of loading directly. The next step therefore starts from the
     * message queue after the current provider callback has returned.
     */
    protected void sendLoadMessage(String magicKey, String inMagicKey, int adType, Object listener, ViewGroup container) {
        Object[] objArray = new Object[]{magicKey, inMagicKey, adType, listener,
                container};
        Message msg = handler.obtainMessage();
        msg.obj = objArray;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * @param context   Activity上下文
     * @param listener  监听器
     * @param container 父布局
     */
    public void init(final Context context, final String magicKey, final String inMagicKey, final int adType, final Object listener,
                     final FrameLayout container, long timeout) {
        try {

            Logger.logInfoTagged("SQSDK", "SQ SDK INIT!");
            Logger.logInfoTagged("SQSDK VERSION", AdConstants.SDK_VERSION);
            Logger.logInfoTagged("magic_key", magicKey);
            Logger.logInfoTagged("inV_magic_key", inMagicKey);
            if (adType == 1) {
                Logger.logInfoTagged("SDK banner", "invoke");
            } else if (adType == 2) {
                Logger.logInfoTagged("SDK Interstitial", "invoke");
            } else if (adType == 0) {
                Logger.logInfoTagged("SDK FullScreen", "invoke");
            } else if (adType == 3) {
                Logger.logInfoTagged("SDK Video", "invoke");
            }

            // Drops state from any earlier init so that a reused controller starts a fresh
            // waterfall.
            if (this.primaryAds != null) {
                this.primaryAds.clear();
                this.primaryAds = null;
            }

            if (this.fallbackAds != null) {
                this.fallbackAds.clear();
                this.fallbackAds = null;
            }

            if (this.context != null) {
                this.context = null;
            }

            if (this.listener != null) {
                this.listener = null;
            }

            primaryIndex = 0;
            fallbackIndex = 0;
            retryCount = 0;
            autoLoad = false;
            started = false;
            this.adType = adType;
            adIndex = 0;

            // Without a context nothing else happens: no lists are read, no load is posted and the
            // listener is not told.
            if (context == null) {
                Logger.logError("context is null");
                Logger.logInfoTagged("", "context is null!");
            } else {
                // An empty or null key is only logged; loading still goes ahead with it.
                if (magicKey == null || "".equals(magicKey)) {
                    Logger.logError("magic_key is null");
                }

                // These must be assigned before the network check, because notifyError reads
                // listener and adType from the fields.
                this.context = context;
                this.loadTimeout = timeout;
                this.listener = listener;
                this.magicKey = magicKey;
                this.inMagicKey = inMagicKey;
                this.container = container;

                if (!NetworkChecker.getInstance(context).isAvailable()) {
                    Logger.logInfoTagged("", "Network Error!");
                    notifyError("Network Error");
                } else {
                    ChannelSync.refresh(context, magicKey);
                    int count = AdPrefs.getInstance(context).getInt(
                            magicKey + AdConstants.totalPropKey);
                    // The stored count bounds a random draw in [0, count]. For example, count 3
                    // gives 0, 1, 2 or 3, and loadAdLists uses that number for the primary query.
                    // A stored count below 0 makes nextInt throw, and the outer catch only logs
                    // it.
                    final int index = new Random().nextInt(count + 1);
                    loadAdLists(context, magicKey, index);

                    // 备用列表为空时，延迟后重新读取渠道列表
                    if (fallbackAds == null || fallbackAds.size() == 0) {
                        // The delayed what-4 message carries the same index, so the re-read
                        // repeats this draw. context is read from the field when it runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Object[] objArray = new Object[]{AdController.this.context, magicKey, index};
                                Message msg = AdController.this.handler.obtainMessage();
                                msg.obj = objArray;
                                msg.what = 4;
                                AdController.this.handler.sendMessage(msg);
                            }
                        }, retryDelay);
                    }

                    // Without caching, the waterfall starts at the first primary entry.
                    if (!AdPrefs.getInstance(context).isCacheEnabled()) {
                        sendLoadMessage(magicKey, inMagicKey, adType, listener,
                                container);
                    } else {
                        long lastTime = AdPrefs.getInstance(context)
                                .getLong(
                                        magicKey + AdConstants.TIME_KEY_SUFFIX);
                        long intervalTime = System.currentTimeMillis()
                                - lastTime;
                        // Within CACHE_TIME_LIMIT of the time stored for this key, the lists are
                        // skipped and the default dispatcher is asked directly (null item). Its
                        // completion then starts the regular waterfall at index 0.
                        if (intervalTime < AdConstants.CACHE_TIME_LIMIT) {
                            loadAd(magicKey, inMagicKey, adType, null,
                                    container, listener, timeout);
                        } else {
                            sendLoadMessage(magicKey, inMagicKey, adType,
                                    listener, container);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Loads the entry at index from list. The handler ensures index is below the count recorded
     * for that list. A null or empty list, as in the handler's retry branch, goes straight to
     * SdkAdDispatcher with the started and resumed flags.
     */
    private void loadFromList(final String magicKey,
                              final String inMagicKey, final int adType, final List<AdConfigItem> list,
                              final Object listener, final FrameLayout container,
                              int index) {
        if (list != null && list.size() != 0) {
            AdConfigItem item = list.get(index);
            loadAd(magicKey, inMagicKey, adType, item, container, listener, loadTimeout);
        } else {
            SdkAdDispatcher dispatcher = new SdkAdDispatcher();
            dispatcher.load(context, magicKey, inMagicKey,
                    adType, container, listener, loadTimeout, new AdCallback() {

                        @Override
                        public void onComplete() {
                            sendLoadMessage(magicKey, inMagicKey, adType,
                                    listener, container);
                        }
                    }, started, resumed);
        }
    }

    private void loadAd(String magicKey, String inMagicKey, int adType,
                        AdConfigItem item, FrameLayout container, Object listener,
                        long timeout) {
        if (item != null) {
            int sourceType = item.getSourceType();

            // Chooses the provider by the item's source type. Each provider gets a callback that
            // posts the next waterfall step when it finishes without an ad.
            switch (sourceType) {
                // 神奇
                case 0:
                    SdkAdDispatcher dispatcher = new SdkAdDispatcher();
                    dispatcher.load(context, magicKey, inMagicKey, adType,
                            container, listener, timeout, new AdCallback() {

                                @Override
                                public void onComplete() {
                                    sendLoadMessage(magicKey, inMagicKey,
                                            adType, listener, container);
                                }
                            }, started, resumed);
                    break;
                // 腾讯
                case 2:
                    TencentAdProvider tencentProvider = new TencentAdProvider();
                    // This provider gets autoLoad and resumed. The dispatcher gets started and
                    // resumed, AdLoader gets all three flags, and TorchAdController gets autoLoad
                    // and resumed but no timeout.
                    tencentProvider.load(context, magicKey, adType, item,
                            container, listener, sourceType, timeout,
                            new AdCallback() {

                                @Override
                                public void onComplete() {
                                    sendLoadMessage(magicKey, inMagicKey,
                                            adType, listener, container);
                                }
                            }, autoLoad, resumed);
                    break;
                case 3:
                    TorchAdController torchController = new TorchAdController();
                    torchController.load(context, item, magicKey, adType,
                            container, listener, sourceType, new AdCallback() {

                                @Override
                                public void onComplete() {
                                    sendLoadMessage(magicKey, inMagicKey,
                                            adType, listener, container);
                                }

                            }, autoLoad, resumed);
                    break;
                case 4:
                    AdLoader adLoader = new AdLoader();
                    adLoader.load(context, magicKey, adType, item, container, listener, sourceType, timeout, new AdCallback() {
                        @Override
                        public void onComplete() {
                            sendLoadMessage(magicKey, inMagicKey,
                                    adType, listener, container);
                        }
                    }, autoLoad, started, resumed);
                    break;
                // Source type 1 and unknown types load nothing and move straight to the next step.
                case 1:
                    sendLoadMessage(magicKey, inMagicKey, adType, listener,
                            container);
                    break;
                default:
                    sendLoadMessage(magicKey, inMagicKey, adType, listener,
                            container);
                    break;
            }
        } else {// 没有配置项时使用神奇广告
            SdkAdDispatcher dispatcher = new SdkAdDispatcher();
            dispatcher.load(context, magicKey, inMagicKey, adType, container,
                    listener, timeout, new AdCallback() {

                        @Override
                        public void onComplete() {
                            sendLoadMessage(magicKey, inMagicKey, adType,
                                    listener, container);
                        }
                    }, started, resumed);
        }
    }

    /**
     * 如果没有获取到广告，警告提醒开发者
     *
     * @param msg
     */
    private void notifyError(final String msg) {
        try {
            // The listener is cast by adType: 1 banner, 2 interstitial, 3 video, 0 full screen.
            // Other types are ignored. A listener of the wrong type throws ClassCastException,
            // which is logged.
            if (listener != null) {
                if (adType == 1) {
                    ((BannerListener) listener).onAdError(msg);
                } else if (adType == 2) {
                    ((InterstitialListener) listener).onInterstitialAdFailed(msg);
                } else if (adType == 3) {
                    ((VideoListener) listener).onVideoAdFailed(msg);
                } else if (adType == 0) {
                    ((FullScreenListener) listener).onFullScreenAdFailed(msg);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadAdLists(final Context context, final String magicKey,
                             final int number) {
        // The primary list comes from a rangeMode query given the key and the drawn number twice.
        // The fallback list comes from an allMode query for the key, sorted by number descending.
        primaryAds = ChannelStore.queryChannels(context,
                ChannelStore.rangeMode, new String[]{magicKey,
                        String.valueOf(number), String.valueOf(number)}, "");

        fallbackAds = ChannelStore.queryChannels(context,
                ChannelStore.allMode, new String[]{magicKey}, "number desc");

        // The handler's bounds come from these counts, so they must be refreshed together with the
        // lists.
        primaryCount = primaryAds.size();
        fallbackCount = fallbackAds.size();
    }

    /**
     * Sets started for providers loaded later and registers a start listener with AdRetryManager.
     * On each state change it waits 1000 ms. Only if startCount() is then 0 does it reset all
     * three counters and restart the waterfall from the first primary entry of the current lists,
     * which are not re-read.
     */
    public void startLoading() {
        started = true;
        AdRetryManager.getInstance().addStartListener(new AdStateListener() {

            @Override
            public void onStateChanged() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AdRetryManager.getInstance().startCount() == 0) {
                            primaryIndex = 0;
                            fallbackIndex = 0;
                            retryCount = 0;
                            sendLoadMessage(magicKey, inMagicKey, adType, listener,
                                    container);
                        }
                    }
                }, 1000);

            }

        });
    }

    /**
     * 广告是否加载完成
     *
     * @return
     */
    public boolean isAdLoaded() {
        return AdRetryManager.getInstance().isAdLoaded();
    }

    public void bindActivity(Activity activity) {
        AdRetryManager.getInstance().attach(activity);
    }

    /**
     * Works like startLoading but sets resumed and is keyed on resumeCount.
     */
    public void resumeLoading() {
        // pauseAd clears this again, so providers loaded after a pause receive resumed as false.
        resumed = true;
        AdRetryManager.getInstance().addResumeListener(new AdStateListener() {

            @Override
            public void onStateChanged() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AdRetryManager.getInstance().resumeCount() == 0) {
                            primaryIndex = 0;
                            fallbackIndex = 0;
                            retryCount = 0;
                            sendLoadMessage(magicKey, inMagicKey, adType, listener,
                                    container);
                        }
                    }
                }, 1000);

            }

        });
    }

    /**
     * 广告是否显示
     *
     * @return
     */
    public boolean isAdShowing() {
        return AdRetryManager.getInstance().isAdShowing();
    }

    public void pauseAd(Activity activity) {
        resumed = false;
        AdRetryManager.getInstance().detach(activity);
    }

    public void onPause() {
        AdRetryManager.getInstance().onPause();
    }

    public void onDestroy() {
        AdRetryManager.getInstance().onDestroy();
    }

    /**
     * Drops the lists and the listener but keeps the counts and indices. A later waterfall step
     * therefore finds null lists, and loadFromList falls through to SdkAdDispatcher.
     */
    public void release(int adType) {
        AdRetryManager.getInstance().release(adType);

        if (primaryAds != null) {
            primaryAds.clear();
            primaryAds = null;
        }

        if (fallbackAds != null) {
            fallbackAds.clear();
            fallbackAds = null;
        }

        if (listener != null) {
            listener = null;
        }

        // For adType 3 and 2 the download directory is cleared as well.
        if (adType == 3 || 2 == adType) {
            deleteRecursive(new File(FileDownloader.DOWNLOAD_DIR));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for back and home, reporting them as consumed, and false for every other
        // key.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME;
    }

    private void deleteRecursive(File fileOrDirectory) {
        try {
            // Recurses into directories but deletes only plain files, so the directory tree,
            // including the root, stays in place. A path that does not exist is left alone.
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            } else if (fileOrDirectory.exists()) {
                fileOrDirectory.delete();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
