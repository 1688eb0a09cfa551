/*
 * Collects a new bank card number, checks it with the server, and moves to the next card-entry
 * screen. A TextWatcher regroups the digits into blocks of four as they are typed, and it enables
 * the next button for 11 to 19 digits. The next button runs outCardInfo on a worker thread, which
 * encrypts and signs the number and posts it. On success it saves the bank name and card type to
 * PhoneData and replaces this fragment; otherwise it leaves a message in hint. Back returns to
 * SelectCardFragment, or in TV pay it reports "fail" and finishes the activity.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

/*添加卡号界面*/
public class AddCardFragment extends BackHandledFragment {

    private EditText mEdiInputNewBankcard;//输入卡号
    private ImageView mImageBack;//返回上一步
    private Button mButNext;//下一步
    /**
     * Written by outCardInfo on the worker thread and read by that same thread right after the
     * call returns; outCardInfo resets it to false at the start of each query.
     */
    private boolean mCardQuerySucceeded;//是否进行下一步的判断值
    /**
     * Text view inside mPopUpBox; its text is set before each showDialog call.
     */
    private TextView mTxtPopup;//弹出框信息
    private Dialog mDialog;//进度条
    /**
     * Inflated once in onCreateView and reused by every showDialog call instead of being inflated
     * per popup.
     */
    private View mPopUpBox; //弹出框背景
    /**
     * Failure message set by outCardInfo and shown by the worker thread when the query does not
     * succeed.
     */
    private String hint;//提示信息
    private FragmentTransaction ft;
    private HttpUtil https = new HttpUtil();

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取xml中创建界面
        int id_add_card = getResources().getIdentifier("fragment_add_card", "layout", this.getActivity().getPackageName());
        // Layouts and views are found by name at runtime through getIdentifier and getResId rather
        // than R constants; a name that is not found resolves to id 0.
        View view = inflater.inflate(id_add_card, container, false);
        int id_tanchukuang = getResources().getIdentifier("tanchukuang", "layout", this.getActivity().getPackageName());
        // Inflated with no parent so that showDialog can later set it as a dialog window's
        // content.
        mPopUpBox = LayoutInflater.from(getActivity()).inflate(id_tanchukuang, null, false);
        mTxtPopup = (TextView) mPopUpBox.findViewById(getResId("yst_txtanchu"));

        //输入银行卡号
        mEdiInputNewBankcard = (EditText) view.findViewById(getResId("yst_edit_inputnewbankcard"));
        mEdiInputNewBankcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means exactly one character was inserted, so deletions and
                // multi-character pastes are not regrouped. The setText calls below fire this
                // method again with count equal to the whole new length, so they do not recurse.
                // Example: typing the fifth digit of 12345 gives changdu 5, which takes the first
                // branch, so the text becomes "1234 5" with the cursor moved to the end.
                if (count == 1) {
                    String str = s.toString();
                    str = str.replace(" ", "");
                    int changdu = str.length();
                    // Spaces are stripped first so the digits are regrouped from scratch each
                    // time; more than 20 digits matches no branch and is left as typed.
                    if (changdu > 4 && changdu <= 8) {// 截取
                        String st1 = str.substring(0, 4);
                        String st2 = str.substring(4);
                        mEdiInputNewBankcard.setText(st1 + " " + st2);
                        mEdiInputNewBankcard.setSelection(mEdiInputNewBankcard.getText().toString()
                                .length());
                    } else if (changdu > 8 && changdu <= 12) {// 截取
                        String st1 = str.substring(0, 4);
                        String st2 = str.substring(4, 8);
                        String st3 = str.substring(8);
                        mEdiInputNewBankcard.setText(st1 + " " + st2 + " " + st3);
                        mEdiInputNewBankcard.setSelection(mEdiInputNewBankcard.getText().toString()
                                .length());
                    } else if (changdu > 12 && changdu <= 16) {// 截取
                        String st1 = str.substring(0, 4);
                        String st2 = str.substring(4, 8);
                        String st3 = str.substring(8, 12);
                        String st4 = str.substring(12);
                        mEdiInputNewBankcard.setText(st1 + " " + st2 + " " + st3
                                + " " + st4);
                        mEdiInputNewBankcard.setSelection(mEdiInputNewBankcard.getText().toString()
                                .length());
                    } else if (changdu > 16 && changdu <= 20) {// 截取
                        String st1 = str.substring(0, 4);
                        String st2 = str.substring(4, 8);
                        String st3 = str.substring(8, 12);
                        String st4 = str.substring(12, 16);
                        String st5 = str.substring(16);

                        mEdiInputNewBankcard.setText(st1 + " " + st2 + " " + st3
                                + " " + st4 + " " + st5);
                        mEdiInputNewBankcard.setSelection(mEdiInputNewBankcard.getText().toString()
                                .length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                str = str.replace(" ", "");
                // The button is enabled for 11 to 19 digits, for example 16. The click handler
                // still rejects anything under 15 digits.
                if (str.length() > 10 && str.length() < 20) {
                    mButNext.setBackgroundColor(0xffff3d38);
                    mButNext.setEnabled(true);
                } else {
                    mButNext.setBackgroundColor(0xffdadada);
                    mButNext.setTextColor(0xfff8f6f7);
                    mButNext.setEnabled(false);
                }
            }
        });

        //上一步的按钮回调方法
        mImageBack = (ImageView) view.findViewById(getResId("yst_imageViewshangyibu"));
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				/*电视支付时关闭界面并返回失败，否则回到选卡界面*/
                if (!PhoneData.isTvPay()) {
                    // The new SelectCardFragment replaces this one in the container without a back
                    // stack entry.
                    ft = getFragmentManager().beginTransaction();
                    SelectCardFragment selectCardFragment = new SelectCardFragment();
                    ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
                    ft.commit();
                } else {
                    // In TV pay the outcome goes back through the server thread that initPayLib
                    // stored in Contants, so "fail" is sent before the activity closes.
                    Contants.getServerThread().writeMsg("fail");
                    getActivity().finish();
                }

            }
        });
        //点击下一步的按钮
        mButNext = (Button) view.findViewById(getResId("yst_button_next"));//下一步
        mButNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click that isFastClick flags is dropped, so no second dialog or request
                // starts.
                if (!NoFastClickUtils.isFastClick()) {

                    // The loading dialog appears before validation and is dismissed on each path
                    // below.
                    mDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                    mDialog.show();
                    String str = mEdiInputNewBankcard.getText().toString();
                    //去掉输入卡号的空格
                    str = str.replace(" ", "");
                    // Only 15 to 20 digits are sent. For example, a 12-digit number passes the
                    // button check but lands in the else branch with an error popup.
                    if (str.length() >= 15 && str.length() <= 20) {
                        // The query runs off the UI thread because outCardInfo waits for the HTTPS
                        // POST; it reports back through mCardQuerySucceeded and hint.
                        Thread thread = new Thread() {
                            public void run() {
                                try {
                                    //判断信用卡还是借记卡
                                    outCardInfo();
                                    //查询成功，已跳转至下一界面
                                    if (mCardQuerySucceeded) {
                                        mDialog.dismiss();
                                        return;
                                    } else {
										/*查询失败，显示提示框*/
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTxtPopup.setText(hint);
                                                showDialog();
                                            }
                                        });
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                mDialog.dismiss();
                            }
                        };
                        thread.start();
                    } else {
                        mTxtPopup.setText("您输入的卡号有误");
                        showDialog();
                        mDialog.dismiss();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Runs the card-bin query synchronously and stores the outcome in mCardQuerySucceeded and
     * hint. The plain digits are saved in PhoneData before encryption. The request is built twice
     * with UrlHelper.cardbinQuery: first with an empty sign to get the string to sign, then with
     * the signature. On success, card type "0" opens InputCardInfoFragment and "1" opens
     * InputCreditCardFragment.
     */
    public void outCardInfo() {
        // Cleared first so that a success from an earlier query cannot carry into this one.
        mCardQuerySucceeded = false;
        String cardno = mEdiInputNewBankcard.getText().toString();
        cardno = cardno.replace(" ", "");
        PhoneData.setCardNo(cardno);
        String urll = "";
        // PhoneData's URL is used when it is set and non-empty; otherwise the built-in gateway
        // address is used.
        if (PhoneData.getUrll() != null && !PhoneData.getUrll().equals("")) {
            urll = PhoneData.getUrll();
        } else {
            urll = "https://gateway.example:8443/forward/service";
        }
        String bankCard = "";
        try {
            // Mode 0 is passed for the card number, using the key file at Contants.Path that
            // FragmentManageActivity writes. If the call throws, bankCard stays empty and that
            // empty value is sent.
            bankCard = Enc.javaenc(0, cardno, Contants.Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cardno = bankCard;
        String sign = "";
        // Built with an empty sign to produce the exact parameter string that is signed next.
        String unsignedParam = UrlHelper.cardbinQuery(sign, cardno);

        try {
            // Mode 1 signs the unsigned parameters; the request is then rebuilt with this
            // signature.
            sign = Enc.javaenc(1, unsignedParam, Contants.Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String param = UrlHelper.cardbinQuery(sign, cardno);
        JSONObject jsonObject;
        try {
            String respondJson = https.SendHttpsPOST(param, urll, getActivity());
            // An empty reply is treated as a network timeout.
            if (respondJson.equals("")) {
                hint = "网络超时";
                mTxtPopup.setText(hint);
                showDialog();
            } else {
                System.out.println("响应报文：" + respondJson);
                jsonObject = new JSONObject(respondJson);
                // Success needs both the outer resultcode and the inner errorcode to equal "0000".
                if (jsonObject.getString("resultcode").equals("0000")) {
                    JSONObject responseData = jsonObject.getJSONObject("responsedata");
                    if (responseData.getString("errorcode").equals("0000")) {
                        mCardQuerySucceeded = true;
                        String bankname = responseData.getString("bankname");
                        PhoneData.setBankname(bankname);
                        String cardtype = responseData.getString("cardtype");
                        PhoneData.setCardtype(cardtype);
                        // A cardtype other than "0" or "1" still marks success but opens no
                        // fragment, so the worker thread only closes the dialog.
                        if (cardtype.equals("0")) {
                            ft = getFragmentManager().beginTransaction();
                            InputCardInfoFragment inputCardInfoFragment = new InputCardInfoFragment();
                            ft.replace(getResId("activity_fragment_manage"), inputCardInfoFragment);
                            ft.commit();
                        }
                        if (cardtype.equals("1")) {
                            ft = getFragmentManager().beginTransaction();
                            InputCreditCardFragment inputCreditCardFragment = new InputCreditCardFragment();
                            ft.replace(getResId("activity_fragment_manage"), inputCreditCardFragment);
                            ft.commit();
                        }
                    } else {
                        // Example: errorinfo X with errorcode 1001 gives the hint X【1001】.
                        hint = responseData.getString("errorinfo") + "【" + responseData.getString("errorcode") + "】";
                    }
                } else {
                    // An outer failure uses errormsg and resultcode from the top level instead.
                    hint = jsonObject.getString("errormsg") + "【" + jsonObject.getString("resultcode") + "】";
                }

            }
        } catch (Exception e) {
            // A malformed reply lands here.
            hint = "网络超时";
            // getString throws when a key is absent, so any missing field also ends here with the
            // timeout message.
            e.printStackTrace();
        }

    }

    /**
     * Shows mPopUpBox in a new full-width AlertDialog with a bottom animation, setting the window
     * content after show(). The shared view is first detached from any earlier popup's window,
     * because a view that still has a parent cannot be added elsewhere.
     */
    private void showDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (mPopUpBox != null) {
            ViewGroup viewGroup = (ViewGroup) mPopUpBox.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }
        window.setContentView(mPopUpBox);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int id_animbottom = getResources().getIdentifier("AnimBottom", "style", this.getActivity().getPackageName());
        window.setWindowAnimations(id_animbottom);
        Button ok = (Button) window.findViewById(getResId("yst_btn_ok"));
        // The OK button only cancels this dialog; it does not change the entered number.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.cancel();
            }
        });
    }


    /**
     * Same handling as the back image: TV pay reports "fail" and finishes, otherwise
     * SelectCardFragment is shown. Returning true tells FragmentManageActivity the press is
     * handled, so it neither pops the back stack nor finishes.
     */
    @Override
    protected boolean onBackPressed() {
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

    /**
     * Resolves a resource name through ResourceLoad against the host activity, so the fragment
     * must be attached.
     */
    protected int getResId(String name) {
        return ResourceLoad.getResourcesId(getActivity(), name);
    }
}
