package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's notification click handler (the Umeng push service can't be reached here).
 * The app overrides dealWithCustomAction; the push side calls it through PushAgent.getNotificationClickHandler().
 */
public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
