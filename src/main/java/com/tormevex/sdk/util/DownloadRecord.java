/*
 * Mutable holder for one ad-triggered app download. Its plain getters and setters carry the fields
 * that DatabaseHelper's table_records has columns for. Channel, the tracking URL strings, duration
 * and deep link have setters only and are read back solely through toString. The id stays -1 and
 * the day of year takes the current day until a caller overrides them.
 */
package com.tormevex.sdk.util;

import com.tormevex.sdk.common.time.TimeUtils;

/**
 * One app download started from an ad, as RecordDao keeps it.
 */
public class DownloadRecord {
    /**
     * Stays -1 until setId is called; no getter exposes it.
     */
    private long id = -1;
    private String url;
    // the downloaded app's package
    private String pkgName;
    private String appName;
    private String filePath;
    /**
     * Progress markers kept as strings; nothing here parses them.
     */
    private String downSucc;
    private String installSucc;
    private String downStart;
    private String installStart;
    private String appActive;
    private int notify;
    // the package of the host app that started the download
    private String owner;
    /**
     * Evaluated when the object is built, so a record made today carries today's day; setDayOfYear
     * overrides it, for instance with a stored value.
     */
    private int dayOfYear = TimeUtils.getDayOfYear();
    /**
     * Filled by either setChannel or setChannelId; whichever runs last wins.
     */
    private String channel;
    private String viewUrls;
    private String pauseUrls;
    private String resumeUrls;
    private String openUrls;
    private String installUrls;
    private int duration;
    private String deepLink;

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * The ad's download name is the package of the app it downloads.
     */
    public void setDownloadName(String downloadName) {
        // Writes the same field as setPkgName, so the later of the two calls wins.
        this.pkgName = downloadName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownSucc() {
        return downSucc;
    }

    public void setDownSucc(String downSucc) {
        this.downSucc = downSucc;
    }

    public String getInstallSucc() {
        return installSucc;
    }

    public void setInstallSucc(String installSucc) {
        this.installSucc = installSucc;
    }

    public String getDownStart() {
        return downStart;
    }

    public void setDownStart(String downStart) {
        this.downStart = downStart;
    }

    public String getInstallStart() {
        return installStart;
    }

    public void setInstallStart(String installStart) {
        this.installStart = installStart;
    }

    public String getAppActive() {
        return appActive;
    }

    public void setAppActive(String appActive) {
        this.appActive = appActive;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getDayOfYear() {
        return dayOfYear;
    }

    public void setDayOfYear(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelId(int channelId) {
        // Stores the number as decimal text, so 12 becomes "12" and is indistinguishable from
        // setChannel("12").
        this.channel = String.valueOf(channelId);
    }

    public void setViewUrls(String viewUrls) {
        this.viewUrls = viewUrls;
    }

    public void setPauseUrls(String pauseUrls) {
        this.pauseUrls = pauseUrls;
    }

    public void setResumeUrls(String resumeUrls) {
        this.resumeUrls = resumeUrls;
    }

    public void setOpenUrls(String openUrls) {
        this.openUrls = openUrls;
    }

    public void setInstallUrls(String installUrls) {
        this.installUrls = installUrls;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    @Override
    public String toString() {
        // Leaves out appName, the five progress strings and notify, so two records that differ
        // only in those fields print the same.
        return "DownloadRecord{id=" + id + ", url=" + url + ", pkgName=" + pkgName + ", owner=" + owner
                + ", channel=" + channel + ", filePath=" + filePath + ", dayOfYear=" + dayOfYear
                + ", viewUrls=" + viewUrls + ", pauseUrls=" + pauseUrls + ", resumeUrls=" + resumeUrls
                + ", openUrls=" + openUrls + ", installUrls=" + installUrls + ", duration=" + duration
                + ", deepLink=" + deepLink + "}";
    }
}
