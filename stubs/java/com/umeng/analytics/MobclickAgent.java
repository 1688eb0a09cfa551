package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the Umeng service can't be reached here).
 * It sends nothing: it keeps the event ids it is given and the name of the page last resumed or paused.
 */
public class MobclickAgent {

    private static final List<String> events = new ArrayList<String>();
    private static String resumed;
    private static String paused;

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static synchronized void onResume(Context context) {
        resumed = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        paused = context.getClass().getName();
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public static synchronized String getResumed() {
        return resumed;
    }

    public static synchronized String getPaused() {
        return paused;
    }
}
