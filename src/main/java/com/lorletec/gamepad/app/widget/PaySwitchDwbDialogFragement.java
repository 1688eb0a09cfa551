/*
 * Lists red packets in a title-less dialog. Each outcome goes back to PaySwitchDialog's handler as
 * a message, and the dialog dismisses itself after sending it. The caller's list and highlighted
 * position are passed straight to ListItemAdapter, so the row indexes the handler receives refer
 * to that same list.
 */
package com.lorletec.gamepad.app.widget;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.adapter.ListItemAdapter;
import com.lorletec.gamepad.app.page.bean.Redpacketbean;

import java.util.List;

/**
 * Red packet chooser of PaySwitchDialog. Choosing a row sends message 2 with arg1 = its index to
 * the handler; the close control sends message 3, which cancels the payment.
 */
@SuppressLint("ValidFragment")
public class PaySwitchDwbDialogFragement extends DialogFragment {

    /**
     * The caller's list itself, not a copy; position arg1 in message 2 indexes into it.
     */
    private List<Redpacketbean> redPackets;
    private Handler handler;
    private int pos;

    /**
     * The arguments arrive through the constructor rather than a Bundle, so they exist only in
     * this instance.
     */
    public PaySwitchDwbDialogFragement(List<Redpacketbean> redPackets, Handler handler, int pos) {
        this.redPackets = redPackets;
        this.handler = handler;
        this.pos = pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the style takes effect with no title
        // bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.input_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_pay_switch_dwb, null);
        ListView listView = (ListView) mView.findViewById(R.id.hb_list);
        // The list may still be empty when the red packets have not loaded yet.
        ListItemAdapter listItemAdapter = new ListItemAdapter(getActivity(), redPackets);
        listItemAdapter.setPos(pos);
        listView.setAdapter(listItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the third row sends what 2 with arg1 2; arg2 is unused and stays 0.
                handler.obtainMessage(2, position, 0).sendToTarget();
                dismiss();
            }
        });

        mView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 3 carries no arguments; the handler reads it as a close.
                handler.sendEmptyMessage(3);
                dismiss();
            }
        });
        return mView;
    }
}
