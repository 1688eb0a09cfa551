/*
 * Builds request bodies as JSON strings; no network I/O happens here. Every builder creates an
 * outer object holding the service name, signtype, sign, signkeyindex, charest and formid, then a
 * nested object of business fields stored under "requestData", and returns the whole as a compact
 * string. Apart from jiebangcard, which takes everything as arguments, most values are read from
 * PhoneData at call time, so PhoneData must be filled in first; org.json's put drops a key whose
 * value is null, so an unset field is simply absent from the output. Each builder takes sign from
 * its caller and passes it through untouched.
 */
package com.quavorix.phonepaylib.base;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlHelper {
    /**
     * Public constant for other classes; the builders here do not put it into their JSON.
     */
    public static final String URL = "https://pay.example:8443/forward/service";

    /**
     * Of these class-level values only charest is read, by cardbinQuery; every other builder takes
     * its signtype, charest and reserved fields from PhoneData or from arguments.
     */
    private static String signtype = "SHA512";
    private static String charest = "utf-8";
    private static String reqreserved = "";
    private static String reserved = "";

    /**
     * 实名认证（信用卡）
     */
    public static String nameAuthenticatioCreditcard(String idcard, String username, String mobile, String validity,
                                                     String cvn, String orderid, String sign, String cardno) {
        // Outer envelope; every builder in this class sets the same six header keys on it.
        JSONObject requsetHead = new JSONObject();
        try {
            // Both real-name builders send this same service name and differ only in the
            // requestData they attach.
            requsetHead.put("service", "realname.realname");
            requsetHead.put("signtype", PhoneData.getSigntype());
            // Passed through as given; nothing in this class computes or checks it.
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex",PhoneData.getSignkeyindex());
            requsetHead.put("charest", PhoneData.getCharest());
            requsetHead.put("formid", PhoneData.getFormid());

            JSONObject reqJson = new JSONObject();

            reqJson.put("idtype", "01");
            reqJson.put("orderid", orderid);
            reqJson.put("mobile", mobile);
            reqJson.put("orgcode", PhoneData.getOrgcode());
            // Merchant name and abbreviation are fixed literals here, not
            // PhoneData.getMernoname().
            reqJson.put("mername", "测试商户");//商户名称
            reqJson.put("idcard", idcard);
            reqJson.put("username", username);//姓名
            // Validity and CVN come from the arguments, not from PhoneData's BindValidity or
            // BindcCvn2.
            reqJson.put("validity", validity);//信用卡有效期
            reqJson.put("cvn", cvn);
            reqJson.put("bankname", PhoneData.getBankname());
            reqJson.put("userid", PhoneData.getUserid());//用户ID
            reqJson.put("acctype", "01");
            reqJson.put("merno", PhoneData.getMerno());
            reqJson.put("transdate", PhoneData.getTransdate());
            reqJson.put("merabbr", "测试商户");
            reqJson.put("cardno", cardno);
            // The credit builder sends "1" and the debit builder "0"; this fixed value, not
            // PhoneData.getCardtype(), decides which is sent.
            reqJson.put("cardtype", "1");
            reqJson.put("backurl", PhoneData.getBackurl());
            reqJson.put("reqreserved", PhoneData.getReqreserved());
            reqJson.put("reserved", PhoneData.getReserved());
            // Attached last, so if any earlier put threw, the returned string has the header but
            // no requestData.
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }


    /**
     * 实名认证（借记卡）
     */
    public static String nameAuthenticatioDebitcard(String idcard, String cardno, String username, String mobile, String orderid, String sign) {
        // Same envelope and service as the credit builder, but requestData has no validity or cvn.
        // The argument order differs: cardno comes second here but last in the credit builder, and
        // since all are Strings a swapped call still compiles.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "realname.realname");
            requsetHead.put("signtype", PhoneData.getSigntype());
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex", PhoneData.getSignkeyindex());
            requsetHead.put("charest", PhoneData.getCharest());
            requsetHead.put("formid", PhoneData.getFormid());

            JSONObject reqJson = new JSONObject();

            reqJson.put("idtype", "01");
            reqJson.put("orderid", orderid);
            reqJson.put("orgcode", PhoneData.getOrgcode());
            reqJson.put("mername", "测试商户");//商户名称
            reqJson.put("idcard", idcard);
            reqJson.put("username", username);//姓名
            reqJson.put("mobile", mobile);
            reqJson.put("bankname", PhoneData.getBankname());
            reqJson.put("userid", PhoneData.getUserid());//用户ID
            reqJson.put("acctype", "01");
            reqJson.put("merno", PhoneData.getMerno());
            reqJson.put("merabbr", "测试商户");
            reqJson.put("cardno", cardno);
            reqJson.put("cardtype", "0");
            reqJson.put("backurl", PhoneData.getBackurl());
            reqJson.put("transdate", PhoneData.getTransdate());
            reqJson.put("reqreserved", PhoneData.getReqreserved());
            reqJson.put("reserved", PhoneData.getReserved());
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }


    /**
     * 本地绑定支付支付
     */
    public static String bindingCollection(String password, String newbindid, String cardno, String sign, String orderid) {
        // Bound-card payment: the amount comes from PhoneData.getMoney(), while order id,
        // password, bind id and card number are arguments.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "bindcollection.bindcoll");
            requsetHead.put("signtype",PhoneData.getSigntype());
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex",PhoneData.getSignkeyindex());
            requsetHead.put("charest", PhoneData.getCharest());
            requsetHead.put("formid", PhoneData.getFormid());

            JSONObject reqJson = new JSONObject();
            reqJson.put("orderid", orderid);
            reqJson.put("orgcode",PhoneData.getOrgcode());
            reqJson.put("acctype", "01");
            reqJson.put("password", password);
            reqJson.put("merno", PhoneData.getMerno());
            reqJson.put("money", PhoneData.getMoney());
            reqJson.put("transdate", PhoneData.getTransdate());
            reqJson.put("cardno",cardno);
            reqJson.put("userid", PhoneData.getUserid());
            // Fixed currency code; it cannot be changed through PhoneData.
            reqJson.put("currencycode", "156");
            reqJson.put("newbindid", newbindid);
            reqJson.put("reqreserved", PhoneData.getReqreserved());
            reqJson.put("reserved", PhoneData.getReserved());
            reqJson.put("backurl", PhoneData.getBackurl());
            reqJson.put("finger","");
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }  /**
     * 银行卡bin查询
     */
    public static String cardbinQuery(String sign,String cardno) {
        // Smallest request: only the card number plus orgcode and merno; no userid, order id or
        // date is sent.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "cardbin.cardbinquery");
            requsetHead.put("signtype", PhoneData.getSigntype());
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex",PhoneData.getSignkeyindex());
            // The charset comes from this class's own "utf-8" field rather than
            // PhoneData.getCharest(), so changing PhoneData's value does not affect this request.
            requsetHead.put("charest", charest);
            requsetHead.put("formid", PhoneData.getFormid());
            JSONObject reqJson = new JSONObject();
            reqJson.put("cardno", cardno);
            reqJson.put("orgcode", PhoneData.getOrgcode());
            reqJson.put("merno",  PhoneData.getMerno());
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }
                /*
                 *动态码传送
                 *
                 */
                public static String dynamiccodeTransmission(String mobile,String sign) {
                    // Carries no order id or date; the bind id comes from
                    // PhoneData.getNewBindId(), so setNewBindId must run first or the key is
                    // dropped.
                    JSONObject requsetHead = new JSONObject();
                    try {
                        requsetHead.put("service", "dynameic.dynameicsend");
                        requsetHead.put("signtype",PhoneData.getSigntype());
                        requsetHead.put("sign", sign);
                        requsetHead.put("signkeyindex", PhoneData.getSignkeyindex());
                        requsetHead.put("charest", PhoneData.getCharest());
                        requsetHead.put("formid", PhoneData.getFormid());
                        JSONObject reqJson = new JSONObject();
                         reqJson.put("mobile", mobile);
                         reqJson.put("merno",PhoneData.getMerno());
                         reqJson.put("orgcode", PhoneData.getOrgcode());
                         // Fixed send type; callers cannot choose another.
                         reqJson.put("sendtype", "02");
                        reqJson.put("newbindid", PhoneData.getNewBindId());
                         requsetHead.put("requestData", reqJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return requsetHead.toString();
                }


    /**
     * 验证码
     */
    public static String verificationCode(String dynameic,String mobile,String sign) {
        // Arguments are the code first, then the mobile; requestData holds the same mobile,
        // orgcode, merno and newbindid fields as dynamiccodeTransmission plus the entered code.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "dynameic.checkdynameic");
            requsetHead.put("signtype", PhoneData.getSigntype());
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex", PhoneData.getSignkeyindex());
            requsetHead.put("charest", PhoneData.getCharest());
            requsetHead.put("formid", PhoneData.getFormid());
            JSONObject reqJson = new JSONObject();
            reqJson.put("mobile", mobile);
            reqJson.put("dynameic", dynameic);
            reqJson.put("orgcode", PhoneData.getOrgcode());
            reqJson.put("newbindid",PhoneData.getNewBindId());
            reqJson.put("merno", PhoneData.getMerno());
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }

    /**
     * 历史卡查询绑定
     */
    public static String querybindingCard(String sign) {
        // Only the user id, orgcode and merno identify the query, all read from PhoneData; a null
        // userid leaves that key out entirely.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "historycardno.histyorycardnoquery");
            requsetHead.put("signtype", PhoneData.getSigntype());
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex", PhoneData.getSignkeyindex());
            requsetHead.put("charest", PhoneData.getCharest());
            requsetHead.put("formid", PhoneData.getFormid());
            JSONObject reqJson = new JSONObject();
            reqJson.put("userid",PhoneData.getUserid());
            reqJson.put("orgcode", PhoneData.getOrgcode());
            reqJson.put("merno",PhoneData.getMerno());
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }

    /**
     * 解绑
     */
    public static String jiebangcard(String sign,String orderid,String merno,String orgcode,String newbindid,String transdate,
                                     String reqreserved,String reserved,String signtype,String signkeyindex,String charest,String formid) {
        // Unlike the other builders it reads nothing from PhoneData: all twelve values, header
        // included, come from the arguments. Every parameter is a String, so passing them in the
        // wrong order still compiles; callers must follow the parameter order, which differs from
        // the order of the JSON keys.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "bindcollection.unbindrelation");
            requsetHead.put("signtype",signtype);
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex",signkeyindex);
            requsetHead.put("charest", charest);
            requsetHead.put("formid",formid);
            JSONObject reqJson = new JSONObject();
            reqJson.put("orderid", orderid);
            reqJson.put("merno", merno);
            reqJson.put("orgcode", orgcode);
            reqJson.put("newbindid", newbindid);
            reqJson.put("transdate", transdate);
            reqJson.put("reqreserved", reqreserved);
            reqJson.put("reserved", reserved);
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }

    /**
     * 支付宝支付
     */
    public static String zhifubaojieru(String sign) {

        // The order id is read from PhoneData.getOrderid() rather than passed in, and the money
        // value goes under "amount"; reserved is not sent, only reqreserved.
        JSONObject requsetHead = new JSONObject();
        try {
            requsetHead.put("service", "alipay.start");
            requsetHead.put("signtype", PhoneData.getSigntype());
            requsetHead.put("sign", sign);
            requsetHead.put("signkeyindex", PhoneData.getSignkeyindex());
            requsetHead.put("charest", PhoneData.getCharest());
            requsetHead.put("formid", PhoneData.getFormid());
            JSONObject reqJson = new JSONObject();
            reqJson.put("userid", PhoneData.getUserid());//用户标识
            reqJson.put("orderid",  PhoneData.getOrderid());//订单号
            reqJson.put("orgcode", PhoneData.getOrgcode());//机构号
            reqJson.put("merno", PhoneData.getMerno());//商户号
            reqJson.put("transdate", PhoneData.getTransdate());//交易时间
            reqJson.put("reqreserved",PhoneData.getReqreserved());//请求保留信息
            reqJson.put("backurl", PhoneData.getBackurl());//后台通知
            reqJson.put("amount", PhoneData.getMoney());
            requsetHead.put("requestData", reqJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requsetHead.toString();
    }


}
