/*
 * Inflates the given layout once in the constructor and keeps the cancel view, the btn_comfirm
 * view and the image. The three setter methods attach click listeners to these, so tapping the
 * image is the positive action. The image is handed out through getImageView for the caller to
 * fill, and later setContentView calls do nothing.
 */
package com.lorletec.gamepad.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;

/**
 * Dialog on a caller-chosen layout, which must contain the ids cancel and redpacket_img, and
 * btn_comfirm for setOnNegativeListener.
 */
public class RedpacketDialog extends Dialog {
	private Button btn_cancel;
	private TextView btn_comfirm, cancelView;
	private EditText editText, editText1;
	private TextView tele;
	ImageView redpacket_img;

	public RedpacketDialog(Context context, int layoutRes) {
		super(context, R.style.input_dialog);
		setCustomDialog(layoutRes, null);
	}

	private void setCustomDialog(int layoutId, String comfirm) {
		View mView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		cancelView = (TextView) mView.findViewById(R.id.cancel);
		btn_comfirm = (TextView) mView.findViewById(R.id.btn_comfirm);
		redpacket_img = (ImageView) mView.findViewById(R.id.redpacket_img);
		// Calls the superclass directly, because the overrides below ignore every call.
		super.setContentView(mView);
	}

	public View getEditText() {
		return editText;
	}

	public View getEditText1() {
		return editText1;
	}

	public ImageView getImageView() {
		return redpacket_img;
	}


	/**
	 * Replaces any click listener set earlier on the image, including one set through
	 * getImageView.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		redpacket_img.setOnClickListener(listener);
	}

	public void setcnall(View.OnClickListener listener) {
		cancelView.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		btn_comfirm.setOnClickListener(listener);
	}

	// The content is fixed in setCustomDialog; later calls are ignored.
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}

	@Override
	public void setContentView(int layoutResID) {
	}
}
