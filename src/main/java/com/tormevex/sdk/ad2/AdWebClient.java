/*
 * WebViewClient for an ad page that turns every link navigation into the ad's click handling.
 * setAdInfo must be called before any link is followed, because shouldOverrideUrlLoading reads
 * adInfo. That method fires the click tracking URLs, then either opens adInfo.title as a VIEW
 * intent or branches on openMode: download through DService, the AActivity page, a platform
 * launch, or an external viewer. reportAd saves a DownloadRecord in the download and in-app page
 * branches, and page-finished and click events go to the public listener.
 */
package com.tormevex.sdk.ad2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormevex.sdk.net.HttpClient;
import com.tormevex.sdk.util.AppUtils;
import com.tormevex.sdk.util.DownloadRecord;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.RecordDao;
import com.tormevex.sdk.core.util.WechatLauncher;
import com.tormevex.sdk.ex.AActivity;
import com.tormevex.sdk.ex.DService;

import java.util.ArrayList;

class AdWebClient extends WebViewClient {
    private Context context;
    private AdInfo adInfo;
    public AdEventListener listener;

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }


    public AdWebClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageLoaded(view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url.equals("about:blank")) {

        }
    }

    /**
     * Lists are stored as "@@"-joined strings from AdUtil.joinTokens. Any failure while building
     * or saving is swallowed, so a missing record never interrupts the click flow.
     */
    public void reportAd(Context context, AdInfo adInfo, String url) {
        try {
            DownloadRecord record = new DownloadRecord();
            record.setUrl(url);
            if (!TextUtils.isEmpty(adInfo.downloadName)) {
                record.setDownloadName(adInfo.downloadName);
            }
            record.setViewUrls(AdUtil.joinTokens(adInfo.viewUrls));
            record.setPauseUrls(AdUtil.joinTokens(adInfo.pauseUrls));
            record.setResumeUrls(AdUtil.joinTokens(adInfo.resumeUrls));
            record.setDuration(adInfo.duration);
            record.setDeepLink(adInfo.deepLink);
            record.setOwner(context.getPackageName());
            record.setChannel(ChannelInfo.getChannel());
            record.setOpenUrls(AdUtil.joinTokens(adInfo.openUrls));
            record.setInstallUrls(AdUtil.joinTokens(adInfo.installUrls));
            RecordDao.saveRecord(context, record);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener and overlay are notified before adInfo is touched, so they still run if the
        // rest of the method throws.
        if (listener != null) {
            listener.onAdClick();
            AdOverlay.setVisible(false);

        }
        boolean ret = false;
        try {
            // Any exception from here on is caught and leaves ret false, so the WebView's default
            // handling decides. This includes a null adInfo or, in mode 3, a null platform.
            preloadUrls(adInfo.clickUrls);
            // A non-empty title is parsed as a URI and, if some activity resolves it, launched in
            // a new cleared task. Returning true here skips the click URL branches below.
            if (!TextUtils.isEmpty(adInfo.title)) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(adInfo.title));
                if (AppUtils.canHandleIntent(context, marketIntent)) {
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(marketIntent);
                    return true;
                }
            }
            if (adInfo.openMode == 1) {
                // Mode 1 records the URL, then asks DService to download it under downloadName
                // while a toast tells the user a download is underway.
                reportAd(context, adInfo, url);
                AdUtil.showToast(context, "正在下载中...请稍候!");
                Bundle args = new Bundle();
                args.putString(AdKeys.DOWNLOAD_URL, url);
                args.putString(AdKeys.DOWNLOAD_NAME, adInfo.downloadName);
                DService.actionDownloadService(context, DService.ACTION_DOWNLOAD, args);
                Logger.logInfoTagged("AdWebClient", adInfo.toString());
            } else if (adInfo.openMode == 2) {
                Intent intent = new Intent(context, AActivity.class);
                intent.putExtra("url", url);
                if (!TextUtils.isEmpty(adInfo.downloadName)) {
                    // In mode 2 a record is saved only when downloadName is non-empty, and the
                    // same name is handed to AActivity.
                    reportAd(context, adInfo, url);
                    intent.putExtra(AdKeys.DOWNLOAD_NAME,
                            adInfo.downloadName);
                }
                context.startActivity(intent);
            } else if (adInfo.openMode == 3) {
                // Only "WX" leads to a launch; other platform values pass through without any
                // action.
                if (adInfo.platform.equals("WX")) {
                    WechatLauncher.launch(context, adInfo.appId, adInfo.sourceId, adInfo.sourceKey);
                } else if (adInfo.platform.equals("ZFB")) {

                } else if (adInfo.platform.equals("JRTT")) {

                } else if (adInfo.platform.equals("SJBD")) {

                }
            } else {
                // Every mode other than 1 to 3 tries an external viewer first, and falls back to
                // AActivity when nothing resolves the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                if (AppUtils.canHandleIntent(context, intent)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }

                Intent aactivity = new Intent(context, AActivity.class);
                aactivity.putExtra("url", url);
                context.startActivity(aactivity);
            }
            // 第三方平台跳转后仍交给默认处理
            ret = adInfo.openMode != 3;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // ret is true after modes 1 and 2 and the fallback, so the WebView does not load the URL
        // itself. It is false after mode 3 or an exception.
        if (!ret)
            ret = super.shouldOverrideUrlLoading(view, url);
        return ret;
    }

    public void preloadUrls(ArrayList<String> urls) {
        try {
            // Requests go out one by one. An exception on any URL stops the rest of the list, but
            // it is not passed to the caller.
            for (String url : urls) {
                HttpClient.requestUrl(url, null, 261, new AdCallback(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
}
