package com.tormevex.sdk.ad2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.sdk.callback.InterstitialAdCallback;
import com.tormevex.sdk.net.AdHttpResponse;
import com.tormevex.sdk.net.HttpClient;
import com.tormevex.sdk.util.AdPrefs;
import com.tormevex.sdk.util.AppUtils;
import com.tormevex.sdk.util.DownloadRecord;
import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.util.Md5Utils;
import com.tormevex.sdk.util.NetworkChecker;
import com.tormevex.sdk.util.RecordDao;
import com.tormevex.sdk.core.video.VideoPlayerListener;
import com.tormevex.sdk.core.video.VideoPlayer;
import com.tormevex.sdk.core.video.VideoPlayerView;
import com.tormevex.sdk.ex.DService;
import com.tormevex.sdk.listener.ShowCompleteListener;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class InterstitialAdManager {

    private InterstitialAdCallback adListener;
    private Context context;

    protected AdWebView webView;
    protected AdWebView popupWebView;
    private VideoPlayerView videoPlayer;
    private AdInfo ad;
    private AdInfo popupAd;
    private int sizeType = -1;

    private int intervalMillis = 8000;

    private boolean adLoaded;

    private boolean displaying;

    private FrameLayout adContainer;
    private FrameLayout videoContainer;
    private TextView countdownView;

    private VideoAdHandler videoCallback;
    private ContentAdHandler contentCallback;

    protected int requestState;
    protected int videoRequestState;

    private String adKey;
    private ThreadPoolExecutor executor;
    private String slotKey;

    private int requestTimeoutMillis = 8000;
    public boolean videoPlayed = false;
    private int countdownSeconds = 5;

    private boolean videoReady = false;
    private boolean adReady;
    private boolean videoFinished = false;
    private boolean popupShown = false;

    private boolean videoStarted = false;

    private boolean requesting = false;
    private boolean hasCachedAd = false;

    private int clickDelayMillis = 1000;

    private ShowCompleteListener showCompleteListener = new ShowCompleteListener() {
        @Override
        public void onComplete() {
            displaying = false;
        }
    };

    private String videoCachePath = FileDownloader.DOWNLOAD_DIR + "videoConfig.png";

    private AdWebClient webClient;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    countdownSeconds--;
                    startCountdown(adContainer, videoContainer);
                    break;
                case 257:
                    videoReady = true;
                    if (hasCachedAd) {
                        long readyTime = AdPrefs.getInstance(context).
                                getLong(slotKey + "readyhasShowTime");
                        if (System.currentTimeMillis() - readyTime > 1000) {
                            if (adListener != null) {
                                AdPrefs.getInstance(context).
                                        recordTime(slotKey + "readyhasShowTime");
                                adListener.onAdReady();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private boolean touchEnabled = false;

    public InterstitialAdManager(Context context, String adKey, String slotKey) {
        initAd(context, adKey, slotKey);
    }

    private void initAd(Context context, String adKey, String slotKey) {
        this.context = context;
        if (sizeType == -1) {
            sizeType = AdSizeHelper.pickSizeType();
        }
        if (!NetworkChecker.getInstance(context).isConnected()) {
            if (adListener != null) {
                requesting = false;
                adListener.onAdFailed("Network Error");
            }
        }
        this.adKey = adKey.replace(" ", "").toLowerCase();
        this.slotKey = slotKey.replace(" ", "").toLowerCase();
        SdkCore.getInstance().init(context, this.adKey);

        videoReady = false;
        webClient = new AdWebClient(context);
        webClient.listener = new PageEventListener();
        AdOverlay.setCompleteListener(showCompleteListener);
        AdOverlay.setBlocked(false);

        contentCallback = new ContentAdHandler();
        videoCallback = new VideoAdHandler();

        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
            // its thread ends when idle, so a released manager leaves none behind
            executor.setKeepAliveTime(30, TimeUnit.SECONDS);
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public boolean isAdReady() {
        return adReady || adLoaded;
    }

    public void setInterstitialListener(InterstitialAdCallback listener) {
        adListener = listener;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestAd() {
        requesting = true;
        hasCachedAd = false;
        if (!displaying) {
            if (!NetworkChecker.getInstance(context).isConnected()) {
                if (adListener != null) {
                    requesting = false;
                    adListener.onAdFailed("network error!");
                }
            } else {
                loadAd();
                videoPlayed = false;
            }
        }
    }

    private void loadAd() {
        if (AdUtil.readAdValue(adKey, "interval") != null) {
            intervalMillis = Integer.parseInt(AdUtil.readAdValue(adKey, "interval").toString()) * 1000;
        }
        if (Math.abs(SdkCore.lastShowTime - System.currentTimeMillis()) < intervalMillis) {
            if (adListener != null) {
                requesting = false;
                adListener.onAdFailed("no data");
            }
        } else {
            if (AdUtil.readAdValue(adKey, "status") != null &&
                    !Boolean.parseBoolean(AdUtil.readAdValue(adKey, "status").
                            toString())) {
                if (adListener != null) {
                    requesting = false;
                    adListener.onAdFailed("no data");
                }
            } else {
                int count = 0;
                if (AdUtil.readAdValue(adKey, "frequency") != null) {
                    int frequency = Integer.parseInt(AdUtil.readAdValue(adKey, "frequency").toString());
                    count = AdPrefs.getInstance(context).getShowCount();
                    if (count > frequency) {
                        if (adListener != null) {
                            requesting = false;
                            adListener.onAdFailed("no data");
                        }
                        return;
                    }
                }

                long loadedTime = AdPrefs.getInstance(context).
                        getLong(slotKey + AdConstants.KEY_CACHE_TIME);
                String path = DService.DL_PATH + File.separator + "sqdata" + File.separator + "ec2b61188545c275.sky";
                if (new File(path).exists()) {
                    if (adKey != null && !adKey.equals("")) {
                        requestMainAd(count);
                    }
                    requestVideoAd();
                } else if (System.currentTimeMillis() - loadedTime > 300000) {
                    requestAdFallback(count);
                } else {
                    String json = readObjectFromFile(context, videoCachePath);
                    if (json == null) {
                        requestAdFallback(count);
                    } else {
                        hasCachedAd = true;
                        AdInfo cachedAd = AdParser.parseJson(json);
                        if (cachedAd != null) {
                            ad = cachedAd;
                            requesting = false;
                            adLoaded = true;
                            showAdContent(ad);
                        } else requestAdFallback(count);
                    }
                }
            }
        }
    }

    private void requestAdFallback(int count) {
        try {
            if (adKey != null && !adKey.equals("")) {
                requestMainAd(count);
            }
            if (slotKey != null && !slotKey.equals("")) {
                int value = new Random().nextInt(100);
                int probability = AdPrefs.getInstance(context).
                        getRate();
                Logger.logInfoTagged("sqyxa", "-" + value);
                if (value < probability) {
                    requestVideoAd();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void requestMainAd(int count) {
        try {
            if (requestState != 1) {
                popupShown = false;
                adReady = false;
                requestState = 1;
                JSONObject object = new JSONObject();
                JSONObject paramsObj = new JSONObject();
                paramsObj.put(AdKeys.AD_KEY, adKey);
                paramsObj.put(AdKeys.AD_TYPE, 3);
                object.put(AdKeys.PARAMS, paramsObj);
                if (AppIdentity.appId != null &&
                        ChannelInfo.channelCode != null) {
                    object.put(AdKeys.APP_ID, AppIdentity.appId);
                    object.put(AdKeys.CHANNEL, ChannelInfo.channelCode);
                } else {
                    if (adListener != null) {
                        adListener.onAdFailed("参数错误");
                    }
                }
                object.put("adwidth", AdSizeHelper.getWidth(sizeType));
                object.put("adheight", AdSizeHelper.getHeight(sizeType));
                object.put(AdKeys.SOURCE, 5);

                StringEntity entity = new StringEntity(object.toString(), "utf-8");
                HttpClient.request(AdConstants.adUrl, entity, null, 256,
                        new AdParser(), contentCallback);
                SdkCore.lastShowTime = System.currentTimeMillis();

                int channelId = ChannelInfo.getChannelId();
                if (AdPrefs.getInstance(context).getShowCount() != channelId) {
                    AdPrefs.getInstance(context).setShowCount(1);
                    AdPrefs.getInstance(context).reset();
                } else {
                    int times = count + 1;
                    AdPrefs.getInstance(context).setShowCount(times);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            requestState = 0;
            if (adListener != null) {
                requesting = false;
                adListener.onAdFailed(e.getMessage());
            }
        }
    }

    private void requestVideoAd() {
        if (videoRequestState != 1) {
            try {
                videoStarted = false;
                adLoaded = false;
                videoRequestState = 1;
                JSONObject object = new JSONObject();
                JSONObject paramsObj = new JSONObject();
                paramsObj.put(AdKeys.AD_KEY, slotKey);
                paramsObj.put(AdKeys.AD_TYPE, 6);
                object.put(AdKeys.PARAMS, paramsObj);
                if (AppIdentity.appId != null && ChannelInfo.channelCode != null) {
                    object.put(AdKeys.APP_ID, AppIdentity.appId);
                    object.put(AdKeys.CHANNEL, ChannelInfo.channelCode);
                } else {
                    if ((adKey == null || "".equals(adKey)) && adListener != null) {
                        adListener.onLoadError("参数错误");
                    }
                }

                object.put(AdKeys.SOURCE, 5);

                StringEntity entity = new StringEntity(object.toString(), "utf-8");
                HttpClient.request(AdConstants.adUrl, entity, null, 256,
                        new AdParser(), videoCallback);
            } catch (Exception e) {
                if ((adKey == null || "".equals(adKey)) && adListener != null)
                    adListener.onLoadError("参数错误");
                videoRequestState = 0;
            }

        }

    }

    public void releaseAd() {
        try {
            requestState = 0;
            videoRequestState = 0;
            requesting = false;

            AdOverlay.setBlocked(false);
            adListener = null;

            adReady = false;
            adLoaded = false;

            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;

            }
        } catch (Throwable e) {
            Logger.logError(e.getMessage());
        }
    }

    public void showAd(Activity activity) {
        if (requestState != 1 && !requesting) {
            int orientation = context.getResources().getConfiguration().orientation;
            int width = 0, height = 0;
            int contentW = 0;
            int contentH = 0;
            ViewGroup.LayoutParams layoutParams = null;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                contentW = displayMetrics.widthPixels;
                contentH = displayMetrics.heightPixels;

                if (contentW >= contentH) {
                    float ratio = Float.valueOf((contentH - 55)) / Float.valueOf(AdSizeHelper.getWidth(sizeType));
                    width = contentH - 55;
                    height = (int) (ratio * AdSizeHelper.getHeight(sizeType));
                } else {
                    float ratio = Float.valueOf((contentW - 55)) / Float.valueOf(AdSizeHelper.getWidth(sizeType));
                    width = contentW - 55;
                    height = (int) (ratio * AdSizeHelper.getHeight(sizeType));
                }

                layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                float density = context.getResources().getDisplayMetrics().density;
                int realWidth = (int) (AdSizeHelper.getWidth(sizeType) * density);
                int realHeight = (int) (AdSizeHelper.getHeight(sizeType) * density);

                if (realWidth > displayMetrics.widthPixels) {
                    float ratio = Float.valueOf((displayMetrics.widthPixels - 10)) / Float.valueOf(AdSizeHelper.getWidth(sizeType));
                    width = displayMetrics.widthPixels - 10;
                    height = (int) (ratio * AdSizeHelper.getHeight(sizeType));

                } else {
                    width = realWidth;
                    height = realHeight;
                }
                layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            }

            if (adContainer == null) {
                adContainer = new FrameLayout(context);
                adContainer.setBackgroundColor(Color.argb(144, 0, 0, 0));
                adContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                adContainer.removeAllViews();
            }

            if (videoReady) {
                if (ad == null) {
                    if ((adKey == null || "".equals(adKey)) && adListener != null)
                        adListener.onLoadError("no data");
                    return;
                } else {
                    AdPrefs.getInstance(context).
                            recordTime(slotKey + AdConstants.KEY_SHOW_TIME);
                    showVideoAd(layoutParams);
                }
            } else {
                if (popupAd == null) {
                    if (adListener != null) {
                        adListener.onAdFailed("no data");
                    }
                    return;
                } else showPopupAd(layoutParams);
            }
            if (adContainer.getChildCount() == 0) {
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_TOAST);
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;

            displaying = true;

            AdOverlay.show(context, adContainer, params, adListener);

            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdOverlay.setBlocked(false);
                        AdOverlay.reset();

                        if (popupAd != null && popupShown)
                            reportTrackUrls(popupAd.startUrls);
                        adReady = false;
                        adLoaded = false;
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    private void showVideoAd(ViewGroup.LayoutParams layoutParams) {
        if (videoStarted && (adKey == null || "".equals(adKey)) && adListener != null)
            adListener.onLoadError("no data");
        touchEnabled = ad.height == 1;
        videoStarted = true;
        File videoFile = renameFile(FileDownloader.DOWNLOAD_DIR +
                        Md5Utils.md5(ad.appName),
                FileDownloader.DOWNLOAD_DIR +
                        Md5Utils.md5(ad.appName) + ".mp4");
        if (videoFile == null) {
            if ((adKey == null || "".equals(adKey)) && adListener != null)
                adListener.onLoadError("no data");
        } else {
            Uri fileUri = FileUriHelper.getUri(context, videoFile);
            if (videoFile.exists()) {
                if (videoPlayer == null) {
                    showPopupAd(layoutParams);
                } else {
                    videoContainer = new FrameLayout(context);
                    videoContainer.removeAllViews();
                    videoContainer.setLayoutParams(new FrameLayout.LayoutParams(-2, -2,
                            Gravity.CENTER));
                    videoContainer.addView(webView, layoutParams);
                    videoContainer.setVisibility(View.INVISIBLE);

                    videoPlayer.setVideoListener(new VideoPlayerListener() {
                        @Override public void onVideoPlay(VideoPlayer player) {
                            String networkType = NetworkChecker.getNetworkType(context);
                            if (networkType != null && !"".equals(networkType) &&
                                    !NetworkChecker.WIFI.equals(networkType) &&
                                    !NetworkChecker.MOBILE.equals(networkType)) {
                                if (uiHandler != null)
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ad != null) {
                                                if (TextUtils.isEmpty(ad.subtitle)) {
                                                    if (!TextUtils.isEmpty(ad.extra))
                                                        webView.loadUrl(ad.extra);
                                                    else webView.loadUrl(ad.imageUrl);
                                                } else
                                                    webView.loadDataWithBaseURL(
                                                            "", ad.subtitle,"text/html",
                                                            "UTF-8", "");
                                            }
                                        }
                                    }, 2000);
                            }
                            if (adListener != null) {
                                adListener.onVideoStart();
                            }
                            if (!videoPlayed) {
                                reportTrackUrls(ad.exposureUrls);
                                videoPlayed = true;
                            }
                        }

                        @Override public void onVideoPause(VideoPlayer player) {

                        }

                        @Override
                        public void onVideoProgress(VideoPlayer player, int position, int duration) {

                        }

                        @Override public void onVideoComplete(VideoPlayer player) {
                            videoFinished = true;
                            try {
                                if (ad != null) reportTrackUrls(ad.closeUrls);
                                if (adListener != null) {
                                    adListener.onVideoEnd();
                                }
                                videoPlayer.setVisibility(View.GONE);
                                webView.requestFocus();
                                webView.requestLayout();
                                videoContainer.setVisibility(View.VISIBLE);
                                String networkType = NetworkChecker.getNetworkType(context);
                                if (networkType != null && !"".
                                        equals(networkType) &&
                                        (NetworkChecker.WIFI.
                                                equals(networkType) ||
                                                NetworkChecker.MOBILE.
                                                        equals(networkType)) && ad != null) {
                                    if (TextUtils.isEmpty(ad.subtitle)) {
                                        if (!TextUtils.isEmpty(ad.extra))
                                            webView.loadUrl(ad.extra);
                                        else webView.loadUrl(ad.imageUrl);
                                    } else
                                        webView.loadDataWithBaseURL(
                                                "", ad.subtitle, "text/html",
                                                "UTF-8", "");
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override public void onVideoError(VideoPlayer player) {
                            if ((adKey == null || "".equals(adKey)) && adListener != null)
                                adListener.onShowError("Video player error");
                            uiHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    Toast.makeText(context, "加载失败，关闭广告",
                                            Toast.LENGTH_SHORT).show();
                                    closeAd();
                                }
                            }, 2000);
                        }

                        @Override public void onVideoResume(VideoPlayer player) {

                        }
                    });

                    videoPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                long readyTime = AdPrefs.
                                        getInstance(context).
                                        getLong(slotKey + AdConstants.KEY_SHOW_TIME);
                                if ((System.currentTimeMillis() - readyTime) >= clickDelayMillis) {
                                    reportTrackUrls(ad.downloadFinishUrls);
                                    if (videoPlayer != null && webView != null) {
                                        countdownSeconds = 0;
                                        videoPlayer.release();
                                        videoPlayer.setVisibility(View.GONE);
                                        videoPlayer = null;

                                        webView.requestFocus();
                                        webView.requestLayout();

                                        videoContainer.
                                                setVisibility(View.VISIBLE);

                                        if ((System.currentTimeMillis() - readyTime) > 2000) {
                                            String networkType = NetworkChecker.getNetworkType(context);

                                            if (networkType != null && !"".equals(networkType) &&
                                                    (NetworkChecker.WIFI.
                                                            equals(networkType) ||
                                                            NetworkChecker.MOBILE.
                                                                    equals(networkType)) && ad != null) {
                                                if (TextUtils.isEmpty(ad.subtitle)) {
                                                    if (!TextUtils.isEmpty(ad.extra))
                                                        webView.loadUrl(ad.extra);
                                                    else webView.loadUrl(ad.imageUrl);
                                                } else
                                                    webView.loadDataWithBaseURL(
                                                            "", ad.subtitle,"text/html",
                                                            "UTF-8", "");
                                            }
                                        } else {
                                            if (ad != null) {
                                                if (TextUtils.isEmpty(ad.subtitle)) {
                                                    if (!TextUtils.isEmpty(ad.extra))
                                                        webView.loadUrl(ad.extra);
                                                    else webView.loadUrl(ad.imageUrl);
                                                } else
                                                    webView.loadDataWithBaseURL(
                                                            "",  ad.subtitle, "text/html",
                                                            "UTF-8", "");
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

                    if (touchEnabled) {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override public boolean onTouch(View v, MotionEvent event) {
                                try {
                                    if (v == webView) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_UP:
                                                String url = ad.imageUrl;
                                                if (url.endsWith(".apk")) {
                                                    reportTrackUrls(ad.clickUrls);
                                                    downloadApk(url);
                                                    closeAd();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                return false;
                            }
                        });
                    }
                    if (videoFile.exists()) {
                        videoPlayer.setVideoUri(fileUri);
                    } else {
                        videoPlayer.setVideoPath(ad.appName);
                    }

                    adContainer.removeAllViews();
                    adContainer.addView(videoContainer);
                    adContainer.addView(videoPlayer, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

                    countdownView = new TextView(context);

                    float density = context.getResources().getDisplayMetrics().density;
                    int left = (int) (0 * density);
                    int top = 13;
                    int right = 13;
                    int bottom = (int) (0 * density);
                    int width = (int) (33.0 * density);
                    int height = width;

                    FrameLayout.LayoutParams dismissParams =
                            new FrameLayout.LayoutParams(width, height, Gravity.RIGHT | Gravity.TOP);
                    dismissParams.setMargins(left, top, right, bottom);
                    countdownView.setLayoutParams(dismissParams);
                    countdownView.setGravity(Gravity.CENTER);

                    adContainer.addView(countdownView);

                    countdownSeconds = 5;
                    startCountdown(adContainer, videoContainer);
                    videoReady = false;
                    deleteFile(videoCachePath);
                }
            }
        }
    }

    private void showPopupAd(ViewGroup.LayoutParams layoutParams) {
        if (!popupShown) {
            popupShown = true;
            ImageButton closeButton;
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2,
                    Gravity.CENTER));

            if (popupWebView == null) {
                if (adListener != null)
                    adListener.onAdFailed("no data");
                return;
            }

            layout.removeAllViews();
            layout.addView(popupWebView, layoutParams);

            popupWebView.loadUrl("javascript:getShowUrl()");

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            try {
                closeButton = new ImageButton(context);

                int resId = context.getResources().getIdentifier(
                        "tormevex_close", "drawable", context.getPackageName());
                if (resId != 0) closeButton.setBackgroundResource(resId);

                float density = displayMetrics.density;
                int left = (int) (0 * density);
                int top = 13;
                int right = 13;
                int bottom = (int) (0 * density);
                int width = (int) (33.0 * density);
                int height = width;

                FrameLayout.LayoutParams dismissParams =
                        new FrameLayout.LayoutParams(width, height, Gravity.RIGHT | Gravity.TOP);
                dismissParams.setMargins(left, top, right, bottom);
                layout.addView(closeButton, dismissParams);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeAd();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            adContainer.addView(layout);
        }
    }

    private void closeAd() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer.setVisibility(View.GONE);
            videoPlayer = null;
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (videoContainer != null)
            videoContainer.setVisibility(View.GONE);

        if (adContainer != null) adContainer.removeAllViews();

        if (popupWebView != null) {
            popupWebView.destroy();
            popupWebView = null;
        }

        displaying = false;
        videoStarted = false;
        popupShown = false;

        adReady = false;
        adLoaded = false;

        AdOverlay.setBlocked(true);
    }

    private void reportTrackUrls(ArrayList<String> urls) {
        try {
            if (urls != null && urls.size() != 0) {
                for (String url : urls) {
                    HttpClient.requestUrl(url, null, 261,
                            new AdCallback(), contentCallback);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public File renameFile(String oldFileName, String newFileName) {
        File videoFile;
        try {
            File oldFile = new File(oldFileName);
            videoFile = new File(newFileName);
            oldFile.renameTo(videoFile);
        } catch (Exception e) {
            Logger.logException(e);
            videoFile = null;
            if ((adKey == null || "".equals(adKey)) && adListener != null)
                adListener.onLoadError("no data");
        }
        return videoFile;
    }

    private void deleteFile(String path) {
        try {

            if (path == null || path.length() == 0) {
                return;
            } else {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void startCountdown(final FrameLayout adParent, final FrameLayout contentParent) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    countdownView.setText(countdownSeconds + "");
                    uiHandler.sendEmptyMessage(0);
                } else {
                    adParent.removeView(countdownView);
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    ImageButton closeButton;
                    try {
                        closeButton = new ImageButton(context);

                        int resId = context.getResources().getIdentifier(
                                "tormevex_close", "drawable",
                                context.getPackageName());
                        if (resId != 0) closeButton.setBackgroundResource(resId);

                        float density = displayMetrics.density;
                        int left = (int) (0 * density);
                        int top = 13;
                        int right = 13;
                        int bottom = (int) (0 * density);
                        int width = (int) (33.0 * density);
                        int height = width;

                        FrameLayout.LayoutParams dismissParams =
                                new FrameLayout.LayoutParams(width, height,
                                        Gravity.RIGHT | Gravity.TOP);
                        dismissParams.setMargins(left, top, right, bottom);
                        adParent.addView(closeButton, dismissParams);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeAd();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    uiHandler.removeMessages(0);
                }
            }
        }, 1000);
    }

    private void scheduleCacheTask() {
        if (!executor.getQueue().contains(cacheTask)) executor.execute(cacheTask);
    }

    //    Cache video while no app installed
    private Runnable cacheTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!AppUtils.isPackageInstalled(context, ad.downloadName)) {
                    videoStarted = false;
                    File file = new File(new File(FileDownloader.DOWNLOAD_DIR), Md5Utils.md5(ad.appName));
                    if (!file.exists()) {
                        FileDownloader.downloadFile(file, ad.appName);
                        if (file.exists()) {
                            uiHandler.sendEmptyMessage(257);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(257);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    public void pauseVideo() {
        if (videoPlayer != null && !videoFinished)
            videoPlayer.pause();
    }

    public void resumeVideo() {
        if (videoPlayer != null && !videoFinished)
            videoPlayer.resume();
    }

    private void downloadApk(final String url) {
        if (ad != null) {
            reportDownloadStart(context, url);
            AdUtil.showToast(context, "正在下载中...请稍候!");
            Bundle bundle = new Bundle();
            bundle.putString(AdKeys.DOWNLOAD_URL, url);
            bundle.putString(AdKeys.DOWNLOAD_NAME, ad.downloadName);
            DService.actionDownloadService(context, DService.ACTION_DOWNLOAD, bundle);
        }
    }

    public void reportDownloadStart(Context context, String url) {
        try {
            DownloadRecord record = new DownloadRecord();
            record.setUrl(url);
            if(!TextUtils.isEmpty(ad.downloadName)){
                record.setDownloadName(ad.downloadName);
            }
            record.setViewUrls(AdUtil.joinTokens(ad.viewUrls));
            record.setPauseUrls(AdUtil.joinTokens(ad.pauseUrls));
            record.setResumeUrls(AdUtil.joinTokens(ad.resumeUrls));
            record.setDuration(ad.duration);
            record.setDeepLink(ad.deepLink);

            record.setOwner(context.getPackageName());
            record.setChannelId(ChannelInfo.getChannelId());

            record.setOpenUrls(AdUtil.joinTokens(ad.openUrls));
            record.setInstallUrls(AdUtil.joinTokens(ad.installUrls));

            RecordDao.saveRecord(context, record);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showAdContent(final AdInfo ad) {
        if (ad != null) {
            try {
                if (ad.adType == 0) {
                    videoPlayer = new VideoPlayerView(context);

                    if (TextUtils.isEmpty(ad.appName)) {
                        if ((adKey == null || "".equals(adKey)) && adListener != null) {
                            adListener.onLoadError("video url error");
                        }
                    } else scheduleCacheTask();

                    webView = new AdWebView(context);
                    webView.setAd(ad);
                    webView.getSettings().setSupportZoom(false);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(new WebClient());
                    webView.setWebChromeClient(new ChromeClient());
                    webView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                            Logger.logInfoIfEnabled("onDownloadStart ", " --> " + url + mimetype);
                            if (mimetype.equals("application/vnd.android.package-archive")) {
                                downloadApk(url);
                                reportTrackUrls(InterstitialAdManager.this.ad.clickUrls);
                                closeAd();
                            }
                        }
                    });

                    if (adListener != null) webView.setInterstitialAdListener(adListener);
                } else {
                    if ((adKey == null || "".equals(adKey)) && adListener != null)
                        adListener.onLoadError("error msg " + ad.adId);
                    return;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static boolean saveObjectToFile(Context context, String data, String fileName) {
        boolean result;
        ObjectOutputStream objectOutputStream = null;
        File file = new File(fileName);
        FileOutputStream outputStream = null;
        try {
            if (file.exists()) file.delete();
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(data);
            objectOutputStream.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String readObjectFromFile(Context context, String fileName) {
        String data = null;
        File file = new File(fileName);
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                data = AppUtils.decryptDes(objectInputStream.readObject().toString());
            }
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof InvalidClassException) {
                file.delete();
            }
        } finally {
            try {
                objectInputStream.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                fileInputStream.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return data;
    }

    private class WebClient extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean bRet = true;
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String apkPath = uri.getPath().toLowerCase();

                    if (apkPath.endsWith(".apk")) {
                        reportTrackUrls(ad.downloadStartUrls);
                        downloadApk(url);
                        AdOverlay.setBlocked(true);
                        bRet = false;
                    } else {
                        bRet = false;
                        view.loadUrl(url);
                    }
                } else if (scheme.equals("tel")) {
                    reportTrackUrls(ad.downloadStartUrls);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else if (scheme.equals("sms")) {
                    reportTrackUrls(ad.downloadStartUrls);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    reportTrackUrls(ad.downloadStartUrls);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    AdOverlay.setBlocked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRet = super.shouldOverrideUrlLoading(view, url);
            }
            return bRet;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            adLoaded = true;
            videoRequestState = 0;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setMessage(message).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            result.confirm();
            return true;
        }

        @Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            callback.invoke(origin, false, false);
        }
    }

    private class PageEventListener implements AdEventListener {
        @Override
        public void onPageLoaded(WebView view) {
            adReady = true;
            requestState = 0;
            if (adListener != null) {
                requesting = false;
                adListener.onAdReady();
            }
        }

        @Override
        public void onClosed() {

        }
    }

    public class VideoAdHandler implements AdHttpResponse.AdHttpCallback {

        @Override public void onSuccess(Object result) {
            AdHttpResponse response = (AdHttpResponse) result;
            if (response.code == 256) {
                AdInfo data = (AdInfo) response.data;

                if (data.adType == 0) {
                    videoPlayer = new VideoPlayerView(context);

                    if (TextUtils.isEmpty(data.appName)) {
                        if ((adKey == null || "".equals(adKey)) && adListener != null)
                            adListener.onLoadError("video url error");
                        videoRequestState = 0;
                    } else {
                        ad = data;
                        String cachedData = ad.toJson(ad);
                        if (cachedData != null) {
                            AdPrefs.getInstance(context).
                                    recordTime(slotKey + AdConstants.KEY_CACHE_TIME);
                            saveObjectToFile(context, cachedData,
                                    videoCachePath);
                        }
                        scheduleCacheTask();
                    }
                    webView = new AdWebView(context);
                    webView.setAd(data);
                    webView.getSettings().setSupportZoom(false);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(new WebClient());
                    webView.setWebChromeClient(new ChromeClient());
                    webView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                            Logger.logInfoIfEnabled("onDownloadStart ", " --> " + url + mimetype);
                            if (mimetype.equals("application/vnd.android.package-archive")) {
                                downloadApk(url);
                                reportTrackUrls(ad.clickUrls);
                                closeAd();
                            }
                        }
                    });

                    if (adListener != null) webView.setInterstitialAdListener(adListener);
                } else {
                    videoRequestState = 0;
                    if ((adKey == null || "".equals(adKey)) && adListener != null)
                        adListener.onLoadError("error msg " + data.adId);
                    return;
                }
            }
        }

        @Override public void onFailure(Object obj) {
            AdHttpResponse response = (AdHttpResponse) obj;
            if (response.code == 256) {
                if ((adKey == null || "".equals(adKey)) && adListener != null)
                    adListener.onLoadError("error msg " + response.error.message);
                videoRequestState = 0;
            }
        }
    }

    public class ContentAdHandler implements AdHttpResponse.AdHttpCallback {
        @Override public void onSuccess(Object result) {
            AdHttpResponse response = (AdHttpResponse) result;
            if (response.code == 256) {

                AdInfo data = (AdInfo) response.data;

                Logger.logInfoIfEnabled(" onResult  ", "code " + data.adType);

                if (data.adType == 0) {
                    String html = data.adTag;

                    popupWebView = new AdWebView(context);
                    popupWebView.setAd(data);
                    popupWebView.getSettings().setSupportZoom(false);
                    popupWebView.setBackgroundColor(Color.TRANSPARENT);
                    popupWebView.setWebViewClient(webClient);
                    if (adListener != null) {
                        popupWebView.setInterstitialAdListener(adListener);
                    }
                    webClient.setAdInfo(data);
                    popupWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    popupAd = data;
                } else {
                    requestState = 0;
                    if (adListener != null) {
                        requesting = false;
                        adListener.onAdFailed("error msg " + data.adId);
                    }
                    return;
                }
            }
        }

        @Override public void onFailure(Object obj) {
            AdHttpResponse response = (AdHttpResponse) obj;
            if (response.code == 256) {
                if (adListener != null) {
                    requesting = false;
                    adListener.onAdFailed("error msg " + response.error.message);
                }
                requestState = 0;
            }
        }
    }
}
