package com.lorletec.gamepad.app.widget;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletec.gamepad.app.R;

/**
 * Shown when a 电玩币 recharge is done. It answers to the handler of the payment chooser: message 5
 * pays the order with 电玩币 now, message 8 closes the recharge dialog and leaves the chooser open.
 */
@SuppressLint("ValidFragment")
public class DwbwcDialogFragement extends DialogFragment {

    private Handler handler;

    public DwbwcDialogFragement(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.input_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_dwbwc, null);
        mView.findViewById(R.id.dwbwc_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(5);
                dismiss();
            }
        });
        mView.findViewById(R.id.dwbwc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(8);
                dismiss();
            }
        });
        return mView;
    }
}
