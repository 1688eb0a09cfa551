/*
 * Declares what a pad manager offers: server discovery, connecting and disconnecting, login and
 * logout, and sending keys, raw data, input results and taps. It also declares reading relay
 * figures and starting or stopping the client. PadManager implements it, and most of its calls
 * return the result of the underlying network call.
 */
package com.lorletec.gamepad.sdk.manager;

import com.lorletec.tv.sdk.core.data.Host;
import com.lorletec.tv.sdk.core.listener.ScanListener;

public interface PadManagerInterface {

    /**
     * 停止客户端
     */
    boolean stopClient();

    /**
     * 开始扫描并发现服务
     */
    int scan4Server(ScanListener scanListener);

    /**
     * 连接的Host
     */
    boolean connect(Host host);

    /**
     * 断开连接
     */
    boolean disconnect();

    /**
     * 发送key
     * @param button    按键
     * @param action    按键动作
     */
    int sendKey(int button, int action);

    /**
     * 登录
     */
    int sendLogin(String appkey);

    /**
     * 登出
     */
    int sendLogout();

    long getCurrentNetworkRelay();

    /**
     * 处理数据
     */
    int operateType(int type);

    /**
     * 发送数据
     */
    int postData(String message);

    /**
     * 对输入文字回调返回结果
     */
    boolean sendInputResult(String inputId, String inputText);

    /**
     * 执行点触
     */
    void click();

    float getAverageRelay();

    /**
     * 开启客户端
     */
    boolean startClient();
}
