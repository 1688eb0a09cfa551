/*
 * Drives the phone payment library end to end under Robolectric, against a local TV side (tv) and
 * a payment gateway (gateway). Each test lets the library receive the TV's order, builds the
 * activity that order started, taps through its screens, then checks what the gateway recorded and
 * what the phone sent back to the TV. Screens change from worker threads, so the await helpers
 * poll in 20 ms steps, at most 250 times, which is about 5 s. tvFrom is set in setUp and makes
 * every TV check see only this test's messages. Tests that expect the TV's order call initPayLib
 * before openedByTv.
 */
package com.quavorix.phonepaylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.gamepad.app.Device;
import com.quavorix.phonepaylib.fragment.FragmentManageActivity;
import com.quavorix.phonepaylib.socket.ServerThread;
import com.quavorix.phonepaylib.util.Contants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Random;

import standin.host.TvStandIn;
import standin.server.Gateway;
import standin.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bank-card library, opened by the TV stand-in (TCP 9000), against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /** The user of the TV stand-in's orders. */
    private static final String TV_USER = "standin_user";

    private TvStandIn tv;
    private Gateway gateway;
    /**
     * Number of messages the TV had received before this test; tvGot slices from here, so earlier
     * tests' messages can't satisfy a check.
     */
    private int tvFrom;

    @Before
    public void setUp() throws Exception {
        Device.start();
        tv = TvStandIn.start();
        gateway = ServerStandIn.start().gateway;
        // Taken after the servers start, so anything they exchange at start-up falls before the
        // slice.
        tvFrom = tv.getReceived().size();
    }

    /** The README's example: the host app's call; the TV's order opens the user's bound cards. */
    @Test
    public void tvOrderOpensTheUsersBoundCards() throws Exception {
        // A random number keeps this card apart from others bound to the same user; the check
        // below finds it by substring(15), the last four of its 19 digits.
        String cardno = newCard("6222");
        gateway.addCard(TV_USER, cardno, "13800138000", "123456");

        Context context = RuntimeEnvironment.getApplication();
        FragmentManageActivity.initPayLib(context, "127.0.0.1");

        Activity screen = openedByTv();
        String texts = Device.texts(screen.getWindow().getDecorView());
        // For a number ending in 4821 the row must read the bank label followed by "( 4821 )".
        assertTrue(texts, texts.contains("工商银行( " + cardno.substring(15) + " )"));
        Device.run(300);
        // contains compares whole messages, so this fails only if "7000" itself was sent while the
        // list was shown.
        assertFalse(tvGot().contains("7000"));
    }

    @Test
    public void orderWithBadSignSends7000ToTvAndCloses() throws Exception {
        // Reset in finally, so a failure while opening can't leave the flag set for the following
        // tests.
        tv.setBadSign(true);
        Activity screen;
        try {
            FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
            screen = openedByTv();
        } finally {
            tv.setBadSign(false);
        }
        // awaitTv answers null after about 5 s, so a missing reply fails here instead of hanging.
        assertEquals("7000", awaitTv("7000"));
        assertTrue(screen.isFinishing());
    }

    /** The TV drops the phone: the library connects again and gets the TV's next order; closefuwu ends it. */
    @Test
    public void afterTheTvDropsThePhoneTheLibraryConnectsAgain() throws Exception {
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        openedByTv();
        // Kept before the drop so that closefuwu and join act on the same thread that is
        // reconnecting.
        ServerThread thread = Contants.getServerThread();
        tv.dropLastPhone();
        assertNotNull("no order after the reconnect", Device.awaitStarted());
        thread.closefuwu();
        // The join gives up after 7 s; isAlive is checked because join returns either way.
        thread.join(7000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void withoutTelephonyTheScreenStaysEmpty() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE makes the device report that it has no telephony before the order
        // arrives.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Activity screen = openedByTv();
        assertNull(screen.findViewById(id(screen, "yst_listview")));
    }

    /** TV mode: the six digits of the password dialog go to the TV in a signed bindcoll request. */
    @Test
    public void boundCardPasswordGoesToTvSigned() throws Exception {
        String cardno = newCard("6228");
        String newbindid = gateway.addCard(TV_USER, cardno, "13800138001", "123456");
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Activity screen = openedByTv();

        // The row is found by the card's last four digits because the user may have other bound
        // cards; the loop relies on the card added above being in the adapter.
        ListView list = (ListView) screen.findViewById(id(screen, "yst_listview"));
        int row = 0;
        while (!list.getAdapter().getItem(row).toString().contains(cardno.substring(15))) {
            row++;
        }
        // Waits past the one-second guard against repeated taps before the first tap on the row.
        Device.run(1100);
        list.performItemClick(list.getChildAt(row), row, row);
        // Cancel closes the dialog and sends nothing; a second tap on the card opens it again.
        ShadowDialog.getLatestDialog().findViewById(id(screen, "img_cancel")).performClick();
        Device.run(1100);
        assertFalse(screen.isFinishing());
        list.performItemClick(list.getChildAt(row), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView keys = (GridView) dialog.findViewById(id(screen, "gv_keybord"));
        // Six taps on the first six keypad positions, one for each digit the password dialog
        // takes.
        for (int key : new int[]{0, 1, 2, 3, 4, 5}) {
            keys.performItemClick(null, key, key);
        }
        Device.run(100);

        // The request is the first JSON message; plain replies such as "fail" or "7000" don't
        // start with "{".
        String sent = awaitTv("{");
        JSONObject request = JSON.parseObject(sent);
        assertEquals("bindcollection.bindcoll", request.getString("service"));
        assertEquals(newbindid, request.getJSONObject("requestData").getString("newbindid"));
        assertSigned(sent);
        assertTrue(screen.isFinishing());
        Device.run(300);
        // After 300 ms more, exactly one JSON message must have gone out: the cancelled first
        // dialog sent nothing and the request wasn't sent twice.
        int requests = 0;
        for (String message : tvGot()) {
            requests += message.startsWith("{") ? 1 : 0;
        }
        assertEquals(1, requests);
    }

    /** Without the TV's order the library has no keys: the card query goes unsigned and the gateway refuses it. */
    @Test
    public void withoutTvOrderTheGatewayRefusesTheUnsignedQuery() throws Exception {
        // A null jsonStr means no TV order, so the library has no keys to sign with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentManageActivity.class)
                .putExtra("jsonStr", (String) null);
        Activity screen = Robolectric.buildActivity(FragmentManageActivity.class, intent).setup().get();
        Device.run(100);
        assertEquals("签名验证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(id(screen, "yst_listview"))).getChildCount());
    }

    /** A debit card number, realname, the SMS code (with its resend countdown), the password, bindcoll to the TV. */
    @Test
    public void addingADebitCardBindsItAndSendsBindcollToTv() throws Exception {
        String cardno = newCard("6222");
        // "139" plus the card's last 8 digits gives an 11-digit mobile number unique to this test.
        String mobile = "139" + cardno.substring(11);
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Activity screen = openedByTv();
        screen.findViewById(id(screen, "yst_textviewaddcard")).performClick();

        TextView number = (TextView) await(screen, "yst_edit_inputnewbankcard");
        Button next = (Button) screen.findViewById(id(screen, "yst_button_next"));
        // Ten digits keep Next disabled; the full 19-digit number enables it.
        number.setText(cardno.substring(0, 10));
        assertFalse(next.isEnabled());
        number.setText(cardno);
        assertTrue(next.isEnabled());
        tap(next);

        await(screen, "yst_textViewdebitcard");
        assertTrue(Device.texts(screen.getWindow().getDecorView()).contains("工商银行\n借记卡"));
        text(screen, "yst_edit_inputidcard", "11010119900307001X");
        text(screen, "yst_edit_inputname", "张三");
        // Dropping the first digit leaves 10 digits, one short, so Next must stay disabled even
        // with the other fields valid.
        text(screen, "yst_edit_inputphone", mobile.substring(1));
        next = (Button) screen.findViewById(id(screen, "yst_button_next"));
        assertFalse(next.isEnabled());
        text(screen, "yst_edit_inputphone", mobile);
        // A 16-character ID number also keeps Next disabled; the 18-character one enables it.
        text(screen, "yst_edit_inputidcard", "1101011990030700");
        assertFalse(next.isEnabled());
        text(screen, "yst_edit_inputidcard", "11010119900307001X");
        tap(next);

        TextView captcha = (TextView) await(screen, "yst_edit_inputcaptcha");
        // The mobile is shown masked: "139****" and its last four digits, substring(7) of 11.
        assertEquals("139****" + mobile.substring(7), text(screen, "yst_textphone", null));
        Button resend = (Button) screen.findViewById(id(screen, "yst_button_repeat"));
        assertTrue(resend.getText().toString().endsWith("秒后重新发送"));
        assertFalse(resend.isClickable());
        // The first code is kept so the later awaitSms waits for a new one.
        String firstCode = awaitSms(mobile, null);
        // Advances the main looper's clock 61 s so the resend countdown runs out and the button
        // reads "重新验证".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新验证", resend.getText().toString());
        // With the gateway down, the resend must end in the timeout popup; finally brings it back
        // even if the assert fails.
        gateway.down = true;
        try {
            resend.performClick();
            assertEquals("网络超时", awaitPopup(screen));
        } finally {
            gateway.down = false;
        }
        // The clock is run past the countdown again before the resend that has to reach the
        // gateway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        String code = awaitSms(mobile, firstCode);
        next = (Button) screen.findViewById(id(screen, "yst_button_next"));
        // A code one character short keeps Next disabled.
        captcha.setText(code.substring(1));
        assertFalse(next.isEnabled());
        captcha.setText(code);
        tap(next);

        TextView password = (TextView) await(screen, "yst_edit_inputshezhipws");
        TextView again = (TextView) screen.findViewById(id(screen, "yst_edit_inputselectpws"));
        Button pay = (Button) screen.findViewById(id(screen, "yst_button_pays"));
        // Five-digit passwords keep the pay button disabled; six digits enable it.
        password.setText("65432");
        again.setText("65432");
        assertFalse(pay.isEnabled());
        password.setText("654321");
        again.setText("654321");
        tap(pay);

        String sent = awaitTv("{");
        JSONObject request = JSON.parseObject(sent);
        // The bind id in the TV request must name a gateway card with this number that the SMS
        // step confirmed.
        Gateway.Card card = gateway.cards.get(request.getJSONObject("requestData").getString("newbindid"));
        assertEquals(cardno, card.cardno);
        assertTrue(card.confirmed);
        assertSigned(sent);
        assertEquals("支付密码已发送到电视", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** The other card type: a credit card number leads to the credit form (validity, CVN) and on to the SMS code. */
    @Test
    public void creditCardNumberLeadsToTheCreditForm() throws Exception {
        String cardno = newCard("4367");
        // As in the debit test, the mobile is a prefix plus the card's last 8 digits.
        String mobile = "137" + cardno.substring(11);
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Activity screen = openedByTv();
        screen.findViewById(id(screen, "yst_textviewaddcard")).performClick();
        text((TextView) await(screen, "yst_edit_inputnewbankcard"), cardno);
        tap((Button) screen.findViewById(id(screen, "yst_button_next")));

        await(screen, "yst_textViewcreditcard");
        assertTrue(Device.texts(screen.getWindow().getDecorView()).contains("建设银行\n信用卡"));
        text(screen, "yst_edit_inputidcard", "110101199003070011");
        text(screen, "yst_edit_inputname", "李四");
        text(screen, "yst_edit_inputyouxiaoqi", "1229");
        // A two-digit CVN keeps Next disabled; three digits enable it.
        text(screen, "yst_edit_inputcvn", "12");
        text(screen, "yst_edit_inputphone", mobile);
        Button next = (Button) screen.findViewById(id(screen, "yst_button_next"));
        assertFalse(next.isEnabled());
        text(screen, "yst_edit_inputcvn", "123");
        // The first submit meets a down gateway and must show the timeout popup; the second, after
        // the gateway is back, goes on to the SMS screen.
        gateway.down = true;
        try {
            tap(next);
            assertEquals("网络超时", awaitPopup(screen));
        } finally {
            gateway.down = false;
        }
        tap(next);

        await(screen, "yst_edit_inputcaptcha");
        assertNotNull(awaitSms(mobile, null));
    }

    /** Alipay through the gateway's virtual account; the Alipay stand-in's status goes to the TV. */
    @Test
    public void alipayStatusGoesToTv() throws Exception {
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Activity screen = openedByTv();
        // The order id is read from the TV's order so it can be matched against the gateway's
        // virtual accounts.
        String orderid = JSON.parseObject(tv.getLastOrder()).getString("orderid");
        screen.findViewById(id(screen, "yst_ltzfb")).performClick();

        // payerPays is not set here, so PayTask answers 6001, unpaid, and that status is what
        // reaches the TV.
        assertEquals("6001", awaitTv("6001"));
        boolean opened = false;
        // Some virtual account must hold this order id in its first slot and "1000" in its second.
        for (String[] account : gateway.virtualAccounts.values()) {
            opened |= account[0].equals(orderid) && account[1].equals("1000");
        }
        assertTrue(opened);
        Device.run(100);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Back on a screen tells the TV "fail" and closes. */
    @Test
    public void backSendsFailToTvAndCloses() throws Exception {
        FragmentManageActivity.initPayLib(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Activity screen = openedByTv();
        screen.findViewById(id(screen, "yst_textviewaddcard")).performClick();
        await(screen, "yst_edit_inputnewbankcard");
        screen.onBackPressed();
        assertEquals("fail", awaitTv("fail"));
        assertTrue(screen.isFinishing());
    }

    /** A new card number with the given prefix, 19 digits. */
    private static String newCard(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        Random random = new Random();
        // Appends random digits until the number is 19 long; a 4-digit prefix gets 15 of them.
        while (sb.length() < 19) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Lets the TV's order arrive and builds the activity that TvServerHandler started with it. */
    private static Activity openedByTv() throws Exception {
        // assertNotNull fails the test when no activity was started, instead of building one from
        // a null intent.
        Intent started = Device.awaitStarted();
        assertNotNull("the TV's order started no activity", started);
        // Built from the intent the order started, so the activity gets the order's extras, then
        // run for 100 ms to let its first screen load.
        Activity activity = Robolectric.buildActivity(FragmentManageActivity.class, started).setup().get();
        Device.run(100);
        return activity;
    }

    private static int id(Activity activity, String name) {
        // getIdentifier answers 0 for an unknown name, so a misspelled id shows up as a missing
        // view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The view of that id once a screen shows it (screens are changed from worker threads). */
    private static View await(Activity activity, String name) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            View view = activity.findViewById(id(activity, name));
            // isShown skips views that exist but aren't on the visible screen yet.
            if (view != null && view.isShown()) {
                return view;
            }
            Device.run(20);
        }
        // Unlike awaitPopup and awaitTv, this throws after 250 tries, since every caller needs the
        // view.
        throw new AssertionError("no screen with " + name);
    }

    /** The text of the error popup once one shows (waiting up to 5 s), closing it; null if none shows. */
    private static String awaitPopup(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            // Only the latest alert dialog is checked, and it must still be showing, so one closed
            // earlier is not read again.
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            if (popup != null && popup.isShowing()) {
                String text = ((TextView) popup.findViewById(id(activity, "yst_txtanchu"))).getText().toString();
                // The popup is closed with its OK button so the screen can carry on afterwards.
                popup.findViewById(id(activity, "yst_btn_ok")).performClick();
                return text;
            }
            Device.run(20);
        }
        return null;
    }

    /** Sets the text of that view (when text isn't null) and answers it. */
    private static String text(Activity activity, String name, String text) {
        return text((TextView) activity.findViewById(id(activity, name)), text);
    }

    private static String text(TextView view, String text) {
        // With null the view is only read, as the masked-mobile check does.
        if (text != null) {
            view.setText(text);
        }
        return view.getText().toString();
    }

    /** A tap on a button that ignores taps within a second of the last one. */
    private static void tap(View button) throws InterruptedException {
        // Waits 1.1 s so the tap falls outside the guard window, then asserts the button is
        // enabled, so a disabled button fails loudly rather than ignoring the tap.
        Device.run(1100);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** The SMS code the gateway sent to mobile, once it differs from before. */
    private String awaitSms(String mobile, String before) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            String code = gateway.smsCode(mobile);
            // Comparing with before makes the second wait skip the code already seen; null before
            // accepts any code.
            if (code != null && !code.equals(before)) {
                return code;
            }
            Device.run(20);
        }
        throw new AssertionError("no SMS code to " + mobile);
    }

    /** What the phone sent to the TV in this test. */
    private List<String> tvGot() {
        List<String> all = tv.getReceived();
        // A view of the TV's list from tvFrom on; it is taken again on every call, so new messages
        // show up.
        return all.subList(tvFrom, all.size());
    }

    /** The first message the phone sent to the TV in this test starting with prefix, waiting up to 5 s. */
    private String awaitTv(String prefix) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (String message : tvGot()) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            Device.run(20);
        }
        return null;
    }

    /** The request's sign is Enc mode 1 over it with an empty sign, with the keys the TV handed over. */
    private static void assertSigned(String request) {
        String sign = JSON.parseObject(request).getString("sign");
        // An empty sign would make the replace below a no-op, so it is ruled out first.
        assertNotEquals("", sign);
        // Replacing the sign's value with "" gives the request as it was before signing;
        // Contants.Path names the key file that Enc reads.
        assertEquals(sign, com.quavorix.Enc.javaenc(1, request.replace(sign, ""), Contants.Path));
    }
}
