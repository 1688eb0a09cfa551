package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi game centre SDK's account info (no Xiaomi service is here; the stand-in never logs in,
 * so it never hands one out): the account fields the app reads.
 */
public class MiAccountInfo {

    private String uid;
    private String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
