/*
 * Builds a scan screen for finding hosts on the local network: a spinning radar on top, and below
 * it a host list and a tip panel that the methods here swap, showing one and hiding the other. The
 * constructor builds nothing. show attaches the layout to a parent and then creates the radar,
 * list container and tip panel, so every other method needs show to have run first. A scan clears
 * the list, spins the radar and asks PadManager for servers. The radar calls scanOver when its
 * sweep ends, and newHost can refresh the list earlier. Picking a host stores it in PadManager and
 * hands it to the supplied handler.
 */
package com.lorletec.gamepad.app.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.HostAdapter;
import com.lorletec.gamepad.app.util.WiFiUtil;
import com.lorletec.gamepad.sdk.manager.PadManager;

import java.util.ArrayList;

public class HostMainLayout extends RelativeLayout {

    /**
     * Kept for opening the system Wi-Fi settings and for the analytics event on host selection.
     */
    Context context;

    private RanderView randerView;
    private LinearLayout hostsContainerLayout;
    private LinearLayout tipLayout;
    private HostAdapter adapter;
    /**
     * Receives the chosen host as a message, and through getHandler also runs the scanOver call
     * that the radar posts.
     */
    private Handler handler;

    public HostMainLayout(Context context, Handler handler) {
        super(context, null);
        this.context = context;

        this.handler = handler;


    }

    /**
     * Returns the handler from the constructor, not the one View gets when attached. RanderView
     * posts scanOver through it, so scanOver runs on this handler's thread.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Also restarts the radar sweep, which does nothing if one is already running. It needs show
     * to have built the radar first.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        randerView.invalidate();
        randerView.start();
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    /**
     * The layout joins the parent before its children exist; the children are built right after.
     */
    public void show(LinearLayout parent, LinearLayout.LayoutParams params) {
        parent.addView(this, params);
        initChild();

    }

    /**
     * Empties the list first, so hosts from an earlier scan never show during a new one. Without
     * Wi-Fi the radar is not started, so scanOver is not called and the no-Wi-Fi tip stays until
     * scan runs again.
     */
    public void scan() {
        adapter.clear();
        if (WiFiUtil.isWifiConnected(this.getContext())) {
            randerView.start();
            // Found servers are read back later through PadManager.getHosts in newHost and
            // scanOver.
            PadManager.getInstance().scan4Server(null);
            setScaningTip();
        } else {
            noWifiTip();
        }

    }


    public void stopScan() {
        randerView.stop();
    }

    /**
     * The panel is emptied before new views are added, so repeated scans do not stack tips.
     * Paddings are in pixels and the text size is in sp.
     */
    private void setScaningTip() {
        tipLayout.setVisibility(VISIBLE);
        hostsContainerLayout.setVisibility(GONE);
        tipLayout.removeAllViews();
        TextView tipTextView = new TextView(getContext());
        tipTextView.setText("设备搜索中...");
        tipTextView.setTextSize(25);
        tipTextView.setTextColor(getResources().getColor(R.color.white));

        tipTextView.setPadding(0, 50, 0, 0);
        tipLayout.addView(tipTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView tip1 = new ImageView(getContext());
        tip1.setImageDrawable(getResources().getDrawable(R.mipmap.tip1));
        tip1.setPadding(0, 40, 0, 0);
        tipLayout.addView(tip1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


    }


    /**
     * Shows an image and a button that opens the system Wi-Fi settings screen.
     */
    private void noWifiTip() {
        tipLayout.setVisibility(VISIBLE);
        hostsContainerLayout.setVisibility(GONE);
        tipLayout.removeAllViews();
        ImageView tip2 = new ImageView(getContext());
        tip2.setImageDrawable(getResources().getDrawable(R.mipmap.tip2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 40, 0, 20);
        tipLayout.addView(tip2, params);
        ImageView btnView = new ImageView(getContext());
        btnView.setBackgroundResource(R.mipmap.tipszwif);
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                        Settings.ACTION_WIFI_SETTINGS));
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(0, 10, 0, 10);
        tipLayout.addView(btnView, btnParams);


    }


    /**
     * With at least one known host, the list is shown and its content replaced by PadManager's
     * hosts. With none, it falls back to a full scan, which clears the list and starts the radar
     * again.
     */
    public void newHost() {
        if (PadManager.getInstance().getHosts().size() > 0) {
            tipLayout.setVisibility(GONE);
            hostsContainerLayout.setVisibility(VISIBLE);
            adapter.clearAndadd(PadManager.getInstance().getHosts());
        } else {
            scan();
        }
    }


    /**
     * Called from RanderView after five radar turns, through the handler. It has the same host
     * case as newHost, but when no host was found it shows a tip with a rescan button and a Wi-Fi
     * settings button.
     */
    void scanOver() {
        if (PadManager.getInstance().getHosts().size() > 0) {
            tipLayout.setVisibility(GONE);
            hostsContainerLayout.setVisibility(VISIBLE);
            adapter.clearAndadd(PadManager.getInstance().getHosts());
        } else {
            tipLayout.setVisibility(VISIBLE);
            hostsContainerLayout.setVisibility(GONE);
            tipLayout.removeAllViews();

            ImageView tip3 = new ImageView(getContext());
            tip3.setImageDrawable(getResources().getDrawable(R.mipmap.tip3));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 40, 0, 20);
            tipLayout.addView(tip3, params);


            ImageView btnView = new ImageView(getContext());
            btnView.setBackgroundResource(R.mipmap.tipsm);
            btnView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through scan, so Wi-Fi is checked again before the radar restarts.
                    scan();
                }
            });
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnParams.setMargins(0, 10, 0, 10);
            tipLayout.addView(btnView, btnParams);

            ImageView btnSzWifiView = new ImageView(getContext());
            btnSzWifiView.setBackgroundResource(R.mipmap.tipszwif);
            btnSzWifiView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(
                            Settings.ACTION_WIFI_SETTINGS));
                }
            });
            LinearLayout.LayoutParams btnSzWifiParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnSzWifiParams.setMargins(0, 10, 0, 10);
            tipLayout.addView(btnSzWifiView, btnSzWifiParams);


        }
    }

    /**
     * The radar goes first, and the host container and the tip panel are both placed below its id.
     */
    private void initChild() {
        addRander();
        addHostContainerView();
        addTipLayout();
    }

    private void addRander() {
        randerView = new RanderView(HostMainLayout.this);
        // The square side is the screen width minus 270. For example, a 1080 wide screen gives an
        // 810 by 810 radar.
        int side = PadManager.screenWidth - 270;
        LayoutParams layoutParams = new LayoutParams(side, side);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // This id is what the BELOW rules of the host container and the tip panel refer to.
        randerView.setId(R.id.rander_view_id);
        randerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps during a running sweep are ignored, so one tap cannot start a second scan.
                if (!randerView.isScaning()) {
                    scan();
                }


            }
        });
        addView(randerView, layoutParams);


    }

    private void addHostContainerView() {
        hostsContainerLayout = new LinearLayout(getContext());
        hostsContainerLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.rander_view_id);
        addView(hostsContainerLayout, layoutParams);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's own layout params are dropped; it gets
        // MATCH_PARENT when it is added below.
        View rootView = layoutInflater.inflate(R.layout.scan_result_layout, null);
        ListView hostListView = (ListView) rootView.findViewById(R.id.host_list);


        // Starts empty and is filled only through clearAndadd in newHost or scanOver.
        adapter = new HostAdapter(getContext(), new ArrayList<>());

        hostListView.setAdapter(adapter);

        hostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen host is stored in PadManager before the handler hears of it.
                PadManager.autoHost = adapter.getItem(position);
                MobclickAgent.onEvent(context, "scan_equipment");
                Log.d("auto",PadManager.autoHost.toString());
                // Sends a message with what 0 and the chosen host as obj to the constructor's
                // handler.
                handler.obtainMessage(0, adapter.getItem(position)).sendToTarget();
            }
        });


        hostsContainerLayout.addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    }


    /**
     * The panel spans the full width, takes only the height its tips need, and centers them.
     */
    private void addTipLayout() {
        tipLayout = new LinearLayout(getContext());
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.rander_view_id);
        addView(tipLayout, layoutParams);
    }


}
