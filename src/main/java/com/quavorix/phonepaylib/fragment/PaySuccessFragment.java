/*
 * Builds the success screen from a layout found by name. The order id comes from the fragment
 * arguments, and the money and return action come from PhoneData, each read once when the view is
 * created. The header image and the back key only finish the activity; only the return button also
 * sends the result intent.
 */
package com.quavorix.phonepaylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorix.phonepaylib.base.PhoneData;
import com.quavorix.phonepaylib.base.ResourceLoad;

/**
 * Description: 支付成功界面. Hands status "0", money and orderid back through an intent whose action
 * is returnurl, as PayFailFragment does with "1".
 */
public class PaySuccessFragment extends BackHandledFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int phonePaySuccess = getResources().getIdentifier("fragment_pay_success", "layout", getActivity().getPackageName());
        View view = inflater.inflate(phonePaySuccess,
                container, false);
        // The fragment must be created with arguments: getArguments() is null otherwise, and a
        // missing "orderid" key puts null into the result.
        final String orderid = getArguments().getString("orderid");
        // These are read here, at view creation, so the click listener sends the values from that
        // moment, not from click time.
        final String money = PhoneData.getMoney();
        final String returnurl = PhoneData.getReturnurl();
        view.findViewById(getResId("yst_imageViewshangyibu")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(getResId("yst_successfanhui")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The intent is implicit, so only the action string selects the receiver;
                // startActivity throws ActivityNotFoundException if no activity matches it.
                intent.setAction(returnurl);
                Bundle b = new Bundle();
                b.putString("status", "0");
                b.putString("money", money);
                b.putString("orderid", orderid);
                intent.putExtras(b);
                startActivity(intent);
                // Finishing after startActivity takes this screen off the back stack.
                getActivity().finish();
            }
        });
        return view;
    }

    protected int getResId(String resName) {
        return ResourceLoad.getResourcesId(getActivity(), resName);
    }

    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return true;
    }
}
