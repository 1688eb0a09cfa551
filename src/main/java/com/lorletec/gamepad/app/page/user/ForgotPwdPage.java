/*
 * Resets the password with a mobile number, an SMS code and a new password. One click handler
 * checks the number and then either sends a code or posts the reset. A successful reply opens the
 * login page and closes this one.
 */
package com.lorletec.gamepad.app.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.util.UserManagerUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password with an SMS code sent to the mobile number, then goes back to the password login.
 */
public class ForgotPwdPage extends Activity implements View.OnClickListener {
    EditText mobile, code, password;
    Button getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        mobile = (EditText) findViewById(R.id.forgot_mobile);
        code = (EditText) findViewById(R.id.forgot_code);
        password = (EditText) findViewById(R.id.forgot_password);
        getCode = (Button) findViewById(R.id.forgot_get_code);
        getCode.setOnClickListener(this);
        findViewById(R.id.forgot_ok).setOnClickListener(this);
        findViewById(R.id.forgot_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mobile.getText().toString().trim();
        // Back comes before the number check, so the page closes even with the field empty.
        if (v.getId() == R.id.forgot_back) {
            finish();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.forgot_get_code) {
            UserManagerUtil.sendSmsCode(this, phone, getCode);
        } else if (v.getId() == R.id.forgot_ok) {
            // The code is trimmed but the password is passed as typed, so any spaces in it are
            // kept.
            reset(phone, code.getText().toString().trim(), password.getText().toString());
        }
    }

    private void reset(String phone, String smsCode, String pwd) {
        // Both the code and the new password must be filled in before anything is sent.
        if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入验证码和新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", smsCode);
        params.put("password", pwd);
        UserManagerUtil.post(this, "personalUser/resetPassword", params, new UserManagerUtil.Answer() {
            @Override
            public void onSuccess(String json) {
                Toast.makeText(ForgotPwdPage.this, "密码已重置，请登录", Toast.LENGTH_SHORT).show();
                // The login page is started and this one is finished, so going back from the login
                // page does not return to this form.
                startActivity(new Intent(ForgotPwdPage.this, UserLoginPage.class));
                finish();
            }
        });
    }
}
