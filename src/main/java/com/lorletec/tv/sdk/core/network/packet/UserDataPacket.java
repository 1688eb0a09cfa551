/*
 * Carries a free-form userData string over TCP, limited to 1024 chars once serialized.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataPacket extends NetPacketBase
{
    public String userData;

    public UserDataPacket()
    {
        this.messageType = PacketID.UserData;
        this.sendType = SendType.TCP;
    }

    public String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            // Text of 1024 chars or more is cut to its first 1024 and stored back into userData,
            // so calling toString changes the field; 1500 chars become 1024.
            if (this.userData != null)
                this.userData = (this.userData.length() < 1024 ? this.userData : this.userData.substring(0, 1024));
            json.put("userData", this.userData);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
