/*
 * Carries one magickey's config values (interval, close flag, rate, totalProp) and its list of
 * AdConfigItem rows. It is a plain holder with no checks: items may be null, and totalProp is not
 * recomputed from the rows' props.
 */
package com.tormevex.sdk.bean;

import java.util.List;

/**
 * The ad server's channel config of one magickey.
 */
public class ChannelConfig {
    private int interval;
    private boolean close;
    private int rate;
    private int totalProp;
    private List<AdConfigItem> items;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getTotalProp() {
        return totalProp;
    }

    public void setTotalProp(int totalProp) {
        this.totalProp = totalProp;
    }

    public List<AdConfigItem> getItems() {
        return items;
    }

    public void setItems(List<AdConfigItem> items) {
        this.items = items;
    }
}
