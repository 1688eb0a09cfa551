/*
 * Payment message carrying uid, product name, three int amounts, a cpOrderId, a callback URL and
 * custom data on top of the base header, with messageType set to Payment.
 */
package com.lorletec.tv.sdk.core.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPacket extends NetPacketBase
{
    public String uid;
    public String productName;
    public int money;
    public int productCount;
    public int unitPrice;
    public String cpOrderId;
    public String callbackUrl;
    public String customData;

    public PaymentPacket()
    {
        this.messageType = PacketID.Payment;
    }

    /**
     * Final, so subclasses cannot change the field set; money, productCount and unitPrice are each
     * written as given, with nothing here relating them to one another, and null strings leave
     * their keys out.
     */
    public final String toString()
    {
        try
        {
            JSONObject json = new JSONObject(super.toString());
            json.put("uid", this.uid);
            json.put("productName", this.productName);
            json.put("money", this.money);
            json.put("productCount", this.productCount);
            json.put("unitPrice", this.unitPrice);
            json.put("cpOrderId", this.cpOrderId);
            json.put("callbackUrl", this.callbackUrl);
            json.put("customData", this.customData);
            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
