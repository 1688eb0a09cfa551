/*
 * Dialog for entering text, configured by the caller with an optional maximum length, an input
 * type, single-line mode when line breaks are not allowed, and prefilled content. Pressing send
 * reads the field, reports it and dismisses; touching outside does not close it.
 */
package com.lorletec.gamepad.app.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.sdk.manager.PadManager;

/**
 * Text entry dialog. The result goes back through PadManager tagged with inputId.
 */
public class InputDialog extends Dialog {
    ControllFragmentActivity activity;
   private EditText input ;

    private Button send;
    private String inputId;
    private String defaultContent;
    private int type;
    private int maxLen;
    private boolean canBr;

    /**
     * Chains to the theme constructor with the input_dialog style, then stores the settings that
     * onCreate applies when the dialog is first shown.
     */
    public InputDialog(ControllFragmentActivity activity, String inputId,String defaultContent ,int type,int maxLen,boolean canBr) {
        this(activity, R.style.input_dialog);
        this.activity = activity;
        this.inputId = inputId;
        this.defaultContent = defaultContent;
        this.type =type;
        this.maxLen =maxLen;
        this.canBr =canBr;
    }



    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_input_dialog_layout);
        input = (EditText) findViewById(R.id.input);


        // A maxLen of zero or less installs no length filter, so input length is unlimited.
        if(maxLen>0)
        {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};
            input.setFilters(filters);
        }
        // type goes straight to setInputType, so it takes InputType flag values.
        input.setInputType(type);
        if(!canBr){
            input.setLines(1);

        }
        input.setText(defaultContent==null?"":defaultContent);
        send = (Button) findViewById(R.id.send);
        setCanceledOnTouchOutside(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputCode = input.getText().toString();
                PadManager.getInstance().sendInputResult(inputId,inputCode);
                dismiss();
            }
        });

    }
}
