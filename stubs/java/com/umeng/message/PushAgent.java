package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent (the Umeng push service can't be reached here).
 * Calls send nothing; it keeps the registered callback and handlers, and the alias, so that the push side
 * (a test) can deliver a UMessage: PushAgent.getInstance(ctx).getNotificationClickHandler().dealWithCustomAction(ctx, msg).
 */
public class PushAgent {

    private static PushAgent instance;
    private boolean started;
    private String alias;
    private String aliasType;
    private UTrack.ICallBack aliasCallBack;
    private IUmengRegisterCallback registerCallback;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        this.alias = alias;
        this.aliasType = aliasType;
        this.aliasCallBack = callBack;
    }

    public void register(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public boolean isStarted() {
        return started;
    }

    public String getAlias() {
        return alias;
    }

    public String getAliasType() {
        return aliasType;
    }

    public UTrack.ICallBack getAliasCallBack() {
        return aliasCallBack;
    }

    public IUmengRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
