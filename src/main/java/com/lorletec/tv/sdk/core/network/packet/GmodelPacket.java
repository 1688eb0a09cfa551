/*
 * Sends one int, model, over TCP as a Gmodel message, written after the base header fields.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class GmodelPacket extends NetPacketBase
{
    public int model;

    public GmodelPacket()
    {
        this.messageType = PacketID.Gmodel;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            // Since model is a primitive int it is always written, as 0 when never assigned.
            json.put("model", this.model);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
