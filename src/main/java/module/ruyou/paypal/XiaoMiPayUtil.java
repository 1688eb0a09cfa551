/*
 * Takes payments through the Xiaomi game SDK. pay sets up the SDK once, logs in if no login has
 * succeeded yet, then builds a purchase from the parameter map and reports the outcome to the
 * caller's Handler. The static flags hasInit and hasLogin are shared by all calls, so later
 * payments skip setup and login. A successful login goes straight on to the payment; results
 * arrive as handler messages with what 0 for success, 1 for failure and 2 for cancel.
 */
package module.ruyou.paypal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

public class XiaoMiPayUtil {

	/**
	 * App id and key given to MiCommplatform.Init; it is built once and kept for the life of the
	 * class.
	 */
	private static MiAppInfo appInfo;
	private static boolean hasInit = false;       // 是否已经初始化成功
	private static boolean hasLogin = false;      // 是否已经登录成功
	
	public static void pay(final Activity activity, final Map<String, Object> param, final Handler handler) {
		if(!hasInit) init(activity.getApplicationContext());
		if(!hasLogin) {
			login(activity, param, handler);
		} else {
			toPay(activity, param, handler);
		}
	}

	/**
	 * When both keys are present the later check wins, so orderNumber overrides sys_order_id and
	 * amount overrides subject_price; a missing key leaves the value null.
	 */
	private static void toPay(Activity activity, final Map<String, Object> param, final Handler handler) {
		String sys_order_id = null;
		if (param.containsKey("sys_order_id"))
			sys_order_id = param.get("sys_order_id").toString();
		if (param.containsKey("orderNumber"))
			sys_order_id = param.get("orderNumber").toString();
		String amount = null;
		if (param.containsKey("subject_price"))
			amount = param.get("subject_price").toString();
		if (param.containsKey("amount"))
			amount = param.get("amount").toString();
		
		toPay(activity, sys_order_id, amount, handler);
	}

	/**
     * 游戏初始化
     */	
	private static void init(Context context) {
		appInfo = new MiAppInfo();
		appInfo.setAppId("YOUR_APP_ID");
		appInfo.setAppKey("YOUR_APP_KEY");
		MiCommplatform.Init(context.getApplicationContext(), appInfo);
		// The flag is set only after Init returns, so an exception in Init leaves the next pay
		// call to try again.
		hasInit = true;
	}

	/**
	 * 请求支付
	 */
	private static void toPay(Activity activity, String sys_order_id, String amount, final Handler handler) {
		// The amount must be an integer string. Dividing by 100.0 and casting truncates, so 250
		// gives 2 and 50 gives 0, which the next line raises to 1.
		int money = Integer.parseInt(amount);
		// 金额除以100取整，最少为1
		int intAmount = (int)(money/100.0);
		intAmount = intAmount > 0 ? intAmount : 1;
		MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(sys_order_id);
        miBuyInfo.setCpUserInfo("");
        miBuyInfo.setAmount(intAmount);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Only code 0 counts as success and -18004 as cancel; every other code, -18003 and
                // -18006 included, is sent as failure.
                switch (code) {
                case 0:
                    // 充值购买成功
                    handler.obtainMessage(0).sendToTarget();
                    break;
                case -18003:
                    // 充值购买失败
                	handler.obtainMessage(1).sendToTarget();
                    break;
                case -18004:
                    // 充值购买取消
                	handler.obtainMessage(2).sendToTarget();
                    break;
                case -18006:
                    handler.obtainMessage(1).sendToTarget();
                    break;
                default:
                    handler.obtainMessage(1).sendToTarget();
                	break;
                }
            }
        });
	}

	/**
	 * 登录
	 */
	public static void login(final Activity activity, final Map<String, Object> param, final Handler handler) {
		// 登录到小米
        MiCommplatform.getInstance().miLogin(activity,
                new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                        switch (code) {
                        case 0:
                            String uid = miAccountInfo.getUid();
                            String sessionId = miAccountInfo.getSessionId();
                            // The flag is set before paying, so later pay calls skip login even if
                            // this payment fails.
                            hasLogin = true;
                            toPay(activity, param, handler);
                            break;
                        // Every nonzero login code sends failure, and the payment is not
                        // attempted.
                        case -102:
                        	handler.obtainMessage(1).sendToTarget();
                            break;
                        case -12:
                        	handler.obtainMessage(1).sendToTarget();
                            break;
                        case -18006:
                            // 操作正在进行
                        	handler.obtainMessage(1).sendToTarget();
                        	break;
                        default:
                        	handler.obtainMessage(1).sendToTarget();
                            break;
                        }
                    }
                });
    }
}
