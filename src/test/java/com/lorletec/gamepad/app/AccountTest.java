/*
 * These Robolectric tests drive the app's real pages against an in-process server object, checking
 * both what the screen and toasts show and what the server recorded. Most tests begin with
 * start(), which gives a fresh ANDROID_ID and clears PadManager's user, so MainActivity registers
 * a new device account. Device.run lets the main looper and the background threads advance between
 * taps. The helpers type into fields, follow the next started activity, log in with the SMS code
 * read from the server and check the avatar's pixels.
 */
package com.lorletec.gamepad.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lorletec.gamepad.app.page.bean.TradeOrderForUser;
import com.lorletec.gamepad.app.page.user.BindMobileActivity;
import com.lorletec.gamepad.app.page.user.ForgotPwdPage;
import com.lorletec.gamepad.app.page.user.TransactionActivity;
import com.lorletec.gamepad.app.page.user.TransactiondetailActivity;
import com.lorletec.gamepad.app.page.user.UserCenterPage;
import com.lorletec.gamepad.app.page.user.UserLoginPage;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.app.widget.RedpacketDialog;
import com.lorletec.gamepad.sdk.core.U;
import com.lorletec.gamepad.sdk.manager.PadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Accounts;
import standin.server.Payments;
import standin.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts on the server stand-in: fast registration, SMS and password login, avatar and
 * expired token, red-packet popup, user centre, orders.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The "user-cfg" preferences on this context hold the saved user record and the per-user popup
     * flags that the tests read and edit.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assertions read this server's accounts, payments and plainHttp records to see what the app
     * sent.
     */
    private final ServerStandIn server = ServerStandIn.start();

    @Test
    public void firstStartRegistersDeviceAndNextStartReadsItBack() throws Exception {
        // start() has already asserted that a user is in memory.
        start();
        SharedPreferences spf = app.getSharedPreferences("user-cfg", Context.MODE_PRIVATE);
        String record = spf.getString("user", "");
        // The saved record is base64 text; decoded, it builds the U whose uuid and token are
        // compared after the restart.
        U first = new U(UserManagerUtil.decodeBase64(record));
        // In these tests 1 follows a device registration, 2 a login by mobile, and 0 a logout.
        assertEquals(1, UserManagerUtil.isfastrg(app));
        Accounts.User user = server.accounts.user(first.uuid);
        assertEquals(deviceId(), user.deviceId);
        // A device registration binds no mobile yet.
        assertNull(user.mobile);

        // The next start (a new process: no user in memory) reads the record and registers no second
        // time: a registration would give a new token.
        PadManager.getInstance().cu = null;
        // setup() drives create, start and resume, as a real launch would.
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.run(1000);
        assertEquals(first.uuid, cu().uuid);
        assertEquals(first.accessToken, cu().accessToken);
        // The stored record must be unchanged, showing nothing was written back.
        assertEquals(record, spf.getString("user", ""));
    }

    @Test
    public void smsLoginBindsTheDeviceAccountAfterExpiredToken() throws Exception {
        start();
        String device = cu().uuid;
        // With bindmobileflg 1 the page must show the expired-login notice checked next.
        BindMobileActivity page = Robolectric.buildActivity(BindMobileActivity.class,
                new Intent(app, BindMobileActivity.class).putExtra("bindmobileflg", 1)).setup().get();
        assertTrue(Device.texts(page.getWindow().getDecorView()).contains("登录已失效，请重新登录"));
        String mobile = mobile();
        type(page, R.id.bind_mobile, mobile);
        page.findViewById(R.id.bind_get_code).performClick();
        Device.run(600);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The button's text turning into a countdown shows that the resend timer started.
        assertTrue(((Button) page.findViewById(R.id.bind_get_code)).getText().toString().endsWith("秒后可重新发送"));

        String code = server.accounts.smsCode(mobile);
        // This builds a wrong code of the same length by changing the first digit: a leading 9
        // becomes 0 and anything else becomes 9, so 1234 is typed as 9234 and 9234 as 0234.
        type(page, R.id.bind_code, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        page.findViewById(R.id.bind_ok).performClick();
        Device.run(600);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the page open and leaves the state at 1.
        assertFalse(page.isFinishing());
        assertEquals(1, UserManagerUtil.isfastrg(app));

        type(page, R.id.bind_code, code);
        page.findViewById(R.id.bind_ok).performClick();
        Device.run(600);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(2, UserManagerUtil.isfastrg(app));
        // The mobile is bound to the existing device account: the uuid is the same, and no new
        // user is made.
        assertEquals(device, cu().uuid);
        assertEquals(mobile, server.accounts.user(device).mobile);
    }

    @Test
    public void passwordLoginAfterResetBySmsCode() throws Exception {
        // This test starts with no user in memory and opens the login page directly instead of
        // going through start().
        Device.start();
        PadManager.getInstance().cu = null;
        UserLoginPage login = Robolectric.buildActivity(UserLoginPage.class).setup().get();
        login.findViewById(R.id.bind).performClick();
        String mobile = mobile();
        // The SMS login first gives the mobile an account whose password can then be reset.
        smsLogin((BindMobileActivity) next(login, BindMobileActivity.class), mobile);

        // A new login page is built because the first one has moved on to BindMobileActivity.
        login = Robolectric.buildActivity(UserLoginPage.class).setup().get();
        login.findViewById(R.id.forgot_pwd).performClick();
        ForgotPwdPage forgot = (ForgotPwdPage) next(login, ForgotPwdPage.class);
        type(forgot, R.id.forgot_mobile, mobile);
        forgot.findViewById(R.id.forgot_get_code).performClick();
        Device.run(600);
        type(forgot, R.id.forgot_code, server.accounts.smsCode(mobile));
        type(forgot, R.id.forgot_password, "new-pw-1");
        forgot.findViewById(R.id.forgot_ok).performClick();
        Device.run(600);
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());

        // After the reset, ForgotPwdPage must return to UserLoginPage.
        login = (UserLoginPage) next(forgot, UserLoginPage.class);
        UserManagerUtil.savefastrg(app, 0); // logged out, so that only this page's login can set the state
        type(login, R.id.un, mobile);
        // A password other than the one just set must fail and leave the state at 0.
        type(login, R.id.pd, "new-pw-2");
        // The page's click handler is called directly, with a null view.
        login.login(null);
        Device.run(600);
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, UserManagerUtil.isfastrg(app));

        type(login, R.id.pd, "new-pw-1");
        login.login(null);
        Device.run(600);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(2, UserManagerUtil.isfastrg(app));
        // The logged-in user must be the account the server holds for that mobile.
        assertEquals(server.accounts.userByMobile(mobile).uuid, cu().uuid);
    }

    @Test
    public void avatarIsRoundAndStartWithUnknownTokenLogsOut() throws Exception {
        // The controller is kept so this activity can be paused and resumed later.
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        String uuid = cu().uuid;
        // A pause and resume, then 1.5 s, before the avatar on the user_center view is checked.
        controller.pause().resume();
        Device.run(1500);
        assertRoundAvatar((ImageView) main.findViewById(R.id.user_center), uuid);

        // The next start, with the token revoked and the red-packet popup not yet shown to this user:
        // the red-packet answer is read on OkHttp's thread, where a throw would end the app.
        server.accounts.revokeTokens(uuid);
        // Clearing this user's flag makes the popup due again on the next start.
        app.getSharedPreferences("user-cfg", Context.MODE_PRIVATE).edit().remove("redpackage_had_show_" + uuid).commit();
        PadManager.getInstance().cu = null;
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The previous handler is restored in finally so later tests keep the normal crash
        // behaviour; meanwhile any uncaught throw on any thread is collected.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Device.run(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(Collections.emptyList(), crashes);
        // the token goes over HTTPS only
        assertFalse(server.plainHttp.contains("/gameboxer-api/personalUser/userInfo"));
        assertFalse(server.plainHttp.contains("/gameboxer-api/redPacket/getRedPacketInfo"));
        assertEquals("用户信息失效 请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserManagerUtil.isfastrg(app));
        assertFalse(UserManagerUtil.isLogin());
        // After the logout, the app must open BindMobileActivity in mode 1, the re-login mode used
        // in smsLoginBindsTheDeviceAccountAfterExpiredToken.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("bindmobileflg", 0));
    }

    @Test
    public void redPacketPopupShownOncePerUserAndTakingItGoesToLogin() throws Exception {
        MainActivity main = start().get();
        // start() has run a first start for a new user, so the popup must be the latest dialog and
        // showing.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof RedpacketDialog && popup.isShowing());
        // The popup's image must be loaded as a bitmap.
        assertTrue(((ImageView) popup.findViewById(R.id.redpacket_img)).getDrawable() instanceof BitmapDrawable);
        // The shown flag is kept per user under "redpackage_had_show_" plus the uuid.
        assertTrue(app.getSharedPreferences("user-cfg", Context.MODE_PRIVATE)
                .getBoolean("redpackage_had_show_" + cu().uuid, false));
        popup.findViewById(R.id.redpacket_img).performClick();
        assertFalse(popup.isShowing());
        // Tapping the image closes the popup and must open BindMobileActivity.
        next(main, BindMobileActivity.class);

        PadManager.getInstance().cu = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.run(1000);
        // The restart reads the same user with the flag set, so no newer dialog may appear.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void userCenterShowsAccountRedPacketsAndPagedLedger() throws Exception {
        ActivityController<MainActivity> controller = start();
        // The activity is paused before the server's data is changed, so resume() makes it load
        // the new values.
        controller.pause();
        String mobile = mobile();
        smsLogin(Robolectric.buildActivity(BindMobileActivity.class).setup().get(), mobile);
        Accounts.User user = server.accounts.user(cu().uuid);
        // The centre is expected to show 12 for this 120, the same one-tenth scale as the ledger
        // rows below.
        user.dwbMoney = 120;
        user.redPackets.get(1).used = true; // its 10 元 packet, used on an order since the login
        // There are twelve rows costing 10 * i; row 9 costs 90 and must show as +9.
        for (int i = 1; i <= 12; i++) {
            JSONObject row = new JSONObject();
            row.put("createTime", System.currentTimeMillis());
            if (i > 1) { // the oldest row has no order number
                row.put("orderNumber", "L" + i);
            }
            row.put("cost", 10 * i);
            row.put("subject", "充值" + i + "电玩币");
            user.ledger.add(row);
        }
        controller.resume();
        Device.run(1000);
        MainActivity main = controller.get();
        main.findViewById(R.id.user_center).performClick();
        UserCenterPage centre = (UserCenterPage) next(main, UserCenterPage.class);
        Device.run(1500);
        String texts = Device.texts(centre.getWindow().getDecorView());
        // mobile() gives 11 digits, so substring(7) is the last four.
        assertTrue(texts, texts.contains("手机用户" + mobile.substring(7) + "\n电玩币：12\n红包：5.0元"));
        // The used 10.0 packet must be hidden while the 5.0 one is listed.
        assertTrue(texts, !texts.contains("10.0\n全部游戏") && texts.contains("5.0\n全部游戏"));
        assertRoundAvatar((ImageView) centre.findViewById(R.id.uc_avatar), cu().uuid);

        centre.findViewById(R.id.uc_tab_dwb).performClick();
        RecyclerView ledger = centre.findViewById(R.id.uc_dwb_list);
        Device.run(800);
        // Scrolling to the end lets the list load its next page before the count of 12 is checked.
        ledger.scrollToPosition(ledger.getAdapter().getItemCount() - 1);
        Device.run(800);
        assertEquals(12, ledger.getAdapter().getItemCount());
        texts = Device.texts(ledger);
        assertTrue(texts, texts.contains("充值9电玩币\n+9") && texts.contains("(订单号:L2)"));
        // Scrolled down from the top, its row gets a holder that showed a newer row: no order number.
        ledger.scrollToPosition(0);
        Device.run(300);
        // Scrolling 10000 px from the top goes past the end, so position 11 (the oldest row, i =
        // 1) is bound in a reused holder.
        ledger.scrollBy(0, 10000);
        Device.run(300);
        String oldest = Device.texts(ledger.findViewHolderForAdapterPosition(11).itemView);
        assertTrue(oldest, oldest.contains("充值1电玩币") && !oldest.contains("订单号"));

        // The orders entry must lead to TransactionActivity.
        centre.findViewById(R.id.uc_orders).performClick();
        next(centre, TransactionActivity.class);
    }

    @Test
    public void ordersPagedAndRedPacketCancelReloadsList() throws Exception {
        start();
        String uuid = cu().uuid;
        Payments.Order order = null;
        // This makes eleven orders with amounts 1000 + i; after the loop, order is the last one, i
        // = 10, amount 1010.
        for (int i = 0; i < 11; i++) {
            order = server.payments.registerOrder(uuid.substring(0, 8) + i, 1000 + i, "游戏" + i, "道具");
            order.uuid = uuid;
        }
        // The packet is tied to the last order in both directions, on packet.order and
        // order.redPacket.
        Accounts.RedPacket packet = server.accounts.addRedPacket(uuid, 300, null, "全部游戏", "满减", 30);
        packet.order = order.orderNumber;
        order.redPacket = packet;

        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.transaction_list);
        Device.run(800);
        // Reaching the end loads the second page, after which 11 rows must be listed.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Device.run(800);
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        Device.run(200);
        // Position 0 must be the newest order, because its extra must match order.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        TradeOrderForUser extra = (TradeOrderForUser) next.getSerializableExtra("TradeOrderForUser");
        assertEquals(order.orderNumber, extra.getSysOrderNumber());

        // The list is paused while the detail page runs, so resume() later reloads it.
        controller.pause();
        TransactiondetailActivity detail = Robolectric.buildActivity(TransactiondetailActivity.class, next).setup().get();
        detail.findViewById(R.id.cancelorder).performClick();
        Device.run(600);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Cancelling must clear the order's packet on the server, and the request must not go over
        // plain HTTP.
        assertNull(order.redPacket);
        assertFalse(server.plainHttp.contains("/gameboxer-api/tradeOrder/cancelRedPacketUsing"));
        // The mode is 1 after the cancel and returns to 0 once the list reloads.
        assertEquals(1, TransactionActivity.mode);

        controller.resume();
        Device.run(800);
        assertEquals(0, TransactionActivity.mode);
        String row = Device.texts(list.findViewHolderForAdapterPosition(0).itemView);
        // Row 0 shows 游戏10 with its 1010 as 10.1 and still offers 取消.
        assertTrue(row, row.contains("游戏10\n10.1") && row.contains("取消"));
    }

    // ---- helpers ----

    /** The app's first start on a new device: a fresh device id and no user in memory. */
    private ActivityController<MainActivity> start() throws Exception {
        Device.start();
        // A random ANDROID_ID makes each start a new device to the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-" + Long.toHexString(new Random().nextLong()));
        // With no user in memory, MainActivity must read or register one.
        PadManager.getInstance().cu = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This wait gives the registration requests time to finish before cu() is checked.
        Device.run(1000);
        assertNotNull(cu());
        return controller;
    }

    private String deviceId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static U cu() {
        return PadManager.getInstance().cu;
    }

    private static String mobile() {
        // The number is 139 plus eight zero-padded digits, so 42 gives 13900000042; the result
        // always has 11 digits.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The page that from started last, which must be of that class, now created. */
    private static Activity next(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity also removes the intent, so each started page is consumed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The server's avatar of the user (a square of one colour), cut round. */
    private static void assertRoundAvatar(ImageView view, String uuid) {
        Bitmap avatar = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A transparent corner shows that the square was cut round.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        // The centre pixel must be uuid.hashCode() with the alpha forced to 0xff, so a hash of
        // 0x12345678 gives 0xff345678.
        assertEquals(0xff000000 | uuid.hashCode(), avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
    }

    /** Logs in by SMS code on the page. */
    private void smsLogin(BindMobileActivity page, String mobile) throws Exception {
        type(page, R.id.bind_mobile, mobile);
        page.findViewById(R.id.bind_get_code).performClick();
        Device.run(600);
        type(page, R.id.bind_code, server.accounts.smsCode(mobile));
        page.findViewById(R.id.bind_ok).performClick();
        Device.run(600);
        // State 2 shows that the login took effect.
        assertEquals(2, UserManagerUtil.isfastrg(app));
    }
}
