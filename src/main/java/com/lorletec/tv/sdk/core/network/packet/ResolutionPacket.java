/*
 * Reports an int width and height over TCP as a Resolution message layered on the base header
 * JSON.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolutionPacket extends NetPacketBase
{
    public int width;
    public int height;

    public ResolutionPacket()
    {
        this.messageType = PacketID.Resolution;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            // Both keys are always written, so a dimension never assigned shows up as 0.
            json.put("width", this.width);
            json.put("height", this.height);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
