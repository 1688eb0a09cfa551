package com.lorletec.gamepad.app;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test code only: the payer in Alipay, over the PayTask stand-in (robolectric.properties names this
 * shadow for every test). A test that sets payerPays gets Alipay's paid answer (9000); otherwise the
 * stand-in answers, unpaid.
 */
@Implements(PayTask.class)
public class ShadowPayTask {

    static volatile boolean payerPays;

    @RealObject
    private PayTask realPayTask;

    @Implementation
    protected String pay(String orderInfo, boolean showLoading) {
        if (payerPays) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return reflector(PayTaskReflector.class, realPayTask).pay(orderInfo, showLoading);
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo, boolean showLoading);
    }
}
