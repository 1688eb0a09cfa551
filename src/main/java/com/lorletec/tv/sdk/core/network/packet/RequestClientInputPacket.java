/*
 * Asks for client input over TCP, naming the request by inputId and carrying starting text under
 * the key orginalText.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestClientInputPacket extends NetPacketBase
{
    public String inputId;
    public String orginalText;

    public RequestClientInputPacket()
    {
        this.messageType = PacketID.RequestClientInput;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            json.put("inputId", this.inputId);
            // The key is spelled exactly like the field, orginalText, so a reader of this JSON
            // must use that spelling.
            json.put("orginalText", this.orginalText);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
