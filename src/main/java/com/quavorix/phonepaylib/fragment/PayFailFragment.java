/*
 * Shows why a payment failed and lets the user leave. getPayFailData copies the arguments into
 * fields before the view text is chosen. The home button starts an activity whose intent action is
 * the returnurl argument, passing status "1", money and orderid in extras. The back arrow and the
 * back key only finish the activity.
 */
package com.quavorix.phonepaylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorix.phonepaylib.base.ResourceLoad;

/**
 * Description: 支付失败界面
 */
public class PayFailFragment extends BackHandledFragment {

    private Button mHomePage;
    private ImageView mImageBack;
    private String urll;
    private String oldUrll;
    private String status;
    private String money;
    private String orderid;
    private String transdate;
    private String returnurl;
    private String userid;
    private String orgcode;
    private String merno;
    private String backurl;
    private String reqreserved;
    private String reserved;
    private String errorinfos;
    private String errorcodes;
    private String errormsg;
    private TextView mTxt_hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int phonePayFail = getResources().getIdentifier("fragment_pay_fail","layout", getActivity().getPackageName());
        View view = inflater.inflate(phonePayFail,
                container, false);
        // Must run before the hint is set, since the text below is built from the fields it fills.
        getPayFailData();
        mTxt_hint = (TextView) view.findViewById(getResId("yst_textViewtishia"));
        // A non-null errormsg is shown as is; otherwise errorinfos and errorcodes are joined, for
        // example "X" and "1001" give "X【1001】".
        if (errormsg==null){
            mTxt_hint.setText(errorinfos + "【" + errorcodes + "】");
        }else {
            mTxt_hint.setText(errormsg);
        }
        // The status passed back through the intent is always "1" on this screen.
        status="1";
        mHomePage = (Button) view.findViewById(getResId("yst_losefanhui"));
        mImageBack = (ImageView) view.findViewById(getResId("yst_imageViewshangyibu"));
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returnurl argument is used as the intent's action, not opened as a link, so
                // it must match an activity that handles that action.
                Intent intent=new Intent();
                intent.setAction(returnurl);
                Bundle b=new Bundle();
                b.putString("status",status);
                b.putString("money",money);
                b.putString("orderid",orderid);
                intent.putExtras(b);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * With no arguments every field stays null, and the hint then falls to the errorinfos branch.
     */
    public void getPayFailData(){
        Bundle b=getArguments();
        if (b!=null){
            orderid=b.getString("orderid");
            transdate=b.getString("transdate");
            returnurl=b.getString("returnurl");
            userid=b.getString("userid");
            orgcode=b.getString("orgcode");
            merno=b.getString("merno");
            urll =b.getString("urll");
            oldUrll=urll;
            money=b.getString("money");
            backurl=b.getString("backurl");
            reqreserved=b.getString("reqreserved");
            reserved=b.getString("reserved");
            errorinfos=b.getString("errorinfos");
            errorcodes=b.getString("errorcodes");
            errormsg=b.getString("errormsg");
        }
    }

    /**
     * Resolves view IDs by name through ResourceLoad using the hosting activity.
     */
    protected int getResId(String resName) {
        return ResourceLoad.getResourcesId(getActivity(), resName);
    }

    @Override
    protected boolean onBackPressed() {
        // Back always closes the whole activity; unlike the password screen, nothing here moves to
        // another fragment.
        getActivity().finish();
        return true;
    }
}
