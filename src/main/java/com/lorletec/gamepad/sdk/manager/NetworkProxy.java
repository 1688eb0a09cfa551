/*
 * Routes each network call of the pad client to one of two native client APIs,
 * NetworkClientWrapper or NetClient, chosen per call by isNewSDKVersion. Because that method
 * returns false, every call goes to NetClient and returns its result. The wrapper branches return
 * 0 or the wrapper's own value.
 */
package com.lorletec.gamepad.sdk.manager;

import com.lorletec.tv.sdk.core.NetClient;
import com.lorletec.tv.sdk.core.network.event.ICoreEvent;
import com.lorletec.tv.sdk.core.network.wrapper.NetworkClientWrapper;

public class NetworkProxy {
    /**
     * The listener registration and the start call always go to the same backend, so the listener
     * belongs to the client that is started.
     */
    public static boolean startClient(ICoreEvent event) {
        boolean started;
        if(isNewSDKVersion()) {
            NetworkClientWrapper.registerEventListener(event);
            started = NetworkClientWrapper.startClient();
        } else {
            NetClient.registerEventListener(event);
            started = NetClient.startClient();
        }

        return started;
    }

    public static boolean stopClient() {
        return isNewSDKVersion()?NetworkClientWrapper.stopClient():NetClient.stopClient();
    }

    /**
     * Reorders the first two keys before sending. k1 is key1 when key1 exceeds 2, else key2, and
     * k2 is key2 when key2 is below 3, else key1. For key1 = 1 and key2 = 5, this sends k1 = 5 and
     * k2 = 1, swapping them; key1 = 5 and key2 = 1 pass unchanged.
     */
    public static int sendKey(String token, int key1, int key2, int key3) {
        int k1 = key1>2?key1:key2;
        int k2 = key2<3?key2:key1;
       
        if(isNewSDKVersion()) {
            NetworkClientWrapper.sendKey(token, k1, k2, key3);
            return 0;
        } else {
            return NetClient.sendKey(token, k1, k2, key3);
        }
    }

    public static int sendTouch(String token, int type, int x, int y, int touchModel) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.sendTouch(token, type, x, y, touchModel);
            return 0;
        } else {
            return NetClient.sendTouch(token, type, x, y, touchModel);
        }
    }

    /**
     * The wrapper takes ints, so its branch truncates coordinates toward zero, for example 10.9 to
     * 10; NetClient gets the floats as they are.
     */
    public static int sendTouch(String token, int type, float x, float y, int touchModel, int index) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.sendTouch(token, type, (int)x, (int)y, touchModel, index);
            return 0;
        } else {
            return NetClient.sendTouch(token, type, x, y, touchModel, index);
        }
    }

    public static int sendLogin(String token, String uid) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.sendLogin(token, uid);
            return 0;
        } else {
            return NetClient.sendLogin(token, uid);
        }
    }

    /**
     * Always uses NetClient, whichever backend isNewSDKVersion picks.
     */
    public static int sendLogout(String token) {
        return NetClient.sendLogout(token);
    }

    /**
     * As with float touches, the wrapper branch truncates width and height to ints.
     */
    public static int sendClientResolution(String token, float width, float height) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.sendClientResolution(token, (int)width, (int)height);
            return 0;
        } else {
            return NetClient.sendClientResolution(token, width, height);
        }
    }

    public static void exePointTouch(String token) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.exePointTouch(token);
        } else {
            NetClient.exePointTouch(token);
        }

    }

    public static int operateType(String token, int type) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.operateType(token, type);
            return 0;
        } else {
            return NetClient.operateType(token, type);
        }
    }

    /**
     * Only NetClient receives posted data; the other branch sends nothing and returns 0.
     */
    public static int postData(String token, String data) {
        return isNewSDKVersion()?0:NetClient.postData(token, data);
    }

    public static boolean sendInputResult(String token, String inputId, String inputText) {
        return isNewSDKVersion()?NetworkClientWrapper.sendInputResult(token, inputId, inputText):NetClient.sendInputResult(token, inputId, inputText);
    }

    public static boolean scan4Server() {
        return isNewSDKVersion()?NetworkClientWrapper.scan4Server():NetClient.scan4Server();
    }

    public static int registerEventListener(ICoreEvent eventListener) {
        if(isNewSDKVersion()) {
            NetworkClientWrapper.registerEventListener(eventListener);
            return 0;
        } else {
            return NetClient.registerEventListener(eventListener);
        }
    }

    /**
     * Expects host:port. Without a colon, parts[1] throws ArrayIndexOutOfBoundsException, and a
     * non-numeric port throws NumberFormatException.
     */
    public static boolean connect(String ipPort) {
        String[] parts = ipPort.split(":");
        return isNewSDKVersion()?NetworkClientWrapper.connect(parts[0], Integer.parseInt(parts[1])):NetClient.connect(parts[0], Integer.parseInt(parts[1]));
    }

    public static boolean disconnect() {
        return isNewSDKVersion()?NetworkClientWrapper.disconnect():NetClient.disconnect();
    }

    public static float getAverageRelay() {
        return isNewSDKVersion()?NetworkClientWrapper.getAverageRelay():NetClient.getAverageRelay();
    }

    public static long getCurrentNetworkRelay() {
        return isNewSDKVersion()?NetworkClientWrapper.getCurrentNetworkRelay():NetClient.getCurrentNetworkRelay();
    }

    /**
     * Returns false, so each method above takes its NetClient branch.
     */
    private static boolean isNewSDKVersion() {
        return false;
    }
}
