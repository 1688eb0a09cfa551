/*
 * Callbacks for a box's input request and per-token channel information.
 */
package com.lorletec.tv.sdk.core.listener;

public interface SDKListener {

    void onRequestInput(String id, String hint, int max_len, int inputType, boolean needReply);

    void onChannelInfo(String token,  String channelInfo);
}
