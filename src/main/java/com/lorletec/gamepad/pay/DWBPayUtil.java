/*
 * Starts a payment described by a PayEvent's parameters. A non-empty sys_order_id shows a
 * PaySwitchDialog on the UI thread and keeps it in a static field that isShow and dismiss consult.
 * Otherwise, a non-empty pay_info is paid through Alipay's PayTask on a new thread, and the result
 * status becomes a PayResultEvent on EventBus. If both are empty, nothing happens.
 */
package com.lorletec.gamepad.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lorletec.gamepad.app.page.PaySwitchDialog;
import com.lorletec.gamepad.base.event.PayEvent;
import com.lorletec.gamepad.base.event.PayResultEvent;

import org.greenrobot.eventbus.EventBus;

public class DWBPayUtil {

    /**
     * Static, so only the most recently opened dialog is tracked across all callers.
     */
    public static PaySwitchDialog paySwitchDialog;

    public static void pay(Activity activity,PayEvent payEvent) {
        // Both lookups call toString, so the map must hold sys_order_id and, when that is empty,
        // pay_info; a missing key throws NullPointerException here.
        if (!TextUtils.isEmpty(payEvent.getPayParams().get("sys_order_id").toString())) {
            //整合支付渠道
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paySwitchDialog = new PaySwitchDialog(activity,payEvent);
                    paySwitchDialog.show();
                }
            });
        } else if (!TextUtils.isEmpty(payEvent.getPayParams().get("pay_info").toString())) {
            //alipay
            final Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // PayTask.pay waits for the payment to finish, which is why this runs on its
                    // own thread rather than the caller's.
                    PayTask alipay = new PayTask(activity);
                    String payInfo = payEvent.getPayParams().get("pay_info").toString();
                    String result = alipay.pay(payInfo, true);
                    ALIPayResult aliPayResult = new ALIPayResult(result);
                    String resultStatus = aliPayResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(new PayResultEvent(payEvent.getPayType(), 0).setSys_order_id(payEvent.getPayParams().get("sys_order_id").toString()));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        EventBus.getDefault().post(new PayResultEvent(payEvent.getPayType(), 2).setSys_order_id(payEvent.getPayParams().get("sys_order_id").toString()));
                    } else {
                        EventBus.getDefault().post(new PayResultEvent(payEvent.getPayType(), 1).setSys_order_id(payEvent.getPayParams().get("sys_order_id").toString()));
                    }
                }

            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    public static boolean isShow(){
        return paySwitchDialog!=null && paySwitchDialog.isShowing();
    }

    public static void dismiss(){
        if(paySwitchDialog!=null && paySwitchDialog.isShowing()){
            paySwitchDialog.dismiss();
        }
    }
}
