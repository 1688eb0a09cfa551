package com.lorletec.gamepad.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletec.gamepad.app.widget.HostMainLayout;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import standin.host.GameHostStandIn;
import standin.server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays what the phone's owner and the OS give the app (Wi-Fi, the "allow" taps on
 * permission requests), starts the stand-ins, and lets time pass on the paused main looper while
 * the app's real threads and sockets run.
 */
public final class Device {

    public static final String WIFI_NAME = "StandIn-WiFi";

    private Device() {
    }

    /** Starts the server and game host stand-ins (once per JVM), Wi-Fi on, permissions allowed. */
    public static void start() throws Exception {
        // Android creates the manifest's providers before the app runs; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorletec.gamepad.app.com.squareup.picasso");
        ServerStandIn.start();
        GameHostStandIn.start();
        wifi(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void wifi(boolean on) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(wifiInfo).setSSID(WIFI_NAME);
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        }
        shadowOf(wm).setConnectionInfo(wifiInfo);
    }

    /**
     * Lets ms milliseconds pass: the main looper's clock and the real threads both move on. Runs at
     * most a bounded number of due tasks a step, so an endless loop of posts (PingView) can't hang it.
     */
    public static void run(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 20) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** The next activity the app starts, once it has started it (waiting at most 5 s), or null. */
    public static Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            run(20);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The scan screen MainActivity adds to its root once the logo's animation ends, or null. */
    public static HostMainLayout scanView(MainActivity main) {
        ViewGroup root = main.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof HostMainLayout) {
                return (HostMainLayout) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts a user sees in a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The first view in the tree that shows exactly text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
