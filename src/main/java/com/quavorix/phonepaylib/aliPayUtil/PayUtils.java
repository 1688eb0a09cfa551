package com.quavorix.phonepaylib.aliPayUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay. The answer (the result string) goes to the handler as message 1.
 * No merchant key is at hand here, so the order string goes unsigned.
 */
public class PayUtils {

    private static final int SDK_PAY_FLAG = 1;

    private Activity mActivity;
    private Handler mHandler;

    public PayUtils(Activity activity, Handler handler) {
        this.mActivity = activity;
        this.mHandler = handler;
    }

    /**
     * price is in yuan; the thousands commas of SelectCardFragment.changeF2Y are taken out.
     */
    public void pay(String subject, String body, String price, String notifyUrl, String outTradeNo) {
        final String orderInfo = getOrderInfo(subject, body, price.replace(",", ""), notifyUrl, outTradeNo);
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private String getOrderInfo(String subject, String body, String price, String notifyUrl, String outTradeNo) {
        return "out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
