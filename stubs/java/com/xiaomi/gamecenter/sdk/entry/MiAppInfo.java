package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi game centre SDK's app info (no Xiaomi service is here): keeps the app id.
 */
public class MiAppInfo {

    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
    }

    public String getAppId() {
        return appId;
    }
}
