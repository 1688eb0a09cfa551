/*
 * Static entry points over the object returned by NetworkClient.getInstance(), so callers need no
 * reference to the client. Most methods pass their arguments straight through and return that
 * call's boolean, and some wrapper names differ from the client methods they reach.
 */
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
        // The result of stop is not used; this method returns true in every case.
        NetworkClient.getInstance().stop();
        return true;
    }

    public static boolean sendKey(String token, int keyCode, int keyAction, int keyModel)
    {
        return NetworkClient.getInstance().sendKey(token, keyCode, keyAction, keyModel);
    }

    public static boolean sendTouch(String token, int type, int x, int y, int touchModel)
    {
        return NetworkClient.getInstance().sendTouch(token, type, x, y, touchModel);
    }

    /**
     * Same as the five-argument sendTouch plus a trailing index passed through unchanged.
     */
    public static boolean sendTouch(String token, int type, int x, int y, int touchModel, int index)
    {
        return NetworkClient.getInstance().sendTouch(token, type, x, y, touchModel, index);
    }

    public static boolean sendLogin(String token, String uid)
    {
        return NetworkClient.getInstance().sendLogin(token, uid);
    }

    public static boolean sendClientResolution(String token, int width, int height)
    {
        return NetworkClient.getInstance().sendClientResolution(token, width, height);
    }

    public static boolean exePointTouch(String token)
    {
        return NetworkClient.getInstance().exePointTouch(token);
    }

    public static boolean operateType(String token, int type)
    {
        return NetworkClient.getInstance().operateType(token, type);
    }

    /**
     * Forwards to postUserData under a different name.
     */
    public static boolean postData(String token, String userData)
    {
        return NetworkClient.getInstance().postUserData(token, userData);
    }

    public static boolean sendInputResult(String token, String inputId, String inputText)
    {
        // Forwards to clientInputReply; inputId and inputText pass through unchanged.
        return NetworkClient.getInstance().clientInputReply(token, inputId, inputText);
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
