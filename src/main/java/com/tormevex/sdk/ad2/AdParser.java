/*
 * Turns one ad's JSON text into an AdInfo, reading the same nested start, extra, action and trace
 * objects that AdInfo.toJson writes. parse is the BaseParser override and parseJson is a static
 * entry point, and both run identical steps in identical order. The start and action objects must
 * be present, while extra, trace and every URL list are optional. An error inside the parsing
 * stops further filling, but the partly built AdInfo is still returned.
 */
package com.tormevex.sdk.ad2;

import com.tormevex.sdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParser extends BaseParser<AdInfo> {
    @Override
    public Object parse(Object json) {
        // The input is logged in full before parsing. toString runs outside the try block, so a
        // null argument is not absorbed by the catch below.
        Logger.logInfoTagged("AdParser", json.toString());
        AdInfo ad = new AdInfo();
        try {
            // String.valueOf lets parse take any object whose string form is JSON text, such as a
            // String or an org.json JSONObject.
            JSONObject jAd = new JSONObject(String.valueOf(json));

            // getInt and getString are BaseParser helpers, and they must be static because
            // parseJson calls them from a static context. Their handling of absent keys is decided
            // there, unlike the has()-guarded reads further down.
            ad.adType = getInt(jAd,AdKeys.AD_TYPE);
            ad.adId = getString(jAd,AdKeys.AD_ID);

            // getJSONObject throws when the key is missing or is not an object. Input lacking
            // start or action therefore returns an AdInfo holding only what was read for adType
            // and adId, with every list still empty.
            JSONObject jStart = jAd.getJSONObject(AdKeys.START);
            JSONObject jAction = jAd.getJSONObject(AdKeys.ACTION);


            ad.imageUrl = getString(jStart,AdKeys.URL);
            ad.title = getString(jStart,AdKeys.TITLE);
            // Elements are appended to the list the new AdInfo already holds. If one element
            // cannot be read by getString, parsing stops there and the list keeps the elements
            // read so far.
            if (jStart.has(AdKeys.START_URLS)) {
                JSONArray arrSUrl = jStart.getJSONArray(AdKeys.START_URLS);
                for (int i = 0; i < arrSUrl.length(); i++) {
                    ad.startUrls.add(arrSUrl.getString(i));
                }
            }
            if (jStart.has(AdKeys.CLICK_URLS)) {
                JSONArray arrCUrl = jStart.getJSONArray(AdKeys.CLICK_URLS);
                for (int i = 0; i < arrCUrl.length(); i++) {
                    ad.clickUrls.add(arrCUrl.getString(i));
                }
            }

            // Tag and open type are guarded by has(). When they are absent, adTag stays null and
            // openMode stays 0, which sends a click in AdWebClient to its external-viewer branch.
            if (jStart.has(AdKeys.TAG)) {
                ad.adTag = getString(jStart,AdKeys.TAG);
            }

            if (jStart.has(AdKeys.OPEN_TYPE)) {
                ad.openMode = getInt(jStart,AdKeys.OPEN_TYPE);
            }


            // Extra is optional. Without it, appName, subtitle and extra stay null, showType,
            // width, height and duration stay 0, and the four extra lists stay empty.
            if (jAd.has(AdKeys.EXTRA)) {
                JSONObject jExtra = jAd.getJSONObject(AdKeys.EXTRA);
                ad.appName = getString(jExtra,AdKeys.APP_NAME);
                ad.showType =getInt(jExtra,AdKeys.SHOW_TYPE);
                ad.subtitle = getString(jExtra,AdKeys.SUBTITLE);
                ad.extra = getString(jExtra,AdKeys.EXTRA_TEXT);
                if (jExtra.has(AdKeys.EXPOSURE_URLS)) {
                    JSONArray arrExposureUrls = jExtra.getJSONArray(AdKeys.EXPOSURE_URLS);
                    for (int i = 0; i < arrExposureUrls.length(); i++) {
                        ad.exposureUrls.add(arrExposureUrls.getString(i));
                    }
                }
                if (jExtra.has(AdKeys.CLOSE_URLS)) {
                    JSONArray arrCloseUrls = jExtra.getJSONArray(AdKeys.CLOSE_URLS);
                    for (int i = 0; i < arrCloseUrls.length(); i++) {
                        ad.closeUrls.add(arrCloseUrls.getString(i));
                    }
                }

                if (jExtra.has(AdKeys.DOWNLOAD_START_URLS)) {
                    JSONArray arrDownloadStartUrls = jExtra.getJSONArray(AdKeys.DOWNLOAD_START_URLS);
                    for (int i = 0; i < arrDownloadStartUrls.length(); i++) {
                        ad.downloadStartUrls.add(arrDownloadStartUrls.getString(i));
                    }
                }

                if (jExtra.has(AdKeys.DOWNLOAD_FINISH_URLS)) {
                    JSONArray arrFinishDownloadUrls = jExtra.getJSONArray(AdKeys.DOWNLOAD_FINISH_URLS);
                    for (int i = 0; i < arrFinishDownloadUrls.length(); i++) {
                        ad.downloadFinishUrls.add(arrFinishDownloadUrls.getString(i));
                    }
                }

                // Size and duration are read after the extra lists. An error in a list above
                // leaves these three at 0 in the returned AdInfo.
                ad.width = getInt(jExtra,AdKeys.WIDTH);
                ad.height = getInt(jExtra,AdKeys.HEIGHT);
                ad.duration =getInt(jExtra,AdKeys.DURATION);

            }

            // action
            ad.downloadName = getString(jAction,AdKeys.DOWNLOAD_NAME);
            // The action lists below are read in the order view, install, open, pause, resume.
            // That order differs from toJson's writing order but does not matter, because each key
            // is looked up by name.
            ad.deepLink = getString(jAction,AdKeys.DEEP_LINK);
            if (jAction.has( AdKeys.VIEW_URLS)) {
                JSONArray arrViewUrls = jAction.getJSONArray(AdKeys.VIEW_URLS);
                for (int i = 0; i < arrViewUrls.length(); i++) {
                    ad.viewUrls.add(arrViewUrls.getString(i));
                }
            }
            if (jAction.has( AdKeys.INSTALL_URLS)) {
                JSONArray arrInstallUrls = jAction.getJSONArray(AdKeys.INSTALL_URLS);
                for (int i = 0; i < arrInstallUrls.length(); i++) {
                    ad.installUrls.add(arrInstallUrls.getString(i));
                }
            }
            if (jAction.has (AdKeys.OPEN_URLS)) {
                JSONArray arrOpenUrls = jAction.getJSONArray(AdKeys.OPEN_URLS);
                for (int i = 0; i < arrOpenUrls.length(); i++) {
                    ad.openUrls.add(arrOpenUrls.getString(i));
                }
            }
            if (jAction.has(AdKeys.PAUSE_URLS)) {
                JSONArray arrPauseUrls = jAction.getJSONArray(AdKeys.PAUSE_URLS);
                for (int i = 0; i < arrPauseUrls.length(); i++) {
                    ad.pauseUrls.add(arrPauseUrls.getString(i));
                }
            }
            if (jAction.has(AdKeys.RESUME_URLS)) {
                JSONArray arrResumeUrls = jAction.getJSONArray(AdKeys.RESUME_URLS);
                for (int i = 0; i < arrResumeUrls.length(); i++) {
                    ad.resumeUrls.add(arrResumeUrls.getString(i));
                }
            }

            // optJSONObject returns null instead of throwing, so trace is optional. Inside it,
            // has() plus optString leaves a field null when its key is absent and otherwise stores
            // the value as a string.
            JSONObject jTrace = jAd.optJSONObject(AdKeys.TRACE);
            if (jTrace != null) {
                if (jTrace.has(AdKeys.PLATFORM)) {
                    ad.platform = jTrace.optString(AdKeys.PLATFORM);
                }
                if (jTrace.has(AdKeys.APP_ID)) {
                    ad.appId = jTrace.optString(AdKeys.APP_ID);
                }
                if (jTrace.has(AdKeys.SOURCE_ID)) {
                    ad.sourceId = jTrace.optString(AdKeys.SOURCE_ID);
                }
                if (jTrace.has(AdKeys.SOURCE_KEY)) {
                    ad.sourceKey = jTrace.optString(AdKeys.SOURCE_KEY);
                }
            }

        } catch (Throwable e) {
            // Catching Throwable also absorbs Errors thrown during parsing. The trace goes to
            // standard error rather than Logger, and the method still returns the AdInfo created
            // above, never null.
            e.printStackTrace();
        }

        // AdInfo declares no toString, so this logs the class name and identity hash rather than
        // any field values.
        Logger.logInfoTagged("AdParser"," ad " + ad.toString());
        return ad;
    }

    /**
     * Static twin of parse that takes a String. It performs the same reads in the same order with
     * the same partial result on error, so a change to one needs the matching change to the other.
     */
    public static AdInfo parseJson(String json) {
        // json must be non-null, since toString is called on it before the try block.
        Logger.logInfoTagged("AdParser", json.toString());
        AdInfo ad = new AdInfo();
        try {
            JSONObject jAd = new JSONObject(String.valueOf(json));

            ad.adType = getInt(jAd,AdKeys.AD_TYPE);
            ad.adId = getString(jAd,AdKeys.AD_ID);

            // As in parse, a missing start or action object throws here, and the AdInfo returned
            // keeps only adType and adId.
            JSONObject jStart = jAd.getJSONObject(AdKeys.START);
            JSONObject jAction = jAd.getJSONObject(AdKeys.ACTION);


            ad.imageUrl = getString(jStart,AdKeys.URL);
            ad.title = getString(jStart,AdKeys.TITLE);
            if (jStart.has(AdKeys.START_URLS)) {
                JSONArray arrSUrl = jStart.getJSONArray(AdKeys.START_URLS);
                for (int i = 0; i < arrSUrl.length(); i++) {
                    ad.startUrls.add(arrSUrl.getString(i));
                }
            }
            if (jStart.has(AdKeys.CLICK_URLS)) {
                JSONArray arrCUrl = jStart.getJSONArray(AdKeys.CLICK_URLS);
                for (int i = 0; i < arrCUrl.length(); i++) {
                    ad.clickUrls.add(arrCUrl.getString(i));
                }
            }

            if (jStart.has(AdKeys.TAG)) {
                ad.adTag = getString(jStart,AdKeys.TAG);
            }

            if (jStart.has(AdKeys.OPEN_TYPE)) {
                ad.openMode = getInt(jStart,AdKeys.OPEN_TYPE);
            }


            // Extra is again optional, and its absence leaves the extra fields at their defaults.
            if (jAd.has(AdKeys.EXTRA)) {
                JSONObject jExtra = jAd.getJSONObject(AdKeys.EXTRA);
                ad.appName = getString(jExtra,AdKeys.APP_NAME);
                ad.showType =getInt(jExtra,AdKeys.SHOW_TYPE);
                ad.subtitle = getString(jExtra,AdKeys.SUBTITLE);
                ad.extra = getString(jExtra,AdKeys.EXTRA_TEXT);
                if (jExtra.has(AdKeys.EXPOSURE_URLS)) {
                    JSONArray arrExposureUrls = jExtra.getJSONArray(AdKeys.EXPOSURE_URLS);
                    for (int i = 0; i < arrExposureUrls.length(); i++) {
                        ad.exposureUrls.add(arrExposureUrls.getString(i));
                    }
                }
                if (jExtra.has(AdKeys.CLOSE_URLS)) {
                    JSONArray arrCloseUrls = jExtra.getJSONArray(AdKeys.CLOSE_URLS);
                    for (int i = 0; i < arrCloseUrls.length(); i++) {
                        ad.closeUrls.add(arrCloseUrls.getString(i));
                    }
                }

                if (jExtra.has(AdKeys.DOWNLOAD_START_URLS)) {
                    JSONArray arrDownloadStartUrls = jExtra.getJSONArray(AdKeys.DOWNLOAD_START_URLS);
                    for (int i = 0; i < arrDownloadStartUrls.length(); i++) {
                        ad.downloadStartUrls.add(arrDownloadStartUrls.getString(i));
                    }
                }

                if (jExtra.has(AdKeys.DOWNLOAD_FINISH_URLS)) {
                    JSONArray arrFinishDownloadUrls = jExtra.getJSONArray(AdKeys.DOWNLOAD_FINISH_URLS);
                    for (int i = 0; i < arrFinishDownloadUrls.length(); i++) {
                        ad.downloadFinishUrls.add(arrFinishDownloadUrls.getString(i));
                    }
                }

                ad.width = getInt(jExtra,AdKeys.WIDTH);
                ad.height = getInt(jExtra,AdKeys.HEIGHT);
                ad.duration =getInt(jExtra,AdKeys.DURATION);

            }

            // action
            ad.downloadName = getString(jAction,AdKeys.DOWNLOAD_NAME);
            ad.deepLink = getString(jAction,AdKeys.DEEP_LINK);
            if (jAction.has( AdKeys.VIEW_URLS)) {
                JSONArray arrViewUrls = jAction.getJSONArray(AdKeys.VIEW_URLS);
                for (int i = 0; i < arrViewUrls.length(); i++) {
                    ad.viewUrls.add(arrViewUrls.getString(i));
                }
            }
            if (jAction.has( AdKeys.INSTALL_URLS)) {
                JSONArray arrInstallUrls = jAction.getJSONArray(AdKeys.INSTALL_URLS);
                for (int i = 0; i < arrInstallUrls.length(); i++) {
                    ad.installUrls.add(arrInstallUrls.getString(i));
                }
            }
            if (jAction.has (AdKeys.OPEN_URLS)) {
                JSONArray arrOpenUrls = jAction.getJSONArray(AdKeys.OPEN_URLS);
                for (int i = 0; i < arrOpenUrls.length(); i++) {
                    ad.openUrls.add(arrOpenUrls.getString(i));
                }
            }
            if (jAction.has(AdKeys.PAUSE_URLS)) {
                JSONArray arrPauseUrls = jAction.getJSONArray(AdKeys.PAUSE_URLS);
                for (int i = 0; i < arrPauseUrls.length(); i++) {
                    ad.pauseUrls.add(arrPauseUrls.getString(i));
                }
            }
            if (jAction.has(AdKeys.RESUME_URLS)) {
                JSONArray arrResumeUrls = jAction.getJSONArray(AdKeys.RESUME_URLS);
                for (int i = 0; i < arrResumeUrls.length(); i++) {
                    ad.resumeUrls.add(arrResumeUrls.getString(i));
                }
            }

            // Trace is optional here too, and each trace field stays null unless its key is
            // present.
            JSONObject jTrace = jAd.optJSONObject(AdKeys.TRACE);
            if (jTrace != null) {
                if (jTrace.has(AdKeys.PLATFORM)) {
                    ad.platform = jTrace.optString(AdKeys.PLATFORM);
                }
                if (jTrace.has(AdKeys.APP_ID)) {
                    ad.appId = jTrace.optString(AdKeys.APP_ID);
                }
                if (jTrace.has(AdKeys.SOURCE_ID)) {
                    ad.sourceId = jTrace.optString(AdKeys.SOURCE_ID);
                }
                if (jTrace.has(AdKeys.SOURCE_KEY)) {
                    ad.sourceKey = jTrace.optString(AdKeys.SOURCE_KEY);
                }
            }

        } catch (Throwable e) {
            // Any failure is printed and swallowed, so callers must check the fields they need
            // rather than rely on an exception.
            e.printStackTrace();
        }

        Logger.logInfoTagged("AdParser"," ad " + ad.toString());
        return ad;
    }
}
