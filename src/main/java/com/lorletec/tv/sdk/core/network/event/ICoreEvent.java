/*
 * Core event callbacks: per-token connect results, operate type, posted data, input requests,
 * discovered boxes and error messages.
 */
package com.lorletec.tv.sdk.core.network.event;

public interface ICoreEvent {

    void onConnect(String token, int errCode);

    void onOperateType(int type);

    void onPostData(String data);

    void onRequestInput(String token, String inputId, int inputMaxlen, int inputType, boolean isSecurity);

    void onHostBoxes(String data);

    void onError(String errMsg);

}
