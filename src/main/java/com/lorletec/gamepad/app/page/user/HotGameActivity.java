/*
 * Shows a waiting text and posts the QR code's channel code and appkey to the server, then starts
 * the app whose package name comes back; each outcome ends with finish.
 */
package com.lorletec.gamepad.app.page.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorletec.gamepad.app.util.MobileGameDialogUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 打开已安装的手游：按二维码的渠道码和appkey查询手游包名，启动后关闭
 */
public class HotGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setText("正在打开手游...");
        setContentView(tip);

        RequestParams params = new RequestParams();
        // The intent extras chanu_info and chappkey are sent as the form fields code and appKey.
        params.put("code", getIntent().getStringExtra("chanu_info"));
        params.put("appKey", getIntent().getStringExtra("chappkey"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.gamebox.example/gameboxer-api/personalUser/getMobileGame", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optString gives an empty string for a missing key, so only an explicit "SUCCESS"
                // result starts the app.
                if (response != null && "SUCCESS".equals(response.optString("result"))) {
                    MobileGameDialogUtil.startAPP(HotGameActivity.this, response.optString("packageName"));
                } else {
                    Toast.makeText(HotGameActivity.this, "获取手游信息失败", Toast.LENGTH_SHORT).show();
                }
                // Finishes after the attempt either way, leaving only the started app or the
                // toast.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(HotGameActivity.this, "获取手游信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(HotGameActivity.this, "获取手游信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
