/*
 * Collects a credit card holder's ID number, name, validity, CVN2 and phone for the bank shown
 * from PhoneData, and submits them for real-name verification. The next button is enabled only
 * while every field has the expected length. On next, a worker thread runs outcardinfo, which
 * stores the plain values in PhoneData, encrypts each one, signs and posts the request and, when
 * both result codes are 0000, moves to InputCaptchaFragment with the generated order id. Any
 * failure leaves a message in hint, which the thread shows in the shared pop-up view. Back, by
 * image or system key, returns to SelectCardFragment or, in TV pay mode, sends "fail" to the
 * server thread and finishes the activity.
 */
package com.quavorix.phonepaylib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorix.Enc;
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
 * 信用卡输入信息界面
 *
 */
public class InputCreditCardFragment extends BackHandledFragment {

	private ImageView mImageBack;//返回按钮
	private EditText mEdi_inputIdCard,mEdi_inputName,mEdi_inputValidity,mEdi_inputCvn,mEdi_inputPhone;//输入框
	private TextView mTxt_cardName,mTxt_cardType,mTxtPopup;//卡名称，卡类型，弹出框文字
	/**
	 * Loading dialog created anew on each next click; it is dismissed either by the failed ID
	 * check or by the worker thread.
	 */
	private Dialog mDialog;
	private Button but_next;//下一步按钮
	private FragmentTransaction ft;
	private HttpUtil https = new HttpUtil();
	/**
	 * Written by outcardinfo on the worker thread and read right after in the same thread to
	 * choose between just dismissing the loading dialog and showing hint.
	 */
	private boolean mInfoAccepted;// 认证是否成功
	private String hint;// 返回的错误信息
    /**
     * Pop-up view inflated once in onCreateView and reused by every showDialog call; mTxtPopup
     * inside it carries the message.
     */
    private View mPopUpBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Layouts and views are found by resource name at runtime, through getIdentifier and
        // getResId, rather than through generated R constants.
        int creditCardView = getResources().getIdentifier("fragment_input_credit_card", "layout", getActivity().getPackageName());
        View view = inflater.inflate(creditCardView, container, false);
        //弹出框
        int popUpLayoutId = getResources().getIdentifier("tanchukuang", "layout", getActivity().getPackageName());
        // Inflated with no parent so it can later become the content of an alert dialog window.
        mPopUpBox = LayoutInflater.from(getActivity()).inflate(popUpLayoutId, null, false);
        mTxtPopup = (TextView) mPopUpBox.findViewById(getResId("yst_txtanchu"));
        //卡名称
        mTxt_cardName = (TextView) view.findViewById(getResId("yst_textViewxinyongcardname"));
        //卡类型
        mTxt_cardType = (TextView) view.findViewById(getResId("yst_textViewcreditcard"));
        mTxt_cardName.setText(PhoneData.getBankname());
        mTxt_cardType.setText("信用卡");

        //返回按钮
        mImageBack = (ImageView) view.findViewById(getResId("yst_imageViewshangyibu"));
        mImageBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PhoneData.isTvPay()) {
                    //跳转到选择卡类型界面
                    ft = getFragmentManager().beginTransaction();
                    SelectCardFragment selectCardFragment = new SelectCardFragment();
                    ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
                    ft.commit();
                } else {
                    //通知服务线程支付失败
                    Contants.getServerThread().writeMsg("fail");
                    getActivity().finish();
                }
            }
        });
        mEdi_inputIdCard = (EditText) view.findViewById(getResId("yst_edit_inputidcard"));
        mEdi_inputName = (EditText) view.findViewById(getResId("yst_edit_inputname"));
        mEdi_inputValidity = (EditText) view.findViewById(getResId("yst_edit_inputyouxiaoqi"));
        mEdi_inputCvn = (EditText) view.findViewById(getResId("yst_edit_inputcvn"));
        mEdi_inputPhone = (EditText) view.findViewById(getResId("yst_edit_inputphone"));
        but_next = (Button) view.findViewById(getResId("yst_button_next"));
        //监听输入框改变事件
        final TextWatcher phoneWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Reformats only when exactly one character was inserted; the setText calls below
                // replace the whole text with a larger count, so this guard keeps the watcher from
                // reformatting its own output again.
                if(count == 1)
                {
                String str = s.toString().replace(" ", "");
                int extent = str.length();
                // Spaces are stripped and the digits regrouped as 3-4-rest: typing the 8th digit
                // of 13812345 gives "138 1234 5", while four digits 1381 give "138 1".
                if(extent > 3 && extent <= 7)
                {
                    String string1 = str.substring(0,3);//截取字符串
                    String string2 = str.substring(3);//截取字符串
                    mEdi_inputPhone.setText(string1 + " " + string2);
                    // setText resets the cursor, so it is put back at the end to let typing
                    // continue.
                    mEdi_inputPhone.setSelection(mEdi_inputPhone.getText().toString().length());
                }else if(extent > 7)
                {
                    String string1 = str.substring(0,3);//截取字符串
                    String string2 = str.substring(3,7);//截取字符串
                    String string3 = str.substring(7);//截取字符串
                    mEdi_inputPhone.setText(string1 + " " + string2 + " " + string3);
                    mEdi_inputPhone.setSelection(mEdi_inputPhone.getText().toString().length());
                }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = mEdi_inputPhone.getText().toString().replace(" ", "");
                // The button is enabled only for an ID of 15 or 18 characters, a name under 8
                // characters (an empty one included), a 4-character validity, a 3-character CVN2
                // and 11 phone digits once spaces are removed.
                if((mEdi_inputIdCard.length() == 15 || mEdi_inputIdCard.length() == 18) && mEdi_inputName.length() < 8 && mEdi_inputValidity.length() == 4 && mEdi_inputCvn.length() == 3 && str.length() == 11)
                {
                    but_next.setBackgroundColor(0xFFFF3D38);
                    but_next.setEnabled(true);
                }else
                {
                    // Only the disabled branch sets the text colour; the enabled branch leaves it
                    // as it was.
                    but_next.setBackgroundColor(0xFFDADADA);
                    but_next.setTextColor(0xFFF8F6F7);
                    but_next.setEnabled(false);
                }
            }
        };
        mEdi_inputPhone.addTextChangedListener(phoneWatcher);
        // 其余输入框改变时同样重新判断下一步按钮
        TextWatcher recheck = new RecheckWatcher(phoneWatcher);
        mEdi_inputIdCard.addTextChangedListener(recheck);
        mEdi_inputName.addTextChangedListener(recheck);
        mEdi_inputValidity.addTextChangedListener(recheck);
        mEdi_inputCvn.addTextChangedListener(recheck);

        // 点击下一步按钮事件
        but_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");// 创建LoadingDialog.加载提示条
                mDialog.show();
                final String idcard = mEdi_inputIdCard.getText().toString();// 获取身份证号码

                // The ID length is checked again here so that only a 15 or 18 character ID starts
                // a request; otherwise the pop-up shows at once and the loading dialog closes.
                if(idcard.length() != 18 && idcard.length() != 15)
                {
                    mTxtPopup.setText("您的身份证有误");
                    showDialog();
                    mDialog.dismiss();
                }else
                {
                    // outcardinfo waits for the HTTPS response, so it runs on a new thread; only
                    // the pop-up update is posted back to the UI thread.
                    Thread th = new Thread(){
                        public void run() {
                            try {
                                outcardinfo();
                                // On success outcardinfo has already committed the move to the
                                // captcha page, so only the loading dialog needs closing.
                                if (mInfoAccepted) {
                                    //控制消失
                                    mDialog.dismiss();
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTxtPopup.setText(hint);
                                            showDialog();
                                        }
                                    });
                                }
                            }catch (Exception e)
                            {
                                // An exception skips the pop-up; the loading dialog is still
                                // dismissed below.
                                e.printStackTrace();
                            }

                            mDialog.dismiss();
                        }
                    };
                    th.start();
                }
            }
        });
		// Inflate the layout for this fragment
		return view;
	}

    /**
     * Shows the shared pop-up, whose text the caller sets in mTxtPopup first, as a full-width
     * alert with the AnimBottom window animation; its OK button cancels it.
     */
    private void showDialog()
    {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(
                getActivity()).create();

        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (mPopUpBox != null) {
            // A view can have only one parent, so the pop-up is detached from the previous alert's
            // window before it becomes this one's content; otherwise setContentView would throw.
            ViewGroup parent = (ViewGroup) mPopUpBox.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        window.setContentView(mPopUpBox);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        int animBottom = getResources().getIdentifier("AnimBottom", "style", getActivity().getPackageName());
        window.setWindowAnimations(animBottom);
        Button ok = (Button) window.findViewById(getResId("yst_btn_ok"));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mAlertDialog.cancel();
            }
        });
    }

	/**
	 * 提交信用卡实名认证信息
	 *
	 */
	public void outcardinfo() {
		// Runs on the worker thread; its outcome reaches the caller only through mInfoAccepted and
		// hint.
		String name; // 姓名
		String validity; // 有效期
		String cvn; // CVN2
		String idcard; // 身份证号码
		String serverUrl; // 服务器地址
		String formatTime; // 时间格式
		String emptySign; // 空签名
		String signData; // 加密签名类型
		String orderId; // 订单号
		String respondJson; // 响应报文
		String mobile; // 手机号
		String bankcardno; //卡号

		// 未设置地址时使用默认地址
        if (PhoneData.getUrll() != null && !PhoneData.getUrll().equals("")) {
            serverUrl = PhoneData.getUrll();
        } else {
            // The fallback address is used when PhoneData holds null or an empty string.
            serverUrl = "https://pay.example:8443/forward/service";
        }

		//设置全局手机号码
		mobile = mEdi_inputPhone.getText().toString().replace(" ","");
		// PhoneData keeps the plain values; only the local copies are later replaced by encrypted
		// ones.
		PhoneData.setBindMobile(mobile);

        Date date; // 创建Date类对象
        date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); // 按照规定时间格式转化
        formatTime = sdf.format(date); // 订单编号前缀
        // Math.random() * 9 + 1 lies in [1, 10), so numCode is always 100000 to 999999; the
        // 14-digit time stamp plus, say, 523417 gives a 20-digit order id.
        int numCode = (int) ((Math.random() * 9 + 1) * 100000); // 获取订单随机值
        orderId = formatTime + numCode; // 拼装订单号
        // The same order id goes into the request and, on success, into the captcha page's
        // arguments.
        PhoneData.setNewOrderid(orderId);

		idcard = mEdi_inputIdCard.getText().toString();// 获取身份证号码
		PhoneData.setBindingId(idcard); //保存身份证号码

		name = mEdi_inputName.getText().toString();// 获取姓名
		PhoneData.setBindName(name); //保存姓名

		validity = mEdi_inputValidity.getText().toString();// 获取有效期
		PhoneData.setBindValidity(validity); //保存有效期
		cvn = mEdi_inputCvn.getText().toString(); // CVN2
		PhoneData.setBindcCvn2(cvn); //设置CVN2

		// 加密失败时对应字段为空串
		bankcardno = PhoneData.getCardNo();
		// Each field is encrypted with Enc.javaenc mode 0 on its own, so a failure empties only
		// that field and the request is still sent.
		try {
			bankcardno = Enc.javaenc(0, bankcardno,
					Contants.Path);
		} catch (Exception e1) {
			bankcardno = "";
			e1.printStackTrace();
		}
		try {
			mobile = Enc.javaenc(0, mobile, Contants.Path);
		} catch (Exception e1) {
			mobile = "";
			e1.printStackTrace();
		}
		try {
			idcard = Enc.javaenc(0, idcard, Contants.Path);
		} catch (Exception e1) {
			idcard = "";
			e1.printStackTrace();
		}
		try {
			name = Enc.javaenc(0, name, Contants.Path);
		} catch (Exception e1) {
			name = "";
			e1.printStackTrace();
		}
		try {
			validity = Enc.javaenc(0, validity, Contants.Path);
		} catch (Exception e1) {
			validity = "";
			e1.printStackTrace();
		}
		try {
			cvn = Enc.javaenc(0, cvn, Contants.Path);
		} catch (Exception e1) {
			cvn = "";
			e1.printStackTrace();
		}

		/*
		 * 先以空签名拼装报文，再对其签名
		 */
		emptySign = "";
		// The message is built twice from the same fields: first with an empty signature to
		// produce the text signed with mode 1, then with that signature in place. If signing
		// fails, signData stays empty and the sent message carries an empty signature.
		String signMsg = UrlHelper.nameAuthenticatioCreditcard(idcard,
				name, mobile, validity, cvn, orderId, emptySign, bankcardno);

		signData = "";
		try {
			signData = Enc.javaenc(1, signMsg, Contants.Path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String requestJson = UrlHelper.nameAuthenticatioCreditcard(idcard,
				name, mobile, validity, cvn, orderId, signData, bankcardno);
		JSONObject jsons = null;
		JSONObject jsonResponseData = null;
		try {
			//HttpUtil，提交请求到服务器，使用http post请求提交
			respondJson = https.SendHttpsPOST(requestJson, serverUrl,getActivity());
			 System.out.println("响应报文：" + respondJson);
			jsons = new JSONObject(respondJson);

			//判断数据是否返回
			if (jsons.getString("resultcode").equals("0000")) {

				// Two levels are checked: the outer resultcode, then errorcode inside
				// responsedata; both must be 0000 for acceptance.
				jsonResponseData = jsons.getJSONObject("responsedata");

				if (jsonResponseData.getString("errorcode").equals(
						"0000")) {
					// Set before the page switch, so the worker thread, on return, only dismisses
					// the loading dialog.
					mInfoAccepted = true;
					//保存newbindid
					PhoneData.setNewBindId(jsonResponseData.getString("newbindid"));
					//跳转到输入验证码界面
					ft = getFragmentManager().beginTransaction();
					InputCaptchaFragment inputCaptchaFragment = new InputCaptchaFragment();
					Bundle bundle = new Bundle();
					// The captcha page receives the order id under the key "orderid".
					bundle.putString("orderid", orderId);
					inputCaptchaFragment.setArguments(bundle);
					ft.replace(getResId("activity_fragment_manage"), inputCaptchaFragment);
					ft.commit();
				} else {
					// hint reads "message【code】" from the inner fields, e.g. errorinfo X and
					// errorcode 1002 give "X【1002】"; an outer failure uses errormsg and resultcode
					// instead.
					hint = jsonResponseData.getString("errorinfo") + "【"
							+ jsonResponseData.getString("errorcode") + "】";
				}
			} else {
				hint = jsons.getString("errormsg") + "【"
						+ jsons.getString("resultcode") + "】";
			}
		} catch (Exception e) {
			// Any exception ends here and reports 网络超时: a failed POST, a body that is not JSON, or
			// a missing key, since getString throws when a key is absent.
			hint = "网络超时";
			e.printStackTrace();
		}
	}
    /**
     * Resolves a view or layout id by name through ResourceLoad, using the hosting activity.
     */
    protected int getResId(String resName) {
        return ResourceLoad.getResourcesId(getActivity(), resName);
    }

	@Override
	protected boolean onBackPressed() {
        // Same two outcomes as the back image, with the TV pay test written the other way round;
        // returns true in both branches.
        if (PhoneData.isTvPay()) {
            //通知服务线程支付失败
            Contants.getServerThread().writeMsg("fail");
            getActivity().finish();
        } else {
            //跳转到选择卡类型界面
            ft = getFragmentManager().beginTransaction();
            SelectCardFragment selectCardFragment = new SelectCardFragment();
            ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
            ft.commit();
        }
        return true;
	}
}
