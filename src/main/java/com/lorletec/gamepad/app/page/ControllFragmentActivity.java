/*
 * Drives one control session with a host. onCreate reads the host and mode from the intent,
 * registers for EventBus, the plugin-download broadcast and PadManager callbacks, then calls
 * connect. A zero code in onConnect logs in with the host's appkey, passes the screen size on,
 * loads the plugin fragment, starts the ping view and sends two DWBService requests: one checks
 * for a newer plugin, the other submits the user's uuid and token. Host data, operate-type changes
 * and permission results then go to whatever plugin fragment is current, and onDestroy undoes each
 * registration.
 */
package com.lorletec.gamepad.app.page;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorletec.gamepad.app.DWBService;
import com.lorletec.gamepad.app.MainActivity;
import com.lorletec.gamepad.app.PluginManager;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.base.BaseFragmentActivity;
import com.lorletec.gamepad.app.util.MobileGameDialogUtil;
import com.lorletec.gamepad.app.widget.PingView;
import com.lorletec.gamepad.base.event.PayEvent;
import com.lorletec.gamepad.base.event.PayResultEvent;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.gamepad.sdk.util.PayUtil;
import com.lorletec.tv.sdk.core.data.Host;
import com.lorletec.tv.sdk.core.listener.SDKListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主控页面：连接host，加载游戏的手柄插件，转发host与插件之间的事件
 */
public class ControllFragmentActivity extends BaseFragmentActivity implements SDKListener {
    /**
     * Parcelable host from the intent; its appkey is used for login, for both service requests and
     * to match plugin-download broadcasts.
     */
    private Host host;
    /** 1 二维码连接，0 扫描列表连接 */
    private int mode;
    /**
     * The plugin fragment now in the container. It is null before the first load and after a
     * failed one, and every forwarding callback skips the plugin while it is null.
     */
    private Fragment pluginFragment;
    private PingView pingView;

    /** DWBService下载完新版插件后重新加载 */
    private BroadcastReceiver pluginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a page that already shows a plugin reloads, and only for its own appkey; a
            // broadcast without the extra compares against null and is ignored.
            if (pluginFragment != null && host.appkey.equals(intent.getStringExtra("appkey"))) {
                loadPlugin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window shows, so it does not turn off while the
        // user controls the game.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_controll);
        pingView = (PingView) findViewById(R.id.ping_view);
        host = getIntent().getParcelableExtra("host");
        mode = getIntent().getIntExtra("mode", 0);

        // All listeners are in place before connect(host) is called, so the connect result and
        // host events can reach this page.
        EventBus.getDefault().register(this);
        registerReceiver(pluginReceiver, new IntentFilter("plugin_dowmload_complete!"));
        PadManager.getInstance().addConnectListener(this);
        PadManager.getInstance().addSDKListener(this);
        PadManager.getInstance().connect(host);
    }

    @Override
    public void onConnect(int code) {
        // Any nonzero code counts as a failed connection and takes the same exit path as a lost
        // link.
        if (code != 0) {
            onError("connect " + code);
            return;
        }
        PadManager.getInstance().sendLogin(host.appkey);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        notifyWidthAndHeight(dm.widthPixels, dm.heightPixels);
        loadPlugin();
        pingView.startPing();

        Intent check = new Intent(this, DWBService.class);
        check.setAction(DWBService.ACTION_CHECK_PLUGIN_NEW_VERSION);
        check.putExtra("appkey", host.appkey);
        check.putExtra("version_name", PluginManager.getInstance().getPlugin_version());
        startService(check);

        Intent submit = new Intent(this, DWBService.class);
        submit.setAction(DWBService.BROADCAST_SUBMIT_USER_INFO);
        submit.putExtra("uuid", PadManager.getInstance().cu.uuid);
        submit.putExtra("accessToken", PadManager.getInstance().cu.accessToken);
        submit.putExtra("appkey", host.appkey);
        startService(submit);
    }

    /**
     * 加载（或重新加载）插件fragment到R.id.plugin_container
     */
    private void loadPlugin() {
        if (pluginFragment != null) {
            // The old fragment is removed first, so a reload replaces the plugin rather than
            // stacking a second one. commitAllowingStateLoss lets this run even after the activity
            // state is saved, such as when the broadcast arrives in the background.
            getFragmentManager().beginTransaction().remove(pluginFragment).commitAllowingStateLoss();
            pluginFragment = null;
        }
        // A null fragment means the plugin could not be started. pluginFragment then stays null
        // and nothing is forwarded until a later reload succeeds.
        Fragment fragment = PluginManager.getInstance().start(this);
        if (fragment == null) {
            Toast.makeText(this, "插件加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        PluginManager.getInstance().init(fragment);
        getFragmentManager().beginTransaction().add(R.id.plugin_container, fragment).commitAllowingStateLoss();
        // Runs the add at once, so the fragment is attached before it is stored and told about the
        // connection.
        getFragmentManager().executePendingTransactions();
        pluginFragment = fragment;
        PluginManager.getInstance().notifyOnConnect(fragment);
    }

    @Override
    public void onPostData(String data) {
        if (pluginFragment != null) {
            PluginManager.getInstance().onPostData(pluginFragment, data);
        }
    }

    @Override
    public void onOperateType(int type) {
        if (pluginFragment != null) {
            PluginManager.getInstance().notifyOpreateTypeChange(pluginFragment, type);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pluginFragment != null) {
            PluginManager.getInstance().onRequestPermissionsResult(pluginFragment, requestCode);
        }
    }

    /**
     * host请求输入：id为输入框id，回复时带回
     */
    @Override
    public void onRequestInput(String token, String inputId, int maxLen, int inputType, boolean singleLine) {
        // Opens an input dialog with empty starting text; it allows several lines exactly when the
        // host did not ask for a single line.
        new InputDialog(this, inputId, "", inputType, maxLen, !singleLine).show();
    }

    @Override
    public void onChannelInfo(String token, String channelInfo) {
    }

    /**
     * EventBus delivers pay events on the main thread, so PayUtil runs on the UI thread whichever
     * thread posted them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        PayUtil.pay(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        PayUtil.onPayResult(event);
    }

    @Override
    public void back() {
        // The last argument is 3 when the page was opened by QR code (mode 1) and 0 after a list
        // connection.
        MobileGameDialogUtil.setBackDialog(this, R.layout.dialogshouyouhot, "是否退出游戏？", null, mode == 1 ? 3 : 0);
    }

    @Override
    public void onError(String des) {
        // Once the page is finishing, later errors are dropped, so the toast, the disconnect and
        // the MainActivity start happen once per page.
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, "连接已断开", Toast.LENGTH_SHORT).show();
        PadManager.getInstance().disconnect();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate, stops the ping view, then lets PluginManager
        // exit.
        pingView.stopPing();
        PadManager.getInstance().removeConnectListener(this);
        PadManager.getInstance().removeSDKListener(this);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(pluginReceiver);
        PluginManager.getInstance().exit();
    }
}
