/*
 * Logs the user in with a mobile number and an SMS code. All three buttons share one click
 * handler, which checks the number and then either asks UserManagerUtil to send a code or posts
 * the login. When the reply is saved as the user, the page finishes.
 */
package com.lorletec.gamepad.app.page.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.sdk.manager.PadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Login by mobile number and SMS code. A device account of this phone is bound to the number.
 * Extra "bindmobileflg" 1: opened because the login had expired.
 */
public class BindMobileActivity extends Activity implements View.OnClickListener {
    EditText mobile, code;
    Button getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        mobile = (EditText) findViewById(R.id.bind_mobile);
        code = (EditText) findViewById(R.id.bind_code);
        getCode = (Button) findViewById(R.id.bind_get_code);
        getCode.setOnClickListener(this);
        findViewById(R.id.bind_ok).setOnClickListener(this);
        findViewById(R.id.bind_back).setOnClickListener(this);
        // Only the expired-login entry shows the tip; otherwise it stays as the layout leaves it.
        if (getIntent().getIntExtra("bindmobileflg", 0) == 1) {
            TextView tip = (TextView) findViewById(R.id.bind_tip);
            tip.setText("登录已失效，请重新登录");
            tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        String phone = mobile.getText().toString().trim();
        // Back is checked before the number, so the page can be left with the field empty, while
        // the other two buttons both need a number.
        if (v.getId() == R.id.bind_back) {
            finish();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.bind_get_code) {
            UserManagerUtil.sendSmsCode(this, phone, getCode);
        } else if (v.getId() == R.id.bind_ok) {
            login(phone, code.getText().toString().trim());
        }
    }

    private void login(String phone, String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", smsCode);
        // A device user's uuid is sent when one exists, so the server can bind that account to the
        // number; with no current user the login goes without it.
        if (PadManager.getInstance().cu != null) {
            params.put("uuid", PadManager.getInstance().cu.uuid);
        }
        UserManagerUtil.post(this, "personalUser/smsLogin", params, new UserManagerUtil.Answer() {
            @Override
            public void onSuccess(String json) {
                // Only a true result from saveUser shows success and closes the page; on false the
                // page stays open.
                if (UserManagerUtil.saveUser(BindMobileActivity.this, json, 2)) {
                    Toast.makeText(BindMobileActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
