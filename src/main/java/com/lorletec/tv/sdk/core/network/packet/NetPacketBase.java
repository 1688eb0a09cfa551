/*
 * Holds the header shared by every packet class here: token, protocol version, and the message
 * type and transport each subclass constructor sets. toString emits that header as JSON for
 * subclasses to re-parse and extend, and enDecodeBytes masks the bytes of whichever toString is in
 * effect.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class NetPacketBase
{
    private final float VERSION = 1.0F;
    public String token;
    private float protocolVersion = VERSION;
    protected int messageType;
    protected SendType sendType;

    public SendType getSendType()
    {
        return this.sendType;
    }

    public static String enDecodeString(String str)
    {
        byte[] b = str.getBytes();
        for (int i = 0; i < b.length; i++)
        {
            // Masking with 0x7E clears bit 0 and bit 7 of every byte, e.g. 0x61 becomes 0x60;
            // bytes use the platform default charset.
            b[i] = ((byte) (b[i] & 0x7E));
        }
        return new String(b);
    }

    public byte[] enDecodeBytes()
    {
        byte[] bytes = toString().getBytes();
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = ((byte) (bytes[i] & 0x7E));
        }
        return bytes;
    }

    public String toString()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("protocolVersion", this.protocolVersion);
            json.put("messageType", this.messageType);
            // org.json drops the key when token is null.
            json.put("token", this.token);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }
}
