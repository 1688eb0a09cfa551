package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng push SDK's UTrack (the Umeng push service can't be reached here).
 * trackMsgClick sends nothing and keeps the messages it is given.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean success, String message);
    }

    private static UTrack instance;
    private final List<UMessage> clicked = new ArrayList<UMessage>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }

    public synchronized List<UMessage> getClicked() {
        return new ArrayList<UMessage>(clicked);
    }
}
