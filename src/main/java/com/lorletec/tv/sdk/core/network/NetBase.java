/*
 * Base for the box client. It holds a TCP socket and a UDP socket, which subclasses open and
 * close. sendPacket encodes a packet once and sends it over the channel the packet names. TCP
 * packets are written framed to the TCP stream. UDP packets go as datagrams through the UDP
 * socket, addressed to the TCP peer's address. postUserData and operateType only fill a packet and
 * pass it to sendPacket, so their results are sendPacket's.
 */
package com.lorletec.tv.sdk.core.network;

import com.lorletec.tv.sdk.core.network.packet.GmodelPacket;
import com.lorletec.tv.sdk.core.network.packet.NetPacketBase;
import com.lorletec.tv.sdk.core.network.packet.UserDataPacket;
import com.lorletec.tv.sdk.util.StreamSocketUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

abstract class NetBase {

    /**
     * TCP link to the box; its address is also used as the UDP destination.
     */
    protected Socket clientSocket;
    /**
     * UDP socket, opened by start and closed by stop.
     */
    protected DatagramSocket scanSocket;

    /**
     * 停止客户端，释放资源
     */
    public abstract void stop();

    /**
     * 启动客户端,如果已经启动,则直接返回false
     */
    public abstract boolean start();

    /**
     * Returns true only if the write raised no IOException. On failure it reports error code 1
     * through sendInnerMsg and returns false. A TCP packet needs clientSocket to be non-null. A
     * UDP packet needs both clientSocket and scanSocket to be non-null.
     */
    public boolean sendPacket(NetPacketBase packet) {
        boolean sent = false;
        byte[] data = packet.enDecodeBytes();
        switch (packet.getSendType()) {
            case TCP:
                //TCP通道
                try {
                    StreamSocketUtil.frameMsg(data, clientSocket.getOutputStream());
                    sent = true;
                } catch (IOException e) {
                    sendInnerMsg(1, "TCP网络错误");
                    e.printStackTrace();
                }
                break;
            case UDP:
                //UDP通道
                DatagramPacket udpPacket = new DatagramPacket(data, data.length);
                udpPacket.setAddress(clientSocket.getInetAddress());
                try {
                    // Broadcast is switched on before every UDP send.
                    scanSocket.setBroadcast(true);
                    scanSocket.send(udpPacket);
                    sent = true;
                } catch (IOException e) {
                    sendInnerMsg(1, "UDP网络错误");
                    e.printStackTrace();
                }
                break;
        }
        return sent;
    }

    /**
     * Puts the code and message under the keys "errCode" and "errMsg" of a JSON object.
     */
    protected void sendInnerMsg(int errCode, String errMsgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", errCode);
            jsonObject.put("errMsg", errMsgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向box发送用户数据
     * @param token 客户端标识
     * @param userData 用户数据
     */
    public boolean postUserData(String token, String userData) {
        UserDataPacket packet = new UserDataPacket();
        packet.token = token;
        packet.userData = userData;
        return sendPacket(packet);
    }

    public boolean operateType(String token, int type) {
        GmodelPacket packet = new GmodelPacket();
        packet.model = type;
        packet.token = token;
        return sendPacket(packet);
    }

}
