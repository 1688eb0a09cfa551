/*
 * Shows a payment chooser for one order and runs whichever payment path the user picks: Alipay,
 * WeChat Pay, or the in-app coin balance, with an optional red-packet discount. onCreate fills the
 * views and starts two background requests, one for red packets and one for the coin balance.
 * Their results come back as messages to mHandler, which updates the views on the dialog's thread.
 * The same handler also takes messages from the red-packet chooser and the recharge dialog, both
 * of which are given mHandler. Every outcome is reported as a PayResultEvent on the default
 * EventBus: status 0 on the success paths, 1 on failures, and 2 when the user closes or cancels.
 * The static pos carries the chosen red packet into whichever pay request is sent.
 */
package com.lorletec.gamepad.app.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.bean.Redpacketbean;
import com.lorletec.gamepad.app.util.MobileGameDialogUtil;
import com.lorletec.gamepad.app.util.OkHttpUtil;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.app.widget.DwbDialogFragement;
import com.lorletec.gamepad.app.widget.PaySwitchDwbDialogFragement;
import com.lorletec.gamepad.base.event.PayEvent;
import com.lorletec.gamepad.base.event.PayResultEvent;
import com.lorletec.gamepad.pay.ALIPayResult;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.gamepad.sdk.util.PayUtil;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build it with the Activity/PayEvent constructor. The pay params must hold subject_name, amount
 * and sys_order_id, and amount must parse with Integer.parseInt, because onCreate and mHandler
 * parse it.
 */
public class PaySwitchDialog extends Dialog {

    /**
     * The server endpoints. The WeChat one returns the prepay fields read in weichatPay, the
     * Alipay one returns the "sign" string, and the cancel one receives quitTiming=1.
     */
    public static final String WEICHATSIGN_URL = "https://api.payservice.example/gameboxer-api/tradeOrder/wenXinPay";
    public static final String ALISIGN_URL = "https://api.payservice.example/gameboxer-api/tradeOrder/aliPaySign";
    public static final String PAY_CANCEL = "https://api.payservice.example/gameboxer-api/tradeOrder/setQuitTiming";
    Activity activity;
    private PayEvent payEvent;
    /**
     * wxyh and zfbyh show the amount due under the WeChat and Alipay buttons. onCreate writes the
     * full amount, and case 2 of mHandler rewrites it after a red packet is chosen.
     */
    TextView wxyh;
    TextView zfbyh;
    TextView tvhbyh;
    RelativeLayout dwbl;
    /**
     * dwbyh1's text and dwbl's click action are set only by case 4 of mHandler, once the balance
     * request has returned.
     */
    TextView dwbyh1;
    /**
     * Created on the first weichatPay call and then reused, so later WeChat payments from this
     * dialog skip app registration.
     */
    private IWXAPI api;
    /**
     * Index into redPackets of the chosen red packet, or -1 when none is chosen. It is static; every
     * onCreate (a new order's chooser) and case 3 of mHandler reset it to -1.
     */
    public static int pos = -1;
    /**
     * alertDialog is the coin-payment confirmation built in case 4; its cancel button dismisses it
     * through this field.
     */
    AlertDialog alertDialog;

    /**
     * The recharge dialog, shown from case 4 or case 7. Case 8 dismisses it five seconds later.
     */
    DwbDialogFragement dwbDialogFragement;
    //红包数据
    private List<Redpacketbean> redPackets = new ArrayList<>();
    /**
     * The order amount parsed in onCreate, in the same integer units as the "amount" param. It is
     * static, so it holds the value from the most recent onCreate.
     */
    public static int price = 0;
    public PaySwitchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The usual constructor. It applies the input_dialog style and keeps the activity, which later
     * hosts the Alipay PayTask and the fragment dialogs.
     */
    public PaySwitchDialog(Activity activity, PayEvent payEvent) {
        this(activity, R.style.input_dialog);
        this.activity = activity;
        this.payEvent = payEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_pay_switch_dialog_layout);
        ((TextView) findViewById(R.id.product_name)).setText("商品名：" + payEvent.getPayParams().get("subject_name").toString());
        // dwbl is looked up before userDwbMoney runs because that method may hide it synchronously
        // when the user type check fails.
        dwbl=(RelativeLayout)findViewById(R.id.dwbl);


        // Both requests are asynchronous and answer through mHandler messages 1 and 4. Those are
        // handled on the thread that built the dialog only after onCreate returns, so tvhbyh,
        // dwbyh1 and the other views found below are assigned by then.
        getdata();
        userDwbMoney();

        String amount = payEvent.getPayParams().get("amount").toString();
        // amount is an integer count of the smallest unit. Case 2 divides it by 100 for display,
        // so 1999 shows as 19.99 there.
        Spanned text = Html.fromHtml("订单金额: <font color='#C19544'>￥" + PayUtil.prasePrice(Integer.parseInt(amount)) + "</font>");
        ((TextView) findViewById(R.id.money)).setText(text);

        price=Integer.parseInt(amount);
        // pos is reset here so that a red packet chosen for a previous order is not sent with this
        // one.
        pos = -1;


        findViewById(R.id.ali_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliOrderRequest();
            }
        });

        findViewById(R.id.weichat_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that WeChat is installed; no API version is compared.
                if (isWXAppInstalledAndSupported()) {
                    weichatPay();
                } else {
                    Toast.makeText(getContext(), "请先安装微信或选择其他支付方式", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 2);
                payResultEvent.setSubPayType("dialog_dismiss");
                EventBus.getDefault().post(payResultEvent);
                // dismiss() does not fire the OnCancelListener. That is why the close button posts
                // the cancel event and calls quitTiming itself.
                quitTiming();
                dismiss();
            }
        });

        // The chooser receives the current list, mHandler and the current pos, so it can show the
        // selection. It answers with message 2 for a pick or 3 for a cancel.
        findViewById(R.id.hbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySwitchDwbDialogFragement dialogFragment = new PaySwitchDwbDialogFragement(redPackets,mHandler,pos);
                dialogFragment.show(activity.getFragmentManager(), "paySwitchDwbDialogFragement");
            }
        });

        tvhbyh=(TextView)findViewById(R.id.hbyh);
        dwbyh1=(TextView)findViewById(R.id.dwbyh1);
        wxyh=(TextView)findViewById(R.id.wxyh);
        zfbyh=(TextView)findViewById(R.id.zfbyh);
        // Until a red packet is chosen, both methods show the full order amount.
        wxyh.setText(Html.fromHtml("待支付 <font color='#ff000000'>￥" + PayUtil.prasePrice(Integer.parseInt(amount)) + "</font>"));
        zfbyh.setText(Html.fromHtml("待支付 <font color='#ff000000'>￥" + PayUtil.prasePrice(Integer.parseInt(amount)) + "</font>"));
        setCanceledOnTouchOutside(false);

        // Back-key cancellation does the same as the close button: it posts status 2 with subtype
        // dialog_dismiss and tells the server to stop the order's timing.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 2);
                payResultEvent.setSubPayType("dialog_dismiss");
                EventBus.getDefault().post(payResultEvent);
                quitTiming();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog takes 80% of the screen width and 90% of its height; on a 1080x1920 portrait
        // screen that is 864x1728 pixels.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        lp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9f);
        window.setAttributes(lp);
    }

    /**
     * Requests an Alipay order string for this order, plus the chosen red packet when pos is 0 or
     * more, and then runs the Alipay SDK on it. Both the HTTP failure path and the SDK's result
     * are turned into PayResultEvents with subtype "ali".
     */
    private void aliOrderRequest() {

        // The dialog is closed before the request is sent, so no further red-packet or coin
        // choices can change pos while the request is in flight. dismiss does not fire the cancel
        // listener, so no status-2 event is posted here.
        dismiss();
        RequestParams params = new RequestParams();
        params.put("orderNumber", payEvent.getPayParams().get("sys_order_id").toString());

        if (pos>=0) {
            params.put("personalRedPacketId", redPackets.get(pos).getId());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getContext(), ALISIGN_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismiss();
                // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread
                // instead of the thread that delivers this callback. The events are posted from
                // that thread.
                Thread payThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            String sign = response.optString("sign");
                            PayTask alipay = new PayTask(activity);
                            String resultInfo = alipay.pay(sign, true);
                            ALIPayResult result = new ALIPayResult(resultInfo);
                            String resultStatus = result.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 0);
                                payResultEvent.setSubPayType("ali");
                                EventBus.getDefault().post(payResultEvent);
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 2);
                                payResultEvent.setSubPayType("ali");
                                EventBus.getDefault().post(payResultEvent);
                                PayResultEvent payEvent1 = new PayResultEvent(payEvent.getPayType(), 3);
                                payEvent1.setSubPayType("ali");
                                EventBus.getDefault().post(payEvent1);
                            } else {
                                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 1);
                                payResultEvent.setSubPayType("ali");
                                EventBus.getDefault().post(payResultEvent);
                            }
                        } catch (Exception e) {
                            PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 1);
                            payResultEvent.setSubPayType("ali");
                            EventBus.getDefault().post(payResultEvent);
                        }
                    }
                };
                payThread.start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                dismiss();
                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 1);
                payResultEvent.setSubPayType("ali");
                EventBus.getDefault().post(payResultEvent);
            }
        });
    }


    /**
     * Tells the server that the user left the payment for this order by sending quitTiming=1. Both
     * the success and the failure callbacks only call super, so the outcome changes nothing in the
     * app.
     */
    private void quitTiming() {
        RequestParams params = new RequestParams();
        params.put("orderNumber", payEvent.getPayParams().get("sys_order_id").toString());
        params.put("quitTiming", 1);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getContext(), PAY_CANCEL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Fetches WeChat prepay fields for this order, including the red packet when pos is 0 or more,
     * and hands them to the WeChat SDK. Only failures are posted from here; this method posts no
     * success event.
     */
    private void weichatPay() {
        // api is created once per dialog and registered with the app ID before its first request.
        if (api == null) {
            String WEICHAT_APPID = "YOUR_WECHAT_APP_ID";
            api = WXAPIFactory.createWXAPI(getContext(), WEICHAT_APPID);
            WXAPIFactory.createWXAPI(getContext(), null).registerApp(WEICHAT_APPID);
        }
        RequestParams params = new RequestParams();
        params.put("orderNumber", payEvent.getPayParams().get("sys_order_id").toString());

        if (pos>=0) {
            params.put("personalRedPacketId", redPackets.get(pos).getId());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getContext(), WEICHATSIGN_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismiss();
                try {
                    // A reply carrying "retcode" is treated as a server-side error. A reply
                    // without it must hold all seven fields below, or getString throws and the
                    // catch posts status 1.
                    if (response != null && !response.has("retcode")) {
                        PayReq req = new PayReq();
                        req.appId = response.getString("appid");
                        req.partnerId = response.getString("partnerid");
                        req.prepayId = response.getString("prepayid");
                        req.nonceStr = response.getString("noncestr");
                        req.timeStamp = response.getString("timestamp");
                        req.packageValue = response.getString("wx_package");
                        req.sign = response.getString("sign");
                        req.extData = "app data"; // optional
                        // sendReq hands off to the WeChat app; the payment result does not come
                        // back through this method.
                        api.sendReq(req);
                    } else {
                        PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 1);
                        payResultEvent.setSubPayType("weichat");
                        EventBus.getDefault().post(payResultEvent);
                    }
                } catch (JSONException e) {
                    PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 1);
                    payResultEvent.setSubPayType("weichat");
                    EventBus.getDefault().post(payResultEvent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismiss();
                PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 1);
                payResultEvent.setSubPayType("weichat");
                EventBus.getDefault().post(payResultEvent);
            }
        });
    }

    /**
     * A throwaway API instance with no app ID is enough for the install check.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), null);
        return api.isWXAppInstalled();
    }

    /**
     * Receives the results of the background requests and the messages from the child dialogs. It
     * is built when the dialog is constructed, so it runs on that thread and may touch views.
     * Codes 5, 7 and 8 are not sent anywhere in this file.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // amount is re-read on every message, so each case uses the current order's value.
            String amount = payEvent.getPayParams().get("amount").toString();
            switch (msg.what) {
                case 1: //可使用红包个数
                    tvhbyh.setText(redPackets.size() + "张可用");
                    break;
                case 2://选中使用红包，更新页面金额
                    // Storing the index here is what makes the next aliOrderRequest or weichatPay
                    // send this red packet's id.
                    pos = msg.arg1; //获得红包在列表中的位置
                    //计算支付，并在对话框上显示金额
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // Both values are in hundredths. With reduction "200" and amount 1000,
                    // discount is 2.0 and the text shows "优惠￥2.0" and "待支付￥8.00". The discount is
                    // not clamped, so a reduction above the amount shows a negative total.
                    Double discount = new BigDecimal((float) Integer.parseInt(redPackets.get(msg.arg1).getReduction()) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    Spanned text = Html.fromHtml(" <font color='#9c9c9c'>优惠￥" + discount + "</font>" +
                            "<font color='#ff000000'>  待支付￥" + decimalFormat.format(new BigDecimal((float) Integer.parseInt(amount) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() - discount) + "元</font>");

                    tvhbyh.setText(discount + "元可用");
                    tvhbyh.setTextColor(getContext().getResources().getColor(R.color.red_bg));
                    wxyh.setText(text);
                    zfbyh.setText(text);


                    break;
                case 3: //支付取消
                    PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 2);
                    payResultEvent.setSubPayType("dialog_dismiss");
                    EventBus.getDefault().post(payResultEvent);
                    quitTiming();
                    pos=-1;
                    dismiss();
                    break;
                case 4://电玩币
                    //余额足够时显示余额，否则提示充值

                    if (PadManager.getInstance().cu.dwbMoney>Integer.parseInt(amount)){
                        // The balance is shown as dwbMoney/10 in integer division, so 1005 shows
                        // as 100.
                        Spanned text1 = Html.fromHtml(" <font color='#9c9c9c'>余额"+PadManager.getInstance().cu.dwbMoney/10+"个</font>" +
                                "<font color='#ff000000'>  立即使用</font>");
                        dwbyh1.setText(text1);
                        dwbl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirmation asks for amount/10.0 coins, so an amount of
                                // 1000 reads "是否支付100.0电玩币". Confirming calls dwbPay, which
                                // answers through messages 6 or 10.
                                alertDialog =  new AlertDialog.Builder(getContext())
                                        .setTitle("是否支付" +Double.parseDouble(amount)/10.0 +  "电玩币")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                   dwbPay();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        })
                                        .show();
                                 alertDialog.show();



                            }
                        });
                    }else{
                        // With too small a balance, a tap opens the recharge dialog, which gets
                        // mHandler so that it can send messages back.
                        dwbyh1.setText(      "充值有优惠");
                        dwbl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dwbDialogFragement = new DwbDialogFragement(mHandler);
                                dwbDialogFragement.show(activity.getFragmentManager(), "dwbDialogFragement");
                            }
                        });
                    }

                    break;

                // Starts the coin payment and closes this dialog at once. The request's result
                // still arrives through messages 6 or 10, because mHandler outlives the dismissal.
                case 5://电玩币支付

                    dwbPay();
                    dismiss();

                    break;
                case 6://电玩币支付成功
                    dismiss();
                    Toast.makeText(getContext(), "支付成功", Toast.LENGTH_LONG).show();
                    break;
                case 7://电玩币充值框
                    dwbDialogFragement = new DwbDialogFragement(mHandler);
                    dwbDialogFragement.show(activity.getFragmentManager(), "dwbDialogFragement");
                    break;
                // The recharge dialog is closed on a fresh Handler after 5000 ms. This assumes
                // case 4 or case 7 has created dwbDialogFragement.
                case 8://电玩币充值结束5秒后关闭充值框
                    Handler handler=new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                             dwbDialogFragement.dismiss();

                        }
                    },5000);
                    break;
                // Reports a failed coin payment as status 1 with subtype "dwbi". It is sent by
                // dwbPay on a network error, an HTTP error or a non-SUCCESS result.
                case 10://电玩币支付失败
                    PayResultEvent failEvent = new PayResultEvent(payEvent.getPayType(), 1);
                    failEvent.setSubPayType("dwbi");
                    EventBus.getDefault().post(failEvent);
                    Toast.makeText(getContext(), "支付失败", Toast.LENGTH_LONG).show();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the user's red packets that apply to this order (status 1) into redPackets. It then
     * sends message 1 so the count appears. Nothing is sent on a failure, an HTTP error or a
     * non-SUCCESS result, so the count label keeps its layout text.
     */
    public void getdata() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", PadManager.getInstance().cu.uuid);
        params.put("accessToken", PadManager.getInstance().cu.accessToken);
        params.put("status", "1");
        params.put("appKey", MobileGameDialogUtil.chappkey);
        params.put("orderNumber", payEvent.getPayParams().get("sys_order_id").toString()); //订单号

        OkHttpUtil.postSubmitForm("https://api.payservice.example/gameboxer-api/redPacket/getPersonalGameRedPacket", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa", "aadad");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    Log.d("data", data);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);

                    // Each element of "list" is mapped to a Redpacketbean by field name. The
                    // list's order is the index order that pos and the chooser use.
                    if ("SUCCESS".equals(jsonObject.getString("result"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            Redpacketbean redpacketbean = JSON.toJavaObject((com.alibaba.fastjson.JSONObject) jsonArray.get(i), Redpacketbean.class);
                            redPackets.add(redpacketbean);

                        }
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Fetches the coin balance for fast-registered users only (type 2) and stores it on the shared
     * current user before case 4 reads it.
     */
    public void userDwbMoney() {

        // For any other user type, the coin row is hidden and message 4 is never sent, so dwbl
        // gets no click action.
        if (UserManagerUtil.isfastrg(getContext()) != 2) {
            dwbl.setVisibility(View.GONE);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", PadManager.getInstance().cu.uuid);
        params.put("accessToken", PadManager.getInstance().cu.accessToken);

        OkHttpUtil.postSubmitForm("https://api.payservice.example/gameboxer-api/personalUser/userDwbMoney", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa", "aadad");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);

                    if ("SUCCESS".equals(jsonObject.getString("result"))) {
                        int dwbMoney = jsonObject.getInteger("dwbMoney");
                        PadManager.getInstance().cu.dwbMoney = dwbMoney;

                    }
                    // Message 4 is sent whenever the HTTP call succeeds, even with a non-SUCCESS
                    // result. Case 4 then uses whatever dwbMoney the current user already held.
                    mHandler.sendEmptyMessage(4);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Charges this order against the coin balance. Only a 2xx reply whose result is "SUCCESS"
     * counts as paid; every other outcome goes through message 10.
     */
    public void dwbPay() {


        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNumber", payEvent.getPayParams().get("sys_order_id").toString());
        params.put("uuid", PadManager.getInstance().cu.uuid);
        params.put("accessToken", PadManager.getInstance().cu.accessToken);


        OkHttpUtil.postSubmitForm("https://api.payservice.example/gameboxer-api/tradeOrder/dwbPay", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure, like a refused payment or an HTTP error, posts a failure
                // PayResultEvent and shows a toast through message 10.
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);

                    if ("SUCCESS".equals(jsonObject.getString("result"))) {
                        // Message 6, which closes the dialog and shows the toast, is queued before
                        // the status-0 "dwbi" event is posted from this background thread.
                        mHandler.sendEmptyMessage(6);

                        PayResultEvent payResultEvent = new PayResultEvent(payEvent.getPayType(), 0);
                        payResultEvent.setSubPayType("dwbi");
                        EventBus.getDefault().post(payResultEvent);

                    } else {

                        mHandler.sendEmptyMessage(10);
                    }

                } else {
                    // An HTTP error closes the body without reading it and reports failure.
                    response.close();
                    mHandler.sendEmptyMessage(10);
                }
            }
        });
    }


}
