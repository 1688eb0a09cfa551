/*
 * Receives WeChat SDK callbacks for a payment and reports the outcome. onCreate and onNewIntent
 * hand the launching intent to an IWXAPI built with an app id chosen by PadApplication.isDwb(),
 * and the SDK then calls onResp. When PadApplication.appzfsty is 0, onResp writes the outcome into
 * the pay_result view and posts PayResultEvent codes on EventBus. Otherwise it shows a toast,
 * signals DwbDialogFragement on success and resets appzfsty and DwbDialogFragement.task to 0.
 * Either way the activity finishes itself 2000 ms later, and the back key is ignored until then.
 */
package com.lorletec.gamepad.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorletec.gamepad.app.PadApplication;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.widget.DwbDialogFragement;
import com.lorletec.gamepad.base.event.PayEvent;
import com.lorletec.gamepad.base.event.PayResultEvent;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Chosen in onCreate when PadApplication.isDwb() is true; APP_ID1 is used otherwise.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_ID1 = "YOUR_WECHAT_APP_ID_1";
	public static final String APP_ID2 = "YOUR_WECHAT_APP_ID_2";


	/**
	 * Built once in onCreate and reused by onNewIntent, which Android only calls on an instance
	 * that has already been created.
	 */
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		PadApplication app = (PadApplication) getApplication();
		if (app.isDwb())
			api = WXAPIFactory.createWXAPI(this, APP_ID);
        else 
        	api = WXAPIFactory.createWXAPI(this, APP_ID1);

		// Parses the intent WeChat launched this activity with and calls onReq or onResp on this
		// handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one rather than the one
		// from onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// appzfsty selects the reporting mode: 0 posts EventBus results, and any other value shows
		// toasts and notifies DwbDialogFragement.
		if(PadApplication.appzfsty == 0){
		String result = "";
		// 5: WeChat pay response
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The view comes from the pay_result layout set in onCreate.
			TextView tv = (TextView) findViewById(R.id.pay_result);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

				result = "支付成功！";
				tv.setText(result);

				PayResultEvent payResultEvent = new PayResultEvent(
						PayEvent.PAY_TYPE_WEICHAT, 0);

				EventBus.getDefault().post(payResultEvent);

			} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
				result = "支付失败！";
				tv.setText(result);				
				PayResultEvent payResultEvent = new PayResultEvent(
						PayEvent.PAY_TYPE_WEICHAT, 1);

				EventBus.getDefault().post(payResultEvent);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {

				result = "支付取消！";
				tv.setText(result);
				PayResultEvent payResultEvent = new PayResultEvent(
						PayEvent.PAY_TYPE_WEICHAT, 2);

				EventBus.getDefault().post(payResultEvent);
				// A user cancel posts two events in order, code 2 and then code 3.
				PayResultEvent payResultEvent2 = new PayResultEvent(
						PayEvent.PAY_TYPE_WEICHAT, 3);

				EventBus.getDefault().post(payResultEvent2);
			} else {
				result = "支付取消！";
				tv.setText(result);
				// Any other error code posts code 2 followed by code 1.
				PayResultEvent payResultEvent = new PayResultEvent(
						PayEvent.PAY_TYPE_WEICHAT, 2);

				EventBus.getDefault().post(payResultEvent);
				PayResultEvent payResultEvent2 = new PayResultEvent(
						PayEvent.PAY_TYPE_WEICHAT, 1);

				EventBus.getDefault().post(payResultEvent2);
			}
		} else {
			// A response that is not a pay response still posts codes 2 and 1 but leaves the text
			// unchanged.
			PayResultEvent payResultEvent = new PayResultEvent(
					PayEvent.PAY_TYPE_WEICHAT, 2);

			EventBus.getDefault().post(payResultEvent);
			PayResultEvent payResultEvent2 = new PayResultEvent(
					PayEvent.PAY_TYPE_WEICHAT, 1);

			EventBus.getDefault().post(payResultEvent2);
		}
		
		// Delaying finish by 2000 ms keeps the result text on screen; the Handler binds to the
		// thread running onResp, which here is the main thread via handleIntent.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
		}else {
			Handler handler = new Handler();
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
					if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
						// The WXresultok broadcast goes out only when task is 1, while message 8
						// to DwbDialogFragement.handler is sent on every success.
						if(DwbDialogFragement.task==1) {
							Intent it = new Intent();
							it.setAction("WXresultok");
							sendBroadcast(it);
						}
						DwbDialogFragement.handler.sendEmptyMessage(8);
						
						Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_LONG).show();

					}else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_LONG).show();
					} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
						Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_LONG).show();
					}
				}
			// Both flags are reset for every response, pay or not, so the next callback falls back
			// to the EventBus mode.
			PadApplication.appzfsty = 0;
			DwbDialogFragement.task = 0;
			handler.postDelayed(new Runnable() {
			
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		
		}
	}
	
	/**
	 * Left empty so back presses do nothing; the delayed finish is the only way this screen
	 * closes.
	 */
	@Override
	public void onBackPressed() {
	}
}
