/*
 * Carries a text reply tied to an inputId, the same key RequestClientInputPacket uses, as a
 * ClientInputReply message over TCP, appended to the base header JSON.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInputReplyPacket extends NetPacketBase
{
    public String inputId;
    public String inputText;

    public ClientInputReplyPacket()
    {
        this.messageType = PacketID.ClientInputReply;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            // The base header is re-parsed and extended; a null inputText leaves its key out, and
            // any JSONException yields an empty string.
            JSONObject json = new JSONObject(super.toString());
            json.put("inputId", this.inputId);
            json.put("inputText", this.inputText);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
