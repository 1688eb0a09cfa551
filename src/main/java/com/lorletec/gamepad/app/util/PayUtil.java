/*
 * Declares a static pay entry taking an activity plus order, price, payment type, store and
 * signature values.
 */
package com.lorletec.gamepad.app.util;

import android.app.Activity;

public class PayUtil {

    public static void pay(Activity context, String orderId, String orderName, String orderInfo, int orderPrice, int payType, int storeId, String traNo, String signature, String time){
    }

}
