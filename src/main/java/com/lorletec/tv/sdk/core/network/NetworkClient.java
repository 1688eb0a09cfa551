/*
 * Singleton client that turns each key, touch, login, resolution, input-reply and scan call into a
 * packet. It sends each packet through NetBase.sendPacket and returns its result. start opens the
 * UDP socket and refuses while one is open. stop winds down a live worker thread before closing
 * that socket. Most sends need scanSocket open from start, and need clientSocket set, since
 * sendPacket reads both for UDP.
 */
package com.lorletec.tv.sdk.core.network;

import com.lorletec.tv.sdk.core.network.packet.ClientInputReplyPacket;
import com.lorletec.tv.sdk.core.network.packet.KeyPacket;
import com.lorletec.tv.sdk.core.network.packet.LoginPacket;
import com.lorletec.tv.sdk.core.network.packet.ResolutionPacket;
import com.lorletec.tv.sdk.core.network.packet.ScanPacket;
import com.lorletec.tv.sdk.core.network.packet.TouchPacket;
import com.lorletec.tv.sdk.util.DWBLOG;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * 网络客户端，维护网络连接
 */
public class NetworkClient extends NetBase {
    /**
     * Cleared by stop before joining the worker thread.
     */
    private boolean udpWorkerThreadFlag = false;
    private Thread udpWorkerThread = null;
    private static NetworkClient _instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static NetworkClient getInstance() {
        if (_instance == null) {
            _instance = new NetworkClient();
        }
        return _instance;
    }

    @Override
    public boolean start() {
        // An open socket makes start return false without replacing it; a closed one is replaced.
        if (scanSocket != null && !scanSocket.isClosed()) {
            DWBLOG.e("start: scanSocket already connected");
            return false;
        }

        // A live worker is only logged; start still goes on to open a socket.
        if (udpWorkerThread != null && udpWorkerThread.isAlive()) {
            DWBLOG.e("start: udpWorkerThread");
        }
        try {
            scanSocket = new DatagramSocket();
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void stop() {
        // Without a live worker thread it only closes the socket. The flag is cleared first so the
        // thread can exit during the join.
        if (udpWorkerThread != null && udpWorkerThread.isAlive()) {
            // Cleared before the join so the worker can see it and end within the wait.
            udpWorkerThreadFlag = false;
            try {
                // Waits at most 3000 ms. The socket is closed even if the thread is still running.
                // If the wait is interrupted, both references are kept and the socket stays open.
                udpWorkerThread.join(3000);
                udpWorkerThread = null;
                scanSocket.close();
                scanSocket = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (scanSocket != null) {
            scanSocket.close();
            scanSocket = null;
        }
    }

    /**
     * Returns false for any listener and stores nothing.
     */
    public boolean registerEventListener(Object listener) {
        return false;
    }

    /**
     * keyModel is stored in the packet's model field.
     */
    public boolean sendKey(String token, int keyCode, int keyAction, int keyModel) {
        KeyPacket packet = new KeyPacket();
        packet.token = token;
        packet.keyCode = keyCode;
        packet.keyAction = keyAction;
        packet.model = keyModel;
        return sendPacket(packet);
    }

    /**
     * Sends the touch as index 0.
     */
    public boolean sendTouch(String token, int type, int x, int y, int touchModel) {
        return sendTouch(token, type, x, y, touchModel, 0);
    }

    /**
     * 向box发送触点事件
     * @param index 触摸点
     */
    public boolean sendTouch(String token, int type, int x, int y, int touchModel, int index) {
        TouchPacket packet = new TouchPacket();
        packet.token = token;
        packet.x = x;
        packet.y = y;
        packet.action = type;
        packet.model = touchModel;
        packet.index = index;
        return sendPacket(packet);
    }


    public boolean sendLogin(String token, String uid) {
        LoginPacket packet = new LoginPacket();
        packet.token = token;
        packet.uid = uid;
        return sendPacket(packet);
    }

    public boolean sendClientResolution(String token, int width, int height) {
        ResolutionPacket packet = new ResolutionPacket();
        packet.token = token;
        packet.width = width;
        packet.height = height;
        return sendPacket(packet);
    }

    /**
     * Returns false in every case; an already open client socket is only logged.
     */
    public boolean connect(String ip, int port) {
        if (clientSocket != null && !clientSocket.isClosed()) {
            DWBLOG.e("connect: client socket connected,please call disconnect first.");
        }

        return false;
    }

    /**
     * Builds a key packet with key code, action and model all 0 and times set to 1.
     */
    public boolean exePointTouch(String token) {
        KeyPacket packet = new KeyPacket();
        packet.token = token;
        packet.keyCode = 0;
        packet.keyAction = 0;
        packet.times = 1;
        packet.model = 0;
        return sendPacket(packet);
    }

    public boolean clientInputReply(String token, String inputId, String inputText) {
        ClientInputReplyPacket packet = new ClientInputReplyPacket();
        packet.token = token;
        packet.inputId = inputId;
        packet.inputText = inputText;
        return sendPacket(packet);
    }

    /**
     * The scan packet carries no token; its send channel comes from the packet's getSendType.
     */
    public boolean scan4Server() {
        ScanPacket packet = new ScanPacket();
        return sendPacket(packet);
    }
}
