/*
 * Dialog whose content is inflated once, in the constructor, from a caller-chosen layout. Its
 * title and confirm label are set there, and later setContentView calls do nothing. The layout
 * must hold views with the ids btn_cancel (a Button), btn_comfirm, cancel, title, title2, title3
 * and title4. title and btn_comfirm are used at once, so a layout missing either throws a
 * NullPointerException while the dialog is built. Callers fill the extra title views through the
 * getters and attach click handlers with the three setter methods.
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

public class PingDialog extends Dialog {
	private Button btn_cancel;
	private TextView btn_comfirm;
	private TextView cancelView;
	private EditText editText, editText1;
	private TextView titleView, title2View, title3View, title4View;

	public PingDialog(Context context, int layoutRes, String title, String comfirm) {
		super(context, R.style.input_dialog);
		setCustomDialog(layoutRes, title, comfirm);
	}

	private void setCustomDialog(int layoutId, String title, String comfirm) {
		View mView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
		btn_comfirm = (TextView) mView.findViewById(R.id.btn_comfirm);
		btn_comfirm.setText(comfirm);
		cancelView = (TextView) mView.findViewById(R.id.cancel);
		titleView = (TextView) mView.findViewById(R.id.title);
		title2View = (TextView) mView.findViewById(R.id.title2);
		title3View = (TextView) mView.findViewById(R.id.title3);
		title4View = (TextView) mView.findViewById(R.id.title4);
		titleView.setText(title);
		// Calls the superclass directly, because this class's own setContentView overrides do
		// nothing.
		super.setContentView(mView);
	}

	public View getEditText() {
		return editText;
	}

	public View getEditText1() {
		return editText1;
	}

	public TextView gettitle() {
		return titleView;
	}
	public TextView gettitle2() {
		return title2View;
	}
	public TextView gettitle3() {
		return title3View;
	}
	public TextView gettitle4() {
		return title4View;
	}

	/**
	 * Sets the listener on the btn_cancel view; setOnNegativeListener sets btn_comfirm.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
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
