package standin.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.gamepad.app.base.CallBackInterface;

/**
 * Stand-in for a game's controller plug-in (the fragment a host game's downloaded <appkey>.apk names in its
 * plugin_cfg as interface_fragment; PluginManager loads it and calls the methods below by reflection).
 * Its view, built in code, shows the connection state and a few buttons that drive the game through the
 * hosting activity (CallBackInterface): a key, a tap, a mouse move, a single point touch and back.
 * Packed with stubs/plugin (manifest and assets/plugin_cfg) into target/standin/plugin.apk by build.sh.
 */
public class ControllerPluginFragment extends Fragment {

    private Resources pluginResources;
    private TextView status;

    public ControllerPluginFragment() {
    }

    public void init(Resources resources) {
        pluginResources = resources;
    }

    public void onConnect() {
        Activity activity = getActivity();
        if (activity != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            ((CallBackInterface) activity).notifyWidthAndHeight(dm.widthPixels, dm.heightPixels);
        }
        show("已连接");
    }

    public void onPostData(String data) {
        show("收到数据：" + data);
    }

    public void onOperateType(int type) {
        show("操作方式：" + type);
    }

    public void onRequestPermissionsResult(int requestCode) {
        show("权限请求结果：" + requestCode);
    }

    private void show(String text) {
        if (status != null) {
            status.setText(text);
        }
    }

    private CallBackInterface callBack() {
        return (CallBackInterface) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(getActivity());
        status.setText("等待连接");
        status.setTextColor(Color.WHITE);
        root.addView(status);
        LinearLayout buttons = new LinearLayout(getActivity());
        root.addView(buttons);
        addButton(buttons, "A键", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack().sendKey(KeyEvent.KEYCODE_BUTTON_A, 0, v.getId());
                callBack().sendKey(KeyEvent.KEYCODE_BUTTON_A, 1, v.getId());
            }
        });
        addButton(buttons, "点击", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // touch type first (3 down, 2 up, as NetClient.sendTouch numbers them), at the screen centre
                callBack().sendTouch(3, 0.5f, 0.5f, 0);
                callBack().sendTouch(2, 0.5f, 0.5f, 0);
            }
        });
        addButton(buttons, "右移", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack().mouseMoveTo(20, 0);
            }
        });
        addButton(buttons, "单点", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack().exePointTouch();
            }
        });
        addButton(buttons, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack().back();
            }
        });
        return root;
    }

    private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button);
    }
}
