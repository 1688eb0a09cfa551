/*
 * Drives each in-game payment from the game host's request to the pay_result codes the host
 * receives. setUp starts Device, ServerStandIn and GameHostStandIn. join logs a fresh account in
 * over HTTP, opens the host from MainActivity's list and keeps the ControllFragmentActivity
 * controller in page. ask registers a 2000 order and has the host request it, and chooser waits
 * for the new PaySwitchDialog. codes reads pay_result codes from everything the host has received
 * since join, so within one test they pile up across orders. tearDown destroys page and resets the
 * static ShadowPayTask.payerPays.
 */
package com.lorletec.gamepad.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.gamepad.app.page.ControllFragmentActivity;
import com.lorletec.gamepad.app.page.PaySwitchDialog;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.app.wxapi.WXPayEntryActivity;
import com.lorletec.gamepad.pay.DWBPayUtil;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.host.GameHostStandIn;
import standin.server.Accounts;
import standin.server.Payments;
import standin.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-game payments the game host asks for, each from the host stand-in's request to the
 * pay_result it gets back, through the controller page that the user joins from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private ServerStandIn server;
    private GameHostStandIn host;
    /**
     * The server's record of the logged-in account; tests set its dwbMoney directly to change the
     * wallet balance the app sees.
     */
    private Accounts.User user;
    /**
     * The controller activity that join started, kept so that tearDown can destroy it.
     */
    private ActivityController<ControllFragmentActivity> page;

    @Before
    public void setUp() throws Exception {
        Device.start();
        server = ServerStandIn.start();
        host = GameHostStandIn.start();
    }

    @After
    public void tearDown() {
        // payerPays is static, so it is reset here for the next test.
        ShadowPayTask.payerPays = false;
        if (page != null) {
            // page stays null in a test that never joined.
            page.pause().stop().destroy();
        }
    }

    /** a. */
    @Test
    public void chooserShowsOrderRedPacketsAndWallet() throws Exception {
        String texts = Device.texts(pay(order(), 5000).getWindow().getDecorView());
        // The 2000 order shows as ￥20.00 and a balance of 5000 as 500 coins, so ten balance units
        // make one coin; the 200.0-coin charge for 2000 units in walletPaysFromTheBalance agrees.
        assertTrue(texts, texts.contains("商品名：宝石\n订单金额: ￥20.00\n红包\n2张可用\n电玩币支付\n余额500个 立即使用\n"));
    }

    /** b; and a red packet chosen for one order doesn't go with the next. */
    @Test
    public void redPacketLowersAmountAndGoesWithTheOrder() throws Exception {
        String first = order();
        // A balance of 0 is enough here, since this order is paid by Alipay.
        PaySwitchDialog dialog = pay(first, 0);
        dialog.findViewById(R.id.hbl).performClick();
        Device.run(300);
        // The red-packet list lives in a dialog fragment of the controller page.
        ListView packets = fragment("paySwitchDwbDialogFragement").getDialog().findViewById(R.id.hb_list);
        // Position 1 picks the second red packet, which the server's order record must name as
        // user.redPackets.get(1).
        packets.performItemClick(null, 1, 1);
        Device.run(300);
        String texts = Device.texts(dialog.getWindow().getDecorView());
        // A 10.0 red packet on the 20.00 order leaves 10.00 to pay.
        assertTrue(texts, texts.contains("10.0元可用\n") && texts.contains("优惠￥10.0 待支付￥10.00元\n"));
        dialog.findViewById(R.id.ali_pay).performClick();
        // Alipay here yields code 2 and then code 3, the same pair that alipayOrderUnpaid checks.
        assertEquals(Arrays.asList(2, 3), codes(2));
        assertEquals(user.redPackets.get(1), server.payments.orders.get(first).redPacket);

        String next = order();
        // ask is used without pay, so the same join carries on; the red packet from the first
        // order must not be applied to this one.
        ask(next);
        DWBPayUtil.paySwitchDialog.findViewById(R.id.ali_pay).performClick();
        // codes(4) counts the results of both orders, because the host's received list is cleared
        // only in join.
        assertEquals(Arrays.asList(2, 3, 2, 3), codes(4));
        assertNull(server.payments.orders.get(next).redPacket);
    }

    /** c; and a payment the server refuses (the balance was spent meanwhile) reaches the host as failed. */
    @Test
    public void walletPaysFromTheBalance() throws Exception {
        pay(order(), 5000).findViewById(R.id.dwbl).performClick();
        // The balance drops to 1000 after the confirmation has opened, so the server refuses the
        // 2000 charge and the host gets code 1.
        user.dwbMoney = 1000;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Collections.singletonList(1), codes(1));
        assertTrue(ShadowToast.showedToast("支付失败"));

        user.dwbMoney = 5000;
        // A fresh order with 5000 again: the confirmation asks 200.0 coins, that is 2000 units,
        // leaving 5000 - 2000 = 3000.
        ask(order()).findViewById(R.id.dwbl).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否支付200.0电玩币", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(1, 0), codes(2));
        assertEquals(3000, user.dwbMoney);
        assertTrue(ShadowToast.showedToast("支付成功"));
    }

    /** c (too little) and d; and a new recharge dialog charges what it shows, not the last choice. */
    @Test
    public void rechargeFromTheWalletRow() throws Exception {
        // A balance of 1000 is below the 2000 order, so the wallet row offers a recharge instead
        // of payment.
        PaySwitchDialog dialog = pay(order(), 1000);
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("充值有优惠"));
        Dialog recharge = openRecharge(dialog);
        String texts = Device.texts(recharge.getWindow().getDecorView());
        assertTrue(texts, texts.contains("充60币\n¥6\n") && texts.contains("充300币\n送30币\n¥30\n"));
        ((GridView) recharge.findViewById(R.id.gview)).performItemClick(null, 1, 1);
        // Item 1, the 300-coin ¥30 offer, was picked, so the recorded recharge charges 3000; with
        // payerPays false, the toast reports the recharge cancelled.
        recharge.findViewById(R.id.rechargebt).performClick();
        assertTrue(awaitToast("充值取消"));
        assertEquals(3000, lastRecharge().chargeMoney);

        // Switching the recharge to WeChat fails at once, since WeChat is not installed here.
        recharge.findViewById(R.id.wxl).performClick();
        recharge.findViewById(R.id.rechargebt).performClick();
        assertTrue(ShadowToast.showedToast("请先安装微信或选择其他支付方式"));
        recharge.findViewById(R.id.recharge_back).performClick();
        // A reopened dialog starts at its first item, the 60-coin ¥6 offer, so the new recharge
        // charges 600 with payType 0, not the 3000 chosen before.
        openRecharge(dialog).findViewById(R.id.rechargebt).performClick();
        // The new record is awaited, because lastRecharge still returns the 3000 one until the
        // server holds the next.
        for (int i = 0; i < 50 && lastRecharge().chargeMoney != 600; i++) {
            Device.run(100);
        }
        assertEquals(600, lastRecharge().chargeMoney);
        assertEquals(0, lastRecharge().payType);
    }

    /** d: a recharge paid in Alipay (set by the test's payer and server) shows DwbwcDialogFragement, whose button pays the order. */
    @Test
    public void paidRechargeThenPayFromTheWallet() throws Exception {
        PaySwitchDialog dialog = pay(order(), 1500);
        // Set before the recharge click, so the payment task reports the recharge as paid.
        ShadowPayTask.payerPays = true;
        openRecharge(dialog).findViewById(R.id.rechargebt).performClick();
        // Waits up to 5 s for the server to record the recharge.
        for (int i = 0; i < 50 && lastRecharge() == null; i++) {
            Device.run(100);
        }
        // The balance is credited by hand with the charge plus its bonus; the final assertion
        // implies deliverMoney is 0 here, so 1500 + 600 = 2100.
        user.dwbMoney += lastRecharge().chargeMoney + lastRecharge().deliverMoney;
        // 4.5 s pass before DwbwcDialogFragement is looked up.
        Device.run(4500);
        DialogFragment done = fragment("DwbwcDialogFragement");
        assertTrue(Device.texts(done.getView()).contains("充值成功"));
        done.getView().findViewById(R.id.dwbwc_pay).performClick();
        assertEquals(Collections.singletonList(0), codes(1));
        // The 2000 order is taken from 2100, leaving 100.
        assertEquals(1500 + 600 - 2000, user.dwbMoney);
    }

    /** e: Alipay answers unpaid (the user left): cancel, then cancel-with-quit, which the server hears. */
    @Test
    public void alipayOrderUnpaid() throws Exception {
        String order = order();
        pay(order, 0).findViewById(R.id.ali_pay).performClick();
        assertEquals(Arrays.asList(2, 3), codes(2));
        // assertQuit waits until the server records quitTiming 1 for the order.
        assertQuit(order);
    }

    /**
     * f is blocked: the opensdk takes WeChat as installed only with WeChat's own signing certificate.
     * What runs: a device account sees no wallet row, and WeChat pay asks to install WeChat.
     */
    @Test
    public void deviceAccountWithoutWalletAndWeChat() throws Exception {
        // A device account (state 1) has no mobile, so chooser does not wait for a wallet row.
        join(false);
        PaySwitchDialog dialog = ask(order());
        assertEquals(View.GONE, dialog.findViewById(R.id.dwbl).getVisibility());
        dialog.findViewById(R.id.weichat_pay).performClick();
        assertTrue(ShadowToast.showedToast("请先安装微信或选择其他支付方式"));
        // Half a second passes so that a late close of the dialog or a late pay_result would show
        // up; codes(0) itself returns without waiting.
        Device.run(500);
        assertTrue(dialog.isShowing());
        assertEquals(Collections.emptyList(), codes(0));
    }

    /** g: WeChat's answer, as the opensdk hands it to WXPayEntryActivity (WeChat can't be installed here). */
    @Test
    public void weChatAnswerShowsAndGoesToTheHost() throws Exception {
        join(true);
        ask(order());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        // onResp is called directly with a default PayResp, whose errCode 0 is success.
        entry.onResp(new PayResp());
        assertEquals("支付成功！", ((TextView) entry.findViewById(R.id.pay_result)).getText().toString());
        assertEquals(Collections.singletonList(0), codes(1));
    }

    @Test
    public void closeOrBackCancels() throws Exception {
        String closed = order();
        pay(closed, 0).findViewById(R.id.close).performClick();
        assertEquals(Collections.singletonList(2), codes(1));
        assertQuit(closed);
        String back = order();
        // The back press is the second cancel and adds another code 2 after the one from the
        // close.
        ask(back).onBackPressed();
        assertEquals(Arrays.asList(2, 2), codes(2));
        assertQuit(back);
    }

    /** h. */
    @Test
    public void payInfoGoesStraightToAlipay() throws Exception {
        join(true);
        // pay_info carries an Alipay order string in the request, so no chooser opens, and the
        // host gets code 2.
        host.sendUserData("{\"type\":\"dwb_sdk\",\"method\":\"dwb_pay\",\"subject_name\":\"宝石\",\"amount\":\"600\","
                + "\"pay_info\":\"partner=\\\"p\\\"&out_trade_no=\\\"H1\\\"&total_fee=\\\"6.00\\\"\"}");
        assertEquals(Collections.singletonList(2), codes(1));
        assertFalse(DWBPayUtil.isShow());
    }

    /** i. */
    @Test
    public void xiaomiPayFails() throws Exception {
        join(true);
        host.sendUserData("{\"type\":\"dwb_sdk\",\"method\":\"xiaomi_pay\",\"subject_name\":\"宝石\",\"amount\":\"600\",\"sys_order_id\":\"" + order() + "\"}");
        assertEquals(Collections.singletonList(1), codes(1));
        // The Xiaomi SDK is left with the app id YOUR_APP_ID, and the host receives code 1.
        assertEquals("YOUR_APP_ID", MiCommplatform.getInstance().getAppInfo().getAppId());
    }

    /** j. */
    @Test
    public void paySuccessNotifyIsAnswered() throws Exception {
        join(true);
        // pay_success_notify is answered with code 0 for the named order.
        host.sendUserData("{\"type\":\"dwb_sdk\",\"method\":\"pay_success_notify\",\"order_id\":\"" + order() + "\"}");
        assertEquals(Collections.singletonList(0), codes(1));
    }

    /** yijie_pay's subject_price is the amount; the answer names the yijie channel. */
    @Test
    public void yijiePayUsesSubjectPrice() throws Exception {
        join(true);
        String order = order();
        // The order is registered at 1500 here, since ask would register 2000.
        server.payments.registerOrder(order, 1500, GameHostStandIn.APP_NAME, "宝石");
        // The previous chooser is remembered, so chooser waits for the one this request opens.
        PaySwitchDialog old = DWBPayUtil.paySwitchDialog;
        host.sendUserData("{\"type\":\"dwb_sdk\",\"method\":\"yijie_pay\",\"order_id\":\"" + order
                + "\",\"subject_name\":\"宝石\",\"subject_price\":\"1500\",\"fee_point\":\"1\"}");
        PaySwitchDialog dialog = chooser(old);
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("订单金额: ￥15.00"));
        dialog.findViewById(R.id.close).performClick();
        assertEquals(Collections.singletonList(2), codes(1));
        // pay_channel sits inside the userData string of the received message, so its quotes
        // appear escaped.
        assertTrue(host.getReceived().toString().contains("\\\"pay_channel\\\":\\\"yijie\\\""));
    }

    // ---- the way there: a logged-in user joins the host, the host asks to pay ----

    private String order() {
        // nanoTime gives each call a distinct id, so orders within a run do not clash on the
        // server.
        return "P" + System.nanoTime();
    }

    /** A mobile account with dwbMoney joins, then the host asks to pay order. */
    private PaySwitchDialog pay(String order, int dwbMoney) throws Exception {
        join(true);
        // Set after join, because join is what fetches the account record whose balance this
        // changes.
        user.dwbMoney = dwbMoney;
        return ask(order);
    }

    /** The game's server registers order (20 元) and the host asks to pay it. */
    private PaySwitchDialog ask(String order) throws Exception {
        // 2000 is the amount that shows as ￥20.00 in the chooser.
        server.payments.registerOrder(order, 2000, GameHostStandIn.APP_NAME, "宝石");
        // The current chooser is captured before the request, so chooser can tell the new one from
        // a leftover.
        PaySwitchDialog old = DWBPayUtil.paySwitchDialog;
        host.sendPayRequest(order, "2000", "宝石");
        return chooser(old);
    }

    /** The chooser shown after old, once its red packets (and wallet) are in. */
    private PaySwitchDialog chooser(PaySwitchDialog old) throws Exception {
        // Up to 100 steps of 100 ms (10 s).
        for (int i = 0; i < 100; i++) {
            Device.run(100);
            PaySwitchDialog dialog = DWBPayUtil.paySwitchDialog;
            // A dialog counts only once it differs from old and is showing.
            if (dialog != old && dialog.isShowing()) {
                String texts = Device.texts(dialog.getWindow().getDecorView());
                // The red-packet count must be shown, and for a mobile account also the wallet
                // row, as "立即使用" when the balance covers the order or "充值有优惠" when it doesn't.
                if (texts.contains("张可用") && (user.mobile == null || texts.contains("立即使用") || texts.contains("充值有优惠"))) {
                    return dialog;
                }
            }
        }
        throw new AssertionError("no chooser");
    }

    /**
     * A fresh account logged in (bound to a mobile by SMS login, state 2; else a device account,
     * state 1) with the host's plug-in downloaded picks the host in MainActivity's list.
     */
    private void join(boolean mobile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mobile) {
            // An 11-digit number: "139" followed by 8 digits from 10000000 to 99999999.
            String number = "139" + (10000000 + new Random().nextInt(90000000));
            post("personalUser/sendSmsCode", "mobile", number);
            // The code the server issued for this number completes the SMS login, and saveUser
            // stores the reply under state 2.
            assertTrue(UserManagerUtil.saveUser(app,
                    post("personalUser/smsLogin", "mobile", number, "code", server.accounts.smsCode(number)), 2));
        } else {
            assertTrue(UserManagerUtil.saveUser(app, post("personalUser/fastRegister", "deviceId", "d" + System.nanoTime()), 1));
        }
        // cu is the user saveUser just stored; its uuid finds the matching server record.
        user = server.accounts.user(PadManager.getInstance().cu.uuid);
        File plugin = new File(app.getDir("plugin", 0), GameHostStandIn.APPKEY + ".apk");
        // REPLACE_EXISTING lets a later join overwrite a plug-in file that is already there.
        Files.copy(new File("target/standin/plugin.apk").toPath(), plugin.toPath(), StandardCopyOption.REPLACE_EXISTING);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView hosts = main.get().findViewById(R.id.host_list);
        // Waits up to 10 s for the host list to fill before picking item 0.
        for (int i = 0; i < 100 && hosts.getAdapter().getCount() == 0; i++) {
            Device.run(100);
        }
        hosts.performItemClick(null, 0, 0);
        Intent intent = Device.awaitStarted();
        assertEquals(ControllFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is torn down once it has started the controller.
        main.pause().stop().destroy();
        // Cleared so that codes() only sees messages sent after this join.
        host.clearReceived();
        // Not visible(): that idles the main looper, where PingView polls without end once connected.
        page = Robolectric.buildActivity(ControllFragmentActivity.class, intent).create().start().postCreate(null).resume();
        // Waits up to 10 s for the first message from the controller, which shows it has connected
        // to the host.
        for (int i = 0; i < 100 && host.getReceived().isEmpty(); i++) {
            Device.run(100);
        }
    }

    private DialogFragment fragment(String tag) {
        // Looks in the controller page's FragmentManager; the result is null if no fragment has
        // that tag.
        return (DialogFragment) page.get().getFragmentManager().findFragmentByTag(tag);
    }

    private Dialog openRecharge(PaySwitchDialog chooser) throws Exception {
        chooser.findViewById(R.id.dwbl).performClick();
        for (int i = 0; i < 50; i++) {
            Device.run(100);
            DialogFragment recharge = fragment("dwbDialogFragement");
            // The recharge menu counts as open once its dialog shows the first offer, "充60币".
            if (recharge != null && recharge.getDialog() != null
                    && Device.texts(recharge.getDialog().getWindow().getDecorView()).contains("充60币")) {
                return recharge.getDialog();
            }
        }
        throw new AssertionError("no recharge menu");
    }

    private Payments.Recharge lastRecharge() {
        Payments.Recharge last = null;
        // A copy of the values is iterated; last is the final record for this user in that
        // iteration, or null if there is none.
        for (Payments.Recharge r : new ArrayList<>(server.payments.recharges.values())) {
            if (r.uuid.equals(user.uuid)) {
                last = r;
            }
        }
        return last;
    }

    private boolean awaitToast(String text) throws Exception {
        // Polls for up to 5 s; the final call reports whether the toast appeared.
        for (int i = 0; i < 50 && !ShadowToast.showedToast(text); i++) {
            Device.run(100);
        }
        return ShadowToast.showedToast(text);
    }

    private void assertQuit(String order) throws Exception {
        // Waits up to 5 s for the server to record quitTiming 1.
        for (int i = 0; i < 50 && server.payments.orders.get(order).quitTiming != 1; i++) {
            Device.run(100);
        }
        assertEquals(1, server.payments.orders.get(order).quitTiming);
    }

    /** The codes of the pay_result messages the host got, once there are n (or after 5 s). */
    private List<Integer> codes(int n) throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Each pass rebuilds the list from everything received, so a result is never counted
        // twice.
        for (int i = 0; i < 50; i++) {
            codes.clear();
            for (String m : host.getReceived()) {
                // Each received message is JSON whose userData field holds another JSON object as
                // text; only an inner object with method pay_result adds its code.
                JSONObject data = JSON.parseObject(JSON.parseObject(m).getString("userData"));
                if (data != null && "pay_result".equals(data.getString("method"))) {
                    codes.add(data.getInteger("code"));
                }
            }
            // Returns as soon as n codes are in, or after 50 passes with whatever has arrived;
            // codes(0) therefore returns at once.
            if (codes.size() >= n) {
                break;
            }
            Device.run(100);
        }
        return codes;
    }

    private static String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv alternates names and values, so ("mobile", number) adds mobile=number; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(UserManagerUtil.API + path).post(form.build()).build();
        // The call is synchronous, and the body is returned as text for saveUser to parse.
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
