/*
 * onCreateView builds the recharge UI and starts a background fetch that fills chargeMenu and then
 * refreshes the grid on the UI thread. Grid taps and the two payment rows update the static
 * dposition and payType. The recharge button passes the selected menu item's id and payType to
 * getaddorder, which posts the order. On success, getaddorder either runs the Alipay flow on a
 * worker thread or sends a WeChat PayReq from the UI thread. The static handler is the outward
 * channel: it gets message 3 when the user confirms closing, and it is passed to
 * DwbwcDialogFragement after an Alipay status of 9000.
 */
package com.lorletec.gamepad.app.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorletec.gamepad.app.PadApplication;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.adapter.Adapter_GridView;
import com.lorletec.gamepad.app.page.bean.DwbChargeMenubean;
import com.lorletec.gamepad.app.util.OkHttpUtil;
import com.lorletec.gamepad.pay.ALIPayResult;
import com.lorletec.gamepad.sdk.manager.PadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Recharge dialog: loads a menu of charge options into a grid, lets the user pick Alipay or
 * WeChat, then creates an order and starts the chosen payment. handler, dposition, payType and
 * task are static; a new instance overwrites them, and its view starts at item 0 and Alipay.
 */
@SuppressLint("ValidFragment")
public class DwbDialogFragement extends DialogFragment {

    /**
     * Set by every constructor call, so the latest instance's handler is the one all code here
     * uses.
     */
    public static Handler handler = null;
    Button rechargebt;
    CheckBox wxck;
    CheckBox zfck;
    AlertDialog alertDialog;
    RelativeLayout wxl;
    RelativeLayout zfl;
    /**
     * Index into chargeMenu of the grid item last tapped. The recharge button reads it.
     */
    public static int dposition = 0;
    /**
     * Passed to Adapter_GridView in onCreateView. The fetch callback appends to this same list and
     * then calls notifyDataSetChanged.
     */
    private List<DwbChargeMenubean> chargeMenu = new ArrayList<DwbChargeMenubean>();
    Adapter_GridView listItemAdapter;
    /**
     * 0 means Alipay and 1 means WeChat. The row click handlers set it, and it is sent as the
     * order's payType.
     */
    public static int payType = 0;
    /**
     * Created on the first getaddorder call and reused afterwards to send WeChat requests.
     */
    private IWXAPI api;
    /**
     * Set to 1 when a WeChat payment request is about to be sent.
     */
    public static int task = 0;

    /**
     * The Handler given here replaces the static one shared by every instance.
     */
    public DwbDialogFragement(Handler mHandler) {
        handler = mHandler;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, which is what lets the no-title style and the input_dialog
        // theme apply to the dialog when it is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.input_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();//获取dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mView = inflater.inflate(R.layout.dwbdialogfragement_layout, null);
        MyGridView gridView = (MyGridView) mView.findViewById(R.id.gview);
        zfl = (RelativeLayout) mView.findViewById(R.id.zfl);
        wxl = (RelativeLayout) mView.findViewById(R.id.wxl);
        wxck = (CheckBox) mView.findViewById(R.id.wxck);
        zfck = (CheckBox) mView.findViewById(R.id.zfbck);
        rechargebt = (Button) mView.findViewById(R.id.rechargebt);

        // The adapter starts on an empty list. The grid stays empty until the fetch below returns
        // and appends items.
        listItemAdapter = new Adapter_GridView(getActivity(), chargeMenu);

        // Returns at once. Items arrive later through the callback.
        getDwbChargeMenu();


        ImageView recback = (ImageView) mView.findViewById(R.id.recharge_back);
        recback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Asks for confirmation first. Confirming dismisses this fragment and sends empty message
        // 3 to the handler. Declining dismisses only the alert.
        mView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog = new AlertDialog.Builder(getActivity()).setTitle("是否取消支付").setIcon(android.R.drawable.ic_dialog_info).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                handler.sendEmptyMessage(3);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).show();
                alertDialog.show();
            }
        });


        gridView.setAdapter(listItemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped cell as selected and redraws the grid so the highlight moves.
                listItemAdapter.setSeclection(position);
                listItemAdapter.notifyDataSetChanged();
                // The selected position is kept for the recharge button; it indexes chargeMenu.
                dposition = position;
            }
        });
        // Resets the static selection state, which otherwise keeps the values from an earlier
        // instance. The grid starts on item 0 and payment starts on Alipay.
        listItemAdapter.setSeclection(0);
        dposition = 0;
        payType = 0;
        zfck.setChecked(true);
        wxck.setChecked(false);

        // Selecting the Alipay row checks its box, clears the WeChat box and sets payType to 0.
        // The WeChat row below does the mirror image with 1.
        zfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zfck.setChecked(true);
                wxck.setChecked(false);
                payType = 0;
            }
        });

        wxl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxck.setChecked(true);
                zfck.setChecked(false);
                payType = 1;
            }
        });

        // Needs one payment box checked. For WeChat it also checks that the WeChat app is
        // installed before creating the order for the menu item at dposition.
        rechargebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(wxck.isChecked() || zfck.isChecked())) {
                    Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    if (payType == 1) {
                        if (!isWXAppInstalledAndSupported()) {
                            Toast.makeText(getActivity(), "请先安装微信或选择其他支付方式", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // If the menu has not loaded, chargeMenu is empty and get throws
                    // IndexOutOfBoundsException.
                    getaddorder(chargeMenu.get(dposition).getId(), payType);
                }
            }
        });


        return mView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Back presses and touches outside are ignored, so the dialog closes only through
        // recharge_back, the close confirmation or a finished Alipay payment.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null) {
            WindowManager windowManager = getActivity().getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();//实例化对象
            display.getMetrics(dm);//获取屏幕信息
            //根据屏幕大小转化
            if (dm.widthPixels > dm.heightPixels) {
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.9));
            } else {
                dialog.getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.widthPixels * 0.9));
            }
        }
    }

    /**
     * Fetches the charge menu and appends each list entry to chargeMenu. A failed call only logs, and
     * a result other than "SUCCESS" or a missing list adds nothing. A body that is not JSON makes
     * parseObject throw.
     */
    public void getDwbChargeMenu() {
        OkHttpUtil.getAnsycResponse("https://api.service.example/gameboxer-api/dwbMoney/getDwbChargeMenu", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa", "aadad");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is read into a string and then parsed.
                    String responseContent = response.body().string();
                    JSONObject json = JSON.parseObject(responseContent);
                    if ("SUCCESS".equals(json.getString("result"))) {
                        if (json.getJSONArray("list") != null) {
                            JSONArray jsonArray = json.getJSONArray("list");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject item = (JSONObject) jsonArray.get(i);
                                // Maps each list entry's fields onto a DwbChargeMenubean by name.
                                chargeMenu.add(JSON.toJavaObject(item, DwbChargeMenubean.class));
                            }
                            // The callback can run off the main thread, so the adapter refresh is
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listItemAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    /**
     * Posts an order for menuId with the given payType. On a "SUCCESS" result it starts the
     * payment that payType selects. A failed call only logs, and any other result or payType does
     * nothing further.
     */
    public void getaddorder(final int menuId, final int payType) {
        // api is the instance used later by sendReq. The separate msgApi registers the app id with
        // WeChat.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
            IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
            msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        }
        // uuid and accessToken come from the current user held by PadManager. menuId and payType
        // are sent as decimal strings; menuId 5 with WeChat becomes "5" and "1".
        Map<String, String> parmas = new HashMap<>();
        parmas.put("uuid", PadManager.getInstance().cu.uuid);
        parmas.put("accessToken", PadManager.getInstance().cu.accessToken);
        parmas.put("menuId", menuId + "");
        parmas.put("payType", payType + "");

        OkHttpUtil.postSubmitForm("https://api.service.example/gameboxer-api/dwbMoney/addOrder", parmas, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa", "aadad");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseContent = response.body().string();
                    final JSONObject json = JSON.parseObject(responseContent);
                    if ("SUCCESS".equals(json.getString("result"))) {
                        // Uses the payType parameter captured at call time, not the static field
                        // it shadows.
                        if (payType == 0) {
                            // PayTask.pay blocks until the Alipay flow returns, so it runs on its
                            // own thread rather than the UI thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    String orderinfo = json.getString("aliPayInfo");
                                    try {
                                        PayTask alipay = new PayTask(getActivity());
                                        String result = alipay.pay(orderinfo, true);

                                        ALIPayResult alipayResult = new ALIPayResult(result);
                                        // ALIPayResult extracts the status code from the raw
                                        // result string. Only 9000 and 6001 get their own
                                        // branches.
                                        String resultstatus = alipayResult.getResultStatus();
                                        if (TextUtils.equals(resultstatus, "9000")) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The Handler is created on the UI thread, so the
                                                    // delayed task also runs there. After 4000 ms it
                                                    // dismisses this dialog and opens
                                                    // DwbwcDialogFragement with the same handler.
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            //execute the task
                                                            dismiss();
                                                            new DwbwcDialogFragement(handler).show(getActivity().getFragmentManager(), "DwbwcDialogFragement");

                                                        }
                                                    }, 4000);
                                                }
                                            });
                                        } else if (TextUtils.equals(resultstatus, "6001")) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), "充值取消", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        } else {
                                            // Any status other than 9000 or 6001 ends with a
                                            // failure toast.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), "充值失败", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // An exception from the payment flow is only printed, and
                                        // no message is shown to the user.
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else if (payType == 1) {
                            // Sets both static flags before the request is built on the UI thread.
                            PadApplication.appzfsty = 1;
                            task = 1;
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // weiXinPayInfo holds a nested JSON string, which is
                                        // parsed again to fill the PayReq fields.
                                        JSONObject object = JSON.parseObject(json.getString("weiXinPayInfo"));
                                        PayReq req = new PayReq();
                                        req.appId = object.getString("appid");//appid;
                                        req.partnerId = object.getString("partnerid");//商户号;
                                        req.prepayId = object.getString("prepayid");//预支付交易会话ID;
                                        req.nonceStr = object.getString("noncestr");//随机字符串;
                                        req.timeStamp = object.getString("timestamp");//时间戳;
                                        req.packageValue = object.getString("package");//扩展;
                                        req.sign = object.getString("sign");//签名;
                                        req.extData = "app data"; // optional
                                        // Hands the signed request to the WeChat app. The payment
                                        // result is not handled in this class.
                                        api.sendReq(req);

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                }

            }
        });
    }

    /**
     * Reports only whether WeChat is installed. It uses a fresh IWXAPI created without an app id.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        return msgApi.isWXAppInstalled();

    }
}
