package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's message handler (the Umeng push service can't be reached here).
 * The app overrides dealWithCustomMessage; the push side calls it through PushAgent.getMessageHandler().
 */
public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
