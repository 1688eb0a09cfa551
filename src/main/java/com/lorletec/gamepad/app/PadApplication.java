/*
 * Application object that, on startup, stores itself in the static app field for code that has no
 * Context, sets up Umeng analytics and push, starts Bugly and caches the app's displayed label.
 * Custom push messages are moved onto the main thread through handler and only record a click.
 * Notification clicks with a non-empty custom payload open MainActivity with the message fields.
 * isDwb reads the cached label, so its answer is only meaningful after onCreate has run.
 */
package com.lorletec.gamepad.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PadApplication extends Application {

    /**
     * Set first in onCreate. PluginManager reads it to find the private plugin directory, so it is
     * null until the application has been created.
     */
    public static PadApplication app;
    /**
     * Handler on the main thread, used by the custom-message callback.
     */
    private Handler handler;
    private String appName;
    public static int appzfsty;
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        initYM();
        handler = new Handler();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        initAppName();
    }

    /**
     * True only when the label loaded by initAppName equals this fixed label; if that lookup
     * failed, appName is null and this returns false.
     */
    public boolean isDwb(){
        if("电玩宝".equals(appName))return true;
        else return false;
    }

    private void initAppName(){
        PackageManager packageManager =  getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(
                   getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            // loadLabel resolves the label from the app's resources for the current locale, so a
            // translated label changes what isDwb returns.
            appName = packInfo.applicationInfo.loadLabel(getPackageManager())
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appName stays null.
            e.printStackTrace();
        }
    }

    private void initYM() {
        // 参数一：当前上下文context；
        // 参数二：应用申请的Appkey；
        // 参数三：渠道名称；
        // 参数四：设备类型，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；
        // 参数五：Push推送业务的secret
        UMConfigure.init(this, null, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        //使用自定义消息展示类


        UmengMessageHandler messageHandler = new UmengMessageHandler(){
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posting to handler runs the click tracking and the log on the main thread,
                // whichever thread the SDK calls from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Log.d("RegistrationId1", msg.toString());
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 通知点击的自定义行为处理，启动Activity需添加Intent.FLAG_ACTIVITY_NEW_TASK
         * */
        UmengNotificationClickHandler notificationClickHandler =  new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Log.d("RegistrationId2", msg.toString());
                // Only messages with a non-empty custom field open the app; all others are only
                // logged. MainActivity receives mode 2 along with the text, title, img and custom
                // extras.
                if(msg.custom!=null&&!msg.custom.equals(""))
                {
                    Intent intent = new Intent(PadApplication.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("text", msg.text);
                    intent.putExtra("title", msg.title);
                    intent.putExtra("img", msg.img);
                    intent.putExtra("mode", 2);
                    intent.putExtra("custom", msg.custom);
                    startActivity(intent);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
