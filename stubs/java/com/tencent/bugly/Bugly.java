package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly (crash reporting and upgrade service; its servers can't be reached here).
 * init sends nothing.
 */
public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
    }
}
