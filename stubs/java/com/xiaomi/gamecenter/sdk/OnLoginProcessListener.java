package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Stand-in for the Xiaomi game centre SDK's login listener (no Xiaomi service is here).
 */
public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo miAccountInfo);
}
