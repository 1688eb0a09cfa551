package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UTrack (the Umeng push service can't be reached here).
 * trackMsgClick sends nothing.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean success, String message);
    }

    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
    }
}
