/*
 * Builds a loading dialog but does not show it. Its layout, text view id and style are each looked
 * up by name in the context's package at call time.
 */
package com.quavorix.phonepaylib.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavorix.phonepaylib.base.ResourceLoad;

public class DialogUtils {

    /**
     * A loading dialog showing msg, in the style "dialog"; the caller shows and dismisses it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        int layout = context.getResources().getIdentifier("loading_dialog", "layout", context.getPackageName());
        // The view is inflated with no parent because the Dialog becomes its container, so the
        // root's layout_ attributes are not applied here.
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView tipText = (TextView) view.findViewById(ResourceLoad.getResourcesId(context, "yst_textViewloading"));
        tipText.setText(msg);
        // getIdentifier returns 0 when no style of that name exists, and a Dialog given theme 0
        // uses the context's default dialog theme.
        int style = context.getResources().getIdentifier("dialog", "style", context.getPackageName());
        Dialog loadingDialog = new Dialog(context, style);
        loadingDialog.setContentView(view);
        return loadingDialog;
    }
}
