/*
 * Runs the home screen of a gamepad app: it starts the pad client, restores the saved user, plays
 * a two-step logo animation and only then builds the host list, starts network monitoring and
 * scans for hosts. Hosts found by scanning (via the handler) or read from a scanned QR code both
 * end in toControllPage, which opens the control screen and finishes this activity. Push extras
 * with mode 2 start a mobile-game download, and broadcasts from DWBService offer app updates.
 * Shared state includes the result flag from startClient, the has_showd badge flag mirrored from
 * the "user-cfg" preferences, and PadManager's canStopSO, which decides in onDestroy whether
 * scanning and the client are stopped.
 */
package com.lorletec.gamepad.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.lorletec.gamepad.app.page.ControllFragmentActivity;
import com.lorletec.gamepad.app.page.DownloadProgressDialog;
import com.lorletec.gamepad.app.page.GameCenterH5Activity;
import com.lorletec.gamepad.app.page.user.BindMobileActivity;
import com.lorletec.gamepad.app.page.user.UserCenterPage;
import com.lorletec.gamepad.app.util.CheckUpdateUtil;
import com.lorletec.gamepad.app.util.CircleTransform;
import com.lorletec.gamepad.app.util.LoginListener;
import com.lorletec.gamepad.app.util.MobileGameDialogUtil;
import com.lorletec.gamepad.app.util.OkHttpUtil;
import com.lorletec.gamepad.app.util.SimpleAnimationListener;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.app.util.WiFiUtil;
import com.lorletec.gamepad.app.widget.BackDialog;
import com.lorletec.gamepad.app.widget.HostMainLayout;
import com.lorletec.gamepad.app.zxing.activity.CaptureActivity;
import com.lorletec.gamepad.sdk.core.U;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.tv.sdk.core.data.Host;
import com.lorletec.tv.sdk.core.listener.ScanListener;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

// 主信道layout
public class MainActivity extends Activity {
    /**
     * Request code passed to startActivityForResult for the capture screen; onActivityResult only
     * handles results carrying this code with RESULT_OK.
     */
    public static final int REQUEST_CODE_SCAN = 0;
    ImageView main_logo;
    /**
     * Full text of the last scanned QR code; static, so it outlives this instance.
     */
    public static String content;
    ImageView scanButton;
    TextView wifiname;
    AlertDialog alertDialog ;
    /**
     * Mirrors the "hasck" preference, which becomes true once the user taps the user-center icon;
     * while false, the red badge is shown.
     */
    boolean has_showd = false;

    /**
     * Read from push extras in handlePushIntent; only the value 2 triggers any action.
     */
    int mode = 0;
    /**
     * Set when a mode-2 push was handled on Wi-Fi, so onResume skips handlePushIntent and does not
     * start the same download again; onNewIntent clears it so a new push is handled.
     */
    boolean ismode = false;          // true移动端已下载
     /**
      * Whether startClient succeeded; onResume retries while false, and a QR scan is refused with
      * a dialog while it stays false.
      */
     boolean result=false;

    /**
     * IP address taken from the scanned QR code; ip2 holds this device's local address, and both
     * are passed on when the phone is not on Wi-Fi.
     */
    public static String ip1;
    public static String ip2;

    private ImageView logo;

    private DownloadProgressDialog downloadProgressDialog;

    private NetWorkBroadCast netWorkBroadCast;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms
     * finishes the activity.
     */
    private long mExitTime = 0;

    private LinearLayout root;

    private ImageView imageView;
    private ImageView imageViewred;

    /**
     * Null until the logo animation has finished and initMainPage has run, which is why
     * scanListener checks it.
     */
    private HostMainLayout hostMainLayout;

    // 新版本提示
    private BroadcastReceiver newVersionTip = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Registered on the application context for "action.dwb.new_version" and
            // "reload_controll", but only the new-version action does anything; other actions fall
            // through.
            if (intent == null) {
                return;
            }

            if ("action.dwb.new_version".equals(intent.getAction())) {
                final String url = intent.getStringExtra("download_url");
                String updateMessage = intent.getStringExtra("updateMessage");

                final  BackDialog backDialog = new BackDialog(MainActivity.this, R.layout.dialog_layout_appupdate, updateMessage);
                Window dialogWindow = backDialog.getWindow();
                Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // Portrait gets a taller dialog than landscape; for example a 1080x1920 portrait
                // display gives 756 wide by 1536 high, a 1920x1080 landscape one gives 960 by 540.
                if (d.getHeight()>d.getWidth()) {
                    lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
                    lp.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
                } else {
                    lp.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
                    lp.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的0.5
                }

                // The negative button hands the download URL from the broadcast to DWBService with
                // the download action; the positive button only closes the dialog.
                backDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MainActivity.this, DWBService.class);
                        i.setAction("action.dwb.download_new_version");
                        i.putExtra("download_url", url);
                        startService(i);
                        backDialog.dismiss();
                    }
                });

                backDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backDialog.dismiss();
                    }
                });
                // Outside taps do not close the dialog, so the user has to press one of its two
                // buttons.
                backDialog.setCanceledOnTouchOutside(false);
                backDialog.show();
            }
        }
    };

    /**
     * HostMainLayout receives this handler in initMainPage; a message with what 0 must carry a
     * Host in obj and goes to the control page in mode 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 跳转到控制页
                toControllPage((Host) msg.obj, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        MobclickAgent.onEvent(this," home");


         // Kept so onResume can retry the start and the scan flow can refuse to connect while it
         // is false.
         result = PadManager.getInstance().startClient();

        // 初始化设备参数
        PadManager.getInstance().initDeviceParam(this);

        root = findViewById(R.id.root);
        imageView = findViewById(R.id.user_center);
        imageViewred = findViewById(R.id.user_redpacket);
        main_logo=findViewById(R.id.main_logo);
        scanButton = findViewById(R.id.saomiao);
        wifiname = findViewById(R.id.wifi);

        // Runs after the views are looked up because it changes the user-center icon and its red
        // badge.
        fastrg();

        if (((PadApplication) getApplication()).isDwb()) {
            main_logo.setImageDrawable(getResources().getDrawable(R.mipmap.main_logo));
        }else {
            main_logo.setImageDrawable(getResources().getDrawable(R.mipmap.main_logo1));
        }
        // Starts the animation chain whose end calls initMainPage, so the host list appears only
        // after both animation steps.
        startLogoAnim();

        /*用户中心*/
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving "hasck" as true keeps the badge hidden in later checks by fastrg,
                // getheadimg and onResume; commit writes synchronously before the next screen
                // opens.
                SharedPreferences spf =MainActivity.this.getSharedPreferences("user-cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                editor.putBoolean("hasck",true);
                editor.commit();
                imageViewred.setVisibility(View.GONE);
                if (UserManagerUtil.isLogin()){
                    startActivity(new Intent(MainActivity.this, UserCenterPage.class));
                }else {
                    startActivity(new Intent(MainActivity.this, BindMobileActivity.class));
                }
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        // Handles any push extras on the launch intent; showRedPackage returns at once if no user
        // was restored.
        handlePushIntent();
        showRedPackage();

        IntentFilter intentFilter = new IntentFilter("action.dwb.new_version");
        intentFilter.addAction("reload_controll");
        // Registered on the application context, so onDestroy must unregister it there as well.
        getApplication().registerReceiver(newVersionTip, intentFilter);


        //统计
        PushAgent.getInstance(this).onAppStart();

        // doCheckNewVersion returns false only on Android 6.0 and later without storage
        // permission; the request uses code 10, whose result runs the check again.
        if (!doCheckNewVersion()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
    }


    /**
     * Asks DWBService to check for a new app version once storage can be written; before Android
     * 6.0 the permission is granted at install, so it always starts the check and returns true.
     */
    private boolean doCheckNewVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {

                // 检查更新
                Intent checkUpdateService = new Intent(MainActivity.this, DWBService.class);
                checkUpdateService.setAction("action.dwb.check_app_new_version");
                startService(checkUpdateService);
                return true;
            } else {
                return false;
            }

        } else {
            startService(new Intent(MainActivity.this, DWBService.class).setAction("action.dwb.check_app_new_version"));
            return true;
        }

    }

    /**
     * Returns at once when PadManager already holds cu; otherwise a Base64 "user" preference is
     * decoded into a new U and its uuid is added as a push alias. The value of isfastrg then picks
     * the branch: 1 only sets the badge, 2 loads the avatar, and anything else runs fastRegister
     * first.
     */
    private void fastrg(){
        if (PadManager.getInstance().cu!=null){return;}
        SharedPreferences spf =this.getSharedPreferences("user-cfg", MODE_PRIVATE);
        String user = spf.getString("user","");
         has_showd =spf.getBoolean("hasck",false);
        if (!TextUtils.isEmpty(user)) {
            user = UserManagerUtil.decodeBase64(user);
            try {
                PadManager.getInstance().cu =new U(user);
                PushAgent.getInstance(MainActivity.this).addAlias(PadManager.getInstance().cu.uuid, "uuid", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            } catch (JSONException e) {
                // If the decoded string cannot be parsed, cu stays null and the registration
                // branch below decides what to do next.
                e.printStackTrace();
            }
        }

        if (UserManagerUtil.isfastrg(this)==1){
            if (has_showd){
                imageView.setImageResource(R.mipmap.user_center_no_login);
                imageViewred.setVisibility(View.GONE);
            }
            else{
                imageViewred.setVisibility(View.VISIBLE);
            }

        }else if ( UserManagerUtil.isfastrg(this)==2){
            getheadimg();
        }else {
            // On success the red-packet check runs again, since its first call in onCreate returns
            // early while cu is null.
            UserManagerUtil.fastRegister(this, new LoginListener() {
                @Override
                public void onResult(boolean result) {
                    if (result){
                        showRedPackage();
                        if (has_showd){
                            imageView.setImageResource(R.mipmap.user_center_no_login);
                            imageViewred.setVisibility(View.GONE);
                        }
                        else{
                            imageViewred.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras for handlePushIntent; clearing ismode
        // lets this new push be handled.
        this.setIntent(intent);
        ismode = false;
        handlePushIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);

        // Scanning stops while the screen is hidden; onResume starts it again with the same
        // listener.
        PadManager.getInstance().removeScanListener(scanListener);
        PadManager.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set back to true each time this screen returns, so onDestroy stops the client unless
        // toControllPage clears it again.
        PadManager.getInstance().canStopSO = true;
        if (!result){
           result = PadManager.getInstance().startClient();
        }
        SharedPreferences spf =this.getSharedPreferences("user-cfg", MODE_PRIVATE);
        // Read again because the user-center screens may have changed the badge flag since the
        // last check.
        has_showd =spf.getBoolean("hasck",false);
        if (UserManagerUtil.isLogin()){
            getheadimg();
        }else{
            ImageView userCenterView = findViewById(R.id.user_center);
            userCenterView.setImageResource(R.mipmap.user_center_no_login);

        }

        showWifiName();

        MobclickAgent.onResume(this);
        PadManager.getInstance().scan4Server(scanListener);
        // A Wi-Fi prompt left open, for example after the user went to Wi-Fi settings, is closed;
        // handlePushIntent below shows it again if there is still no Wi-Fi.
        if (alertDialog!=null){
            if (alertDialog.isShowing()){
                alertDialog.dismiss();
            }
        }

        if (ismode){
            return;
        }
        handlePushIntent();

    }

    /**
     * Before Android 6.0 the connection state decides the label; later versions try the network
     * name first and fall back to the connection check, so a connected phone with no readable name
     * keeps its previous label.
     */
    private void showWifiName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (WiFiUtil.isWifiConnected(MainActivity.this)) {
                wifiname.setText("手机wifi：" + WiFiUtil.getWifiName(MainActivity.this));
            } else {
                wifiname.setText("未连接WIFI ");
            }
        } else {
            String wifiName = WiFiUtil.getWifiName(MainActivity.this);
            if (!TextUtils.isEmpty(wifiName)) {
                wifiname.setText("手机wifi：" + wifiName);
            } else if (!WiFiUtil.isWifiConnected(MainActivity.this)) {
                wifiname.setText("未连接WIFI ");
            }
        }

    }


    /**
     * 打开扫描界面
     * android 6.0需要相机权限
     */

    private void openCamera() {
        // Before Android 6.0 the camera permission is granted at install, so the capture screen
        // opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN);
        } else {
            int hasCameraPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {//有调起相机权限
                // 扫描二维码/条码
                startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN);
            } else {//没有调起相机权限
                // Code 2 is matched in onRequestPermissionsResult, which calls openCamera again
                // once the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 2 reopens the camera only on a grant; code 10 reruns the update check, which checks
        // the permission again and does nothing if it was refused.
        if (requestCode == 1) {
            // 请求网络组权限
            showWifiName();
        } else if (requestCode == 2) {
            // 相机权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else if (requestCode == 10) {
            doCheckNewVersion();
        }

    }


    /**
     * The host list itself is not read; once the main layout exists, each result logs the
     * automatic host if checkauto passes and then asks the layout to refresh with newHost.
     */
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onResult(List<Host> list) {
            if (hostMainLayout != null) {
                if(PadManager.autoHost!=null){
                if(PadManager.checkauto()){
                    Log.d("auto1",PadManager.autoHost.toString());
                }}
                hostMainLayout.newHost();
            }
        }
    };

    /**
     * Only mode 2 is handled, and the "custom" JSON must contain both mobileGameUrl and
     * packageName. On Wi-Fi the game is downloaded through DWBService unless its package is
     * already installed; off Wi-Fi a dialog offers the Wi-Fi settings instead.
     */
    public void handlePushIntent(){
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle==null){
            return;
        }
        mode = bundle.getInt("mode",0);
        if (mode ==2){
            JSONObject json = JSON.parseObject(bundle.getString("custom"));
            if (json.getString("mobileGameUrl")==null){
                return;
            }
            if (json.getString("packageName")==null){
                return;
            }
            final String gameUrl=json.getString("mobileGameUrl");
            final String packageName =json.getString("packageName");
            boolean isconnect= WiFiUtil.isWifiConnected(MainActivity.this);
            if (isconnect){
                // Set before the install check, so even an already installed game stops onResume
                // from handling this intent again.
                ismode=true;
                boolean  isinstall= CheckUpdateUtil.isAppInstalled(MainActivity.this,packageName);
                if (isinstall){
                    return;
                }
                Intent downloadService = new Intent(MainActivity.this, DWBService.class);
                downloadService.setAction("action.mobapp.download_version");
                downloadService.putExtra("download_url", gameUrl);
                startService(downloadService);
            }
            else {
                // The dialog is kept in a field so its own buttons and onResume can close it.
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("是否开启wifi")        // 主题
                        .setIcon(android.R.drawable.ic_dialog_info)     //icon
                        .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }})

                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        })
                        .show();
                alertDialog.show();
            }
        }
    }

    /*获取头像*/
    public void getheadimg(){

        // Same badge rule as in fastrg: the badge shows until the user-center icon has been tapped
        // once.
        if (has_showd){
            imageView.setImageResource(R.mipmap.user_center_no_login);
            imageViewred.setVisibility(View.GONE);
        }
        else{
            imageViewred.setVisibility(View.VISIBLE);
        }

        RequestParams params = new RequestParams();
        // cu must be set before this is called, since its uuid and accessToken are read directly.
        params.put("uuid",  PadManager.getInstance().cu.uuid);
        params.put("accessToken",  PadManager.getInstance().cu.accessToken);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(this,"https://api.service.example/gameboxer-api/personalUser/userInfo",params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("msg", response.toString());
                // An exact match on this error message logs the user out: the fast-register flag
                // is reset to 0, the saved login is cleared and the bind screen opens with
                // bindmobileflg 1.
                if (response.optString("msg").equals("错误的token")){
                    Toast.makeText(MainActivity.this,"用户信息失效 请重新登录",Toast.LENGTH_LONG).show();
                    UserManagerUtil.savefastrg(MainActivity.this,0);
                    UserManagerUtil.saveLg(MainActivity.this,"");
                    Intent i = new Intent(MainActivity.this,BindMobileActivity.class);
                    i.putExtra("bindmobileflg",1);
                    startActivity(i);
                    return;
                }
                final String imgurl = response.optString("avatar");
                // The returned relative path is appended to a fixed file host and stored on cu for
                // other screens.
                PadManager.getInstance().cu.avatar ="http://files.service.example/user" + imgurl;

                // Posted to the UI thread because it changes imageView.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(imgurl)) {
                                // Only loaded when the server gave a path; the image is resized to
                                // 50x50, cut to a circle, and shows the logged-out icon until it
                                // arrives.
                                Picasso.get().load(PadManager.getInstance().cu.avatar)
                                        .resize(50, 50)
                                        .transform(new CircleTransform())
                                        .placeholder(R.mipmap.user_center_no_login)
                                        .into(imageView);
                            }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }


    /**
     * Called only when the second logo animation ends, so the host list and network receiver exist
     * only after the animation.
     */
    private void initMainPage() {
        // 注册网络监控广播
        setBroadcast();

        hostMainLayout = new HostMainLayout(this, handler);
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        hlp.weight = 1;
        // Fills the remaining height of root below a 160-pixel top margin.
        hlp.setMargins(0, 160, 0, 0);

        hostMainLayout.show(root, hlp);
        // First host scan; the network receiver triggers later scans.
        hostMainLayout.scan();
    }

    private void setBroadcast() {
        netWorkBroadCast = new NetWorkBroadCast();
        //设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplication().registerReceiver(netWorkBroadCast, intentFilter);//注册，一旦网络状态有变化就会发起通知
    }

    // 网络监控广播
    private class NetWorkBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change rescans for hosts and refreshes the Wi-Fi label; onReceive
            // runs on the main thread after initMainPage has returned, so hostMainLayout is
            // already set.
            hostMainLayout.scan();
            showWifiName();
        }
    }

    // Logo动画
    private void startLogoAnim() {
        logo = (ImageView) findViewById(R.id.main_logo);
        // The logo starts half a screen height down, for example 960 px when screenHeight is 1920,
        // and rises to -10 over 1.5 s; setFillAfter keeps it there so the second step can start
        // from -10.
        float startY = PadManager.screenHeight / 2;
        TranslateAnimation tAnimation = new TranslateAnimation(0, 0, startY, -10);
        tAnimation.setFillAfter(true);
        tAnimation.setDuration(1500);
        tAnimation.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                endLogoAnim();
            }
        });
        logo.startAnimation(tAnimation);
    }

    private void endLogoAnim() {
        // Moves the logo from -10 down to 120 over 0.8 s; its end builds the main page.
        TranslateAnimation tAnimation = new TranslateAnimation(0, 0, -10, 120);
        tAnimation.setFillAfter(true);
        tAnimation.setDuration(800);
        tAnimation.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                initMainPage();
            }
        });
        logo.startAnimation(tAnimation);
    }

    @Override
    public void onBackPressed() {
        // Reset so that leaving this way lets onDestroy stop scanning and the client.
        PadManager.getInstance().canStopSO = true;
        // With mExitTime at 0 the first press always shows the toast; for example presses at 10000
        // and 11500 ms exit, while 10000 and 12500 ms only show the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序哦~", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
        }

        // netWorkBroadCast stays null if the activity is destroyed before the logo animation
        // finishes, hence the guard.
        if (netWorkBroadCast != null) {
            getApplication().unregisterReceiver(netWorkBroadCast);
        }

        if (newVersionTip != null) {
            getApplication().unregisterReceiver(newVersionTip);
        }


        // toControllPage sets canStopSO to false before it opens the control screen, so the client
        // and scan keep running for that screen.
        if (PadManager.getInstance().canStopSO) {
            PadManager.getInstance().stopScan();
            PadManager.getInstance().stopClient();
        }

        UserManagerUtil.redpacketDialogdiss();


    }

    /**
     * 跳转到主控页面
     *
     * @param host
     * @param mode 1 cmd自动连接方式 0心跳自动连接和指令手动连接
     */
    public void toControllPage(Host host, int mode) {
        // Without a login the bind screen opens instead. With a login, a host that passes the
        // plugin check reports the game start, keeps the client running, opens the control screen
        // with the host and mode, and finishes this activity; otherwise a download dialog opens
        // for the host.
        if (!UserManagerUtil.isLogin()) {
            Intent intent = new Intent(MainActivity.this, BindMobileActivity.class);
            startActivity(intent);
        } else {

            if (PluginManager.checkPlugin(host)) {
                if (mode==1) {
                    createPersonalUserGame3(1, host.appkey);
                    PadManager.getInstance().canStopSO = false;
                    Intent intent = new Intent(this, ControllFragmentActivity.class);
                    intent.putExtra("host", host);
                    intent.putExtra("mode",1);
                    startActivity(intent);
                    finish();
                }else{
                    createPersonalUserGame3(0,host.appkey);
                    PadManager.getInstance().canStopSO = false;
                    Intent intent = new Intent(this, ControllFragmentActivity.class);
                    intent.putExtra("host", host);
                    intent.putExtra("mode",0);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Kept in a field so onDestroy can dismiss it.
                downloadProgressDialog = new DownloadProgressDialog(MainActivity.this, host);
                downloadProgressDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {

            if (null != data) {
                MobclickAgent.onEvent(MainActivity.this, "qr_code");
                // The capture screen returns the decoded text under the "result" extra.
                content = data.getExtras().getString("result");
                Log.d("content", content);
                MobileGameDialogUtil.getchaninfo(Uri.parse(content).getQueryParameter("game_channel"),
                        Uri.parse(content).getQueryParameter("appkey"));
                ip1 = Uri.parse(content).getQueryParameter("ip");


                ip2 =WiFiUtil.getLocalIpAddress(MainActivity.this);


                // Without Wi-Fi the channel info is fetched again together with both IP addresses
                // and the scan stops here.
                if (!WiFiUtil.isWifiConnected(MainActivity.this)) {
                    Log.d("WiFiUtil",WiFiUtil.isWifiConnected(MainActivity.this)+"");
                    MobileGameDialogUtil.getchaninfo1(MainActivity.this, Uri.parse(content).getQueryParameter("game_channel"),
                            Uri.parse(content).getQueryParameter("appkey"), ip1, ip2);
                    return;
                }
                // A QR code without an ip parameter is rejected.
                if (Uri.parse(content).getQueryParameter("ip")==null){
                    Toast.makeText(MainActivity.this,"扫描失败不支持该二维码扫描",Toast.LENGTH_LONG).show();
                    return;
                }

                if (!result){
                    // The client never started, so no connection is tried and the user is told to
                    // free memory and restart.
                    MobileGameDialogUtil.setBackDialog(MainActivity.this, R.layout.dialogshouyou2, "网络通道被其他程序占用啦，请清理内存，再重启本程序", MobileGameDialogUtil.chanurl, 1);

                    return;
                }
                try {
                    buildJson(content);
                    if (!TextUtils.isEmpty(buildJson(content))) {
                        // buildJson always produces a one-element array; its first host also
                        // becomes PadManager.autoHost, and the control page opens in mode 1.
                        List<Host> hosts = Host.toHosts(buildJson(content));
                        PadManager.autoHost = hosts.get(0);
                        toControllPage(hosts.get(0),1);
                    } else {
                        Toast.makeText(MainActivity.this, "扫描失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String buildJson(String qrcode) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        org.json.JSONObject   jsonObject =  new org.json.JSONObject();
        StringBuffer widthxheight =new StringBuffer();
        StringBuffer cmdIdentity =new StringBuffer();

                int i = 0;
                for(i=0;i<1;i++) {
                    // A missing parameter is appended as the text "null", giving for example
                    // "null:null" when ip and port are both absent.
                    cmdIdentity.append(Uri.parse(qrcode).getQueryParameter("ip"));
                    cmdIdentity.append(":");
                    cmdIdentity.append(Uri.parse(qrcode).getQueryParameter("port"));
                        jsonObject.put("CmdIdentity", cmdIdentity);

                    // If appkey is missing, putting a null value leaves the key out of the object.
                    jsonObject.put("appkey",Uri.parse(qrcode).getQueryParameter("appkey"));
                    widthxheight.append(Uri.parse(qrcode).getQueryParameter("width"));
                    widthxheight.append("x");
                    widthxheight.append(Uri.parse(qrcode).getQueryParameter("height"));
                    jsonObject.put("widthxheight",widthxheight);

                    jsonObject.put("CmdType", "");
                    jsonObject.put("iemi","");
                    jsonObject.put("Brand"," ");
                    jsonObject.put("Board","");
                    jsonObject.put("AndroidVersion","");
                    jsonObject.put("AvailableMemory","");
                    jsonObject.put("TotalMemory","");

                   jsonArray.put(jsonObject);
                }
        String s = jsonArray.toString();
        Log.i("JSON", s);
        return s;
    }

    /**
     * Filled in from the server reply to createPersonalUserGame3 and stays null until that reply
     * arrives.
     */
    public static String personalUserGameId;
    /**
     * Reports a game start for the host's appkey with the current user's uuid and token;
     * connectType 1 is sent as "scan" and anything else as "broadcast".
     */
    public void createPersonalUserGame3(int connectType, String appkey){
        Map<String,String> params = new HashMap<>();
        params.put("appKey",appkey);
        params.put("uuid", PadManager.getInstance().cu.uuid);
        params.put("accessToken", PadManager.getInstance().cu.accessToken);
        if (connectType==1 ){
            params.put("connect_type","scan");
        }else {
            params.put("connect_type","broadcast");
        }
        OkHttpUtil.postSubmitForm("https://api.service.example/gameboxer-api/gameStart/createPersonalUserGame3",params,new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa","aadad");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String msg = response.body().string();
                    Log.d("personalUserGameId",msg);
                    JSONObject jsonObject =JSON.parseObject(msg);
                    personalUserGameId = jsonObject.getString("personalUserGameId");
                }
                // The response is closed whether or not the request succeeded.
                response.close();
            }
        });
    }

    /**
     * Returns early without a user or when the per-user flag "redpackage_had_show_" plus uuid is
     * set; otherwise asks the server with device "4" and, if hasRedPacket is true, shows the
     * red-packet dialog with its type, picture URL and login requirement.
     */
    public void showRedPackage(){
        if(PadManager.getInstance().cu == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("user-cfg", MODE_PRIVATE);
        //key判断是否显示过
        boolean had_show = sharedPreferences.getBoolean("redpackage_had_show_"+PadManager.getInstance().cu.uuid, false);

        if(had_show) {
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("uuid", PadManager.getInstance().cu.uuid);
        params.put("accessToken", PadManager.getInstance().cu.accessToken);
        params.put("device","4");

        OkHttpUtil.postSubmitForm("https://api.service.example/gameboxer-api/redPacket/getRedPacketInfo",params,new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa","aadad");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String msg = response.body().string();
                    Log.d("hasRedPacket",msg);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
                    Boolean hasRedPacket = jsonObject.getBoolean("hasRedPacket");
                    Boolean needLogin = jsonObject.getBoolean("needLogin");
                    final String url = jsonObject.getString("picUrl");
                    final int redPacketType = jsonObject.getInteger("redPacketType");

                    if (hasRedPacket) {
                        // The dialog is built on the UI thread because it needs this activity's
                        // window.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserManagerUtil.redpacketdialog(MainActivity.this, redPacketType,
                                        url, needLogin);
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }

    /**
     * The View parameter gives this method the shape of a click handler; it opens the H5 game
     * center.
     */
    public void toGameCenter(View v) {
        startActivity(new Intent(this, GameCenterH5Activity.class));
    }

}
