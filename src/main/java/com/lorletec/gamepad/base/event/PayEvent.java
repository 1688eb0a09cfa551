/*
 * Carries a payment request: a pay type string, such as one of the PAY_TYPE constants, and a
 * parameter map that DWBPayUtil reads by key.
 */
package com.lorletec.gamepad.base.event;

import java.util.Map;

public class PayEvent {

    public static final String PAY_TYPE_ALI = "ali";
    public static final String PAY_TYPE_WEICHAT = "weichat";
    public static final String PAY_TYPE_DWBI = "dwbi";
    public static final String PAY_TYPE_DIALOG_DISMISS = "dialog_dismiss";

    /**
     * Stored as passed; DWBPayUtil expects keys such as sys_order_id and pay_info.
     */
    private Map<String, Object> payParams;
    private String payType;

    public PayEvent(String payType, Map<String, Object> payParams) {
        this.payParams = payParams;
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public Map<String, Object> getPayParams() {
        return payParams;
    }

}
