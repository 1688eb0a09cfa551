/*
 * Describes an app and device as a Scan message: appkey, appName, an int udpPort, device details,
 * memory figures and screen size as text. Of the packet classes here, only this one and
 * TouchPacket choose UDP.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPacket extends NetPacketBase
{
    public String appkey;
    public String appName;
    public int udpPort;
    public String iemi;
    public String brand;
    public String androidVersion;
    public String totalMemory;
    public String availableMemory;
    public String widthxheight;

    public ScanPacket()
    {
        this.messageType = PacketID.Scan;
        this.sendType = SendType.UDP;
    }

    public String toString()
    {
        try
        {
            // udpPort is the sole int and always appears; the eight string fields, including the
            // key spelled iemi and the memory values kept as strings, drop out of the JSON when
            // null.
            JSONObject json = new JSONObject(super.toString());
            json.put("appkey", this.appkey);
            json.put("appName", this.appName);
            json.put("udpPort", this.udpPort);
            json.put("iemi", this.iemi);
            json.put("brand", this.brand);
            json.put("androidVersion", this.androidVersion);
            json.put("totalMemory", this.totalMemory);
            json.put("availableMemory", this.availableMemory);
            json.put("widthxheight", this.widthxheight);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
