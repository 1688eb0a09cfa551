package com.lorletec.tv.sdk.core;

import com.lorletec.tv.sdk.core.network.event.ICoreEvent;

/**
 * Static bridge to native code. Every method is native, so each name and signature must keep
 * matching what the native library registers.
 */
public class NetClient {

    /**
     * Registers the ICoreEvent receiver for native events. The result is an int code from native
     * code.
     */
    public native static int registerEventListener(ICoreEvent listener);
    /// <summary>
    /// 向box发送按键事件
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="keyCode">按键事件key</param>
    /// <param name="keyAction">按键事件Action,0表示down，1表示up</param>
    /// <param name="key_model">按键模式,0标准按键模式，1自定义映射按键模式</param>
    public native static int sendKey(String token, int keyCode, int keyAction, int key_model);

    /// <summary>
    /// 向box发送触点事件
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="type">触摸事件类型,0表示不操作,1表示move,2表示up,3表示down,4表示取消,5表示其他</param>
    /// <param name="x">触点变化后的x坐标</param>
    /// <param name="y">触点变化后的y坐标</param>
    /// <param name="touch_model">触点模式,0默认壳映射模式,1自定义模式</param>
    public native static int sendTouch(String token, int type, float x, float y, int touch_model);

    /// <summary>
    /// 向box发送指定触点的触点事件
    /// </summary>
    /// <param name="index">触点索引</param>
    public native static int sendTouch(String token, int type, float x, float y, int touch_model, int index);

    /// <summary>
    /// 向box发送登录事件
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="uid">用户id,由使用者自定义</param>
    public native static int sendLogin(String token, String uid);

    /// <summary>
    /// 向box发送登出事件
    /// </summary>
    /// <param name="token">客户端标识</param>
    public native static int sendLogout(String token);

    /// <summary>
    /// 向box发送客户端分辨率
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="width">客户端分辨率width</param>
    /// <param name="height">客户端分辨率height</param>
    public native static int sendClientResolution(String token, float width, float height);

    /// <summary>
    /// 执行一次单点操作并返回，安卓专用
    /// </summary>
    /// <param name="token">客户端标识</param>
    native public static void exePointTouch(String token);

    /// <summary>
    /// 向box发送客户端输入反馈
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="input_id">要反馈的输入框唯一id</param>
    /// <param name="input_text">输入内容</param>
    public native static boolean sendInputResult(String token, String input_id, String input_text);

    /// <summary>
    /// 搜索服务器
    /// </summary>
    public native static boolean scan4Server();

    /// <summary>
    /// 服务器发来数据回调,安卓专用
    /// </summary>
    /// <param name="str">数据</param>
    native public static boolean postPacket(String str);

    /**
     * connect and disconnect report success as a boolean. The send methods above return int codes
     * instead.
     */
    public native static boolean connect(String ip, int port);
    public native static boolean disconnect();

    /// <summary>
    /// 启动客户端,如果已经启动,则直接返回
    /// </summary>
    native public static boolean startClient();

    /// <summary>
    /// 停止客户端,如果已经停止,则直接返回
    /// </summary>
    native public static boolean stopClient();

    /// <summary>
    /// 汇报数据给客户端,请不要传输网络数据包,这是给客户端的事件而不是发给服务器的数据包。
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="str">数据</param>
    native public static int postData(String token, String str);

    /// <summary>
    /// 给客户端汇报目前的事件类型，仅内部使用
    /// </summary>
    /// <param name="token">客户端标识</param>
    /// <param name="type">事件类型,0表示无,1表示触屏,2表示键盘,3表示动作感应,4表示游戏手柄</param>
    native public static int operateType(String token, int type);

    /// <summary>
    /// 获取一次网络传输时长，单位ms
    /// </summary>
    native public static long getCurrentNetworkRelay();

    /// <summary>
    /// 获取连接以来平均网络传输时长，单位ms
    /// </summary>
    native public static float getAverageRelay();
}
