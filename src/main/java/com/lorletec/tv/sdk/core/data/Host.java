/*
 * Holds the description of one discovered box. It is built either from a JSON array by toHosts or
 * from a Parcel. toHosts copies each element's keys onto the public fields and stamps each host
 * with the time it was parsed. writeToParcel and the Parcel constructor must handle the fields in
 * the same order. That order puts appkey third, which differs from the declaration order.
 */
package com.lorletec.tv.sdk.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Host implements Parcelable  {
    /**
     * Filled by toHosts from the "CmdIdentity" key, not from a key of the same name.
     */
    public String ip_port;   //ip:port
    public String CmdType;
    public String iemi;
    public String Brand;
    public String appkey;
    public String Board;
    public String AndroidVersion;
    public String AvailableMemory;
    public String TotalMemory;
    public String widthxheight;
    public String appName;
    /**
     * Milliseconds since the epoch, taken when toHosts parsed this host and carried through a
     * Parcel unchanged.
     */
    public long lastScanTime;

    /**
     * Equality uses only appkey and ip_port, so the same box scanned twice is equal, and hashCode
     * uses the same two. Anything but a Host is unequal; both fields must be non-null on this side.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Host)) return false;
        Host another = (Host) obj;
        return appkey.equals(another.appkey) && ip_port.equals(another.ip_port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appkey, ip_port);
    }

    /**
     * Returns null for null or empty input, and also when the text is not a JSON array. "[]" gives
     * an empty list. A missing key gives "", because optString defaults to it. For example,
     * [{"CmdIdentity":"host:port","appkey":"k"}] gives one Host with ip_port "host:port", appkey
     * "k" and every other string "".
     */
    public static List<Host> toHosts(String productList) {
        if(TextUtils.isEmpty(productList)) return null;
        List<Host> hosts = null;
        try {
            // If this constructor throws, hosts is still null, so the catch falls through and the
            // method returns null.
            JSONArray array = new JSONArray(productList);
            hosts = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                Host oneHost = new Host();
                oneHost.ip_port = obj.optString("CmdIdentity");
                oneHost.CmdType = obj.optString("CmdType");
                oneHost.iemi = obj.optString("iemi");
                oneHost.Brand = obj.optString("Brand");
                oneHost.appkey = obj.optString("appkey");
                oneHost.Board = obj.optString("Board");
                oneHost.AndroidVersion = obj.optString("AndroidVersion");
                oneHost.AvailableMemory = obj.optString("AvailableMemory");
                oneHost.TotalMemory = obj.optString("TotalMemory");
                oneHost.widthxheight = obj.optString("widthxheight");
                oneHost.appName = obj.optString("appName");
                // The clock is read once per element, so hosts from one call get nearly equal
                // stamps.
                oneHost.lastScanTime = System.currentTimeMillis();

                hosts.add(oneHost);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hosts;
    }

    public Host() {
    }

    /**
     * Reads in the exact order writeToParcel writes, appkey third, so reordering either method
     * alone shifts every later field.
     */
    protected Host(Parcel in) {
        ip_port = in.readString();
        CmdType = in.readString();
        appkey = in.readString();
        iemi = in.readString();
        Brand = in.readString();
        Board = in.readString();
        AndroidVersion = in.readString();
        AvailableMemory = in.readString();
        TotalMemory = in.readString();
        widthxheight = in.readString();
        appName = in.readString();
        lastScanTime = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild Host instances and arrays from a Parcel.
     */
    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must stay in step with the Parcel constructor.
        dest.writeString(ip_port);
        dest.writeString(CmdType);
        dest.writeString(appkey);
        dest.writeString(iemi);
        dest.writeString(Brand);
        dest.writeString(Board);
        dest.writeString(AndroidVersion);
        dest.writeString(AvailableMemory);
        dest.writeString(TotalMemory);
        dest.writeString(widthxheight);
        dest.writeString(appName);
        dest.writeLong(lastScanTime);
    }
}
