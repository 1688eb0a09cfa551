package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent (the Umeng push service can't be reached here).
 * Calls send nothing; it keeps the notification click handler, so that the push side (a test) can
 * deliver a UMessage: PushAgent.getInstance(ctx).getNotificationClickHandler().dealWithCustomAction(ctx, msg).
 */
public class PushAgent {

    private static PushAgent instance;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
