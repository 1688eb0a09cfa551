package com.quavorix.phonepaylib.aliPayUtil;

import com.lorletec.gamepad.pay.ALIPayResult;

/**
 * Alipay's result string for SelectCardFragment; the parser is the app's ALIPayResult.
 */
public class PayResult extends ALIPayResult {

    public PayResult(String rawResult) {
        super(rawResult);
    }
}
