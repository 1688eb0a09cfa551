package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service: no Alipay app or server is here).
 * pay answers unpaid, with an Alipay-style result string: status 6001, the user left without paying,
 * since there is no Alipay app to pay in.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};result={};memo={未安装支付宝，支付未完成}";
    }
}
