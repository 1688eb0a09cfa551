/*
 * Robolectric tests of the home-screen jobs: the app update check with its download and install,
 * QR connect to a TV game, the mobile-game download-or-launch dialog, push notifications, the
 * game-centre page and the Wi-Fi line. Each test calls Device.start() first, then usually home()
 * to open MainActivity and wait for a logged-in user. It then drives clicks, service commands or
 * scanner results. startedService and startedActivity consume the application's queues of started
 * intents, and backDialog polls for a BackDialog while time passes. asBefore puts back the
 * server's app version that the update tests raise and the Environment array that phoneStorage
 * changes.
 */
package com.lorletec.gamepad.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorletec.gamepad.app.base.DWBFileProvider;
import com.lorletec.gamepad.app.page.ControllFragmentActivity;
import com.lorletec.gamepad.app.page.GameCenterH5Activity;
import com.lorletec.gamepad.app.page.user.HotGameActivity;
import com.lorletec.gamepad.app.util.JavaScriptinterface;
import com.lorletec.gamepad.app.util.MobileGameDialogUtil;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.app.util.WiFiUtil;
import com.lorletec.gamepad.app.widget.BackDialog;
import com.lorletec.gamepad.app.zxing.activity.CaptureActivity;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.tv.sdk.core.data.Host;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.host.GameHostStandIn;
import standin.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update and downloads, QR connect, mobile-game dialogs, game centre, push, the Wi-Fi line. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Download URLs the tests expect: the QR and dialog tests find RACING_URL for channel g1001,
     * and the push tests send FOOTBALL_URL in the custom payload.
     */
    private static final String RACING_URL = "http://files.service.example/mobile/com.standin.racing.apk";
    private static final String FOOTBALL_URL = "http://files.service.example/mobile/com.standin.football.apk";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Environment's STANDARD_DIRECTORIES as it was before phoneStorage changed it; null when
     * nothing needs restoring.
     */
    private static String[] standardDirectories;

    @After
    public void asBefore() {
        // 4.4.1 is the baseline: the update tests raise it, and equalOrOlderVersionBringsNoDialog
        // shows that 4.4.1 itself offers no update.
        ServerStandIn.start().updates.setAppVersion("dwb", "4.4.1", "");
        // Only a test that called phoneStorage has a saved array; clearing it afterwards keeps a
        // later test from restoring an old copy again.
        if (standardDirectories != null) {
            ReflectionHelpers.setStaticField(Environment.class, "STANDARD_DIRECTORIES", standardDirectories);
            standardDirectories = null;
        }
    }

    // a. update

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Device.start();
        // 4.5.0 is newer than the baseline 4.4.1, so the check below offers it with this note.
        ServerStandIn.start().updates.setAppVersion("dwb", "4.5.0", "新增游戏中心");
        home();
        // startCommand(0, 1) delivers the check intent as start id 1; the same controller later
        // takes the two download intents as ids 2 and 3.
        ServiceController<DWBService> service = Robolectric.buildService(DWBService.class,
                startedService("action.dwb.check_app_new_version")).create().startCommand(0, 1);
        // The dialog appears only after the server has answered, so it is polled for up to 5 s.
        BackDialog dialog = backDialog(5000);
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("新增游戏中心"));

        dialog.findViewById(R.id.btn_comfirm).performClick();
        // This must run before the download command, so that the "download" directory the update
        // is saved into is accepted as a public directory.
        phoneStorage();
        service.withIntent(startedService("action.dwb.download_new_version")).startCommand(0, 2);
        // a game download enqueued after it: the installer still opens the download that completed
        service.withIntent(new Intent(app, DWBService.class).setAction("action.mobapp.download_version")
                .putExtra("download_url", RACING_URL)).startCommand(0, 3);
        // The update was enqueued before the game download, so it is request 0; only request 0 is
        // completed below, and the game download stays pending.
        ShadowDownloadManager.ShadowRequest update = shadowOf(downloads().getRequest(0));
        assertEquals("https://files.padvendor.example/android/dwb4.5.0.apk", update.getUri().toString());
        File apk = new File(update.getDestination().getPath());
        // Only the directory and file names are checked, so the assertion holds whatever external
        // storage root the test runtime uses.
        assertEquals("download/dwb4.5.0.apk", apk.getParentFile().getName() + "/" + apk.getName());

        // Completing the update sends the download-complete broadcast for id 0, which is what
        // makes the app start the package installer.
        complete(0);
        Intent install = startedActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the DWBFileProvider authority, with the
        // download directory as its path.
        assertEquals("content://" + DWBFileProvider.DWB_FileProvider + "/download/dwb4.5.0.apk", install.getData().toString());
    }

    @Test
    public void equalOrOlderVersionBringsNoDialog() throws Exception {
        Device.start();
        home();
        // One service controller is reused, so each startCommand repeats the check against
        // whatever version the server holds at that moment.
        ServiceController<DWBService> service = Robolectric.buildService(DWBService.class,
                startedService("action.dwb.check_app_new_version")).create();
        // Equal (4.4.1) and older (4.3.9) versions are checked first, while no dialog has appeared
        // yet; each backDialog(1000) lets about a second pass without finding one.
        for (String version : new String[]{"4.4.1", "4.3.9"}) {
            ServerStandIn.start().updates.setAppVersion("dwb", version, "版本" + version);
            service.startCommand(0, 1);
            assertNull(backDialog(1000));
        }
        // newer by number though not by text
        ServerStandIn.start().updates.setAppVersion("dwb", "4.10.0", "版本4.10.0");
        // Part by part, 4.10.0 beats 4.4.1 at the second part (10 > 4), while as text "4.1" sorts
        // before "4.4"; the dialog shows the numeric order is used.
        service.startCommand(0, 1);
        assertNotNull(backDialog(5000));
    }

    // b. QR connect

    @Test
    public void qrCodeConnectsToTheTvGame() throws Exception {
        Device.start();
        // The camera permission starts denied, so the scan click must ask for it; the request is
        // then answered below as granted.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Cleared so that the final assertion can only pass if this scan sets it.
        MobileGameDialogUtil.chanurl = null;
        MainActivity main = home();
        // The host's plug-in APK is placed in the app's private "plugin" directory under the name
        // APPKEY.apk before the scan.
        File plugin = new File(main.getDir("plugin", Context.MODE_PRIVATE), GameHostStandIn.APPKEY + ".apk");
        Files.copy(new File("target/standin/plugin.apk").toPath(), plugin.toPath());

        main.findViewById(R.id.saomiao).performClick();
        // The click asked for the camera permission; the test answers that request code as if the
        // user had granted it.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Building the scanner from the intent MainActivity sent lets its result go back to the
        // same request.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The scanner's private camera field is read by reflection so that a preview frame can be
        // pushed into it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(qr("127.0.0.1", "g1001"), camera.getParameters().getPreviewSize()));
        assertTrue(capture.isFinishing());
        // The scanner finished with a result; handing its code and intent back to MainActivity is
        // what starts the controller.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        Intent controller = startedActivity(ControllFragmentActivity.class.getName());
        // mode 1 comes from the QR path; the push test expects mode 2 on the intent that opens
        // MainActivity.
        assertEquals(1, controller.getIntExtra("mode", 0));
        Host host = controller.getParcelableExtra("host");
        // ip_port joins the scanned ip with the game port, and widthxheight joins the QR's width
        // 1280 and height 720.
        assertEquals("127.0.0.1:" + GameHostStandIn.GAME_PORT + " " + GameHostStandIn.APPKEY + " 1280x720",
                host.ip_port + " " + host.appkey + " " + host.widthxheight);
        // The channel lookup finishes later, so a second passes before chanurl is checked against
        // the g1001 game's URL.
        Device.run(1000);
        assertEquals(RACING_URL, MobileGameDialogUtil.chanurl);
    }

    @Test
    public void qrCodeWithoutIpOrWithoutWifiDoesNotConnect() throws Exception {
        Device.start();
        MainActivity main = home();
        // This QR has port, appkey and size but no ip parameter, so the scan is refused with a
        // toast.
        scanned(main, "http://qr.example/tv?port=6002&appkey=k&width=1280&height=720&game_channel=g0");
        assertEquals("扫描失败不支持该二维码扫描", ShadowToast.getTextOfLatestToast());

        Device.wifi(false);
        scanned(main, qr("192.168.1.30", "g0"));
        assertTrue(Device.texts(backDialog(5000).getWindow().getDecorView()).contains("电视IP:192.168.1.30\n手机IP:0.0.0.0"));
        // startedActivity drains every started intent it looks at, so null here means none of them
        // was a controller start.
        assertNull(startedActivity(ControllFragmentActivity.class.getName()));
    }

    // c. mobile-game dialogs

    @Test
    public void mobileGameDialogDownloadsTheGame() throws Exception {
        Device.start();
        // Wi-Fi off makes the scan show the mobile-game BackDialog instead of connecting, as in
        // qrCodeWithoutIpOrWithoutWifiDoesNotConnect.
        Device.wifi(false);
        scanned(home(), qr("192.168.1.30", "g1001"));
        // Confirming while the g1001 game is not installed starts the download service with that
        // game's URL.
        backDialog(5000).findViewById(R.id.btn_comfirm).performClick();
        assertEquals(RACING_URL, startedService("action.mobapp.download_version").getStringExtra("download_url"));
    }

    @Test
    public void installedMobileGameIsOpenedNotDownloaded() throws Exception {
        Device.start();
        Device.wifi(false);
        // With the channel's package installed, confirming opens HotGameActivity instead of
        // downloading.
        install("com.standin.racing");
        scanned(home(), qr("192.168.1.30", "g1001"));
        backDialog(5000).findViewById(R.id.btn_comfirm).performClick();
        assertNull(startedService("action.mobapp.download_version"));
        Intent hot = startedActivity(HotGameActivity.class.getName());
        // HotGameActivity receives the scanned channel in chanu_info and the host's appkey in
        // chappkey.
        assertEquals("g1001 " + GameHostStandIn.APPKEY, hot.getStringExtra("chanu_info") + " " + hot.getStringExtra("chappkey"));

        // Starting HotGameActivity is what launches the game; install() gave the package a
        // MAIN/LAUNCHER activity for that launch intent to reach.
        Robolectric.buildActivity(HotGameActivity.class, hot).setup();
        Device.run(1000);
        assertEquals("com.standin.racing", startedActivity(Intent.ACTION_MAIN).getComponent().getPackageName());
    }

    // d. push

    @Test
    public void pushClickOpensHomeWhichDownloadsTheGame() throws Exception {
        Device.start();
        // The custom payload names the game URL and package; push() checks that it arrives
        // unchanged in the custom extra.
        Intent open = push("{\"mobileGameUrl\":\"" + FOOTBALL_URL + "\",\"packageName\":\"com.standin.football\"}");
        // The push opens MainActivity with mode 2, and with Wi-Fi on that start goes straight to
        // the download.
        assertEquals(2, open.getIntExtra("mode", 0));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(FOOTBALL_URL, startedService("action.mobapp.download_version").getStringExtra("download_url"));
    }

    @Test
    public void pushWithoutWifiAsksToTurnItOn() throws Exception {
        Device.start();
        Device.wifi(false);
        Robolectric.buildActivity(MainActivity.class,
                push("{\"mobileGameUrl\":\"" + FOOTBALL_URL + "\",\"packageName\":\"com.standin.football\"}")).setup();
        // With Wi-Fi off, MainActivity shows a platform AlertDialog asking to turn Wi-Fi on
        // instead of the BackDialog, and it starts no download.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否开启wifi", shadowOf(dialog).getTitle());
        assertNull(startedService("action.mobapp.download_version"));
    }

    // e. game centre

    @Test
    public void gameCentreLoadsTheServersPageAndTellsItTheInstalledGames() throws Exception {
        Device.start();
        // The football package is installed, so it must appear in the list the page reads through
        // the dwb interface.
        install("com.standin.football");
        // The game-centre entry is found by its visible text and clicked.
        Device.withText(home().getWindow().getDecorView(), "游戏中心").performClick();
        GameCenterH5Activity centre = Robolectric.buildActivity(GameCenterH5Activity.class,
                startedActivity(GameCenterH5Activity.class.getName())).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
        // The URL the WebView last loaded is fetched directly to check the page the server serves,
        // including its call to the dwb interface.
        String page = read(new URL(shadowOf(web).getLastLoadedUrl()).openStream());
        assertTrue(page.contains("<title>游戏中心</title>") && page.contains("window.dwb.getPackagename()"));
        // The object registered under the JavaScript name "dwb" is called as the page would call
        // it; getPackagename returns a JSON array of package names.
        JavaScriptinterface dwb = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("dwb");
        assertTrue(JSON.parseArray(dwb.getPackagename()).contains("com.standin.football"));
    }

    // f. the Wi-Fi line

    @Test
    public void wifiLineAndStateComeFromTheDevice() throws Exception {
        Device.start();
        TextView line = home().findViewById(R.id.wifi);
        // The line shows Device.WIFI_NAME after its label.
        assertEquals("手机wifi：" + Device.WIFI_NAME, line.getText().toString());

        WifiInfo info = ShadowWifiInfo.newInstance();
        // The IP is set on a fresh WifiInfo, which becomes the manager's connection info;
        // getLocalIpAddress then returns it as dotted text.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("192.168.1.23", WiFiUtil.getLocalIpAddress(app));
        assertTrue(WiFiUtil.isWifiConnected(app));
        // Making a TYPE_MOBILE network the active one turns isWifiConnected false, so the result
        // follows the active network's type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        assertTrue(!WiFiUtil.isWifiConnected(app));
    }

    // ---- what the user and the OS do ----

    /** The home screen as the launcher opens it, with a fresh user (fast registration) once it has run. */
    private MainActivity home() throws Exception {
        // Clearing the current user makes the home screen register a fresh one, so a test does not
        // inherit an account.
        PadManager.getInstance().cu = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 50 steps of 100 ms (5 s) for the login, and returns even if none happened,
        // leaving the test to fail later.
        for (int i = 0; i < 50 && !UserManagerUtil.isLogin(); i++) {
            Device.run(100);
        }
        return main;
    }

    private static String qr(String ip, String channel) {
        return "http://qr.example/tv?ip=" + ip + "&port=" + GameHostStandIn.GAME_PORT + "&appkey="
                + GameHostStandIn.APPKEY + "&width=1280&height=720&game_channel=" + channel;
    }

    /** An NV21 camera frame showing the QR code of text. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // The QR is encoded at the full preview size, so each BitMatrix cell maps to one luma
        // pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
        // for example, a 640x480 frame needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame stays colourless; the loop below writes only the
        // luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luma 16 and light ones 235, the black and white ends of
                // video-range YUV.
                nv21[y * size.width + x] = (byte) (code.get(x, y) ? 16 : 235);
            }
        }
        return nv21;
    }

    /** The user taps the QR icon and the scanner returns text. */
    private static void scanned(MainActivity main, String text) {
        // The scanner itself is skipped: its answer comes back as RESULT_OK with the text under
        // "result".
        main.findViewById(R.id.saomiao).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    /** The push server delivers a notification and the user taps it: the activity it starts. */
    private Intent push(String custom) {
        UMessage msg = new UMessage();
        msg.title = "新游戏";
        msg.text = "欢乐足球上线了";
        msg.custom = custom;
        // The push SDK's click handler runs the app's custom action, which must start MainActivity
        // with the payload.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
        Intent open = startedActivity(MainActivity.class.getName());
        assertEquals(custom, open.getStringExtra("custom"));
        return open;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity packageName + ".Main" with a MAIN/LAUNCHER filter is registered, so
        // that a launch intent for the package resolves, as HotGameActivity needs.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * External storage as on a phone: the public directories lie under its root, and an app with
     * legacy storage (target SDK 28) may download into any of them, such as "download" (Robolectric
     * keeps them apart and allows only the standard ones).
     */
    private static void phoneStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The original array is saved before it is replaced, and asBefore puts it back after the
        // test.
        standardDirectories = ReflectionHelpers.getStaticField(Environment.class, "STANDARD_DIRECTORIES");
        String[] more = Arrays.copyOf(standardDirectories, standardDirectories.length + 1);
        // Appending "download" lets DownloadManager accept it as a public directory.
        more[standardDirectories.length] = "download";
        ReflectionHelpers.setStaticField(Environment.class, "STANDARD_DIRECTORIES", more);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The OS fetches download id into its destination and tells the app it completed. */
    private void complete(long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        FileOutputStream out = new FileOutputStream(request.getDestination().getPath());
        // The destination is filled with what the request's URL serves, read as UTF-8 text and
        // written back as UTF-8 bytes.
        out.write(read(new URL(request.getUri().toString()).openStream()).getBytes("UTF-8"));
        out.close();
        // Marked successful before the broadcast, so a status query made while handling the
        // broadcast finds the download done.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // 100 ms pass so that the receiver's work, such as starting the installer, runs before the
        // test looks.
        Device.run(100);
    }

    /** The first service started (since the last look) with that action, or null. */
    private Intent startedService(String action) {
        // Each getNextStartedService call removes the intent from the queue, so intents skipped
        // here are also gone for later calls.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The first activity started (since the last look) with that class or action, or null. */
    private Intent startedActivity(String classOrAction) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // An intent matches by its action or by its component's class name; Intent.ACTION_VIEW
            // matches the first way, a class name the second.
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Lets time pass until a BackDialog shows, at most ms: that dialog, or null. */
    private static BackDialog backDialog(long ms) throws InterruptedException {
        // Checks at t = 0, 100, …, ms and lets 100 ms pass after each failed check, so
        // backDialog(5000) makes 51 checks and backDialog(0) makes one.
        for (long t = 0; t <= ms; t += 100) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a dialog that is still showing counts, so one dismissed earlier in the test
                // is not returned again.
                if (d instanceof BackDialog && d.isShowing()) {
                    return (BackDialog) d;
                }
            }
            Device.run(100);
        }
        return null;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // InputStream.read returns -1 at the end of the stream; the loop also stops on 0, which
        // read only returns for an empty buffer.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 only once at the end, so a multi-byte character split
        // across two 4096-byte reads stays whole.
        return out.toString("UTF-8");
    }
}
