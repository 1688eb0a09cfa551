/*
 * Login message over TCP that adds a uid string to the base header.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPacket extends NetPacketBase
{
    public String uid;

    public LoginPacket()
    {
        this.messageType = PacketID.Login;
        this.sendType = SendType.TCP;
    }

    /**
     * Declared final, so subclasses cannot alter this JSON; a null uid leaves the uid key out.
     */
    public final String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            json.put("uid", this.uid);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
