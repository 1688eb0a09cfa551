/*
 * Tracks the hosts found on the network and relays native client events to listeners. The
 * constructor loads the NetClient library and creates the listener lists and a shared static host
 * list. scan4Server then runs a background thread that every 500 ms drops stale hosts and asks
 * NetworkProxy to scan again. Results arrive through the ICoreEvent registered by startClient,
 * which passes them to PadManager.getInstance(); updateHosts merges them, and scanNotify reports
 * the list. Every listener callback is posted to handler.
 */
package com.lorletec.gamepad.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lorletec.gamepad.sdk.core.U;
import com.lorletec.gamepad.sdk.util.PostDataHandleUtil;
import com.lorletec.tv.sdk.core.data.Host;
import com.lorletec.tv.sdk.core.listener.ConnectListener;
import com.lorletec.tv.sdk.core.listener.SDKListener;
import com.lorletec.tv.sdk.core.listener.ScanListener;
import com.lorletec.tv.sdk.core.network.event.ICoreEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PadBaseManager {

    /**
     * A host is dropped once its lastScanTime is more than 3000 ms old: a host seen at 10000 ms
     * survives a check at 13000 and is removed by one at 13001.
     */
    public static final int TIME_OUT = 3000;
    /**
     * Static and replaced by each constructor call, so all instances and checkauto share the list
     * of the last manager built; the synchronized wrapper guards single calls, while loops work on
     * copies.
     */
    static List<Host> hosts;

    List<ScanListener> scanListeners;
    List<ConnectListener> connectListeners;
    List<SDKListener> sdkListeners;
    public U cu;
    Host currentHost;
    public static Host autoHost;
    public static int screenWidth;
    public static int screenHeight;

    String token;
    

    /**
     * Only empties the listener lists; a running scan thread and the host list are left as they
     * are, so call stopScan to end scanning.
     */
    public void close(){

        if (scanListeners!=null) {
            scanListeners.clear();
        }
        if (connectListeners!=null) {
            connectListeners.clear();
        }
        if (sdkListeners!=null) {
            sdkListeners.clear();
        }
    }

    public PadBaseManager() {
    	System.loadLibrary("NetClient");
        scanListeners = new ArrayList<ScanListener>();
        connectListeners = new ArrayList<ConnectListener>();
        sdkListeners = new ArrayList<SDKListener>();
        hosts = Collections.synchronizedList(new ArrayList<Host>());
        token = UUID.randomUUID().toString();
    }

    /**
     * Volatile so the scan thread sees stopScan's write on its next loop check.
     */
    volatile boolean scaning = false;

    /**
     * Posts to handler and iterates over a copy, so a listener may remove itself inside onResult;
     * each listener gets its own copy of the hosts.
     */
    void scanNotify() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ScanListener> list = new ArrayList<ScanListener>();
                list.addAll(scanListeners);
                for (ScanListener listener : list) {
                    listener.onResult(new ArrayList<Host>(hosts));
                }
            }
        });
    }

    /**
     * Created when the instance is built, so it binds to that thread's Looper; a thread without
     * one makes construction throw.
     */
    Handler handler = new Handler();



    /**
     * Compares with Host.equals on a copy of hosts; before any manager is constructed, hosts is
     * null and addAll throws NullPointerException.
     */
    public static boolean checkauto(){
        List<Host> list = new ArrayList<Host>();
        list.addAll(hosts);
        if (list.contains(PadManager.autoHost)) {
            return true;
        }        
        return false;
    }

    public void initDeviceParam(Context context){
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Every call registers the listener and clears the host list, but a new thread starts only
     * when no scan is running; the result is always 0.
     */
    public synchronized int scan4Server(ScanListener scanLinstener) {
        if (scanLinstener != null && !scanListeners.contains(scanLinstener)) {
            scanListeners.add(scanLinstener);
        }
        if (hosts != null) {
            hosts.clear();
        }
        if (scaning) {
            return 0;
        }
        scaning = true;

        new Thread() {
            @Override
            public void run() {
                // Each pass prunes stale hosts, then requests a scan, then sleeps 500 ms, so after
                // stopScan the thread exits within about one pass.
                while (scaning) {
                    checkTimeOut();
                    NetworkProxy.scan4Server();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        return 0;
    }

    public void removeScanListener(ScanListener scanLinstener) {

        if (scanListeners.contains(scanLinstener)) {
            scanListeners.remove(scanLinstener);
        }
    }

    /**
     * The host is recorded before connecting, so getCurrentHost returns it even when connect
     * reports false.
     */
    public boolean connect(Host server) {
        this.currentHost = server;
        return NetworkProxy.connect(this.currentHost.ip_port);
    }

    public void setCurrentHost(Host currentHost) {
        this.currentHost = currentHost;
    }

    public void stopScan() {
        scaning = false;
    }

    public List<Host> getHosts() {
        return hosts;
    }

    public Host getCurrentHost() {
        return currentHost;
    }

    public U getCu() {
        return cu;
    }

    public String getAppkey() {
        return currentHost.appkey;
    }

    public boolean startClient() {
        return NetworkProxy.startClient(new ICoreEvent() {

            @Override
            public void onHostBoxes(String boxes) {
                if(!TextUtils.isEmpty(boxes)) {
                    List<Host> list = Host.toHosts(boxes);
                    if(list!=null) {
                        for (Host host : list) {
                            // Hosts without an appkey skip the timestamp but are still passed to
                            // updateHosts with whatever lastScanTime they were parsed with.
                            if(TextUtils.isEmpty(host.appkey)) {
                                continue;
                            }
                            host.lastScanTime=System.currentTimeMillis();
                        }
                        PadManager.getInstance().updateHosts(list);
                    }
                }
            }

            @Override
            public void onConnect(String ip_port, int status) {
                PadManager.getInstance().onConnect(ip_port, status);
            }

            @Override
            public void onError(String ip_port) {
                PadManager.getInstance().onError(ip_port);

            }

            @Override
            public void onPostData(String data) {
                // When filterPostData returns true, the data is consumed here and listeners never
                // see it.
                if (!PostDataHandleUtil.filterPostData(data))
                    PadManager.getInstance().onPostData(data);
            }

            @Override
            public void onOperateType(int type) {
                PadManager.getInstance().onOperateType(type);
            }

            @Override
            public void onRequestInput(String defaultKey, String currentKey, int type, int maxlen, boolean single_line) {
                // Negative types are negated, so -3 becomes 3; Integer.MIN_VALUE overflows and
                // stays negative.
                PadManager.getInstance().onRequestInput(defaultKey, currentKey, (type < 0 ? 0 - type : type), maxlen, single_line);
            }
        });
    }

    public long getCurrentNetworkRelay() {
        return NetworkProxy.getCurrentNetworkRelay();
    }

    public void addConnectListener(ConnectListener connectLinstener) {
        if (connectLinstener != null && !connectListeners.contains(connectLinstener)) {
            connectListeners.add(connectLinstener);
        }
    }

    public void removeConnectListener(ConnectListener connectLinstener) {
        if (connectListeners.contains(connectLinstener)) {
            connectListeners.remove(connectLinstener);
        }
    }

    public void addSDKListener(SDKListener sdkListener) {
        if (sdkListener != null && !sdkListeners.contains(sdkListener)) {
            sdkListeners.add(sdkListener);
        }
    }

    public void removeSDKListener(SDKListener sdkListener) {
        if (sdkListeners.contains(sdkListener)) {
            sdkListeners.remove(sdkListener);
        }
    }

    /**
     * Synchronized with checkTimeOut so merging and pruning do not interleave. A new host is added
     * and posts its own notification, while a known one only refreshes lastScanTime on the stored
     * instance. For incoming [A, B] with A known, A's time is refreshed, B is added and one
     * notification is posted.
     */
    public synchronized void updateHosts(List<Host> shosts) {
        if (shosts != null && shosts.size() > 0) {
            for (Host shost : shosts) {
                if (!hosts.contains(shost)) {
                    hosts.add(shost);
                    scanNotify();
                } else {
                    Host host = hosts.get(hosts.indexOf(shost));
                    host.lastScanTime = System.currentTimeMillis();
                }
            }
        }
    }

    // Only the first host of the list is checked
    public boolean isHostsbf(List<Host> shosts) {
        // Returns true when the first host is already known, false with a notification when it is
        // new, and false for a null or empty list.
        if (shosts != null && shosts.size() > 0) {
            for (Host shost : shosts) {
                if (!hosts.contains(shost)) {
                    scanNotify();
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Iterates a copy so removing from hosts does not disturb the loop; each removed host posts
     * one notification.
     */
    private synchronized void checkTimeOut() {
        List<Host> list = new ArrayList<Host>();
        list.addAll(hosts);
        long now = System.currentTimeMillis();
        for (Host host : list) {
            if (now - host.lastScanTime > TIME_OUT) {
                hosts.remove(host);
                scanNotify();
            }
        }

    }


    /**
     * ip_port is not passed on; listeners get only the status, on handler's thread, iterated over
     * a copy so they can unregister during the call.
     */
    public void onConnect(final String ip_port,final int status) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectListener listener : new ArrayList<ConnectListener>(connectListeners)) {
                    if (listener != null) {
                        listener.onConnect(status);
                    }
                }
            }
        });
    }

    public void onError(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectListener listener : new ArrayList<ConnectListener>(connectListeners)) {
                    if (listener != null) {
                        listener.onError(msg);
                    }
                }
            }
        });
    }

    public void onPostData(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectListener listener : new ArrayList<ConnectListener>(connectListeners)) {
                    if (listener != null) {
                        listener.onPostData(data);
                    }
                }
            }
        });
    }

    public void onOperateType(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectListener listener : new ArrayList<ConnectListener>(connectListeners)) {
                    if (listener != null) {
                        listener.onOperateType(type);
                    }
                }
            }
        });
    }

    /**
     * Unlike the connect callbacks, this iterates sdkListeners directly, so a listener must not
     * add or remove SDK listeners while it runs.
     */
    public void onRequestInput(final String defaultKey, final String currentKey, final int type, final int maxlen, final boolean single_line) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : sdkListeners) {
                    if (listener != null) {
                        listener.onRequestInput(defaultKey, currentKey, type, maxlen, single_line);
                    }
                }
            }
        });
    }

    /**
     * Forwards channel info the same way as onRequestInput, with the same rule about changing
     * sdkListeners during the call.
     */
    public void onChannel(final String appkey, final String channel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : sdkListeners) {
                    if (listener != null) {
                        listener.onChannelInfo(appkey, channel);
                    }
                }
            }
        });
    }
    
}
