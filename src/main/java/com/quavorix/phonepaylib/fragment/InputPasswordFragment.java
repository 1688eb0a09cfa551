/*
 * Collects a six-character payment password twice and submits it, either by handing an encrypted,
 * signed payload to the server thread in TV mode or by posting it over HTTPS and parsing the JSON
 * reply. The pay button's click handler is the entry point: off TV mode it validates both fields,
 * runs inputSelectPay on a worker thread, and then either lets the committed PaySuccessFragment
 * stand or shows the shared popup with hint. The fields paid and hint carry the outcome from
 * inputSelectPay back to that thread. Back, from the arrow or the system key, returns to
 * SelectCardFragment, or in TV mode writes "fail" and finishes the activity.
 */
package com.quavorix.phonepaylib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * Description:支付密码
 */
public class InputPasswordFragment extends BackHandledFragment {
    /**
     * One HttpUtil instance serves every POST that inputSelectPay makes.
     */
    private HttpUtil https = new HttpUtil();
    private ImageView mImageBack;
    private EditText edi_inputSetPassword;
    private EditText edi_inputSelectPassWord;
    private Button but_pay;
    private FragmentTransaction ft;
    private TextView mTxtPopup;
    /**
     * Written by inputSelectPay on every failure path and read on the UI thread when the popup
     * text is set, after the worker thread returns.
     */
    private String hint;
    /**
     * Becomes true only when both resultcode and errorcode are "0000"; nothing here sets it back
     * to false.
     */
    private boolean paid;
    private Dialog mDialog;
    /**
     * Inflated once in onCreateView and reused by every showDialog call, which is why showDialog
     * detaches it from any earlier parent before attaching it.
     */
    private View mPopUpBox;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layouts and views are resolved by name in the host package at run time; getIdentifier
        // returns 0 when a name is not found.
        int passwordView = getResources().getIdentifier("fragment_input_password","layout", getActivity().getPackageName());
        View view = inflater.inflate(passwordView, container, false);
        int popUpLayoutId = getResources().getIdentifier("tanchukuang","layout", getActivity().getPackageName());
        mPopUpBox = LayoutInflater.from(getActivity()).inflate(popUpLayoutId, null, false);
        mTxtPopup = (TextView) mPopUpBox.findViewById(getResId("yst_txtanchu"));
        mImageBack = (ImageView) view.findViewById(getResId("yst_imageViewshangyibu"));
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same branch appears in onBackPressed, so the arrow and the system back key
                // behave alike.
                if (!PhoneData.isTvPay()) {
                    ft = getFragmentManager().beginTransaction();
                    SelectCardFragment selectCardFragment = new SelectCardFragment();
                    ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
                    ft.commit();
                } else {
                    // In TV mode there is no card screen to go back to, so the server thread is
                    // told "fail" before the activity closes.
                    Contants.getServerThread().writeMsg("fail");
                    getActivity().finish();
                }
            }
        });
        edi_inputSetPassword = (EditText) view.findViewById(getResId("yst_edit_inputshezhipws"));
        edi_inputSelectPassWord = (EditText) view.findViewById(getResId("yst_edit_inputselectpws"));

        // Edits to either field re-check the button, and it is enabled only when both fields hold
        // exactly 6 characters.
        TextWatcher recheck = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edi_inputSetPassword.length() == 6 && edi_inputSelectPassWord.length() == 6) {
                    but_pay.setBackgroundColor(0xFFFF3D38);
                    but_pay.setText("立即支付");
                    but_pay.setEnabled(true);
                } else {
                    but_pay.setBackgroundColor(0xFFDADADA);
                    but_pay.setTextColor(0xFFF8F6F7);
                    but_pay.setText("支付");
                    but_pay.setEnabled(false);
                }
            }
        };
        edi_inputSetPassword.addTextChangedListener(recheck);
        edi_inputSelectPassWord.addTextChangedListener(recheck);
        // The watcher above reads but_pay when text changes, so this assignment must be in place
        // before the first edit reaches it.
        but_pay = (Button) view.findViewById(getResId("yst_button_pays"));
        but_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NoFastClickUtils drops taps that come too close together, which keeps a double
                // tap from sending the payment twice.
                if (!NoFastClickUtils.isFastClick()) {
                    if (PhoneData.isTvPay()) {
                        // The TV path reads only the second field and does not compare it with the
                        // first; the watcher's length check is the only gate here.
                        String password = edi_inputSelectPassWord.getText().toString();
                        String cardno = Enc.javaenc(0, PhoneData.getCardNo(), Contants.Path);
                        String passWord = Enc.javaenc(0, password, Contants.Path);
                        // The payload is built twice: first with an empty sign, to get the string
                        // that is signed, then again with the sign filled in.
                        String unsigned = UrlHelper.bindingCollection(passWord,
                                PhoneData.getNewBindId(), cardno, "",
                                PhoneData.getNewOrderid());
                        String sign = "";
                        try {
                            sign = Enc.javaenc(1, unsigned, Contants.Path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //得到我们组装的参数字符串
                        String data = UrlHelper.bindingCollection(passWord,
                                PhoneData.getNewBindId(), cardno, sign,
                                PhoneData.getNewOrderid());
                        Log.i("TAGonePhone", "onePhone" + data);
                        // The signed payload goes to the server thread instead of an HTTP call,
                        // and the activity closes right after.
                        Contants.getServerThread().writeMsg(data);
                        Log.i("TAGonePhone", "onePhone" + data);
                        Toast.makeText(getActivity(), "支付密码已发送到电视", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        // The loading dialog is shown before validation, so each branch below must
                        // dismiss it, including the early failures.
                        mDialog = DialogUtils.createLoadingDialog(getActivity(),
                                "加载中...");
                        mDialog.show();
                        // Both checks lead to the same message, for example "123456" against
                        // "123457" fails here and "12345" in both fields fails the length check.
                        if (edi_inputSetPassword.getText().toString().equals(edi_inputSelectPassWord.getText().toString())) {
                            if (edi_inputSetPassword.getText().toString().length() == 6) {
                                // inputSelectPay does network I/O, so it runs on this worker
                                // thread rather than the UI thread.
                                Thread th = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            inputSelectPay();
                                            // paid true means the success screen has already
                                            // been committed, so no popup is shown.
                                            if (paid) {
                                                mDialog.dismiss();
                                                return;
                                            }
                                            // The popup touches views, so it is posted back to the
                                            // UI thread; hint was set by inputSelectPay on this
                                            // thread first.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mTxtPopup.setText(hint);
                                                    showDialog();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Reached after a caught exception as well, so the loading
                                        // dialog does not stay on screen.
                                        mDialog.dismiss();
                                    }
                                };
                                th.start();

                            } else {
                                mTxtPopup.setText("两次密码不一致或者密码不是6位数！");
                                showDialog();
                                mDialog.dismiss();
                            }
                        } else {
                            mTxtPopup.setText("两次密码不一致或者密码不是6位数！");
                            showDialog();
                            mDialog.dismiss();
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Shows mPopUpBox as a full-width, bottom-animated alert whose OK button cancels it; the
     * caller sets mTxtPopup's text before calling it.
     */
    private void showDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (mPopUpBox != null) {
            // A view can have only one parent, so the reused popup is removed from the previous
            // dialog's container before it is attached again.
            ViewGroup parentViewGroup = (ViewGroup) mPopUpBox.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        // This runs after show(), so the popup replaces the content the AlertDialog built while it
        // was being shown.
        window.setContentView(mPopUpBox);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The animation style is looked up by name like the layouts; a missing style gives 0.
        final int animBottom = getResources().getIdentifier("AnimBottom", "style",
                getActivity().getPackageName());
        window.setWindowAnimations(animBottom);
        // The OK button is found through the window because the popup is now its content view.
        Button ok = (Button) window.findViewById(getResId("yst_btn_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.cancel();
            }
        });
    }

    /**
     * Posts the encrypted card number, password and sign, then either moves to PaySuccessFragment
     * or leaves an error message in hint; a failed request or an unreadable reply leaves "网络超时".
     */
    public void inputSelectPay() {
        // A non-null, non-empty URL stored in PhoneData wins; otherwise the fixed default below is
        // used.
        String urll;
        if (PhoneData.getUrll() != null && !PhoneData.getUrll().equals("")) {
            urll = PhoneData.getUrll();
        } else {
            urll = "https://pay.example:8443/forward/service";
        }
        String password = edi_inputSetPassword.getText().toString();
        String cardno = "";
        // Each encryption has its own try block, so a failure leaves only that value as "" and the
        // request is still built and sent.
        try {
            cardno = Enc.javaenc(0, PhoneData.getCardNo(), Contants.Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String passWord = "";
        try {
            passWord = Enc.javaenc(0, password, Contants.Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String unsigned = UrlHelper.bindingCollection(passWord,
                PhoneData.getNewBindId(), cardno, "",
                PhoneData.getNewOrderid());
        String sign = "";
        try {
            sign = Enc.javaenc(1, unsigned, Contants.Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String res;
        // The same two-pass build as the TV path: the string signed above had an empty sign field,
        // and this one carries the sign.
        String data = UrlHelper.bindingCollection(passWord,
                PhoneData.getNewBindId(), cardno, sign,
                PhoneData.getNewOrderid());
        try {
            res = https.SendHttpsPOST(data, urll, getActivity());
            System.out.println("响应报文：" + res);
            JSONObject jsonobject = new JSONObject(res);
            String status = jsonobject.getString("resultcode");
            // Success needs two codes: the top-level resultcode and the errorcode inside
            // responsedata must both be "0000".
            if (status.equals("0000")) {
                JSONObject responseData = jsonobject.getJSONObject("responsedata");
                String errorCode = responseData.getString("errorcode");
                if (errorCode.equals("0000")) {
                    paid = true;
                    // 跳转到支付成功界面！
                    ft = getFragmentManager().beginTransaction();
                    PaySuccessFragment paySuccessFragment = new PaySuccessFragment();
                    Bundle b = new Bundle();
                    // The order id for the success screen comes from this fragment's own
                    // arguments, not from the reply.
                    b.putString("orderid", getArguments().getString("orderid"));
                    paySuccessFragment.setArguments(b);
                    ft.replace(getResId("activity_fragment_manage"), paySuccessFragment);
                    ft.commit();
                } else {

                    String errorinfos = responseData.getString("errorinfo");
                    String errorcodes = responseData.getString("errorcode");
                    // For example, errorinfo "X" with errorcode "1001" gives the hint "X【1001】".
                    hint = errorinfos + "【" + errorcodes + "】";
                }


            } else {

                // When resultcode itself is not "0000", there is no responsedata to read, so the
                // message is built from top-level errormsg and resultcode.
                String errormsg = jsonobject.getString("errormsg");
                String finalErrorcodes = jsonobject.getString("resultcode");
                hint = errormsg + "【" + finalErrorcodes + "】";


            }
        } catch (Exception e) {
            hint = "网络超时";
            e.printStackTrace();
        }
    }

    /**
     * Resource IDs are resolved by name through ResourceLoad instead of compiled constants, using
     * the hosting activity.
     */
    protected int getResId(String resName) {
        return ResourceLoad.getResourcesId(getActivity(), resName);
    }

    @Override
    protected boolean onBackPressed() {
        // Same branch as the back arrow's click handler.
        if (!PhoneData.isTvPay()) {
            ft = getFragmentManager().beginTransaction();
            SelectCardFragment selectCardFragment = new SelectCardFragment();
            ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
            ft.commit();
        } else {
            Contants.getServerThread().writeMsg("fail");
            getActivity().finish();
        }
        return true;
    }
}
