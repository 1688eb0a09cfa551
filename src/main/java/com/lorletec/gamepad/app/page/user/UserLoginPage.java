/*
 * Login screen. onCreate sets links that open the bind-mobile and forgot-password pages and close
 * this one. login reads the two fields, shows a progress dialog and hands the credentials to
 * UserManagerUtil.lg. Its LoginListener result shows a toast, dismisses the dialog and, on
 * success, closes the screen through back.
 */
package com.lorletec.gamepad.app.page.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.util.LoginListener;
import com.lorletec.gamepad.app.util.UserManagerUtil;

public class UserLoginPage extends Activity {
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginPage.this,BindMobileActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.forgot_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginPage.this,ForgotPwdPage.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Takes a View so it fits a click-handler signature; login calls it with null.
     */
    public void back(View view){
        finish();
    }

    public void login(View view){
        // A new dialog is created on each call and kept in the field so the listener can dismiss
        // it; touches outside it do not cancel it.
        progress = new ProgressDialog(this);
        progress.setMessage("正在登录...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        String userName = ((EditText)findViewById(R.id.un)).getText().toString();
        String password = ((EditText)findViewById(R.id.pd)).getText().toString();
        UserManagerUtil.lg(this,userName, password, new LoginListener() {
            @Override
            public void onResult(boolean isOk) {
                Toast.makeText(UserLoginPage.this,(isOk?"登录成功！":"登录失败！"), Toast.LENGTH_SHORT).show();
                progress.dismiss();
                if(isOk){
                    back(null);
                }
            }
        });
    }

}
