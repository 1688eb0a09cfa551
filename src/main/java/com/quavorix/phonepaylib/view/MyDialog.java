/*
 * Shows a password dialog whose layout and view ids are looked up by name at runtime from the host
 * app's resources. It reports the result through a local broadcast with the action "passwordView".
 * Tapping cancel sends that broadcast with no extras. Completing the six-digit PasswordView
 * encodes the digits through Enc.javaenc and sends the result as the "password" extra, then closes
 * the dialog.
 */
package com.quavorix.phonepaylib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.quavorix.Enc;
import com.quavorix.phonepaylib.base.OnPasswordInputFinish;
import com.quavorix.phonepaylib.base.ResourceLoad;
import com.quavorix.phonepaylib.util.Contants;

public class MyDialog extends Dialog {
	private Context mContext;
	private boolean mIsFingerPay;
	public TextView mTvFingerPay;

	public MyDialog(Context context, int theme, boolean isFingerPay) {
		super(context, theme);
		this.mContext = context;
		this.mIsFingerPay = isFingerPay;
		// A BitmapDrawable with no bitmap draws nothing, so the theme's window background does not
		// show behind the layout.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getIdentifier returns 0 when the host package has no layout named dialoglayout, and
		// setContentView then fails.
		int popView = mContext.getResources().getIdentifier("dialoglayout", "layout", mContext.getPackageName());
		setContentView(popView);
		
		findViewById(getResId("img_cancel")).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The cancel broadcast has no "password" extra, so a receiver can tell
						// cancel from completion by whether the extra is there.
						Intent intent = new Intent("passwordView");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						MyDialog.this.dismiss();
					}
				});
		// 指纹支付
		mTvFingerPay = (TextView) findViewById(getResId("tv_fingerpay"));
		// INVISIBLE keeps the label's space in the layout. The two-argument constructor leaves
		// mIsFingerPay false, so that constructor always hides it.
		if (!mIsFingerPay) {
			mTvFingerPay.setVisibility(View.INVISIBLE);
		}
		final PasswordView passwordView = (PasswordView) findViewById(getResId("diglo"));
		passwordView.setOnFinishInput(new OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				String password = passwordView.getStrPassword();
				password = Enc.javaenc(0, password,Contants.Path);
				Intent intent = new Intent("passwordView");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("password", password);
				// If the encoder returns null, nothing is sent and the dialog stays open with the
				// six cells still filled.
				if (password != null) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					MyDialog.this.dismiss();
				}

			}
		});

	}

	private Object getResources() {

		return null;
	}
	protected int getResId(String resName) {
		return ResourceLoad.getResourcesId(mContext, resName);
	}
}
