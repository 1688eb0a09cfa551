/*
 * Drives the app end to end under Robolectric against the local game host and server that setUp
 * starts: discovery, picking a host, the controller page, text input, leaving and plug-in updates.
 * Each test begins at MainActivity through startApp or openController, and both add their
 * ActivityController to pages so tearDown can destroy every page. Waits are bounded loops that
 * call Device.run in small steps until a condition holds, then assert it, so a failure shows the
 * last state instead of hanging. PadManager's current user is cleared before each test, and tests
 * that add listeners, scans or server plug-in versions undo them in finally blocks.
 */
package com.lorletec.gamepad.app;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.lorletec.gamepad.app.page.ControllFragmentActivity;
import com.lorletec.gamepad.app.page.DownloadProgressDialog;
import com.lorletec.gamepad.app.page.InputDialog;
import com.lorletec.gamepad.app.page.user.BindMobileActivity;
import com.lorletec.gamepad.app.page.user.UserCenterPage;
import com.lorletec.gamepad.app.widget.BackDialog;
import com.lorletec.gamepad.app.widget.PingView;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.tv.sdk.core.data.Host;
import com.lorletec.tv.sdk.core.listener.ConnectListener;
import com.lorletec.tv.sdk.core.listener.ScanListener;
import com.lorletec.tv.sdk.core.listener.SimpleConnectListener;
import com.lorletec.tv.sdk.util.StreamSocketUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.host.GameHostStandIn;
import standin.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find a game host, connect and play, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * The app key the host advertises, so plug-in paths, intents and server records can be checked
     * against it.
     */
    private static final String APPKEY = GameHostStandIn.APPKEY;

    /**
     * Every activity controller a test started, in start order; tearDown walks it backwards.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private GameHostStandIn host;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Device is started before the host and server that the app will reach through it.
        Device.start();
        host = GameHostStandIn.start();
        server = ServerStandIn.start();
        // The host answers scans by default; tests that silence it rely on tearDown switching it
        // back on.
        host.setAnswering(true);
        // a fresh install: the start registers the device
        PadManager.getInstance().cu = null;
    }

    @After
    public void tearDown() throws Exception {
        // Reverse order destroys later pages, such as the controller, before the main page they
        // were opened from.
        for (int i = pages.size() - 1; i >= 0; i--) {
            pages.get(i).pause().stop().destroy();
        }
        host.setAnswering(true);
    }

    // a. discovery

    @Test
    public void scanListsTheHostAndDropsItWhenItStopsAnswering() throws Exception {
        MainActivity main = startApp();
        ListView list = hostList(main);
        // The single row shows the host's app name and its address, each text followed by a
        // newline.
        assertEquals(GameHostStandIn.APP_NAME + "\n127.0.0.1:" + GameHostStandIn.GAME_PORT + "\n", Device.texts(list));

        host.setAnswering(false);
        // Runs one second past PadManager.TIME_OUT so the host's last answer has aged out of the
        // list.
        Device.run(PadManager.TIME_OUT + 1000);
        String screen = Device.texts(main.getWindow().getDecorView());
        assertFalse(screen, screen.contains(GameHostStandIn.APP_NAME));
        assertFalse(list.isShown());
    }

    /**
     * Checks that listeners get a list that later scans do not empty, and that updates from
     * another thread during rescans throw nothing.
     */
    @Test
    public void hostListStandsTheScanAndCallbackThreadsAndListenersGetACopy() throws Exception {
        final PadManager pm = PadManager.getInstance();
        final List<List<Host>> results = new ArrayList<>();
        ScanListener listener = new ScanListener() {
            @Override
            public void onResult(List<Host> hosts) {
                results.add(hosts);
            }
        };
        // One host record parsed from the same JSON shape the scan reports.
        final List<Host> box = Host.toHosts("[{\"CmdIdentity\":\"10.0.0.2:6002\",\"appkey\":\"other_game\"}]");
        final Throwable[] thrown = new Throwable[1];
        try {
            pm.scan4Server(listener);
            pm.updateHosts(box);
            Device.run(100);
            // The newest list handed to the listener after the update.
            List<Host> shown = results.get(results.size() - 1);
            assertTrue(shown.contains(box.get(0)));
            // A fresh scan must leave the list already handed out intact, so the listener holds
            // its own copy.
            pm.scan4Server(null);
            assertTrue(shown.contains(box.get(0)));

            // the native callback thread reports the box again and again while the app starts scans anew
            Thread callbacks = new Thread() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < 20000; i++) {
                            pm.updateHosts(box);
                        }
                    } catch (Throwable t) {
                        // Throwables on another thread do not fail the test, so they are kept and
                        // asserted after the thread ends.
                        thrown[0] = t;
                    }
                }
            };
            callbacks.start();
            while (callbacks.isAlive()) {
                pm.scan4Server(null);
            }
            assertNull(thrown[0]);
        } finally {
            // PadManager outlives the test, so the listener and the scan are removed even when an
            // assert fails.
            pm.removeScanListener(listener);
            pm.stopScan();
        }
    }

    @Test
    public void aHostEqualsOnlyHostsAndTheSameBoxHashesAlike() {
        String json = "{\"CmdIdentity\":\"127.0.0.1:6002\",\"appkey\":\"" + APPKEY + "\"}";
        List<Host> twice = Host.toHosts("[" + json + "," + json + "]");
        // Two records from the same JSON collapse to one in a HashSet, so equal hosts also hash
        // alike.
        assertEquals(1, new HashSet<>(twice).size());
        assertFalse(twice.get(0).equals(null));
        assertFalse(twice.get(0).equals("127.0.0.1:6002"));
    }

    @Test
    public void withoutWifiTheTipAndItsSettingsButtonShow() throws Exception {
        Device.wifi(false);
        host.setAnswering(false); // no network reaches the host
        MainActivity main = startApp();
        Device.run(3000);
        // The tip is the scan view's third child: child 0 is its image, child 1 its settings
        // button.
        ViewGroup tip = (ViewGroup) Device.scanView(main).getChildAt(2);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(R.mipmap.tip2, shadowOf(((ImageView) tip.getChildAt(0)).getDrawable()).getCreatedFromResId());
        tip.getChildAt(1).performClick();
        // The button must open the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    // b. picking a host

    @Test
    public void pickingAHostDownloadsThePluginThenOpensTheController() throws Exception {
        MainActivity main = startApp();
        // No plug-in file exists yet, so picking the host must download it.
        assertFalse(new File(PluginManager.getSvaePluginPath(APPKEY)).exists());
        pick(main);
        Intent intent = Device.awaitStarted();

        DownloadProgressDialog dialog = null;
        // Keeps the last DownloadProgressDialog among every dialog shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DownloadProgressDialog) {
                dialog = (DownloadProgressDialog) d;
            }
        }
        assertNotNull(dialog);
        // The dialog reached 100% in both its text and its bar and was then dismissed.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.percent)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(dialog.isShowing());

        assertEquals(ControllFragmentActivity.class.getName(), intent.getComponent().getClassName());
        Host picked = intent.getParcelableExtra("host");
        assertEquals(APPKEY, picked.appkey);
        assertEquals("127.0.0.1:" + GameHostStandIn.GAME_PORT, picked.ip_port);
        // The controller is opened with mode 0.
        assertEquals(0, intent.getIntExtra("mode", -1));
        assertTrue(main.isFinishing());
        // The server must record a game for this phone's user.
        JSONObject game = awaitGame();
        assertEquals(APPKEY, game.getString("appKey"));
        assertEquals("broadcast", game.getString("connectType"));
        // the plug-in and the token go over HTTPS only
        assertFalse(server.plainHttp.contains("/android/" + APPKEY + ".apk"));
        assertFalse(server.plainHttp.contains("/gameboxer-api/gameStart/createPersonalUserGame3"));
    }

    @Test
    public void pickingAHostLoggedOutAsksToLogIn() throws Exception {
        MainActivity main = startApp();
        // The user centre is set up and added to pages, so tearDown destroys it too.
        ActivityController<UserCenterPage> centre = Robolectric.buildActivity(UserCenterPage.class).setup();
        pages.add(centre);
        Device.run(500); // the home page's and the centre's userInfo replies come in
        centre.get().findViewById(R.id.uc_logout).performClick();
        pick(main);
        Device.run(500);
        // A logged-out pick leads to BindMobileActivity and downloads nothing.
        assertEquals(BindMobileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(PluginManager.getSvaePluginPath(APPKEY)).exists());
    }

    // c. the controller page

    @Test
    public void controllerLogsInLoadsThePluginAndRelaysBothWays() throws Exception {
        // Clears earlier traffic so the waits below see this connection's first messages.
        host.clearReceived();
        ControllFragmentActivity page = openController();
        String token = PadManager.getInstance().cu.accessToken;
        // Message 1 carries the user's uuid; message 5 carries the screen size in pixels from the
        // page's display metrics.
        assertEquals("{\"messageType\":1,\"uid\":\"" + PadManager.getInstance().cu.uuid + "\"}",
                got(host.awaitReceived(1, 2000), token));
        android.util.DisplayMetrics dm = page.getResources().getDisplayMetrics();
        assertEquals("{\"messageType\":5,\"width\":" + dm.widthPixels + ",\"height\":" + dm.heightPixels + "}",
                got(host.awaitReceived(5, 2000), token));

        View plugin = page.findViewById(R.id.plugin_container);
        // Data the host sends must show at the top of the plug-in's text.
        host.sendUserData("{\"score\":7}");
        Device.run(300);
        assertTrue(Device.texts(plugin).startsWith("收到数据：{\"score\":7}\n"));
        host.sendOperateType(2);
        Device.run(300);
        assertTrue(Device.texts(plugin).startsWith("操作方式：2\n"));

        host.clearReceived();
        // Four clicks send six messages in this order: the first button's key 96 (Android's
        // KEYCODE_BUTTON_A) goes down (keyAction 0) and up (1), then two touches at the centre
        // (0.5, 0.5) with actions 3 and 2, a mouse_move_to of x 20 inside userData, and a key 0.
        for (String button : new String[]{"A键", "点击", "右移", "单点"}) {
            Device.withText(plugin, button).performClick();
        }
        // Waits for the first key message, then runs 300 ms more so the rest arrive.
        host.awaitReceived(8, 2000);
        Device.run(300);
        StringBuilder all = new StringBuilder();
        for (String m : host.getReceived()) {
            all.append(got(m, token)).append('\n');
        }
        assertEquals("{\"messageType\":8,\"keyCode\":96,\"keyAction\":0,\"times\":1,\"model\":1}\n"
                + "{\"messageType\":8,\"keyCode\":96,\"keyAction\":1,\"times\":1,\"model\":1}\n"
                + "{\"messageType\":51,\"x\":0.5,\"y\":0.5,\"action\":3,\"model\":0,\"index\":0}\n"
                + "{\"messageType\":51,\"x\":0.5,\"y\":0.5,\"action\":2,\"model\":0,\"index\":0}\n"
                + "{\"messageType\":9,\"userData\":\"{\\\"type\\\":\\\"dwb_sdk\\\",\\\"method\\\":\\\"mouse_move_to\\\",\\\"x\\\":20,\\\"y\\\":0}\"}\n"
                + "{\"messageType\":8,\"keyCode\":0,\"keyAction\":0,\"times\":1,\"model\":0}\n", all.toString());
    }

    @Test
    public void pingViewShowsTheRoundTripTheNativeClientMeasured() throws Exception {
        ControllFragmentActivity page = openController();
        PingView ping = page.findViewById(R.id.ping_view);
        // a ping a second; on a busy machine one round trip may take 50 ms or more, so wait for a fast one
        for (int i = 0; i < 25 && drawn(ping) != colour(R.mipmap.randar_green); i++) {
            Device.run(200);
        }
        assertEquals(colour(R.mipmap.randar_green), drawn(ping));
        // a slow host: its next echo of the phone's ping (sent once a second) waits 250 ms
        synchronized (host) {
            // 2000000000 ns is a two-second limit for the host thread to reach the echo.
            long end = System.nanoTime() + 2000000000L;
            while (!echoWaiting() && System.nanoTime() < end) {
                Thread.sleep(5);
            }
            // Holds 250 ms more after the thread blocks, so the measured round trip is at least
            // that long.
            Thread.sleep(250);
        }
        Device.run(200);
        // The view must now draw the red image.
        assertEquals(colour(R.mipmap.randar_red), drawn(ping));
    }

    @Test
    public void aConnectListenerMayLeaveInItsCallbackAndTheNextStillHears() throws Exception {
        final PadManager pm = PadManager.getInstance();
        final List<String> heard = new ArrayList<>();
        ConnectListener leaving = new SimpleConnectListener() {
            @Override
            public void onConnect(int errCode) {
                heard.add("leaving");
                // Removes itself while the listeners are being called.
                pm.removeConnectListener(this);
            }
        };
        ConnectListener staying = new SimpleConnectListener() {
            @Override
            public void onConnect(int errCode) {
                heard.add("staying");
            }
        };
        pm.addConnectListener(leaving);
        pm.addConnectListener(staying);
        try {
            // Calls the connect callback directly for the host's address with error code 0.
            pm.onConnect("127.0.0.1:" + GameHostStandIn.GAME_PORT, 0);
            Device.run(100);
            // Both ran, in the order added, though the first left during its own call.
            assertEquals(Arrays.asList("leaving", "staying"), heard);
        } finally {
            // Only the staying listener is left to remove.
            pm.removeConnectListener(staying);
        }
    }

    @Test
    public void aGameChannelMessageKeepsItsCarriageReturns() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Frames a message with two carriage returns and reads it back, which must give the same
        // four characters.
        StreamSocketUtil.frameMsg("a\rb\r".getBytes(), out);
        assertEquals("a\rb\r", new String(StreamSocketUtil.nextMsg(new ByteArrayInputStream(out.toByteArray()))));
    }

    // d. text input

    @Test
    public void hostInputRequestOpensTheDialogAndTheTextGoesBack() throws Exception {
        openController();
        // Asks for text with id input7, an empty start text and 8 as the length limit.
        host.requestInput("input7", "", 8, InputType.TYPE_CLASS_TEXT, false);
        Device.run(500);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.input);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        input.setText("hello world");
        dialog.findViewById(R.id.send).performClick();
        JSONObject reply = JSON.parseObject(host.awaitReceived(7, 2000));
        assertEquals("input7", reply.getString("inputId"));
        // "hello world" is 11 characters, and only the first 8, "hello wo", reach the host in
        // message 7.
        assertEquals("hello wo", reply.getString("inputText"));
        assertFalse(dialog.isShowing());
    }

    // e. leaving

    @Test
    public void backAsksThenDisconnectsAndReturnsToTheHostList() throws Exception {
        ControllFragmentActivity page = openController();
        page.onBackPressed();
        BackDialog dialog = (BackDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出游戏？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Confirming finishes the page and starts MainActivity.
        dialog.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Gives the host up to one second, 50 runs of 20 ms, to see the phone disconnect.
        for (int i = 0; i < 50 && host.isConnected(); i++) {
            Device.run(20);
        }
        assertFalse(host.isConnected());
    }

    @Test
    public void droppedConnectionTellsTheUserAndReturnsToTheHostList() throws Exception {
        ControllFragmentActivity page = openController();
        // another phone takes the host, which drops this one
        Socket other = new Socket("127.0.0.1", GameHostStandIn.GAME_PORT);
        try {
            // Up to two seconds for the page to finish; the extra socket is closed even if this
            // fails.
            for (int i = 0; i < 100 && !page.isFinishing(); i++) {
                Device.run(20);
            }
        } finally {
            other.close();
        }
        assertEquals("连接已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // f. plug-in update

    @Test
    public void newerPluginOnTheServerIsDownloadedAndReloaded() throws Exception {
        // The server offers 9.9 for this app key; finally removes it so later tests see the
        // installed version.
        server.updates.setPluginVersion(APPKEY, "9.9");
        try {
            ControllFragmentActivity page = openController();
            Fragment before = page.getFragmentManager().findFragmentById(R.id.plugin_container);
            Intent check = null;
            Intent submit = null;
            // Drains every service the app started, keeping the plug-in check and the user-info
            // submit intents.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (DWBService.ACTION_CHECK_PLUGIN_NEW_VERSION.equals(i.getAction())) {
                    check = i;
                } else if (DWBService.BROADCAST_SUBMIT_USER_INFO.equals(i.getAction())) {
                    submit = i;
                }
            }
            assertEquals(APPKEY, check.getStringExtra("appkey"));
            // The installed plug-in is version 1.0.
            assertEquals("1.0", check.getStringExtra("version_name"));
            // the OS's part, without ServiceController's idles (PingView polls endlessly)
            DWBService service = Robolectric.buildService(DWBService.class, check).get();
            service.onCreate();
            // Start ids 1, 2 and 3 are passed by hand, since the service is not run through a
            // ServiceController.
            service.onStartCommand(check, 0, 1);
            // The count before the submit is where the new game record will be found.
            int games = server.accounts.games.size();
            service.onStartCommand(submit, 0, 2);

            // Up to three seconds for 9.9 to be installed.
            for (int i = 0; i < 150 && !"9.9".equals(PluginManager.getInstance().getPlugin_version()); i++) {
                Device.run(20);
            }
            assertEquals("9.9", PluginManager.getInstance().getPlugin_version());
            // The new plug-in is saved under the app key with the version appended.
            assertTrue(new File(PluginManager.getSvaePluginPath(APPKEY + "9.9")).exists());
            Fragment after = page.getFragmentManager().findFragmentById(R.id.plugin_container);
            // A new fragment replaces the old one in the container, and it shows the connected
            // text again.
            assertNotSame(before, after);
            assertTrue(Device.texts(after.getView()).startsWith("已连接\n"));
            for (int i = 0; i < 100 && server.accounts.games.size() == games; i++) {
                Device.run(20);
            }
            assertEquals(APPKEY, server.accounts.games.get(games).getString("appKey"));
            // Neither the new plug-in nor the game record went over plain HTTP.
            assertFalse(server.plainHttp.contains("/android/" + APPKEY + "9.9.apk"));
            assertFalse(server.plainHttp.contains("/gameboxer-api/gameStart/createPersonalUserGame"));

            // the next release, 10.0, is newer than 9.9 by number though not by text
            server.updates.setPluginVersion(APPKEY, "10.0");
            // Re-runs the check with the installed 9.9 as the current version.
            service.onStartCommand(new Intent(check).putExtra("version_name", PluginManager.getInstance().getPlugin_version()), 0, 3);
            for (int i = 0; i < 150 && !"10.0".equals(PluginManager.getInstance().getPlugin_version()); i++) {
                Device.run(20);
            }
            assertEquals("10.0", PluginManager.getInstance().getPlugin_version());
        } finally {
            server.updates.pluginVersions.remove(APPKEY);
        }
    }

    // ---- helpers ----

    private MainActivity startApp() {
        // setup() creates, starts, resumes and shows the activity; the controller is kept for
        // tearDown.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        pages.add(c);
        return c.get();
    }

    /** The host list once it shows a host. */
    private static ListView hostList(MainActivity main) throws Exception {
        // Polls up to 300 times 20 ms, six seconds, for a shown list with at least one row, then
        // fails with every text on screen.
        for (int i = 0; i < 300; i++) {
            ListView list = main.findViewById(R.id.host_list);
            if (list != null && list.isShown() && list.getChildCount() > 0) {
                return list;
            }
            Device.run(20);
        }
        throw new AssertionError("no host listed:\n" + Device.texts(main.getWindow().getDecorView()));
    }

    /** Taps the first host of the list. */
    private static void pick(MainActivity main) throws Exception {
        ListView list = hostList(main);
        // Clicks row 0 with its view, position and item id, as a tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    }

    /**
     * Polls up to two seconds for a game the server recorded for the current user's uuid.
     */
    private JSONObject awaitGame() throws Exception {
        String uuid = PadManager.getInstance().cu.uuid;
        for (int i = 0; i < 100; i++) {
            // The list is read under the server's lock, as server threads may add to it meanwhile.
            synchronized (server) {
                for (JSONObject g : server.accounts.games) {
                    if (uuid.equals(g.getString("uuid"))) {
                        return g;
                    }
                }
            }
            Device.run(20);
        }
        throw new AssertionError("no game reported");
    }

    /** From the start: picks the host, lets the plug-in download, opens the controller page and waits for the plug-in. */
    private ControllFragmentActivity openController() throws Exception {
        MainActivity main = startApp();
        pick(main);
        Intent intent = Device.awaitStarted();
        // Builds the controller from the intent the pick started, so it gets the same host and
        // mode.
        ActivityController<ControllFragmentActivity> c = Robolectric.buildActivity(ControllFragmentActivity.class, intent)
                .create().start().postCreate(null).resume();
        pages.add(c);
        // what ActivityController.visible() does, without its idle: PingView polls endlessly once connected
        c.get().getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(c.get(), "mDecor", c.get().getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(c.get(), "makeVisible");
        View plugin = c.get().findViewById(R.id.plugin_container);
        // Up to two seconds for the plug-in to show its connected line first.
        for (int i = 0; i < 100 && !Device.texts(plugin).startsWith("已连接\n"); i++) {
            Device.run(20);
        }
        assertTrue(Device.texts(plugin), Device.texts(plugin).startsWith("已连接\n"));
        return c.get();
    }

    /** A message the host got, checked for the phone's token, without protocolVersion and token. */
    private static String got(String message, String token) {
        assertNotNull(message);
        // OrderedField keeps keys in the order sent, so the string comparison checks field order
        // too.
        JSONObject o = JSON.parseObject(message, Feature.OrderedField);
        // The token must match the phone's; it is then dropped along with protocolVersion so the
        // rest can be compared.
        assertEquals(token, o.remove("token"));
        o.remove("protocolVersion");
        return o.toJSONString();
    }

    /** The host stand-in's connection thread waits for its monitor to echo a ping. */
    private static boolean echoWaiting() {
        // True when the host's thread named standin-host-phone is BLOCKED, which the ping test
        // reads as waiting on the monitor it holds.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("standin-host-phone") && t.getState() == Thread.State.BLOCKED) {
                return true;
            }
        }
        return false;
    }

    private static int colour(int mipmap) {
        // The centre pixel of a resource image, used as that image's colour.
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), mipmap);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int drawn(View view) {
        // Draws the view into a bitmap of its own size and reads its centre pixel; the view must
        // be laid out, as createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
