/*
 * Contract through which pad pages report input and events to their host activity;
 * BaseFragmentActivity implements it by delegating to PadManager.
 */
package com.lorletec.gamepad.app.base;

public interface CallBackInterface {
    void  back();

    void sendKey(int keyCode,int action,int vid);

    void sendTouch(int x, float xpercent, float ypercent, int action);

    void notifyWidthAndHeight(float width, float height);

    void postData(String data);

    void mouseMoveTo(int relativeX, int relativeY);

    void operateTypeChange(int type);

    void showOperationDialog();

    void exePointTouch();

    void exception(Exception e);

}
