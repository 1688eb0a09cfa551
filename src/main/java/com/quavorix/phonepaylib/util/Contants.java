/*
 * Holds static state shared across the library and builds the JSON text of a payment request.
 * mServerThread keeps the one socket thread that any caller can reach through getServerThread, and
 * Path is passed to the password encoder when MyDialog finishes input. getJsonStr and
 * qianzhiyanqian take the same 21 string arguments and put each one under a key that matches its
 * parameter name, then return the compact JSON string.
 */
package com.quavorix.phonepaylib.util;

import com.quavorix.phonepaylib.socket.ServerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class Contants {
    /**
     * The field is static, so the thread it holds lives as long as the class is loaded. It is null
     * until setServerThread runs, and setServerThread only replaces the reference without stopping
     * a thread that was stored before.
     */
    public static ServerThread mServerThread;
    /**
     * MyDialog passes this as the third argument to Enc.javaenc. As a static String it stays null
     * until something assigns it.
     */
    public static String Path;
    public static ServerThread getServerThread() {
        return mServerThread;
    }

    public static void setServerThread(ServerThread serverThread) {
        Contants.mServerThread = serverThread;
    }

    /**
     * 转换json对象 (串)方法
     */
    public static String getJsonStr(String mernoname,String orderinfo,
                                    String orderid,String money,String userid,String orgcode,
                                    String merno,String backurl,String returnurl,String reqreserved,
                                    String reserved,String signtype,String signkeyindex,String charest,
                                    String formid,String transdate,String urll,String miyaoone,
                                    String miyaotwo,String urlll,String sign){
        // Each argument is stored under a key spelled like its parameter. In org.json, putting a
        // null value removes the key, so a null argument leaves that field out of the result
        // rather than writing JSON null.
        JSONObject json = new JSONObject();
        try {
            json.put("mernoname",mernoname);
            json.put("orderinfo",orderinfo);
            json.put("orderid",orderid);
            json.put("money",money);
            json.put("userid",userid);
            json.put("orgcode",orgcode);
            json.put("merno",merno);
            json.put("backurl",backurl);
            json.put("returnurl",returnurl);
            json.put("reqreserved",reqreserved);
            json.put("reserved",reserved);
            json.put("signtype",signtype);
            json.put("signkeyindex",signkeyindex);
            json.put("charest",charest);
            json.put("formid",formid);
            json.put("transdate",transdate);
            json.put("urll",urll);
            json.put("miyaoone",miyaoone);
            json.put("miyaotwo",miyaotwo);
            json.put("urlll",urlll);
            json.put("sign",sign);
        } catch (JSONException e) {
            // A JSONException is only logged, so the method still returns the fields that were put
            // before the failure instead of throwing.
            e.printStackTrace();
        }
        // toString gives compact JSON with no added whitespace. For example, only mernoname "A"
        // and money "1" being non-null gives {"mernoname":"A","money":"1"}.
        return json.toString();
    }
    /**
     * Builds the request JSON with the same fields as getJsonStr.
     */
    public static String qianzhiyanqian(String mernoname,String orderinfo,
                                        String orderid,String money,String userid,String orgcode,
                                        String merno,String backurl,String returnurl,String reqreserved,
                                        String reserved,String signtype,String signkeyindex,String charest,
                                        String formid,String transdate,String urll,String miyaoone,
                                        String miyaotwo,String urlll,String sign) {
        // Gives the same output as getJsonStr for the same arguments, because the two bodies
        // differ only in the name of the local object.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("mernoname", mernoname);
            requsetHead.put("orderinfo", orderinfo);
            requsetHead.put("orderid", orderid);
            requsetHead.put("money", money);
            requsetHead.put("userid", userid);
            requsetHead.put("orgcode", orgcode);
            requsetHead.put("merno", merno);
            requsetHead.put("backurl", backurl);
            requsetHead.put("returnurl", returnurl);
            requsetHead.put("reqreserved", reqreserved);
            requsetHead.put("reserved", reserved);
            requsetHead.put("signtype", signtype);
            requsetHead.put("signkeyindex", signkeyindex);
            requsetHead.put("charest", charest);
            requsetHead.put("formid", formid);
            requsetHead.put("transdate", transdate);
            requsetHead.put("urll", urll);
            requsetHead.put("miyaoone", miyaoone);
            requsetHead.put("miyaotwo", miyaotwo);
            requsetHead .put("urlll", urlll);
            requsetHead.put("sign",sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }
}
