/*
 * Holds one channel row of a magickey, with id fields kept separately for each ad source. The
 * generic getters below (getAppId, getPosId, getSpaceId, getRewardSpaceId, getShowPercent,
 * getCodeId) read those fields, so a caller can get ids without knowing the field names. Only
 * getAppId looks at number; each of the others always returns one fixed field, whatever the source
 * is.
 */
package com.tormevex.sdk.bean;

/**
 * One channel row of a magickey: which ad source serves it (number), its share of the total
 * (prop and its range) and the ids of that source.
 */
public class AdConfigItem {
    private String magickey;
    private int groupId;
    private int number;
    private int prop;
    private int propStart;
    private int propEnd;
    private String hqmChannelId;
    private String hqmAppId;
    private String hqmSecretKey;
    private String gdtAppId;
    private String gdtPosId;
    private String qhAppKey;
    private String qhSpaceId;
    private String qhVideoSpaceId;
    private int qhVideoWeight;
    private String ttAppId;
    private String ttSlotId;

    public String getMagickey() {
        return magickey;
    }

    public void setMagickey(String magickey) {
        this.magickey = magickey;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getProp() {
        return prop;
    }

    public void setProp(int prop) {
        this.prop = prop;
    }

    public void setPropStart(int propStart) {
        this.propStart = propStart;
    }

    public void setPropEnd(int propEnd) {
        this.propEnd = propEnd;
    }

    public String getHqmChannelId() {
        return hqmChannelId;
    }

    public void setHqmChannelId(String hqmChannelId) {
        this.hqmChannelId = hqmChannelId;
    }

    public String getHqmAppId() {
        return hqmAppId;
    }

    public void setHqmAppId(String hqmAppId) {
        this.hqmAppId = hqmAppId;
    }

    public String getHqmSecretKey() {
        return hqmSecretKey;
    }

    public void setHqmSecretKey(String hqmSecretKey) {
        this.hqmSecretKey = hqmSecretKey;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public String getGdtPosId() {
        return gdtPosId;
    }

    public void setGdtPosId(String gdtPosId) {
        this.gdtPosId = gdtPosId;
    }

    public String getQhAppKey() {
        return qhAppKey;
    }

    public void setQhAppKey(String qhAppKey) {
        this.qhAppKey = qhAppKey;
    }

    public String getQhSpaceId() {
        return qhSpaceId;
    }

    public void setQhSpaceId(String qhSpaceId) {
        this.qhSpaceId = qhSpaceId;
    }

    public String getQhVideoSpaceId() {
        return qhVideoSpaceId;
    }

    public void setQhVideoSpaceId(String qhVideoSpaceId) {
        this.qhVideoSpaceId = qhVideoSpaceId;
    }

    public int getQhVideoWeight() {
        return qhVideoWeight;
    }

    public void setQhVideoWeight(int qhVideoWeight) {
        this.qhVideoWeight = qhVideoWeight;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public void setTtAppId(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public String getTtSlotId() {
        return ttSlotId;
    }

    public void setTtSlotId(String ttSlotId) {
        this.ttSlotId = ttSlotId;
    }

    /**
     * The ad source: 0 the SDK's own ads, 2 Tencent, 3 Torch, 4 Pangle.
     */
    public int getSourceType() {
        // Returns number unchanged, so setNumber is what changes the source type.
        return number;
    }

    public String getAppId() {
        // For example, number 3 returns qhAppKey. Number 0 or any value not listed returns null,
        // and the hqm fields are never returned by this switch.
        switch (number) {
            case 2:
                return gdtAppId;
            case 3:
                return qhAppKey;
            case 4:
                return ttAppId;
            default:
                return null;
        }
    }

    /**
     * Returns gdtPosId even when number is not 2, so a caller that needs an id matching the source
     * must check getSourceType first.
     */
    public String getPosId() {
        return gdtPosId;
    }

    public String getSpaceId() {
        return qhSpaceId;
    }

    public String getRewardSpaceId() {
        return qhVideoSpaceId;
    }

    /**
     * This is qhVideoWeight under another name. No range is enforced here; the value is whatever
     * was last set.
     */
    public int getShowPercent() {
        return qhVideoWeight;
    }

    /**
     * The code id is ttSlotId, whatever the source type is.
     */
    public String getCodeId() {
        return ttSlotId;
    }
}
