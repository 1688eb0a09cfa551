/*
 * Holds payment session values as static fields behind static getter/setter pairs, so one copy is
 * shared by the whole process and no instance is needed. Setters simply overwrite, so the last
 * write wins, and every String starts null and isTvPay false until some caller sets it. UrlHelper
 * reads many of these fields directly when it builds request JSON, so they must be set before a
 * request is built; otherwise the value it reads is null. Values stay in memory until a setter
 * replaces them or the process ends.
 */
package com.quavorix.phonepaylib.base;

public class PhoneData {
    /**
     * Kept as text; UrlHelper sends it unchanged as "money" in the bound-card payment request and
     * as "amount" in the alipay.start request.
     */
    private static String money;
    private static String orgcode;//机构号
    private static String urll;
    private static String merno;//商户号
    private static String reserved;//业务扩展信息
    /**
     * Together with signtype, signkeyindex and formid, supplies the header fields of most
     * UrlHelper requests; cardbinQuery takes its charset from UrlHelper's own field instead, and
     * the unbind request takes all four as arguments.
     */
    private static String charest;//编码方式
    private static String signtype;
    private static String formid;
    private static String transdate;
    private static String signkeyindex;
    private static String userid;
    private static String backurl;
    /**
     * Only UrlHelper.zhifubaojieru reads this; the other builders that send an order id take it as
     * an argument.
     */
    private static String orderid;
    private static String returnurl;
    /**
     * reqreserved and reserved are both copied into requestData by the two real-name builders and
     * the bound-card payment builder; zhifubaojieru sends only reqreserved.
     */
    private static String reqreserved;//请求方保留信息
    private static String jsonStr;
    /**
     * UrlHelper does not read BindingId; the "newbindid" sent by the dynamic-code send and check
     * requests comes from newBindId.
     */
    private static String BindingId;
    private static String miyaoone;
    private static String miyaotwo;
    private static String urlll;
    private static String sign;
    /**
     * The only primitive field, so it starts as false rather than null.
     */
    private static boolean isTvPay;
    private static String bankname;
    /**
     * UrlHelper's two real-name builders write a fixed cardtype of "1" or "0" rather than reading
     * this value.
     */
    private static String cardtype;
    private static String BindName;
    private static String BindMobile;
    /**
     * cardNo, BindcCvn2 and BindValidity are not read by UrlHelper; its builders take card number,
     * CVN and validity as arguments, so callers must pass them explicitly.
     */
    private static String cardNo;
    /**
     * Must be set before UrlHelper.dynamiccodeTransmission or verificationCode is called, since
     * both put this value under "newbindid".
     */
    private static String newBindId;
    private static String BindcCvn2;
    private static String BindValidity;
    private static String orderinfo;

    public static String getNewOrderid() {
        return newOrderid;
    }

    public static void setNewOrderid(String newOrderid) {
        PhoneData.newOrderid = newOrderid;
    }

    /**
     * Declared after its accessors; Java lets a method body refer to a field declared later in the
     * class.
     */
    private static String newOrderid;

    public static String getMobileip() {
        return mobileip;
    }

    public static void setMobileip(String mobileip) {
        PhoneData.mobileip = mobileip;
    }

    private static String  mobileip;

    public static String getErrormsg() {
        return errormsg;
    }

    public static void setErrormsg(String errormsg) {
        PhoneData.errormsg = errormsg;
    }

    private static String errormsg;

    public static String getMernoname() {
        return mernoname;
    }

    public static void setMernoname(String mernoname) {
        PhoneData.mernoname = mernoname;
    }

    /**
     * UrlHelper's real-name requests send a fixed merchant name literal, not this value.
     */
    private static String mernoname;

    public static String getOrderinfo() {
        return orderinfo;
    }

    public static void setOrderinfo(String orderinfo) {
        PhoneData.orderinfo = orderinfo;
    }

    public static String getBindValidity() {
        return BindValidity;
    }

    public static void setBindValidity(String bindValidity) {
        BindValidity = bindValidity;
    }

    public static String getBindcCvn2() {
        return BindcCvn2;
    }

    public static void setBindcCvn2(String bindcCvn2) {
        BindcCvn2 = bindcCvn2;
    }

    public static String getNewBindId() {
        return newBindId;
    }

    public static void setNewBindId(String newBindId) {
        PhoneData.newBindId = newBindId;
    }

    public static String getCardNo() {
        return cardNo;
    }

    public static void setCardNo(String cardNo) {
        PhoneData.cardNo = cardNo;
    }

    public static String getBindMobile() {
        return BindMobile;
    }

    public static void setBindMobile(String bindMobile) {
        BindMobile = bindMobile;
    }

    public static String getBindingId() {
        return BindingId;
    }

    public static void setBindingId(String bindingId) {
        BindingId = bindingId;
    }

    public static String getBindName() {
        return BindName;
    }

    public static void setBindName(String bindName) {
        BindName = bindName;
    }

    public static String getCardtype() {
        return cardtype;
    }

    public static void setCardtype(String cardtype) {
        PhoneData.cardtype = cardtype;
    }

    public static String getBankname() {
        return bankname;
    }

    public static void setBankname(String bankname) {
        PhoneData.bankname = bankname;
    }

    public static boolean isTvPay() {
        return isTvPay;
    }

    public static void setIsTvPay(boolean isTvPay) {
        PhoneData.isTvPay = isTvPay;
    }

    public static String getPassWord() {
        return passWord;
    }

    public static void setPassWord(String passWord) {
        PhoneData.passWord = passWord;
    }

    /**
     * UrlHelper.bindingCollection receives the password as an argument and does not read this
     * field.
     */
    private static String  passWord;

    public static String getJsonStr() {
        return jsonStr;
    }

    public static void setJsonStr(String jsonStr) {
        PhoneData.jsonStr = jsonStr;
    }

    public static String getUserid() {
        return userid;
    }

    public static void setUserid(String userid) {
        PhoneData.userid = userid;
    }

    public static String getOrgcode() {
        return orgcode;
    }

    public static void setOrgcode(String orgcode) {
        PhoneData.orgcode = orgcode;
    }

    public static String getMerno() {
        return merno;
    }

    public static void setMerno(String merno) {
        PhoneData.merno = merno;
    }

    public static String getUrll() {
        return urll;
    }

    public static void setUrll(String urll) {
        PhoneData.urll = urll;
    }

    public static String getMoney() {
        return money;
    }

    public static void setMoney(String money) {
        PhoneData.money = money;
    }

    public static String getOrderid() {
        return orderid;
    }

    public static void setOrderid(String orderid) {
        PhoneData.orderid = orderid;
    }

    public static String getTransdate() {
        return transdate;
    }

    public static void setTransdate(String transdate) {
        PhoneData.transdate = transdate;
    }

    public static String getBackurl() {
        return backurl;
    }

    public static void setBackurl(String backurl) {
        PhoneData.backurl = backurl;
    }

    public static String getReturnurl() {
        return returnurl;
    }

    public static void setReturnurl(String returnurl) {
        PhoneData.returnurl = returnurl;
    }

    public static String getReqreserved() {
        return reqreserved;
    }

    public static void setReqreserved(String reqreserved) {
        PhoneData.reqreserved = reqreserved;
    }

    public static String getReserved() {
        return reserved;
    }

    public static void setReserved(String reserved) {
        PhoneData.reserved = reserved;
    }

    public static String getSigntype() {
        return signtype;
    }

    public static void setSigntype(String signtype) {
        PhoneData.signtype = signtype;
    }

    public static String getSignkeyindex() {
        return signkeyindex;
    }

    public static void setSignkeyindex(String signkeyindex) {
        PhoneData.signkeyindex = signkeyindex;
    }

    public static String getCharest() {
        return charest;
    }

    public static void setCharest(String charest) {
        PhoneData.charest = charest;
    }

    public static String getFormid() {
        return formid;
    }

    public static void setFormid(String formid) {
        PhoneData.formid = formid;
    }

    public static String getMiyaoone() {
        return miyaoone;
    }

    public static void setMiyaoone(String miyaoone) {
        PhoneData.miyaoone = miyaoone;
    }

    public static String getMiyaotwo() {
        return miyaotwo;
    }

    public static void setMiyaotwo(String miyaotwo) {
        PhoneData.miyaotwo = miyaotwo;
    }

    public static String getUrlll() {
        return urlll;
    }

    public static void setUrlll(String urlll) {
        PhoneData.urlll = urlll;
    }

    public static String getSign() {
        return sign;
    }

    public static void setSign(String sign) {
        PhoneData.sign = sign;
    }
}
