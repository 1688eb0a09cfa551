/*
 * Counts down on a resend-verification-code button: each tick disables it and shows the remaining
 * seconds on grey, and the finish restores the text, clickability, size and selector background.
 * Timing starts through CountDownTimer.start.
 */
package com.lorletec.gamepad.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.lorletec.gamepad.app.R;

public class TimeCountUtil extends CountDownTimer {

    private Activity mActivity;
    private Button btn;

    public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mActivity = mActivity;
        this.btn = btn;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division floors the seconds, so 59,999 ms shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        btn.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        btn.setTextSize(12);
        SpannableString spannableString = new SpannableString(btn.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        // Blackens the first two characters, the digits in "59秒后…", but a single digit such as
        // "9秒…" colours the digit and the next character.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(spannableString);
    }

    @Override
    public void onFinish() {
        btn.setText("重新获取验证码");
        btn.setClickable(true);
        btn.setTextSize(13);
        btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_selector));
    }

}
