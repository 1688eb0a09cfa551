package com.lorletec.tv.sdk.core.network.wrapper;

import com.lorletec.tv.sdk.core.network.NetworkClient;

public class NetworkClientWrapper
{
    public static boolean connect(String host, int port)
    {
        return false;
    }

    public static boolean disconnect()
    {
        return false;
    }

    public static boolean startClient()
    {
        return NetworkClient.getInstance().start();
    }

    public static boolean stopClient()
    {
        NetworkClient.getInstance().stop();
        return true;
    }

    public static boolean sendKey(String uid, int keyCode, int keyAction, int times)
    {
        return NetworkClient.getInstance().sendKey(uid, keyCode, keyAction, times);
    }

    public static boolean sendTouch(String uid, int x, int y, int type, int index)
    {
        return NetworkClient.getInstance().sendTouch(uid, x, y, type, index);
    }

    public static boolean sendTouch(String uid, int x, int y, int type, int model, int index)
    {
        return NetworkClient.getInstance().sendTouch(uid, x, y, type, model, index);
    }

    public static boolean sendLogin(String uid, String gtoked)
    {
        return NetworkClient.getInstance().sendLogin(uid, gtoked);
    }

    public static boolean sendClientResolution(String uid, int width, int height)
    {
        return NetworkClient.getInstance().sendClientResolution(uid, width, height);
    }

    public static boolean exePointTouch(String actionSet)
    {
        return NetworkClient.getInstance().exePointTouch(actionSet);
    }

    public static boolean operateType(String uid, int type)
    {
        return NetworkClient.getInstance().operateType(uid, type);
    }

    public static boolean postData(String uid, String userData)
    {
        return NetworkClient.getInstance().postUserData(uid, userData);
    }

    public static boolean sendInputResult(String uid, String inputId, String CharSequence)
    {
        return NetworkClient.getInstance().clientInputReply(uid, inputId, CharSequence);
    }

    public static boolean scan4Server()
    {
        return NetworkClient.getInstance().scan4Server();
    }

    public static boolean registerEventListener(Object listener)
    {
        return NetworkClient.getInstance().registerEventListener(listener);
    }

    public static float getAverageRelay()
    {
        return 0.0F;
    }

    public static long getCurrentNetworkRelay()
    {
        return 0L;
    }
}
