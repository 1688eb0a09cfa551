/*
 * Provides one shared entry point for the gamepad client's network actions. Scanning, connecting
 * and closing go to PadBaseManager, while key, touch, login, data and input calls go straight to
 * static NetworkProxy methods. Most of those calls carry the access token that getToken reads when
 * the call is made. mouseMoveTo builds a JSON message and sends it through postData, so it shares
 * that method's token and return value.
 */
package com.lorletec.gamepad.sdk.manager;

import com.lorletec.tv.sdk.core.data.Host;
import com.lorletec.tv.sdk.core.listener.ScanListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PadManager extends PadBaseManager implements PadManagerInterface {

    private static PadManager padManager;
    public boolean canStopSO = true;

    /**
     * Creates the instance on the first call, and each later call returns that same object, so
     * state held by the base class is shared by all callers.
     */
    public static PadManager getInstance() {
        if (padManager == null)
            padManager = new PadManager();
        return padManager;
    }

    private PadManager() {
        super();
    }

    /**
     * 停止客户端
     */
    @Override
    public boolean stopClient(){
        return NetworkProxy.stopClient();
    }

    /**
     * 开始扫描并发现服务
     */
    @Override
    public int scan4Server(ScanListener scanListener) {
        return super.scan4Server(scanListener);
    }

    /**
     * 停止扫描可用的服务
     */
    @Override
    public void stopScan() {
        super.stopScan();
    }

    /**
     * @param host 连接的host
     */
    @Override
    public boolean connect(Host host) {
        return super.connect(host);
    }

    @Override
    public boolean disconnect() {
        return NetworkProxy.disconnect();
    }

    /**
     * @param button 按键
     * @param action 按键动作
     */
    @Override
    public int sendKey(int button, int action) {
        // The token is read again on each call, and the last argument passed on is always the
        // constant 1.
        return NetworkProxy.sendKey(getToken(), button, action, 1);
    }

    /**
     * Fixes direction at 0, so pointer 2 at (10.5, 20) is sent as sendTouch(token, action, 10.5,
     * 20, 2, 0).
     */
    public int sendTouch(int touchAction, float x, float y, int pointerId) {
        return sendTouch(touchAction, x, y, pointerId, 0);
    }

    public int sendTouch(int touchAction, float x, float y, int pointerId, int direction) {
        return NetworkProxy.sendTouch(getToken(), touchAction, x, y, pointerId, direction);
    }

    @Override
    public int sendLogin(String appkey) {
        // Sends the token together with the uuid held on the singleton's cu.
        return NetworkProxy.sendLogin(getToken(), getInstance().cu.uuid);
    }

    @Override
    public int sendLogout() {
        return NetworkProxy.sendLogout(getToken());
    }

    @Override
    public float getAverageRelay() {
        return NetworkProxy.getAverageRelay();
    }

    @Override
    public int operateType(int type) {
        return NetworkProxy.operateType(getToken(), type);
    }

    @Override
    public int postData(String message) {
        return NetworkProxy.postData(getToken(),message);
    }

    /**
     * Wraps the coordinates in a dwb_sdk JSON message, so (100, 200) becomes method mouse_move_to
     * with x 100 and y 200, and returns postData's result.
     */
    public int mouseMoveTo(int x, int y) {
        JSONObject object = new JSONObject();
        try {
            object.put("type","dwb_sdk");
            object.put("method", "mouse_move_to");
            object.put("x", x);
            object.put("y", y);
        } catch (JSONException e) {
            // A failed put is only printed, and the fields already set are still posted below.
            e.printStackTrace();
        }
        return postData(object.toString());
    }

    @Override
    public boolean sendInputResult(String inputId, String inputText) {
        return NetworkProxy.sendInputResult(getToken(),inputId,inputText);
    }

    @Override
    public void click() {
        NetworkProxy.exePointTouch(getToken());
    }

    public void notifyWidthAndHeight(float widthScale, float heightScale){
        NetworkProxy.sendClientResolution(getToken(),widthScale,heightScale);
    }

    /**
     * 断开连接，停止扫描
     */
    @Override
    public void close() {
        super.close();
    }


    /**
     * Every token-bearing call in this class reads the token through here at the moment it sends.
     */
    public String getToken() {
        return cu.accessToken;
    }

}
