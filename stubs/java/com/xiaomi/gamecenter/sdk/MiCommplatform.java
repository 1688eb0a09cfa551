package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Stand-in for the Xiaomi game centre SDK's MiCommplatform (sign-in and billing; no Xiaomi service is here).
 * Init keeps the app info; miLogin answers "not logged in" and miUniPay answers unpaid, through the app's listeners,
 * with codes that module.ruyou.paypal.XiaoMiPayUtil reads as failures.
 */
public class MiCommplatform {

    /** Login failed (XiaoMiPayUtil: any code but 0 is a failed login). */
    private static final int LOGIN_FAILED = -102;
    /** 充值购买失败 (XiaoMiPayUtil's own comment on this code). */
    private static final int PAY_FAILED = -18003;

    private static MiCommplatform instance;
    private MiAppInfo appInfo;

    public static synchronized void Init(Context context, MiAppInfo appInfo) {
        getInstance().appInfo = appInfo;
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(LOGIN_FAILED, null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(PAY_FAILED);
    }
}
