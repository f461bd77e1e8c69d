/*
 * Mutable pair of an app id and app key, filled either all at once by the two-argument constructor
 * or field by field through the setters.
 */
package com.zenvono.pay.entity;

public class CpInfo {
    private String appId;
    private String appKey;

    public CpInfo() {
    }

    public CpInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
