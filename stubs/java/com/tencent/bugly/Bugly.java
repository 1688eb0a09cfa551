package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly (crash reporting and upgrade service; its servers can't be reached here).
 * init sends nothing and keeps its arguments.
 */
public class Bugly {

    public static Context context;
    public static String appId;
    public static boolean debug;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.context = context;
        Bugly.appId = appId;
        Bugly.debug = debug;
    }
}
