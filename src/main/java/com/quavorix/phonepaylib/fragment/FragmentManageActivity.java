/*
 * Hosts the payment fragments in one container and prepares the state they share. onCreate reads
 * the launch JSON, writes its two key strings to a file under the app's files directory, and
 * points Contants.Path at that file for the encryption calls. On a phone-capable device with a
 * screen under 18 inches, it stores the JSON in PhoneData and shows SelectCardFragment. Back
 * presses go first to the fragment registered through setSelectedFragment. The static initPayLib
 * starts a ServerThread for TV callers and stores it in Contants.
 */
package com.quavorix.phonepaylib.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.quavorix.phonepaylib.base.PhoneData;
import com.quavorix.phonepaylib.base.ResourceLoad;
import com.quavorix.phonepaylib.base.TvServerHandler;
import com.quavorix.phonepaylib.socket.ServerThread;
import com.quavorix.phonepaylib.util.Contants;
import com.quavorix.phonepaylib.util.TextSecret;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FragmentManageActivity extends Activity implements BackHandledInterface {
    private String jsonStr;
    private String formid;
    private String orderinfo;
    private String transdate;
    private String charest;
    private String backurl;
    private String signtype;
    private String sign;
    private String signkeyindex;
    private String miyaoone;
    private String miyaotwo;
    private String merno;
    private String mernoname;
    private String userid;
    private String orgcode;
    private String urll;
    private String returnurl;
    private String orderid;
    private String money;
    private String mobileip;
    private String urlll;
    private String reserved;
    private String reqreserved;


    /**
     * Fragment that gets the first chance to handle back presses; null until one registers itself.
     */
    private BackHandledFragment mBackHandedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int id_format_manage = getResources().getIdentifier("activity_fragment_manage", "layout", this.getPackageName());
        setContentView(id_format_manage);
        // getAppExtras must run first because it fills jsonStr and writes the key file. It reads
        // getExtras() directly, so the launching intent has to carry extras.
        getAppExtras();
        // A device without a phone radio, or with a screen of 18 inches or more, gets no fragment
        // here and the container stays empty.
        if (isPhone(this) && !isTv()) {
            PhoneData.setJsonStr(jsonStr);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SelectCardFragment selectCardFragment = new SelectCardFragment();
            ft.replace(getResId("activity_fragment_manage"), selectCardFragment);
            ft.commit();
        }
    }

    private void getAppExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        jsonStr = bundle.getString("jsonStr");
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // Each getString throws when its key is missing. The exception is caught, so a
                // missing miyaoone also leaves miyaotwo null.
                miyaoone = json.getString("miyaoone");
                miyaotwo = json.getString("miyaotwo");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String fileName = "miyue.txt";
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        // Set even when jsonStr is null; AddCardFragment passes this path to Enc.javaenc.
        Contants.Path = path + File.separator + fileName;
        TextSecret.writeTxtToFile(miyaoone, miyaotwo, path, fileName);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Example: a registered AddCardFragment returns true, so nothing further happens. With no
        // fragment, or a false result, a non-empty back stack is popped; an empty one falls
        // through to the default handling, which finishes the activity.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    //是否是手机
    public boolean isPhone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE is reported by devices without a voice radio, such as Wi-Fi-only
        // tablets.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }
        return true;
    }

    //是否是平板
    public static boolean isTablet(Context context) {
        // Masks out the screen size bucket, so both LARGE and XLARGE count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isTv() {
        //	用WindowManager对象获取当前显示对象Display
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        //	用DisplayMetrics接受Display的属性
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        //	屏幕宽高(英寸)的平方
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        //	屏幕尺寸
        double screenInches = Math.sqrt(x + y);

        //	大于9,正常情况下认为是平板,此处判段是大于18认为是电视
        if (screenInches >= 18.0f) {
            return true;
        }
        return false;
    }

    //接收电视的调用
    public static void initPayLib(Context ctx, String tvIp) {
        // The port is fixed at 9000. Each call builds and starts a new thread and replaces the
        // stored reference both here and in Contants.
        int port = 9000;
        serverThread = new ServerThread(new TvServerHandler(ctx, tvIp, port), tvIp, port);
        serverThread.start();
        Contants.setServerThread(serverThread);
    }


    /**
     * Static so that initPayLib can run without an activity instance.
     */
    static ServerThread serverThread;

    /**
     * Resolves resource ids by name through ResourceLoad for this activity.
     */
    protected int getResId(String name) {
        return ResourceLoad.getResourcesId(this, name);
    }
}
