/*
 * Shows the fixed paybindmobile layout in a themed dialog. It exposes the layout's two input
 * fields and get_code button to callers, and lets them attach click handlers to the backgroundok
 * button, the get_code button and the tvback view. All views are looked up once in the
 * constructor, so every getter and setter refers to those instances. The empty setContentView
 * overrides keep that layout from being replaced.
 */
package com.lorletec.gamepad.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;

public class CustomDialog extends Dialog {
    private Button getcode;
    private Button positiveButton;
    private TextView titleback;
    private EditText editText;
    private EditText editText1;
    public View getEditText() {
        return editText;
    }

    public View getEditText1() {
        return editText1;
    }
    /**
     * Returns the get_code Button so callers can change it, for example its text or enabled state.
     */
    public  View getbt(){
        return getcode;
    }

    public CustomDialog(Context context) {
        super(context, R.style.input_dialog);
        setCustomDialog();
    }

    /**
     * The layout must hold a TextView tvback, EditTexts background_ed and background_ed_code, and
     * Buttons backgroundok and get_code. Otherwise a setter or getter gets null, or a cast throws.
     */
    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.paybindmobile, null);
        this.titleback = (TextView) mView.findViewById(R.id.tvback);
        this.editText = (EditText) mView.findViewById(R.id.background_ed);
        this.editText1 = (EditText) mView.findViewById(R.id.background_ed_code);
        this.positiveButton = (Button) mView.findViewById(R.id.backgroundok);
        this.getcode =(Button)mView.findViewById(R.id.get_code);
        // Calls the superclass directly, because the overrides below ignore all content changes.
        super.setContentView(mView);
    }
    /**
     * This override and the two after it do nothing, so the inflated layout stays in place.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    }
    @Override
    public void setContentView(View view) {
    }
    @Override
    public void setContentView(int layoutResID) {
    }
    public void setOnPositiveListener(android.view.View.OnClickListener onClickListener) {
        this.positiveButton.setOnClickListener(onClickListener);
    }
    public void setGetcode(android.view.View.OnClickListener onClickListener) {
        this.getcode.setOnClickListener(onClickListener);
    }

    /**
     * Binds the listener to the tvback view.
     */
    public void setOnNegativeListener(android.view.View.OnClickListener onClickListener) {
        this.titleback.setOnClickListener(onClickListener);
    }
}
