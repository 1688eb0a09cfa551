/*
 * Callbacks for discovered boxes, connect result codes, operate type, posted data and errors.
 */
package com.lorletec.tv.sdk.core.listener;

public interface ConnectListener {
    void onHostBoxes(String productList);
    void onConnect(int errCode);
    void onOperateType(int operate);
    void onPostData(String data);
    void onError(String msg);
}
