package com.lorletec.gamepad.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer to PayTask.pay: resultStatus={..};result={..};memo={..}. resultStatus 9000 is
 * paid, 8000 waits for confirmation, 6001 was cancelled by the user; anything else failed. The
 * bank-card library's aliPayUtil.PayResult is this same parser.
 */
public class ALIPayResult {

    // A value runs to the "}" that is followed by the next field or the end, so braces inside
    // result (its JSON) stay in it.
    private static final Pattern FIELD = Pattern.compile(
            "(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public ALIPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(matcher.group(1))) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
