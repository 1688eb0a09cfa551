package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi game centre SDK's app info (no Xiaomi service is here): keeps the app id and key.
 */
public class MiAppInfo {

    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
