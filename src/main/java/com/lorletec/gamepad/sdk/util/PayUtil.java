/*
 * Runs a payment request on the device and reports its outcome back over the pad connection. pay
 * chooses a handler from the request's type: the app's DWB flow, or a payment module loaded by
 * class name through reflection, with some types left unhandled. The request is kept in a static
 * field, so when onPayResult later gets result 3 it can send a quit-timing request for that order.
 * onPayResult then posts a pay_result message through PadManager.
 */
package com.lorletec.gamepad.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorletec.gamepad.app.PadApplication;
import com.lorletec.gamepad.base.event.PayEvent;
import com.lorletec.gamepad.base.event.PayResultEvent;
import com.lorletec.gamepad.pay.DWBPayUtil;
import com.lorletec.gamepad.sdk.manager.PadManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PayUtil {

    /**
     * Only the most recent request is kept, so a second pay call before the first result replaces
     * it, and quitTiming then uses the newer order id.
     */
    private static PayEvent lastPayEvent;

    public static void pay(Activity activity, PayEvent payEvent) {
        lastPayEvent = payEvent;
        String payType = payEvent.getPayType();
        // payType must not be null, since equals is called on it directly.
        if (payType.equals(PostDataHandleUtil.METHOD_YIJIE_PAY)) { // 益杰支付
            // When the application reports isDwb, the yijie request goes to the DWB flow instead
            // of the plugin.
            if (((PadApplication) activity.getApplication()).isDwb()) {
                DWBPayUtil.pay(activity, payEvent);
            } else {
                try {
                    // The plugin class is looked up by name at run time, so a build without it
                    // ends in the catch below.
                    Class pluginClass = Class.forName("module.ruyou.pay.YiJiePayUtil");
                    Constructor pluginConstructor = pluginClass.getConstructor(PayEvent.class);
                    Object plugin = pluginConstructor.newInstance(payEvent);
                    Method loadMethod = pluginClass.getMethod("pay", Activity.class);
                    loadMethod.invoke(plugin, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any lookup or invocation failure is reported to subscribers as a
                    // PayResultEvent with result 1 for this pay type.
                    EventBus.getDefault().post(new PayResultEvent(payEvent.getPayType(), 1));
                }
            }
        }
        else if (payType.equals(PostDataHandleUtil.METHOD_JSMOBILE_PAY)) {   // 极速手机支付，不处理
        }
        else if (payType.startsWith("zhexin")) {  // 哲信支付及初始化
            // The prefix match covers both zhexin_pay and zhexin_init, which differ only in the
            // plugin method invoked below.
            if (((PadApplication) activity.getApplication()).isDwb()) {
                DWBPayUtil.pay(activity, payEvent);
            } else {
                if (((PadApplication) activity.getApplication()).isDwb())
                    return;
                try {
                    Class pluginClass = Class.forName("module.ruyou.paypal.ZheXinPayUtil");
                    Constructor pluginConstructor = pluginClass.getConstructor(PayEvent.class);
                    Object plugin = pluginConstructor.newInstance(payEvent);
                    Method loadMethod;

                    // zhexin_init calls init with the application context, and any other zhexin
                    // type calls pay with the activity.
                    if (payType.equals(PostDataHandleUtil.METHOD_ZHEXIN_INIT)) {
                        loadMethod = pluginClass.getMethod("init", Context.class);
                        loadMethod.invoke(plugin, activity.getApplication());
                    } else {
                        loadMethod = pluginClass.getMethod("pay", Activity.class);
                        loadMethod.invoke(plugin, activity);
                    }
                } catch (Exception e) {
                    // Unlike the yijie and xiaomi paths, a failure here posts no result event.
                    e.printStackTrace();
                }
            }
        }
        else if (payType.equals(PostDataHandleUtil.METHOD_DWB_PAY)) {  // duolebao支付
            DWBPayUtil.pay(activity, payEvent);
        } else if (payType.equals(PostDataHandleUtil.METHOD_XIAOMI_PAY)) {  // xiaomi支付
            try {
                Class pluginClass = Class.forName("module.ruyou.paypal.XiaoMiPayUtil");
                // pay is looked up as a static method that takes the activity, the request's
                // parameter map and a Handler, so invoke is given null as its target.
                Method loadMethod = pluginClass.getMethod("pay", Activity.class, Map.class, Handler.class);
                // The handler runs on the main looper and turns each message the plugin sends into
                // a PayResultEvent, with msg.what as the result code.
                loadMethod.invoke(null, activity, payEvent.getPayParams(), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        EventBus.getDefault().post(new PayResultEvent(payEvent.getPayType(), msg.what));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new PayResultEvent(payEvent.getPayType(), 1));
            }
        } else if (payType.equals(PostDataHandleUtil.METHOD_PAYPAL)){   // paypal支付，不处理
        }
    }

    /**
     * Sends the final result of a payment back over the connection, and for result 3 it first
     * sends a quit-timing request for the last stored order.
     */
    public static void onPayResult(PayResultEvent event) {
        if (event.getPayResult() == 2 && event.getPayType().equals(PostDataHandleUtil.METHOD_DWB_PAY)) {
            if (!"ali".equals(event.getSubPayType())) {

            } else if (event.getSubPayType().equals("weichat")) {

            }
        }
        if (event.getPayResult() == 3) {
            quitTiming();
        }

        Map<String, Object> mapResult = new HashMap<String, Object>();
        // pay_channel is set only for yijie_pay and zhexin_pay, so a dwb_pay result 2 sends only
        // method pay_result with code 2.
        if (PostDataHandleUtil.METHOD_YIJIE_PAY.equals(event.getPayType()))
            mapResult.put("pay_channel", "yijie");
        else if (PostDataHandleUtil.METHOD_ZHEXIN_PAY.equals(event.getPayType()))
            mapResult.put("pay_channel", "zhexin");
        mapResult.put("code", event.getPayResult());

        DWBPayUtil.dismiss();

        // createData adds type dwb_sdk and method pay_result around the map, and the message goes
        // out through the singleton with its current token.
        String payResult = PostDataHandleUtil.createData(PostDataHandleUtil.METHOD_PAY_RESULT, mapResult);
        PadManager.getInstance().postData(payResult);
    }

    /**
     * Converts an amount in fen to a two-decimal string, so 1999 becomes 19.99 and 5 becomes 0.05.
     */
    public static String prasePrice(int amountFen) {
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(amountFen / 100f);
    }

    /**
     * Does nothing unless the last stored request has a non-empty sys_order_id among its
     * parameters.
     */
    private static void quitTiming() {
        String return_sys_order_id = null;
        if (lastPayEvent != null) {
            // Requests built by PostDataHandleUtil.toPay carry the order id read from the incoming
            // message under this key.
            Object object = lastPayEvent.getPayParams().get("sys_order_id");
            if (object != null) {
                return_sys_order_id = object.toString();
            }
        }

        if (TextUtils.isEmpty(return_sys_order_id)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("orderNumber", return_sys_order_id);
        params.put("quitTiming", 1);
        // Sends orderNumber and quitTiming=1 asynchronously, and both callbacks only defer to the
        // default handling, so nothing here depends on the response.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.paysvc.example/gameboxer-api/tradeOrder/setQuitTiming", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }
}
