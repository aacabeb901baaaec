/*
 * Holds one ad's display, tracking and launch data in package-visible fields that AdParser fills
 * from JSON and AdWebClient reads when a link in the ad page is followed. toJson rebuilds JSON
 * using the same four nested objects AdParser reads: start, extra, action and trace. It then
 * passes that text through AppUtils.encryptDes. Every tracking URL list starts as an empty
 * ArrayList rather than null, so code such as AdUtil.joinTokens can iterate the lists directly
 * unless a caller assigns null.
 */
package com.tormevex.sdk.ad2;

import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ad 相关信息
 */
public class AdInfo implements Serializable {
    int adType;           // 广告类型
    String adId;          // 此广告的id



    String imageUrl;      // 图片地址
    String title;         // 标题

    /**
     * Start and click lists are written under the start object. toJson leaves out a list's key
     * when the list is empty, and AdParser leaves a list empty when its key is absent, so an empty
     * list survives a round trip as empty.
     */
    ArrayList<String> startUrls = new ArrayList<String>(); // 开屏请求(曝光)
    ArrayList<String> clickUrls = new ArrayList<String>(); // 点击

    String adTag;
    /**
     * openMode picks the branch in AdWebClient.shouldOverrideUrlLoading. 1 downloads through
     * DService, 2 opens AActivity, 3 dispatches on platform, and any other value (including the
     * default 0) tries an external viewer first.
     */
    int openMode;

    String appName;
    int showType;
    String subtitle;
    String extra;

    /**
     * Exposure, close and download lists are written under the extra object. Of these, only
     * downloadFinishUrls is public; the rest are reached through getters or from inside the
     * package.
     */
    ArrayList<String> exposureUrls = new ArrayList<String>();
    ArrayList<String> closeUrls = new ArrayList<String>();
    ArrayList<String> downloadStartUrls = new ArrayList<String>();
    public ArrayList<String> downloadFinishUrls = new ArrayList<String>(); // 下载完成 上报

    /**
     * Written under extra. When AdParser finds no extra object, width, height and duration stay 0.
     * reportAd copies duration into the download record.
     */
    int width;
    int height;
    int duration;


    /**
     * 下载应用 名称
     */
    String downloadName;
    /**
     * deepLink is copied into the DownloadRecord by AdWebClient.reportAd and is written under the
     * action object here.
     */
    String deepLink;

    /**
     * These action lists are joined with "@@" by AdUtil.joinTokens when AdWebClient saves a
     * download record. The exposure, close and start lists are not part of that record.
     */
    ArrayList<String> installUrls = new ArrayList<String>(); // 安装上报
    ArrayList<String> openUrls = new ArrayList<String>();    // 打开上报
    ArrayList<String> viewUrls = new ArrayList<String>();    // 可见上报
    ArrayList<String> pauseUrls = new ArrayList<String>();   // 暂停上报
    ArrayList<String> resumeUrls = new ArrayList<String>();  // 继续上报

    /**
     * Trace values are compared by AdWebClient in open mode 3. Only the value "WX" leads to a
     * launch, which passes appId, sourceId and sourceKey on to WechatLauncher.
     */
    public String platform;
    public String appId;
    public String sourceId;
    public String sourceKey;

    // 序列化 为 json
    public String toJson(AdInfo ad) {
        // Serializes the argument, not this instance, so a.toJson(b) encodes b. A null argument
        // returns null, while any failure during building or encryption is logged and returns an
        // empty string.
        String json = "";
        if (ad == null) {
            return null;
        }

        json = "";   // 初始为 空

        try {
            JSONObject jAd = new JSONObject();
            jAd.put(AdKeys.AD_TYPE, ad.adType);
            jAd.put(AdKeys.AD_ID, ad.adId);
            {
                JSONObject jsonStart = new JSONObject();
                jsonStart.put(AdKeys.URL, ad.imageUrl);
                jsonStart.put(AdKeys.TITLE, ad.title);

                // Each list follows the same pattern: an array is added only when the list is
                // non-null and has at least one element. A null list and an empty list therefore
                // both produce no key.
                if (ad.startUrls != null && ad.startUrls.size() != 0) {
                    JSONArray arrStartUrls = new JSONArray();
                    for (int i = 0; i < ad.startUrls.size(); i++) {
                        arrStartUrls.put(ad.startUrls.get(i));
                    }
                    jsonStart.put(AdKeys.START_URLS, arrStartUrls);
                }

                if (ad.clickUrls != null && ad.clickUrls.size() != 0) {
                    JSONArray arrClickUrls = new JSONArray();
                    for (int i = 0; i < ad.clickUrls.size(); i++) {
                        arrClickUrls.put(ad.clickUrls.get(i));
                    }
                    jsonStart.put(AdKeys.CLICK_URLS, arrClickUrls);
                }
                // org.json's put with a null value removes the key instead of storing JSON null.
                // Unset strings such as adTag, title or the trace fields are therefore simply
                // absent from the output.
                jsonStart.put(AdKeys.TAG, ad.adTag);
                jsonStart.put(AdKeys.OPEN_TYPE, ad.openMode);
                jAd.put(AdKeys.START, jsonStart);

            }
            {
                JSONObject jsonExtra = new JSONObject();
                jsonExtra.put(AdKeys.APP_NAME, ad.appName);
                jsonExtra.put(AdKeys.SHOW_TYPE, ad.showType);
                jsonExtra.put(AdKeys.SUBTITLE, ad.subtitle);
                jsonExtra.put(AdKeys.EXTRA_TEXT, ad.extra);
                if (ad.exposureUrls != null && ad.exposureUrls.size() != 0) {
                    JSONArray arrExposureUrls = new JSONArray();
                    for (int i = 0; i < ad.exposureUrls.size(); i++) {
                        arrExposureUrls.put(ad.exposureUrls.get(i));
                    }
                    jsonExtra.put(AdKeys.EXPOSURE_URLS, arrExposureUrls);
                }

                if (ad.closeUrls != null && ad.closeUrls.size() != 0) {
                    JSONArray arrCloseUrls = new JSONArray();
                    for (int i = 0; i < ad.closeUrls.size(); i++) {
                        arrCloseUrls.put(ad.closeUrls.get(i));
                    }
                    jsonExtra.put(AdKeys.CLOSE_URLS, arrCloseUrls);
                }
                if (ad.downloadStartUrls != null && ad.downloadStartUrls.size() != 0) {
                    JSONArray arrDownloadUrls = new JSONArray();
                    for (int i = 0; i < ad.downloadStartUrls.size(); i++) {
                        arrDownloadUrls.put(ad.downloadStartUrls.get(i));
                    }
                    jsonExtra.put(AdKeys.DOWNLOAD_START_URLS, arrDownloadUrls);
                }
                if (ad.downloadFinishUrls != null && ad.downloadFinishUrls.size() != 0) {
                    JSONArray arrFinishDownloadUrls = new JSONArray();
                    for (int i = 0; i < ad.downloadFinishUrls.size(); i++) {
                        arrFinishDownloadUrls.put(ad.downloadFinishUrls.get(i));
                    }
                    jsonExtra.put(AdKeys.DOWNLOAD_FINISH_URLS, arrFinishDownloadUrls);
                }
                jsonExtra.put(AdKeys.WIDTH, ad.width);
                jsonExtra.put(AdKeys.HEIGHT, ad.height);
                jsonExtra.put(AdKeys.DURATION, ad.duration);

                // The extra object is always written, even when every field is default. AdParser
                // treats extra as optional only when the key itself is missing.
                jAd.put(AdKeys.EXTRA, jsonExtra);
            }
            {
                // ============= action model
                JSONObject jsonAction = new JSONObject();
                jsonAction.put(AdKeys.DOWNLOAD_NAME, ad.downloadName);
                jsonAction.put(AdKeys.DEEP_LINK, ad.deepLink);


                if (ad.installUrls != null && ad.installUrls.size() != 0) {
                    JSONArray arrInstallUrls = new JSONArray();
                    for (int i = 0; i < ad.installUrls.size(); i++) {
                        arrInstallUrls.put(ad.installUrls.get(i));
                    }
                    jsonAction.put(AdKeys.INSTALL_URLS, arrInstallUrls);

                }
                if (ad.viewUrls != null && ad.viewUrls.size() != 0) {
                    JSONArray arrViewUrls = new JSONArray();
                    for (int i = 0; i < ad.viewUrls.size(); i++) {
                        arrViewUrls.put(ad.viewUrls.get(i));
                    }
                    jsonAction.put(AdKeys.VIEW_URLS, arrViewUrls);

                }

                if (ad.openUrls != null && ad.openUrls.size() != 0) {
                    JSONArray arrOpenUrls = new JSONArray();
                    for (int i = 0; i < ad.openUrls.size(); i++) {
                        arrOpenUrls.put(ad.openUrls.get(i));
                    }
                    jsonAction.put(AdKeys.OPEN_URLS, arrOpenUrls);
                }
                if (ad.pauseUrls != null && ad.pauseUrls.size() != 0) {
                    JSONArray arrPauseUrls = new JSONArray();
                    for (int i = 0; i < ad.pauseUrls.size(); i++) {
                        arrPauseUrls.put(ad.pauseUrls.get(i));
                    }
                    jsonAction.put(AdKeys.PAUSE_URLS, arrPauseUrls);
                }
                if (ad.resumeUrls != null && ad.resumeUrls.size() != 0) {
                    JSONArray arrResumeUrls = new JSONArray();
                    for (int i = 0; i < ad.resumeUrls.size(); i++) {
                        arrResumeUrls.put(ad.resumeUrls.get(i));
                    }
                    jsonAction.put(AdKeys.RESUME_URLS, arrResumeUrls);
                }

                // Action and trace are added last. AdParser requires action to exist but accepts a
                // missing trace.
                jAd.put(AdKeys.ACTION, jsonAction);

                JSONObject jsonTrace = new JSONObject();
                jsonTrace.put(AdKeys.PLATFORM, ad.platform);
                jsonTrace.put(AdKeys.APP_ID, ad.appId);
                jsonTrace.put(AdKeys.SOURCE_ID, ad.sourceId);
                jsonTrace.put(AdKeys.SOURCE_KEY, ad.sourceKey);
                jAd.put(AdKeys.TRACE, jsonTrace);
            }

            json = jAd.toString();
            // The JSON text goes through AppUtils.encryptDes, and that call's result is what the
            // method returns, not the plain JSON that AdParser reads.
            json = AppUtils.encryptDes(json);
        } catch (Exception e) {
            Logger.logException(e);
            json = "";
        }
        return json;
    }

    // read by the SDK's own loaders (com.tormevex.sdk.loader)
    public int getAdType() {
        return adType;
    }

    /**
     * The video URL of a video ad.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * These getters return the live lists, so changes a caller makes show up in this AdInfo and in
     * any later toJson output.
     */
    public ArrayList<String> getStartUrls() {
        return startUrls;
    }

    public ArrayList<String> getExposureUrls() {
        return exposureUrls;
    }

    public ArrayList<String> getCloseUrls() {
        return closeUrls;
    }
}
