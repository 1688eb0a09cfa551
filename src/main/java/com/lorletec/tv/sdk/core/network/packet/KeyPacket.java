/*
 * Key event message over TCP whose toString adds keyCode, keyAction, times and model, all ints, to
 * the base header JSON, so each key appears even when left at 0.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyPacket extends NetPacketBase
{
    public int keyCode;
    public int keyAction;
    public int times;
    public int model;

    public KeyPacket()
    {
        this.messageType = PacketID.Key;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            json.put("keyCode", this.keyCode);
            json.put("keyAction", this.keyAction);
            json.put("times", this.times);
            json.put("model", this.model);
            return json.toString();
        }
        catch (JSONException e)
        {
            // On failure the trace is printed and an empty string returned in place of partial
            // JSON.
            e.printStackTrace();
        }
        return "";
    }
}
