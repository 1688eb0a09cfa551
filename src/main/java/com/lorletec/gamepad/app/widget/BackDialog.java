/*
 * Builds a themed dialog from a layout the caller chooses, shows a message in its title view, and
 * lets callers attach click handlers to three views in that layout. The constructor inflates the
 * layout and looks up its views by id, so the layout must hold those ids. The setters work only on
 * the views found at that point. The empty setContentView overrides keep the inflated view from
 * being replaced later.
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

public class BackDialog extends Dialog {
    private Button btn_cancel;

    private TextView btn_comfirm;
    private TextView cancelView;
    private EditText editText;
    private EditText editText1;
    private TextView titleView;

    public View getEditText() {
        return editText;
    }

    public View getEditText1() {
        return editText1;
    }

    /**
     * The layout must contain btn_cancel as a Button, plus btn_comfirm, cancel and title as
     * TextViews. Otherwise a lookup returns null, or the cast throws.
     */
    public BackDialog(Context context, int layout, String message) {
        super(context, R.style.input_dialog);
        setCustomDialog(layout, message);
    }

    /**
     * Binds the listener to the btn_comfirm view.
     */
    public void setOnNegativeListener(android.view.View.OnClickListener onClickListener) {
        this.btn_comfirm.setOnClickListener(onClickListener);
    }

    private void setCustomDialog(int layout, String message) {
        View mView = LayoutInflater.from(getContext()).inflate(layout, null);
        this.btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
        this.btn_comfirm = (TextView) mView.findViewById(R.id.btn_comfirm);
        this.cancelView = (TextView) mView.findViewById(R.id.cancel);
        this.titleView =  (TextView) mView.findViewById(R.id.title);
        // Turns each literal backslash-n pair into a line break, so "a\\nb" shows on two lines. A
        // null message throws here.
        this.titleView.setText(message.replace("\\n","\n"));
        // Calls the superclass method directly, because this class's own setContentView overrides
        // do nothing.
        super.setContentView(mView);
    }
    /**
     * This override and the two below ignore their arguments, so callers cannot swap out the view
     * inflated in the constructor.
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
    /**
     * Binds the listener to the btn_cancel view.
     */
    public void setOnPositiveListener(android.view.View.OnClickListener onClickListener) {
        this.btn_cancel.setOnClickListener(onClickListener);
    }

    /**
     * Binds the listener to the view with id cancel.
     */
    public void setcnall(android.view.View.OnClickListener onClickListener) {
        this.cancelView.setOnClickListener(onClickListener);
    }
}
