/*
 * Parameterless callbacks for connect, disconnect, operate-type and posted-data events.
 */
package com.lorletec.tv.sdk.core.network.callback;

public interface EventCallBack {

    void onConnect();

    void onDisconnect();

    void onOperateType();

    void onPostData();

}
