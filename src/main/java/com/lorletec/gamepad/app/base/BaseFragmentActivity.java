/*
 * Base activity that forwards gamepad input (keys, touches, clicks, pointer moves, screen size,
 * raw data, operation-type changes) to the PadManager singleton, and leaves the connection
 * callbacks empty so subclasses override only what they need. Touches that come without a virtual
 * id are routed through the five-argument sendTouch with an id of 0.
 */
package com.lorletec.gamepad.app.base;

import android.support.v4.app.FragmentActivity;

import com.lorletec.gamepad.sdk.manager.PadBaseManager;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.tv.sdk.core.listener.ConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity implements CallBackInterface,ConnectListener {

    @Override
    public void back() {
        // Back goes through back(), which only drops the remembered host; onBackPressed never
        // calls super, so Back does not finish the activity unless a subclass does so.
        PadBaseManager.autoHost=null;
    }

    @Override
    public void sendKey(int keyCode, int action, int vid) {
        PadManager.getInstance().sendKey(keyCode,action);
    }

    public void sendKey(int keyCode,int action){
        PadManager.getInstance().sendKey(keyCode,action);
    }

    @Override
    public void sendTouch(int x, float xpercent, float ypercent, int action) {
      sendTouch(x,xpercent,ypercent,action,0);
    }

    public void sendTouch(int x, float xpercent, float ypercent, int action,int vId) {
        PadManager.getInstance().sendTouch(x,xpercent,ypercent,action,vId);
    }

    @Override
    public void onBackPressed() {
        back();
    }
public void showOperationDialog() {}

    public void exePointTouch(){
       click();
    }

    public void click(){
        PadManager.getInstance().click();
    }
    @Override
    public void onPostData(String data) {

    }

    @Override
    public void notifyWidthAndHeight(float width, float height) {
        PadManager.getInstance().notifyWidthAndHeight(width,height);
    }
    @Override
    public void onOperateType(int type) {

    }

    @Override
    public void postData(String data) {
        PadManager.getInstance().postData(data);
    }
    @Override
    public void mouseMoveTo(int relativeX, int relativeY) {
        PadManager.getInstance().mouseMoveTo(relativeX,relativeY);
    }

    @Override
    public void operateTypeChange(int type) {
        PadManager.getInstance().operateType(type);
    }

    /**
     * Builds a one-field JSON string holding the current host's widthxheight under the key "wxh";
     * on a JSONException the trace is printed and "{}" is returned.
     */
    public String getHostInfo(){
        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("wxh",PadManager.getInstance().getCurrentHost().widthxheight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onError(String des) {

    }

    @Override
    public void exception(Exception e) {

    }

    @Override
    public void onConnect(int code) {

    }

    @Override
    public void onHostBoxes(String hb) {

    }
}
