/*
 * Collects a debit-card holder's ID number, name and mobile number, and submits them for name
 * verification before moving on to captcha entry. onCreateView wires the fields: text watchers
 * group the phone digits and enable the next button only when all three inputs pass length checks.
 * The next button runs inputInfo on a worker thread. inputInfo stores the inputs in PhoneData,
 * encrypts and signs the request, and posts it. It then either swaps in InputCaptchaFragment or
 * leaves an error text in hint for the popup. Back navigation either returns to SelectCardFragment
 * or, for TV payments, reports "fail" and finishes the activity.
 */
package com.quavorix.phonepaylib.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavorix.phonepaylib.util.RecheckWatcher;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 信息录入
 */
@SuppressLint("SimpleDateFormat")
public class InputCardInfoFragment extends BackHandledFragment {

	private Button mBut_next;
	private FragmentTransaction ft;
	private EditText mEdi_inputIdCard;
	private EditText mEdi_inputName;
	private EditText mEdi_inputPhone;
	private TextView mTxt_cardName;
	private TextView mTxt_cardType;
	private ImageView mImageBack;
	private HttpUtil https = new HttpUtil();
	private TextView mTxtPopup;

	/**
	 * Popup layout inflated once in onCreateView and reused by every showDialog call.
	 */
	private View mPopUpBox;
	private Dialog mDialog;

	/**
	 * Error text written by inputInfo on the worker thread and read by the UI-thread runnable that
	 * shows the popup.
	 */
	private String hint;
	/**
	 * Set true by inputInfo only when both the gateway result code and the verification error code
	 * are "0000".
	 */
	private boolean mInfoAccepted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = getResources().getIdentifier("fragment_input_card_info", "layout",
				getActivity().getPackageName());
		View view = inflater.inflate(layoutId, container, false);
	
		int popUpLayoutId = getResources().getIdentifier("tanchukuang", "layout", 
				getActivity().getPackageName());
		mPopUpBox = LayoutInflater.from(getActivity()).inflate(
				popUpLayoutId, null, false);

		mTxtPopup = (TextView) mPopUpBox.findViewById(getResId("yst_txtanchu"));

		mTxt_cardName = (TextView) view
				.findViewById(getResId("yst_textViewdebitcardname"));
		mTxt_cardType = (TextView) view.findViewById(getResId("yst_textViewdebitcard"));
		mTxt_cardName.setText(PhoneData.getBankname());
		mTxt_cardType.setText("借记卡");

		mEdi_inputIdCard = (EditText) view
				.findViewById(getResId("yst_edit_inputidcard"));
		mEdi_inputName = (EditText) view
				.findViewById(getResId("yst_edit_inputname"));
		mEdi_inputPhone = (EditText) view
				.findViewById(getResId("yst_edit_inputphone"));
		final TextWatcher phoneWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Formats only when a single character was inserted. The setText calls below
				// replace the whole text, which fires this again with count equal to the new
				// length (at least 5), so the branch does not re-enter.
				if (count == 1) {
					String str = s.toString().replace(" ", "");
					int length = str.length();
					// Digits are regrouped 3-4-rest: the fourth digit turns "1381" into "138 1",
					// and the eighth gives "138 1234 5".
					if (length > 3 && length <= 7) {
						String part1 = str.substring(0, 3);
						String part2 = str.substring(3);
						mEdi_inputPhone.setText(part1 + " " + part2);
						// Moves the cursor to the end so typing continues after the inserted
						// spaces.
						mEdi_inputPhone.setSelection(mEdi_inputPhone.getText().toString()
								.length()); // 设置光标选中
					} else if (length > 7) {
						String part1 = str.substring(0, 3);
						String part2 = str.substring(3, 7);
						String part3 = str.substring(7);
						mEdi_inputPhone.setText(part1 + " " + part2 + " " + part3);
						mEdi_inputPhone.setSelection(mEdi_inputPhone.getText().toString()
								.length()); // 设置光标选中
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = mEdi_inputPhone.getText().toString().replace(" ", "");
				// The next button is enabled only when the ID card has 15 or 18 characters, the
				// name is shorter than 8 characters and the phone has exactly 11 digits once
				// spaces are removed.
				if (
						!(mEdi_inputIdCard.length() == 15 || mEdi_inputIdCard.length() == 18)
								|| mEdi_inputName.length() >= 8 || phone.length() != 11) // Condition to change the color of Button.
				{
					mBut_next.setBackgroundColor(0xffdadada);
					mBut_next.setTextColor(0xfff8f6f7);
					mBut_next.setEnabled(false);
				} else {
					mBut_next.setBackgroundColor(0xffff3d38);
					mBut_next.setEnabled(true);
				}
			}
		};
		mEdi_inputPhone.addTextChangedListener(phoneWatcher);
		// The ID card and name fields re-check the button the same way.
		TextWatcher recheck = new RecheckWatcher(phoneWatcher);
		mEdi_inputIdCard.addTextChangedListener(recheck);
		mEdi_inputName.addTextChangedListener(recheck);
		mImageBack = (ImageView) view
				.findViewById(getResId("yst_imageViewshangyibu"));
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TV payments have no card-selection screen to return to, so the server thread is
				// told "fail" and the activity closes.
				if (!PhoneData.isTvPay()) {

					ft = getFragmentManager().beginTransaction();
					SelectCardFragment selectCardFragment = new SelectCardFragment();
					ft.replace(getResId("activity_fragment_manage"),
							selectCardFragment);
					ft.commit();
				} else {
					Contants.getServerThread().writeMsg("fail");
					getActivity().finish();
				}
			}
		});
		mBut_next = (Button) view.findViewById(getResId("yst_button_next"));
		mBut_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores taps that NoFastClickUtils reports as too close together, so one press
				// starts one request.
				if (!NoFastClickUtils.isFastClick()) {

					mDialog = DialogUtils.createLoadingDialog(getActivity(),
                            "加载中...");
					mDialog.show();
					// The HTTPS request runs off the main thread, because Android rejects network
					// I/O there.
					Thread th = new Thread() {
						@Override
						public void run() {
							try {
								inputInfo();
								// On success inputInfo has already committed the captcha fragment,
								// so only the loading dialog needs closing.
								if (mInfoAccepted) {
									mDialog.dismiss();
									return;
								} else {
									// The popup views can only be touched on the UI thread, so
									// hint is applied there.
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
				}
			}
		});

		return view;
	}

	private void showDialog() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// The dialog is shown first, and its window content is then replaced with the shared popup
		// layout.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		if (mPopUpBox != null) {
			// A view can have only one parent, so the reused popup is detached from the previous
			// dialog's container before it is attached again.
			ViewGroup parent = (ViewGroup) mPopUpBox.getParent();
			if (parent != null) {
				parent.removeAllViews();

			}
		}
		window.setContentView(mPopUpBox);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		/**
		 * 设置窗口动画
		 */
		int animBottom = getResources().getIdentifier("AnimBottom", "style", 
				getActivity().getPackageName());
		window.setWindowAnimations(animBottom);
		final Button ok = (Button) window.findViewById(getResId("yst_btn_ok"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
			}
		});
	}

	public void inputInfo() {
		String mobile = mEdi_inputPhone.getText().toString().replace(" ", "");
		PhoneData.setBindMobile(mobile);
		String urll;
		int urlType = 0;
		// With no configured endpoint, a built-in address is used and urlType becomes 1. That
		// value is later passed as the mode when computing the signature.
		if(PhoneData.getUrll() == null || PhoneData.getUrll().equals(""))
		{
			urll = "https://www.paygateway.example:8443/forward/service";
			urlType = 1;
		}
		else
		{
			urll = PhoneData.getUrll();
		}
		Date date = new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(date);
		// Math.random() in [0,1) gives (r*9+1)*100000 in [100000,1000000), so numCode always has
		// six digits.
		int numCode = (int) ((Math.random() * 9 + 1) * 100000);
		// The 14-digit timestamp plus six random digits gives a 20-digit order id. It is also
		// handed to the captcha fragment.
		String orderid = time + numCode;
		PhoneData.setNewOrderid(orderid);
		String idcard = mEdi_inputIdCard.getText().toString();
		PhoneData.setBindingId(idcard);
		String username = mEdi_inputName.getText().toString();
		PhoneData.setBindName(username);
		String cardno = "";
		String sign = "";
		// Each field is encrypted with mode 0. Any failure returns early, leaving hint and
		// mInfoAccepted unchanged.
		try {
			cardno = Enc.javaenc(0, PhoneData.getCardNo(), Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			mobile = Enc.javaenc(0, mobile, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			idcard = Enc.javaenc(0, idcard, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			username = Enc.javaenc(0, username, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		// The signature is computed over the request built with an empty sign. The request is then
		// rebuilt at the next step with the signature included.
		String unsigned = UrlHelper.nameAuthenticatioDebitcard(idcard, cardno, username, mobile, orderid, sign);
		try {
			sign = Enc.javaenc(urlType, unsigned, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		String param = UrlHelper.nameAuthenticatioDebitcard(idcard, cardno, username, mobile, orderid, sign);
		System.out.println("请求报文：" + param);

		try {
			String respondJson = https.SendHttpsPOST(param, urll, getActivity());
			System.out.println("响应报文：" + respondJson);
			// An empty reply also fails JSON parsing just below, so the catch sets the same hint.
			if (respondJson.equals("")) {
				hint = "网络超时";
				showDialog();
			}
			JSONObject jsonObject = new JSONObject(respondJson);
			// Two levels of codes: resultcode covers the merchant request, and
			// responsedata.errorcode covers the verification itself. Both must be "0000".
			if (jsonObject.getString("resultcode").equals("0000")) {
				// 商户请求成功，进入处理步骤
				JSONObject responseData = jsonObject
						.getJSONObject("responsedata");
				if (responseData.getString("errorcode").equals("0000")) {
					// 进入验证码验证步骤
					mInfoAccepted = true;
					PhoneData.setNewBindId(responseData
							.getString("newbindid"));
					ft = getFragmentManager().beginTransaction();
					InputCaptchaFragment inputCaptchaFragment = new InputCaptchaFragment();
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					inputCaptchaFragment.setArguments(bundle);
					ft.replace(getResId("activity_fragment_manage"),
							inputCaptchaFragment);
					ft.commit();
				} else {
					// The message and code are combined, for example errorinfo "X" with errorcode
					// "12" gives "X【12】".
					hint = responseData.getString("errorinfo")
							+ "【"
							+ responseData
							.getString("errorcode") + "】";
				}
			} else {
				hint = jsonObject.getString("errormsg")
						+ "【"
						+ jsonObject.getString("resultcode") + "】";
			}

		} catch (Exception e) {
			// Any failure, including a missing JSON key, is reported as a network timeout.
			hint = "网络超时";
			System.out.println(e);
			e.printStackTrace();
		}

	}

	@Override
	protected boolean onBackPressed() {
		// Same branching as the back-image click. Returning true marks the back press as handled
		// here.
		if (PhoneData.isTvPay()) {
			Contants.getServerThread().writeMsg("fail");
			getActivity().finish();
		} else {
			ft = getFragmentManager().beginTransaction();
			SelectCardFragment selectCardFragment = new SelectCardFragment();
			ft.replace(getResId("activity_fragment_manage"),
					selectCardFragment);
			ft.commit();
		}
		return true;
	}

	/**
	 * Resource ids are looked up by name at runtime through ResourceLoad, so this needs the
	 * fragment to be attached to an activity.
	 */
	protected int getResId(String resName) {
		return ResourceLoad.getResourcesId(getActivity(), resName);
	}
}
