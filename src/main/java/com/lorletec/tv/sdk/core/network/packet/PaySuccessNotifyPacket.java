/*
 * Notification message over TCP that adds a cpOrderId string to the base header.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessNotifyPacket extends NetPacketBase
{
    public String cpOrderId;

    public PaySuccessNotifyPacket()
    {
        this.messageType = PacketID.PaySuccessNotify;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            // When cpOrderId is null the key is omitted; a JSON error makes the method return an
            // empty string.
            JSONObject json = new JSONObject(super.toString());
            json.put("cpOrderId", this.cpOrderId);

            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
