package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the Xiaomi game centre SDK's payment listener (no Xiaomi service is here).
 */
public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
