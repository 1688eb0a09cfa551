/*
 * Translates between pad-protocol JSON messages and in-app events. filterPostData parses an
 * incoming message and ignores it unless its type is dwb_sdk. By method, it then posts a
 * payment-success PayResultEvent, passes channel info to PadManager, or gathers the payment fields
 * into a map and posts a PayEvent on the default EventBus through toPay. createData works the
 * other way, building an outgoing dwb_sdk message from a method name and a parameter map. The
 * METHOD constants are the names that both directions and PayUtil share.
 */
package com.lorletec.gamepad.sdk.util;

import android.util.Log;

import com.lorletec.gamepad.base.event.PayEvent;
import com.lorletec.gamepad.base.event.PayResultEvent;
import com.lorletec.gamepad.sdk.manager.PadManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHandleUtil {

    /**
     * Every message built here carries this type, and filterPostData accepts only messages that
     * have it.
     */
    private static final String TYPE = "dwb_sdk";
    private static final String METHOD = "method";

    public static final String METHOD_DWB_PAY = "dwb_pay";  // 多乐宝支付
    public static final String METHOD_XIAOMI_PAY = "xiaomi_pay";// 小米支付
    public static final String METHOD_YIJIE_PAY = "yijie_pay";  // 益杰支付
    public static final String METHOD_ZHEXIN_PAY = "zhexin_pay";// 哲信支付
    public static final String METHOD_ZHEXIN_INIT = "zhexin_init";// 哲信初始化
    public static final String METHOD_JSMOBILE_PAY = "jsmobile_pay";  // 极速手机支付

    public static final String METHOD_PAYPAL = "paypal";  // paypal支付

    public static final String METHOD_CHANNEL_INFO = "channel_info";
    public static final String METHOD_PAY_RESULT = "pay_result";
    public static final String METHOD_PAY_SUCCESS_NOTIFY = "pay_success_notify";

    /**
     * 构建postData，失败时返回null
     */
    public static String createData(String method, Map<String, Object> paramsMap) {
        // Any exception, including one from a null map, is swallowed and yields the null below.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", TYPE);
            jsonObject.put(METHOD, method);
            // Map entries are copied after type and method, so a map key named type or method
            // overwrites those fields.
            Set<String> set = paramsMap.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String key = it.next();
                jsonObject.put(key, paramsMap.get(key));
            }
            return jsonObject.toString();
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Returns true once a recognised dwb_sdk method has been dispatched, and false for another
     * type, an unknown method or text that does not parse as JSON.
     */
    public static boolean filterPostData(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // optString gives an empty string for a missing key, so a message with no type falls
            // through to false.
            if (TYPE.equals(data.optString("type"))) {
                String method = data.optString("method");
                Map<String, Object> payEventMap = new HashMap<String, Object>();

                // The success notice is checked before the payment methods and carries only the
                // order id, with a null pay type and result 0.
                if (METHOD_PAY_SUCCESS_NOTIFY.equals(method)) {
                    // 支付成功通知
                    PayResultEvent payEvent = new PayResultEvent(null, 0);
                    EventBus.getDefault().post(payEvent.setSys_order_id(data.optString("order_id")));
                    return true;
                }
                if (METHOD_YIJIE_PAY.equals(method)) {
                    // Payment branches accept alternative key names in priority order: here
                    // order_id wins over sys_order_id, and if neither exists the map gets no
                    // sys_order_id.
                    if (data.has("order_id")) {
                        payEventMap.put("sys_order_id", data.optString("order_id"));
                    } else if (data.has("sys_order_id")) {
                        payEventMap.put("sys_order_id", data.optString("sys_order_id"));
                    }

                    if (data.has("subject_name")) {
                        payEventMap.put("subject_name", data.optString("subject_name"));
                    }

                    // amount falls back to subject_price, so a message with subject_price 6 and no
                    // amount still yields amount 6.
                    if (data.has("amount")) {
                        payEventMap.put("amount", data.optString("amount"));

                    } else if (data.has("subject_price")) {
                        payEventMap.put("amount", data.optString("subject_price"));
                    }
                    // Unlike the optional keys above, fee_point is always stored, as an empty
                    // string when it is absent.
                    payEventMap.put("fee_point", data.optString("fee_point"));

                    return toPay(method, payEventMap);
                } else if (METHOD_JSMOBILE_PAY.equals(method)) {
                    if (data.has("order_id")) {
                        payEventMap.put("sys_order_id", data.optString("order_id"));
                    } else if (data.has("sys_order_id")) {
                        payEventMap.put("sys_order_id", data.optString("sys_order_id"));
                    }

                    return toPay(method, payEventMap);
                } else if (METHOD_ZHEXIN_PAY.equals(method)) {
                    // orderNumber
                    // amount

                    if (data.has("orderNumber")) {
                        // zhexin_pay prefers orderNumber over sys_order_id as its order id key.
                        payEventMap.put("sys_order_id", data.optString("orderNumber"));
                    } else if (data.has("sys_order_id")) {
                        payEventMap.put("sys_order_id", data.optString("sys_order_id"));
                    }

                    if (data.has("amount")) {
                        payEventMap.put("amount", data.optString("amount"));

                    } else if (data.has("subject_price")) {
                        payEventMap.put("amount", data.optString("subject_price"));
                    }

                    payEventMap.put("chargingPoint", data.optString("chargingPoint"));
                    payEventMap.put("subject_name", data.optString("subject_name"));
                    payEventMap.put("json", data.optString("json"));

                    return toPay(method, payEventMap);
                } else if (METHOD_DWB_PAY.equals(method)) {
                    // dwb_pay stores pay_info, subject_name and sys_order_id unconditionally, so
                    // any that are missing arrive as empty strings.
                    payEventMap.put("pay_info", data.optString("pay_info"));
                    payEventMap.put("subject_name", data.optString("subject_name"));
                    if (data.has("amount")) {
                        payEventMap.put("amount", data.optString("amount"));

                    } else if (data.has("subject_price")) {
                        payEventMap.put("amount", data.optString("subject_price"));
                    }
                    payEventMap.put("sys_order_id", data.optString("sys_order_id"));

                    return toPay(method, payEventMap);
                } else if (METHOD_XIAOMI_PAY.equals(method)) {
                    payEventMap.put("subject_name", data.optString("subject_name"));
                    payEventMap.put("amount", data.optString("amount"));
                    payEventMap.put("sys_order_id", data.optString("sys_order_id"));

                    return toPay(method, payEventMap);
                } else if (METHOD_CHANNEL_INFO.equals(method)) {
                    // Channel info goes to PadManager instead of being posted as an event, and it
                    // always counts as handled.
                    return channelInfo(data.optString("appkey"), data.optString("channel_info"));
                } else if (METHOD_ZHEXIN_INIT.equals(method)) {
                    // zhexin_init forwards only the raw json field, which reaches the plugin
                    // through the PayEvent it is constructed with.
                    payEventMap.put("json", data.optString("json"));

                    return toPay(method, payEventMap);
                } else if (METHOD_PAYPAL.equals(method)) {

                    // paypal reads the same id and amount keys as zhexin_pay but none of its
                    // charging fields.
                    if (data.has("orderNumber")) {
                        payEventMap.put("sys_order_id", data.optString("orderNumber"));
                    } else if (data.has("sys_order_id")) {
                        payEventMap.put("sys_order_id", data.optString("sys_order_id"));
                    }

                    payEventMap.put("subject_name", data.optString("subject_name"));

                    if (data.has("amount")) {
                        payEventMap.put("amount", data.optString("amount"));

                    } else if (data.has("subject_price")) {
                        payEventMap.put("amount", data.optString("subject_price"));
                    }

                    return toPay(method, payEventMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught here, and the raw text is logged before false is
            // returned.
            Log.e("DWB", "filterPostData=" + json);
        }
        return false;
    }

    /**
     * Always reports success once the event is posted, and whether a payment starts depends on the
     * event's subscribers.
     */
    public static boolean toPay(String method, Map<String, Object> payEventMap) {
        PayEvent payEvent = new PayEvent(method, payEventMap);
        EventBus.getDefault().post(payEvent);
        return true;
    }

    /**
     * The result is true whatever onChannel does.
     */
    private static boolean channelInfo(String appkey, String channelName) {
        PadManager.getInstance().onChannel(appkey, channelName);
        return true;
    }

}
