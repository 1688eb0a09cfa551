/*
 * Handler that turns a message with what == 1 into a launch of FragmentManageActivity, passing
 * msg.obj as the "jsonStr" extra; any other what value is ignored.
 */
package com.quavorix.phonepaylib.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavorix.phonepaylib.fragment.FragmentManageActivity;

public class TvServerHandler extends Handler {
    private  static String  TAG="TvServerHandler";
    private Context mContext;
    private String mIp;
    private int mPort;

    public TvServerHandler(Context context, String ip, int port){
        mContext = context;
        mIp = ip;
        mPort = port;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            //Tvpost
            case 1:
                // msg.obj must be a String; any other non-null object throws ClassCastException
                // here.
                String jsonStr = (String) msg.obj;
                Log.i(TAG,"jsonStr=="+jsonStr);
                Intent intentpass = new Intent(mContext, FragmentManageActivity.class);
                intentpass.putExtra("jsonStr",jsonStr);
                // Needed because mContext may be a non-Activity context, from which startActivity
                // requires a new task.
                intentpass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intentpass);
                break;
            default:
                break;
        }

    }
}
