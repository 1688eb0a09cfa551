/*
 * No-op ConnectListener whose empty methods let a caller override only the callbacks it cares
 * about.
 */
package com.lorletec.tv.sdk.core.listener;

public class SimpleConnectListener implements ConnectListener {

    @Override
    public void onHostBoxes(String productList) {

    }

    @Override
    public void onConnect(int errCode) {

    }

    @Override
    public void onOperateType(int operate) {

    }

    @Override
    public void onPostData(String data) {

    }

    @Override
    public void onError(String msg) {

    }
}
