/*
 * Touch event message over UDP with x, y, action, model and index, all ints written after the base
 * header.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchPacket extends NetPacketBase
{
    public int x;

    public int y;

    public int action;

    public int model;

    public int index;

    public TouchPacket()
    {
        this.messageType = PacketID.Touch;
        this.sendType = SendType.UDP;
    }

    public String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            json.put("x", this.x);
            json.put("y", this.y);
            json.put("action", this.action);
            json.put("model", this.model);
            // index is 0 when not assigned, like the other ints, so every touch packet carries all
            // five keys.
            json.put("index", this.index);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
