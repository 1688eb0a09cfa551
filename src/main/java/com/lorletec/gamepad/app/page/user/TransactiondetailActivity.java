/*
 * Shows one trade order passed in the launching Intent under the key "TradeOrderForUser" and lets
 * the user cancel its red-packet use. setupViews binds the views, and initialized then reads the
 * order and fills them, so it must run after setupViews. Clicks on the back image and the cancel
 * button reach widgetClick, which either finishes the screen or calls cancelorder. cancelorder
 * posts the order number to the server. On a SUCCESS result it updates the status label and hides
 * the button on the UI thread.
 */
package com.lorletec.gamepad.app.page.user;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.base.BaseActivity;
import com.lorletec.gamepad.app.page.bean.TradeOrderForUser;
import com.lorletec.gamepad.app.util.OkHttpUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TransactiondetailActivity extends BaseActivity {
    ImageView imageViewback;
    TextView tv1,tv2,tv3,tv4,tv5,tv6;
    /**
     * Order read from the Intent in initialized; cancelorder reuses its system order number.
     */
    TradeOrderForUser tradeOrderForUser;
    Button canelbt;
    @Override
    protected void setupViews() {
        imageViewback=(ImageView)findViewById(R.id.back);
        tv1=(TextView)findViewById(R.id.detail_tvprice1);
        tv2=(TextView)findViewById(R.id.detail_tvname1);
        tv3=(TextView)findViewById(R.id.detail_tvzt1);
        tv4=(TextView)findViewById(R.id.detail_tvtime1);
        tv6=(TextView)findViewById(R.id.detail_tvdh1);
        canelbt=(Button)findViewById(R.id.cancelorder);

    }

    @Override
    protected void initialized() {
        tradeOrderForUser = (TradeOrderForUser) getIntent().getSerializableExtra("TradeOrderForUser");
        imageViewback.setOnClickListener(this);
        // The amount is divided by 100 for display, e.g. 1250 becomes 12.5; dividing by 100 always
        // terminates, so the division cannot throw.
        tv1.setText(""+tradeOrderForUser.getAmount().divide(new BigDecimal(100)));
        tv2.setText(""+tradeOrderForUser.getGameName());
        // Each known status code sets its own label; any other code leaves the label as the layout
        // set it.
        if (tradeOrderForUser.getTradeStatus().equals("100")){tv3.setText("待付款");}
        if (tradeOrderForUser.getTradeStatus().equals("200")){tv3.setText("取消");}
        if (tradeOrderForUser.getTradeStatus().equals("300")){tv3.setText("成功");}
        if (tradeOrderForUser.getTradeStatus().equals("400")){tv3.setText("失败");}
        if (tradeOrderForUser.getTradeStatus().equals("600")){tv3.setText("关闭");}
        // The time is formatted in the device's default time zone as year-month-day
        // hour:minute:second.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createTime = simpleDateFormat.format(tradeOrderForUser.getCreateTime());
        tv4.setText(""+createTime);
        tv6.setText(""+tradeOrderForUser.getSysOrderNumber());
        // The cancel button only becomes visible and clickable when both flags hold exactly these
        // values; otherwise it keeps its layout visibility and no listener is attached.
        if (tradeOrderForUser.getHasUsedRedPacket()==1&&tradeOrderForUser.getIsUsed()==2){
            canelbt.setVisibility(View.VISIBLE);
            canelbt.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transactiondetail_layout;
    }


    @Override
    public void widgetClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.cancelorder:
                cancelorder();
                break;
        }

    }

    public void cancelorder() {
        Map<String, String> map = new HashMap<>();
        map.put("orderNumber",tradeOrderForUser.getSysOrderNumber());
        // The callback may run off the main thread, so the view changes below are posted with
        // runOnUiThread.
        OkHttpUtil.postSubmitForm("https://api.padvendor.example/gameboxer-api/tradeOrder/cancelRedPacketUsing", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the user gets no message and the button stays
                // visible.
                Log.d("aa", "aadad");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Reading the body with string() also closes the response.
                    JSONObject json = JSON.parseObject(response.body().string());
                    String result = json.getString("result");
                    if ("SUCCESS".equals(result)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the static mode field of TransactionActivity to 1; the
                                // button is hidden so the cancel cannot be sent twice from this
                                // screen.
                                TransactionActivity.mode = 1;
                                canelbt.setVisibility(View.GONE);
                                Toast.makeText(TransactiondetailActivity.this,"取消成功",Toast.LENGTH_LONG).show();
                                tv3.setText("取消");
                            }
                        });

                    }
                } else {
                    response.close();
                }
            }
        });

    }
}
