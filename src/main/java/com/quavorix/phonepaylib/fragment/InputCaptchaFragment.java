/*
 * Drives the bound-phone verification step of a payment flow. On creation it shows a masked
 * number, starts a 60 second resend countdown and, on a worker thread, asks the server to send a
 * code. Once the typed code is six characters long the next button is enabled, and tapping it runs
 * outCaptcha, which on success swaps in InputPasswordFragment with the same arguments. sendCheck
 * and outCaptcha leave their outcome in mCodeSent, mCaptchaAccepted and hint, which the calling
 * thread reads afterwards to decide whether showDialog must show the failure text on the UI
 * thread. Back navigation either returns to SelectCardFragment or, in TV pay mode, reports "fail"
 * and closes the activity.
 */
package com.quavorix.phonepaylib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorix.Enc;
import com.quavorix.phonepaylib.base.NoFastClickUtils;
import com.quavorix.phonepaylib.base.PhoneData;
import com.quavorix.phonepaylib.base.ResourceLoad;
import com.quavorix.phonepaylib.base.UrlHelper;
import com.quavorix.phonepaylib.util.Contants;
import com.quavorix.phonepaylib.util.DialogUtils;
import com.quavorix.phonepaylib.util.HttpUtil;

import org.json.JSONObject;

/**
 * 绑定手机验证码输入--有验证码提交-----》跳转输密码
 */
public class InputCaptchaFragment extends BackHandledFragment {
	private ImageView mImageBack;
	private FragmentTransaction ft;
	private TextView mTxt_phone;
	private Button mBut_next;
	private Button mBut_repeat;
	private EditText mEdi_inputCaptcha;
	private HttpUtil https = new HttpUtil();
	/**
	 * Failure text written by sendCheck and outCaptcha on worker threads and later shown in the
	 * popup; server errors are formatted as the message followed by the code in 【】 brackets.
	 */
	private String hint;
	private TimeCount time;// 定义倒计时类时间
	/**
	 * Set by sendCheck; the thread that called it checks this right afterwards to decide whether
	 * to show the popup.
	 */
	private boolean mCodeSent;
	/**
	 * Set to true only by outCaptcha after the server accepts the code, just before the password
	 * screen replaces this fragment.
	 */
	private boolean mCaptchaAccepted;
	/**
	 * Popup content inflated once and reused by every showDialog call, so it must be detached from
	 * any earlier dialog before reuse.
	 */
	private View mPopUpBox;
	private TextView mTxtPopup;
	/** 加载对话框 **/
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts are looked up by name at runtime, and getIdentifier returns 0 for an unknown
		// name.
		int captchaView = getResources().getIdentifier(
				"fragment_input_captcha", "layout",
				getActivity().getPackageName());
		final View view = inflater.inflate(captchaView, container, false);
		// 加载对话框的布局
		int popUpLayoutId = getResources().getIdentifier("tanchukuang",
				"layout", getActivity().getPackageName());
		mPopUpBox = LayoutInflater.from(getActivity()).inflate(popUpLayoutId,
				null, false);
		// 对话框内容
		mTxtPopup = (TextView) mPopUpBox.findViewById(getResId("yst_txtanchu"));
		// 文件关联
		mTxt_phone = (TextView) view.findViewById(getResId("yst_textphone"));
		// Keeps the first three and last four characters, e.g. 13812345678 becomes 138****5678;
		// the number must have at least 11 characters or subSequence throws.
		mTxt_phone.setText(PhoneData.getBindMobile().subSequence(0, 3) + "****"
				+ PhoneData.getBindMobile().subSequence(7, 11));
		mImageBack = (ImageView) view.findViewById(getResId("yst_imageViewshangyibu"));
		mImageBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!PhoneData.isTvPay()) {
					ft = getFragmentManager().beginTransaction();
					SelectCardFragment selectCardFragment = new SelectCardFragment();
					ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
					ft.commit();
				} else {
					Contants.getServerThread().writeMsg("fail");
					getActivity().finish();
				}

			}
		});
		// Runs for 60000 ms with a tick every 1000 ms, so the resend button stays disabled for
		// about a minute.
		time = new TimeCount(60000, 1000);
		mDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
		// The worker thread dismisses this loading dialog whether the request succeeded, failed or
		// threw.
		mDialog.show();

		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					sendCheck();
					// hint was set by sendCheck; the popup has to be shown from the UI thread,
					// hence runOnUiThread.
					if (!mCodeSent) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mTxtPopup.setText(hint);
								showDialog();
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDialog.dismiss();
			}
		};
		th.start();
		// The countdown starts at once, in parallel with the request, not after the server
		// answers.
		time.start(); // 开始计时
		mBut_repeat = (Button) view.findViewById(getResId("yst_button_repeat"));

		mBut_repeat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Repeats the initial send: a fresh loading dialog replaces mDialog, and the
				// countdown is restarted, which disables this button again on its first tick.
				mDialog = DialogUtils.createLoadingDialog(getActivity(),
						"加载中...");
				mDialog.show();
				Thread th = new Thread() {
					@Override
					public void run() {
						try {
							sendCheck();
							if (!mCodeSent) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mTxtPopup.setText(hint);
										showDialog();
									}
								});

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mDialog.dismiss();
					}
				};
				th.start();
				time.start(); // 开始计时
			}
		});

		// 界面元素关联
		mBut_next = (Button) view.findViewById(getResId("yst_button_next"));
		mEdi_inputCaptcha = (EditText) view.findViewById(getResId("yst_edit_inputcaptcha"));
		mEdi_inputCaptcha.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Exactly six characters enables the next button; any other length, including
				// zero, greys it out and disables it.
				if (mEdi_inputCaptcha.length() == 6) {
					mBut_next.setBackgroundColor(0xffff3d38);
					mBut_next.setEnabled(true);
				} else {
					mBut_next.setBackgroundColor(0xffdadada);
					mBut_next.setTextColor(0xfff8f6f7);
					mBut_next.setEnabled(false);
				}

			}
		});
		mBut_next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Taps for which NoFastClickUtils.isFastClick reports true are ignored, so no
				// submission thread starts for them.
				if (!NoFastClickUtils.isFastClick()) {
					mDialog = DialogUtils.createLoadingDialog(getActivity(),
							"加载中...");
					mDialog.show();
					Thread th = new Thread() {

						@Override
						public void run() {
							try {
								outCaptcha();
								// On acceptance outCaptcha has already committed the switch to the
								// password screen, so only the loading dialog is closed.
								if (mCaptchaAccepted) {
									mDialog.dismiss();
									return;
								} else {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											mTxtPopup.setText(hint);
											showDialog();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mDialog.dismiss();
						}
					};
					th.start();
				}

			}
		});
		return view;
	}

	private void sendCheck() {// 发送验证码
		// An unset or empty server address falls back to the built-in default endpoint.
		String urll = "";
		if (PhoneData.getUrll() == null || PhoneData.getUrll().equals("")) {
			 urll = "https://www.payment.example:8443/forward/service";

		} else {
			urll = PhoneData.getUrll();
		}
		String mobile = "";
		try {
			mobile = Enc.javaenc(0, PhoneData.getBindMobile(), Contants.Path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is built twice: first with an empty sign to get the text that Enc.javaenc
		// mode 1 turns into the sign, then again with that sign to form the body actually posted.
		String sign = "";
		String unsigned = UrlHelper.dynamiccodeTransmission(mobile, sign);

		try {
			sign = Enc.javaenc(1, unsigned, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String param = UrlHelper.dynamiccodeTransmission(mobile, sign);
		// Until a reply says otherwise, the send failed (a failed request or unreadable reply).
		mCodeSent = false;
		hint = "网络超时";
		try {
			String respondJson = https.SendHttpsPOST(param, urll, getActivity());
			System.out.println("验证码响应报文：" + respondJson);
			JSONObject jsonObject = new JSONObject(respondJson);
			// Success needs both the outer resultcode and the inner responsedata errorcode to
			// equal "0000"; either mismatch puts the server's message and code into hint.
			if (jsonObject.getString("resultcode").equals("0000")) {
				JSONObject responseData = jsonObject
						.getJSONObject("responsedata");
				if (responseData.getString("errorcode").equals("0000")) {
					mCodeSent = true;
					return;

				} else {
					mCodeSent = false;
					hint = responseData.getString("errorinfo") + "【"
							+ responseData.getString("errorcode") + "】";
					return;
				}

			} else {
				mCodeSent = false;
				// For example, an errormsg of "abc" with resultcode "1001" gives hint "abc【1001】".
				hint = jsonObject.getString("errormsg") + "【"
						+ jsonObject.getString("resultcode") + "】";
				// 显示弹窗
				showDialog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void outCaptcha() {// 提交 按钮方法 提交验证码
		String urll = "";
		if (PhoneData.getUrll() == null || PhoneData.getUrll().equals("")) {
			 urll = "https://www.payment.example:8443/forward/service";
		} else {
			urll = PhoneData.getUrll();
		}

		// The typed code is passed through Enc.javaenc mode 0, the same call applied to the phone
		// number, before being put in the request.
		String captcha = mEdi_inputCaptcha.getText().toString();
		String mobile = "";
		try {
			mobile = Enc.javaenc(0, PhoneData.getBindMobile(), Contants.Path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String encodedCaptcha = "";
		try {
			encodedCaptcha = Enc.javaenc(0, captcha, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		captcha = encodedCaptcha;
		String sign = "";
		String unsigned = UrlHelper.verificationCode(captcha, mobile, sign);
		try {
			sign = Enc.javaenc(1, unsigned, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String param = UrlHelper.verificationCode(captcha, mobile, sign);
		System.out.println("验证码校验请求报文：" + param);
		try {
			// Here hint is replaced only on a failing reply or an exception, which sets "网络超时".
			String respondJson = https.SendHttpsPOST(param, urll, getActivity());
			System.out.println("验证码校验响应报文：" + respondJson);
			JSONObject jsonObject = new JSONObject(respondJson);
			if (jsonObject.getString("resultcode").equals("0000")) {
				JSONObject responseData = jsonObject
						.getJSONObject("responsedata");
				if (responseData.getString("errorcode").equals("0000")) {
					System.out.println(mobile);
					mCaptchaAccepted = true;
					// The switch is committed on the worker thread that called outCaptcha, and
					// getArguments is handed on unchanged to the password screen.
					ft = getFragmentManager().beginTransaction();
					InputPasswordFragment inputPasswordFragment = new InputPasswordFragment();
					inputPasswordFragment.setArguments(getArguments());
					ft.replace(getResId("activity_fragment_manage"), inputPasswordFragment);
					ft.commit();
				} else {
					hint = responseData.getString("errorinfo") + "【"
							+ responseData.getString("errorcode") + "】";
				}

			} else {
				hint = jsonObject.getString("errormsg") + "【"
						+ jsonObject.getString("resultcode") + "】";
			}

		} catch (Exception e) {
			hint = "网络超时";
			e.printStackTrace();
		}
	}

	/**
	 * Drives the resend button label; the callbacks touch the button directly, relying on
	 * CountDownTimer delivering them on the thread that started it, here the UI thread.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After the countdown the button becomes clickable again with a resend label.
			mBut_repeat.setText("重新验证");
			mBut_repeat.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			mBut_repeat.setClickable(false);
			// Integer division truncates, e.g. 59999 ms left shows 59.
			mBut_repeat.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

	private void showDialog() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		if (mPopUpBox != null) {
			// A view can have only one parent, so the shared popup is removed from any earlier
			// dialog's window before it becomes this dialog's content.
			ViewGroup parentViewGroup = (ViewGroup) mPopUpBox.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
		// Content is set after show(), so the window already exists and the yst_btn_ok lookup
		// below finds the button inside the reused view.
		window.setContentView(mPopUpBox);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);// 设置窗体显示的大小
		int animBottom = getResources().getIdentifier("AnimBottom", "style",
				getActivity().getPackageName());
		window.setWindowAnimations(animBottom);
		// The ok button only cancels this dialog; it does not retry the request.
		Button ok = (Button) window.findViewById(getResId("yst_btn_ok"));
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mAlertDialog.cancel();

			}
		});
	}

	/**
	 * Resolves a resource id by name through ResourceLoad for the current activity.
	 */
	protected int getResId(String resName) {
		return ResourceLoad.getResourcesId(getActivity(), resName);
	}

	@Override
	protected boolean onBackPressed() {
		// Same two branches as the back image's click handler; the method returns true in both.
		if (PhoneData.isTvPay()) {
			Contants.getServerThread().writeMsg("fail");
			getActivity().finish();
		} else {
			ft = getFragmentManager().beginTransaction();
			SelectCardFragment selectCardFragment = new SelectCardFragment();
			ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
			ft.commit();
		}
		return true;
	}

}
