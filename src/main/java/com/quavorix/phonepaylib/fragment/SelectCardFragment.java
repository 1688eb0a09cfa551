/*
 * Shows the user's bound bank cards and drives payment with the chosen card, plus an Alipay
 * option. onCreateView runs getBaseExtras first, which in TV mode copies the incoming order JSON
 * into fields and PhoneData and checks its sign. It then calls selectCard, which fetches the card
 * list with a blocking HTTPS POST. Tapping a card opens a password dialog whose local broadcast
 * either sends a signed payload to the TV or, on a worker thread, posts it with inputPay and
 * routes to a result fragment or popup. The shared fields cardno, newbindid, password, sign, hint
 * and resultShown carry state between these steps.
 */
package com.quavorix.phonepaylib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavorix.Enc;
import com.quavorix.phonepaylib.adapter.QueryCardAdapter;
import com.quavorix.phonepaylib.aliPayUtil.PayResult;
import com.quavorix.phonepaylib.aliPayUtil.PayUtils;
import com.quavorix.phonepaylib.base.NoFastClickUtils;
import com.quavorix.phonepaylib.base.PhoneData;
import com.quavorix.phonepaylib.base.ResourceLoad;
import com.quavorix.phonepaylib.base.UrlHelper;
import com.quavorix.phonepaylib.util.Contants;
import com.quavorix.phonepaylib.util.DialogUtils;
import com.quavorix.phonepaylib.util.HttpUtil;
import com.quavorix.phonepaylib.view.BaseListView;
import com.quavorix.phonepaylib.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the card-selection and payment state, and consumes the back key through
 * onBackPressed.
 */
public class SelectCardFragment extends BackHandledFragment {

    private String jsonStr;
    private boolean mIsTvPay;
    private BaseListView mMyQueryListView;
    private QueryCardAdapter mMyQueryAdapter;

    /**
     * The three lists are parallel and filled together by selectCard: display label, bind id and
     * full card number share one index, which is the clicked list position.
     */
    private List<String> mQueryData = new ArrayList<>();
    private List<String> mQueryBind = new ArrayList<>();
    private List<String> mQueryCardNo = new ArrayList<>();
    private HttpUtil https = new HttpUtil();
    private Dialog mDialog;

    /**
     * Set from the incoming JSON in getBaseExtras, then overwritten with a fresh signature
     * whenever a payment payload is built.
     */
    private String sign;
    private String orderid;
    private String userid;
    private String orgcode;
    private String merno;
    private String money;
    private String backurl;
    private String transdate;
    private String returnurl;
    private String reqreserved;
    private String reserved;
    /**
     * Filled by showPayFail just before they are bundled for PayFailFragment.
     */
    private String errorinfos;
    private String errorcodes;
    private String oldUrll;
    /**
     * Message text that inputPay sets on the worker thread; the popup shows it after inputPay
     * returns, unless resultShown is true.
     */
    private String hint;
    /**
     * Set true once inputPay has replaced this fragment with a success or fail screen, which
     * suppresses the popup.
     */
    private boolean resultShown;

    /**
     * True only after aliPayJoin got a virtual account; selectCard and aliPayJoin failures set it
     * false.
     */
    private boolean mOnlineResults;


    private TextView mAddCard;
    private FragmentTransaction ft;
    private ImageView mImageBack;

    private String aliPayOrder;

    /**
     * An optional minus sign followed by digits, checked by changeF2Y before it formats an amount.
     */
    public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";
    private LinearLayout mAliPay;
    private LinearLayout mWeChat;

    private View mPopUpBox;
    private TextView mTxtPopup;

    private MyDialog mPayDialog;
    /**
     * selectCard leaves these holding the last parsed row; a card tap then sets them to the chosen
     * row.
     */
    private String newbindid;
    private String cardno;
    private String bankName;
    /**
     * Stored by the password receiver in non-TV mode so that inputPay can read it on the worker
     * thread.
     */
    private String password;
    /**
     * Passed to MyDialog and checked when the fingerprint option is tapped.
     */
    private boolean mIsFingerPay;
    /**
     * The receiver that is currently registered, kept so a later tap or onDestroy can unregister
     * it.
     */
    private BroadcastReceiver mPasswordReceiver;

    /**
     * Receives PayUtils results on the thread that created the fragment. what 1 carries the raw
     * result string that PayResult parses; what 2 only closes the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    Log.i("TAG", "电视交互支付");
                    // In TV mode the result status is forwarded to the TV before any toast is
                    // shown.
                    if (mIsTvPay) {
                        Contants.getServerThread().writeMsg(resultStatus);
                        System.out.println("参数传至电视" + resultStatus);
                        Log.i("TAG", resultStatus);

                    }
                    // "9000" shows a success toast and "8000" shows a pending toast; any other
                    // status shows a failure toast. In every case the activity finishes.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                    getActivity().finish();

                }
                break;
                case 2:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    private PayUtils mAlipayUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layouts, drawables and styles are looked up by name against the host activity's package
        // instead of through R constants.
        int selectView = getResources().getIdentifier("fragment_select_card", "layout", getActivity().getPackageName());
        View view = inflater.inflate(selectView, container, false);
        // Must run before selectCard, because it fills the PhoneData values (URL, order id) that
        // the query and later requests read.
        getBaseExtras();
        mAlipayUtils = new PayUtils(getActivity(), mHandler);
        int popUpLayoutId = getResources().getIdentifier("tanchukuang", "layout", getActivity().getPackageName());
        // The popup is inflated once with no parent and reused by every showDialog call, which
        // detaches it first.
        mPopUpBox = LayoutInflater.from(getActivity()).inflate(popUpLayoutId, null, false);
        // mTxtPopup must exist before selectCard, because its error paths set the popup text.
        mTxtPopup = (TextView) mPopUpBox.findViewById(getResId("yst_txtanchu"));
        mMyQueryListView = (BaseListView) view.findViewById(getResId("yst_listview"));
        // Runs its HTTPS query inline, so this view is returned only after the response arrives or
        // the request fails.
        selectCard();
        mMyQueryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // NoFastClickUtils.isFastClick filters repeated taps, so a burst of clicks opens
                // only one dialog.
                if (!NoFastClickUtils.isFastClick()) {
                    newbindid = mQueryBind.get(position);
                    cardno = mQueryCardNo.get(position);
                    // Resets every row view held by the adapter to black text and the unselected
                    // icon, then highlights only the tapped row.
                    for (int i = 0; i < mMyQueryAdapter.mViews.size(); i++) {
                        View view1 = mMyQueryAdapter.mViews.get(i);
                        TextView t = (TextView) view1.findViewById(getResId("yst_textViewchaxuncard"));
                        ImageView img = (ImageView) view1.findViewById(getResId("yst_imageViewshifuxuanzhong"));
                        t.setTextColor(Color.BLACK);
                        int unselectedIcon = getResources().getIdentifier("yst_meixuanzhongg", "drawable", getActivity().getPackageName());
                        img.setImageResource(unselectedIcon);
                    }
                    TextView textview = (TextView) view.findViewById(getResId("yst_textViewchaxuncard"));
                    textview.setTextColor(Color.RED);
                    ImageView imageView = (ImageView) view.findViewById(getResId("yst_imageViewshifuxuanzhong"));
                    int selectedIcon = getResources().getIdentifier("yst_xuanzhongg", "drawable", getActivity().getPackageName());
                    imageView.setImageResource(selectedIcon);
                    int dialogStyle = getResources().getIdentifier("dialog", "style", getActivity().getPackageName());
                    // A new MyDialog is created on each tap; it is the source of the
                    // "passwordView" broadcast handled below.
                    mPayDialog = new MyDialog(getActivity(), dialogStyle, mIsFingerPay);
                    mPayDialog.show();
                    mPayDialog.mTvFingerPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fingerprint option does nothing here except show a hint when
                            // fingerprint pay is off.
                            if (!mIsFingerPay) {
                                Toast.makeText(getActivity(), "不支持指纹识别，请使用密码支付", Toast.LENGTH_SHORT).show();
                            }
                        }

                    });

                    // Receives the password entered in the pay dialog
                    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // TV branch: builds the same signed bindingCollection payload as
                            // inputPay, but writes it to the TV connection instead of posting it,
                            // then finishes. It does not unregister; the next card tap or
                            // onDestroy removes the receiver.
                            if (mIsTvPay) {

                                // Kept in a local, so the password field is not changed in TV
                                // mode.
                                String password = intent.getStringExtra("password");
                                // Cancel sends no password, and nothing goes to the TV.
                                if (password == null) {
                                    return;
                                }

                                // The cardno field itself is replaced by the Enc.javaenc mode 0
                                // output, which is then embedded in the payload.
                                cardno = Enc.javaenc(0, cardno, Contants.Path);
                                // The sign is made in two passes: build the payload with an empty
                                // sign, pass it through Enc.javaenc mode 1, then rebuild it with
                                // that result. If Enc throws, sign stays empty and the payload
                                // goes out that way.
                                sign = "";
                                String unsigned = UrlHelper.bindingCollection(password, newbindid,
                                        cardno, sign, PhoneData.getOrderid());

                                try {
                                    sign = Enc.javaenc(1, unsigned, Contants.Path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                String param = UrlHelper.bindingCollection(password, newbindid,
                                        cardno, sign, PhoneData.getOrderid());
                                Contants.getServerThread().writeMsg(param);
                                getActivity().finish();
                            } else {
                                // Non-TV branch: the password goes into the field that inputPay
                                // reads. A null password sends no request, but the receiver is
                                // still unregistered below.
                                password = intent.getStringExtra("password");
                                if (password != null) {
                                    // The loading dialog is shown on the UI thread before the
                                    // worker starts; inputPay dismisses it on success.
                                    mDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                                    mDialog.show();
                                    // A worker thread is used because inputPay waits on its HTTPS
                                    // POST.
                                    Thread th = new Thread() {
                                        public void run() {
                                            try {
                                                inputPay(false);
                                                // When inputPay did not switch to a result fragment,
                                                // the hint it left is shown in the popup, posted to
                                                // the UI thread.
                                                if (!resultShown) {
                                                    mDialog.dismiss();
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mDialog.dismiss();
                                                            mTxtPopup.setText(hint);
                                                            showDialog();
                                                        }

                                                    });
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    th.start();
                                }
                                // Unregistering after the first delivery means one tap triggers at
                                // most one request. Clearing the field stops onDestroy from
                                // unregistering it a second time.
                                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                                mPasswordReceiver = null;
                            }

                        }
                    };
                    // Matches the "passwordView" action broadcast through LocalBroadcastManager.
                    IntentFilter filter = new IntentFilter("passwordView");

                    // Only this app's pay dialog can send it; the receiver of an earlier tap goes first.
                    if (mPasswordReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPasswordReceiver);
                    }
                    // Remembered before registering, so onDestroy can always find the live
                    // receiver.
                    mPasswordReceiver = mBroadcastReceiver;
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);

                }
            }
        });

        // Alipay: aliPayJoin runs a blocking request that sets mOnlineResults and aliPayOrder. If
        // it fails, the activity closes. Otherwise the amount in fen is turned into yuan, for
        // example "12345" becomes "123.45", and handed to PayUtils.pay. If parsing fails, the raw
        // money string is passed instead.
        mAliPay = (LinearLayout) view.findViewById(getResId("yst_ltzfb"));
        mAliPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // In TV mode this is the amount copied from the incoming JSON by getBaseExtras.
                String money = PhoneData.getMoney();
                Log.v("支付宝接口接入", "aliPayJoin()");
                aliPayJoin();
                if (!mOnlineResults) {
                    getActivity().finish();
                } else {
                    try {
                        money = changeF2Y(Long.parseLong(money));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mAlipayUtils.pay("商品", "该测试商品的详细描述", money,
                            "https://www.pay.example:9090/alipay/alipay", aliPayOrder);


                }
            }
        });

        // The WeChat option only shows a "stay tuned" toast.
        mWeChat = (LinearLayout) view.findViewById(getResId("yst_ltwx"));
        mWeChat.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "敬请期待!", Toast.LENGTH_SHORT).show();

            }
        });
        // Same behaviour as onBackPressed: in TV mode the TV is told "fail" before the activity
        // closes.
        mImageBack = (ImageView) view.findViewById(getResId("yst_imageViewshangyibu"));
        mImageBack.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                if (mIsTvPay) {
                    Contants.getServerThread().writeMsg("fail");
                }
                getActivity().finish();
            }
        });
        mAddCard = (TextView) view.findViewById(getResId("yst_textviewaddcard"));
        mAddCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Replaces this fragment in the activity_fragment_manage container; no back-stack
                // entry is added.
                ft = getFragmentManager().beginTransaction();
                AddCardFragment addCardFragment = new AddCardFragment();
                ft.replace(getResId("activity_fragment_manage"), addCardFragment);
                ft.commit();

            }
        });

        return view;
    }

    /**
     * Acts only when PhoneData holds a JSON string, which switches to TV mode. Each key is copied
     * into a field and into PhoneData. getString throws on a missing key; the catch only logs, so
     * the keys already read stay set and the later fields stay unset.
     */
    private void getBaseExtras() {

        jsonStr = PhoneData.getJsonStr();
        if (jsonStr != null) {
            mIsTvPay = true;
            PhoneData.setIsTvPay(mIsTvPay);
            try {
                Log.v("received jsonStr", jsonStr);
                JSONObject json = new JSONObject(jsonStr);
                orderid = json.getString("orderid");
                PhoneData.setOrderid(orderid);
                money = json.getString("money");
                PhoneData.setMoney(money);
                userid = json.getString("userid");
                PhoneData.setUserid(userid);
                orgcode = json.getString("orgcode");
                PhoneData.setOrgcode(orgcode);
                merno = json.getString("merno");
                PhoneData.setMerno(merno);
                backurl = json.getString("backurl");
                PhoneData.setBackurl(backurl);
                returnurl = json.getString("returnurl");
                PhoneData.setReturnurl(returnurl);
                reqreserved = json.getString("reqreserved");
                PhoneData.setReqreserved(reqreserved);
                reserved = json.getString("reserved");
                PhoneData.setReserved(reserved);
                String signtype = json.getString("signtype");
                PhoneData.setSigntype(signtype);
                String signkeyindex = json.getString("signkeyindex");
                PhoneData.setSignkeyindex(signkeyindex);
                String charest = json.getString("charest");
                PhoneData.setCharest(charest);
                String formid = json.getString("formid");
                PhoneData.setFormid(formid);
                Log.v("formID", formid);
                transdate = json.getString("transdate");
                PhoneData.setTransdate(transdate);
                String urlll = json.getString("urlll");
                PhoneData.setUrlll(urlll);
                sign = json.getString("sign");
                oldUrll = json.getString("urll");
                PhoneData.setUrll(oldUrll);

                // Verify the signature over the payload with the sign value removed
                String yanqian = jsonStr.replace(sign, "");
                // yanqian is the raw JSON with every occurrence of the sign text removed, passed
                // through Enc.javaenc mode 1. If the result differs from sign, "7000" goes to the
                // TV and the activity closes. If Enc throws, the stripped text is compared
                // unchanged.
                Log.v("SelectFragment", jsonStr);
                try {
                    yanqian = Enc.javaenc(1, yanqian, Contants.Path);
                } catch (Exception e) {
                    Log.d("TAG", e.getMessage());
                }
                Log.v("SelectFragment", yanqian);
                Log.v("SelectFragment", sign);
                if (!sign.equals(yanqian)) {
                    String param = "7000";
                    Contants.getServerThread().writeMsg(param);
                    getActivity().finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Queries the bound cards. It uses the stored URL unless that is null or empty, in which case
     * a fixed default endpoint is used. The request is signed with the same two-pass pattern as
     * the payment payload.
     */
    private void selectCard() {
        String urll;
        if (PhoneData.getUrll() != null && !PhoneData.getUrll().equals("")) {
            urll = PhoneData.getUrll();
        } else {
            urll = "https://www.pay.example:8443/forward/service";
        }
        String sign = "";
        String unsigned = UrlHelper.querybindingCard(sign);

        try {
            sign = Enc.javaenc(1, unsigned, Contants.Path);
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
        }

        String param = UrlHelper.querybindingCard(sign);
        Log.d("查询请求报文", param);
        try {
            String respondJson = https.SendHttpsPOST(param, urll, getActivity());
            System.out.println("响应报文：" + respondJson);

            // An empty response shows the network-timeout popup and no list.
            if (respondJson.equals("")) {
                mTxtPopup.setText("网络超时");
                showDialog();
            } else {

                JSONObject jsonObject = new JSONObject(respondJson);
                if (jsonObject.getString("resultcode").equals("0000")) {
                    JSONObject responseData = jsonObject.getJSONObject("responsedata");
                    JSONArray publist = responseData.getJSONArray("publist");

                    // Each row becomes a label of bank name plus the last four digits, for example
                    // cardno ending 1234 gives "bankname( 1234 )". A card number shorter than four
                    // characters throws, and the outer catch stops all parsing.
                    for (int i = 0; i < publist.length(); i++) {
                        JSONObject list = publist.getJSONObject(i);
                        bankName = list.getString("bankname");
                        cardno = list.getString("cardno");
                        newbindid = list.getString("newbindid");

                        mQueryData.add(bankName + "( " + cardno.substring(cardno.length() - 4) + " )");
                        mQueryBind.add(newbindid);
                        mQueryCardNo.add(cardno);
                    }

                    // The rows are already added before errorcode is checked. getString on the
                    // array returns its JSON text, so an empty publist reads as "[]" and the list
                    // is hidden.
                    if (responseData.getString("errorcode").equals("0000")) {
                        if (responseData.getString("publist").equals("[]")) {
                            mMyQueryListView.setVisibility(View.GONE);
                            System.out.println("显示输入银行卡");
                        } else {
                            mMyQueryListView.setVisibility(View.VISIBLE);
                            mMyQueryAdapter = new QueryCardAdapter(getActivity().getApplicationContext(), mQueryData);
                            mMyQueryListView.setAdapter(mMyQueryAdapter);
                        }

                    } else {
                        // A non-success errorcode shows a popup formatted as errorinfo【errorcode】.
                        mTxtPopup.setText(responseData.getString("errorinfo") + "【" + responseData.getString("errorcode") + "】");
                        showDialog();
                    }

                } else {
                    // A failed resultcode shows errormsg as a toast and also blocks the Alipay
                    // path through mOnlineResults.
                    Toast.makeText(getActivity(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                    mOnlineResults = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called on the worker thread. It posts the payment for the chosen card and leaves either a
     * fragment switch with resultShown set, or a hint for the caller's popup. Unlike selectCard,
     * an empty stored URL is used as it is; only null falls back to the default.
     */
    public void inputPay(boolean isFinger) {
        String urll;
        if (PhoneData.getUrll() == null) {
            urll = "https://www.pay.example:8443/forward/service";
        } else {
            urll = PhoneData.getUrll();
        }

        String bankCard = "";
        try {
            // The card number goes through Enc.javaenc mode 0 into a local; if that throws, an
            // empty card string is sent.
            bankCard = Enc.javaenc(0, cardno, Contants.Path);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        sign = "";
        String unsigned = UrlHelper.bindingCollection(password, newbindid,
                bankCard, sign, PhoneData.getOrderid());

        try {
            sign = Enc.javaenc(1, unsigned, Contants.Path);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String param = UrlHelper.bindingCollection(password, newbindid,
                bankCard, sign, PhoneData.getOrderid());
        try {
            String respondJson = https.SendHttpsPOST(param, urll, getActivity());
            System.out.println("响应报文：" + respondJson);
            // An empty body then fails JSON parsing below, so the catch sets the same timeout
            // hint.
            if (respondJson.equals("")) {
                hint = "网络超时";
                showDialog();
            }
            JSONObject jsonObject = new JSONObject(respondJson);

            // Outcomes: "0000" opens PaySuccessFragment; "TC55" leaves a wrong-password hint with
            // the remaining tries; the listed codes open PayFailFragment; anything else leaves
            // errorinfo【errorcode】 as the hint.
            if (jsonObject.getString("resultcode").equals("0000")) {
                JSONObject responseData = jsonObject.getJSONObject("responsedata");
                if (responseData.getString("errorcode").equals("0000")) {
                    // Set before the fragment switch so the worker skips the popup.
                    resultShown = true;
                    ft = getFragmentManager().beginTransaction();
                    PaySuccessFragment paySuccessFragment = new PaySuccessFragment();
                    Bundle b = new Bundle();
                    b.putString("orderid", orderid);
                    paySuccessFragment.setArguments(b);
                    ft.replace(getResId("activity_fragment_manage"), paySuccessFragment);
                    ft.commit();
                    mDialog.dismiss();
                } else if (responseData.getString("errorcode").equals("TC55")) {
                    // countlimit "2" gives a hint saying two tries remain. A non-numeric value
                    // throws, and the catch replaces the hint with the timeout text.
                    int triesLeft = Integer.parseInt(responseData.getString("countlimit"));
                    hint = "密码错误，您还有" + triesLeft + "次，输入密码的机会！" + "[TC55]";
                } else if (responseData.getString("errorcode").equals("TC38") || responseData.getString("errorcode").equals("TC51")
                        || responseData.getString("errorcode").equals("TCBE") || responseData.getString("errorcode").equals("TCBJ")
                        || responseData.getString("errorcode").equals("TCBI") || responseData.getString("errorcode").equals("TC34")
                        || responseData.getString("errorcode").equals("TC59") || responseData.getString("errorcode").equals("TC61")
                        || responseData.getString("errorcode").equals("TC62") || responseData.getString("errorcode").equals("TCBA")
                        || responseData.getString("errorcode").equals("TCAZ")) {
                    // These codes end the flow on the fail screen instead of letting the user
                    // retry.
                    resultShown = true;
                    if (mDialog.isShowing()) {
                        mDialog.cancel();
                    }
                    showPayFail(responseData);
                } else {
                    hint = responseData.getString("errorinfo") + "【" + responseData.getString("errorcode") + "】";

                }
            } else {
                // resultcode failures use the outer errormsg and resultcode instead of the
                // responsedata fields.
                hint = jsonObject.getString("errormsg") + "【" + jsonObject.getString("resultcode") + "】";
            }
        } catch (Exception e) {
            hint = "网络超时";
            e.printStackTrace();
        }

    }

    /**
     * Converts fen to a yuan string with thousands separators. 5 gives "0.05" and 45 gives "0.45".
     * For 1234567 the integer part "12345" is walked from its last digit, adding a comma before
     * every fourth digit ("543,21"), then reversed and joined with the last two digits:
     * "12,345.67". A negative input keeps its sign: -5 gives "-0.05".
     */
    public static String changeF2Y(Long amount) throws Exception {
        if (!amount.toString().matches(CURRENCY_FEN_REGEX)) {
            throw new Exception("金额格式有误");
        }

        int flag = 0;
        String amString = amount.toString();
        if (amString.charAt(0) == '-') {
            flag = 1;
            amString = amString.substring(1);
        }
        StringBuffer result = new StringBuffer();
        if (amString.length() == 1) {
            result.append("0.0").append(amString);
        } else if (amString.length() == 2) {
            result.append("0.").append(amString);
        } else {
            String intString = amString.substring(0, amString.length() - 2);
            for (int i = 1; i <= intString.length(); i++) {
                if ((i - 1) % 3 == 0 && i != 1) {
                    result.append(",");
                }
                result.append(intString.substring(intString.length() - i, intString.length() - i + 1));
            }
            result.reverse().append(".").append(amString.substring(amString.length() - 2));
        }
        if (flag == 1) {
            return "-" + result.toString();
        } else {
            return result.toString();
        }
    }

    /**
     * Sends the error info and code plus the order fields to PayFailFragment. Those order fields
     * are assigned only by getBaseExtras, so outside TV mode they are null. A JSON failure here
     * still opens the screen, with the error fields unchanged.
     */
    private void showPayFail(JSONObject json) {
        try {
            errorinfos = json.getString("errorinfo");
            errorcodes = json.getString("errorcode");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ft = getFragmentManager().beginTransaction();
        PayFailFragment payFailFragment = new PayFailFragment();
        Bundle b = new Bundle();
        b.putString("orderid", orderid);
        b.putString("transdate", transdate);
        b.putString("returnurl", returnurl);
        b.putString("userid", userid);
        b.putString("orgcode", orgcode);
        b.putString("merno", merno);
        b.putString("urll", oldUrll);
        b.putString("money", money);
        b.putString("backurl", backurl);
        b.putString("reqreserved", reqreserved);
        b.putString("reserved", reserved);
        b.putString("errorinfos", errorinfos);
        b.putString("errorcodes", errorcodes);
        payFailFragment.setArguments(b);
        ft.replace(getResId("activity_fragment_manage"), payFailFragment);
        ft.commit();
    }

    /**
     * Asks the backend for an Alipay virtual account. It uses the stored Alipay URL unless that is
     * null or empty, and the same two-pass signing. The request blocks the calling thread.
     */
    private void aliPayJoin() {
        String urlll;
        if (PhoneData.getUrlll() != null && !PhoneData.getUrlll().equals("")) {
            urlll = PhoneData.getUrlll();
        } else {
            urlll = "https://www.pay.example:9091/forward_virtual/service";
        }
        Log.v("支付宝urlll", urlll);

        String sign = "";
        String unsigned = UrlHelper.zhifubaojieru(sign);
        try {
            sign = Enc.javaenc(1, unsigned, Contants.Path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String param = UrlHelper.zhifubaojieru(sign);
        Log.v("支付宝param", param);

        String respondJson = https.SendHttpsPOST(param, urlll, getActivity());
        try {
            JSONObject jsonObject = new JSONObject(respondJson);
            System.out.println(jsonObject);
            if (jsonObject.getString("resultcode").equals("0000")) {
                JSONObject responseData = jsonObject.getJSONObject("responsedata");

                // Success sets mOnlineResults and stores virtual_account as the order passed to
                // PayUtils.pay.
                if (responseData.getString("errorcode").equals("0000")) {
                    mOnlineResults = true;
                    aliPayOrder = responseData.getString("virtual_account");

                } else {
                    Toast.makeText(getActivity(), responseData.getString("errorinfo"), Toast.LENGTH_SHORT).show();
                    Log.v("未配置商户路由", responseData.getString("errorinfo"));
                    // A backend refusal shows errorinfo, writes "6000" to the server thread and
                    // blocks the Alipay call.
                    Contants.getServerThread().writeMsg("6000");
                    mOnlineResults = false;
                }
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                mOnlineResults = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared popup view in a bottom-anchored AlertDialog whose window content is
     * replaced after show().
     */
    private void showDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        // A View can have only one parent, so the reused popup is detached from the previous
        // dialog before setContentView; otherwise the second popup would throw.
        if (mPopUpBox != null) {
            ViewGroup parentViewGroup = (ViewGroup) mPopUpBox.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        mWindow.setContentView(mPopUpBox);
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int animBottom = getResources().getIdentifier("AnimBottom", "style", getActivity().getPackageName());
        mWindow.setWindowAnimations(animBottom);
        Button ok = (Button) mWindow.findViewById(getResId("yst_btn_ok"));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The OK button only closes the popup; the fragment stays open.
                mAlertDialog.cancel();
            }
        });
    }

    /**
     * Removes any receiver still registered, for example one left by the TV branch or a dialog
     * that never broadcast.
     */
    @Override
    public void onDestroy() {
        if (mPasswordReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPasswordReceiver);
        }
        super.onDestroy();
    }

    /**
     * All view and layout ids resolve by name through ResourceLoad against the host activity.
     */
    protected int getResId(String resName) {
        return ResourceLoad.getResourcesId(getActivity(), resName);
    }

    /**
     * Returning true consumes the back key. In TV mode the TV is told "fail" first, as the back
     * image also does.
     */
    @Override
    protected boolean onBackPressed() {
        if (mIsTvPay) {
            Contants.getServerThread().writeMsg("fail");
            getActivity().finish();
        } else {
            getActivity().finish();
        }
        return true;
    }

}
