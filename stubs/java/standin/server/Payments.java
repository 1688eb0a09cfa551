/*
 * Dispatches on the request path under API and gives null for a path it doesn't serve. aliPaySign
 * and wenXinPay first call reserve, which ties a usable red packet to a pending order so that
 * payable() subtracts its reduction. dwbPay takes payable() from the user's balance, marks the
 * order and its packet paid, and appends a negative ledger row. One nextNumber counter numbers
 * both recharges and WeChat prepay ids.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Accounts.RedPacket;
import standin.server.Accounts.User;

import static standin.server.ServerStandIn.API;
import static standin.server.ServerStandIn.fail;
import static standin.server.ServerStandIn.ok;

/**
 * Stand-in part of the platform server (see ServerStandIn): the billing service. Orders that the
 * game host names (sys_order_id), red packets chosen for an order, the 电玩币 wallet and its ledger,
 * recharges, and the signed Alipay order strings and WeChat pay requests.
 * An order it has not seen is made on first sight with the amount registered by registerOrder (a
 * test or the console), else DEFAULT_AMOUNT. The wallet pays for real from the balance kept here;
 * Alipay and WeChat orders and recharges stay unpaid.
 */
public final class Payments {

    private static final int DEFAULT_AMOUNT = 1000;
    static final String STATUS_PENDING = "100";
    static final String STATUS_CANCELLED = "200";
    static final String STATUS_PAID = "300";

    /** sys order number -> order. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** recharge order number -> recharge. */
    public final Map<String, Recharge> recharges = new LinkedHashMap<>();
    /** The recharge menu (DwbChargeMenubean: id, chargeMoney, deliverMoney; 10 = one coin = 1 fen). */
    private final List<JSONObject> chargeMenu = new ArrayList<>();

    private final ServerStandIn server;
    private final KeyPair alipayKey;
    private final String wechatKey = ServerStandIn.randomHex(16);
    private int nextNumber = 1;

    public static final class Order {
        public final String orderNumber;
        public final long createTime = ServerStandIn.now();
        /** In fen. */
        public int amount;
        public String gameName;
        public String subject;
        public String uuid;
        public String tradeStatus = STATUS_PENDING;
        public RedPacket redPacket;
        public int quitTiming;

        Order(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        int payable() {
            return amount - (redPacket == null ? 0 : redPacket.reduction);
        }
    }

    public static final class Recharge {
        public final String orderNumber;
        public final String uuid;
        public final int chargeMoney;
        public final int deliverMoney;
        public final int payType;

        Recharge(String orderNumber, String uuid, int chargeMoney, int deliverMoney, int payType) {
            this.orderNumber = orderNumber;
            this.uuid = uuid;
            this.chargeMoney = chargeMoney;
            this.deliverMoney = deliverMoney;
            this.payType = payType;
        }
    }

    Payments(ServerStandIn server) {
        this.server = server;
        int[][] menu = {{1, 600, 0}, {2, 3000, 300}, {3, 6800, 1000}, {4, 12800, 2800}};
        for (int[] m : menu) {
            JSONObject item = new JSONObject(true);
            item.put("id", m[0]);
            item.put("chargeMoney", m[1]);
            item.put("deliverMoney", m[2]);
            chargeMenu.add(item);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            alipayKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- public methods for tests ----

    /** Sets the amount (fen) and names of an order before the app asks about it. */
    public Order registerOrder(String orderNumber, int amount, String gameName, String subject) {
        synchronized (server) {
            Order o = order(orderNumber);
            o.amount = amount;
            if (gameName != null) {
                o.gameName = gameName;
            }
            if (subject != null) {
                o.subject = subject;
            }
            return o;
        }
    }

    // ---- the service ----

    Object answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case API + "redPacket/getPersonalGameRedPacket":
                return gameRedPackets(server.accounts.auth(p), p.get("orderNumber"), p.get("appKey"));
            case API + "personalUser/userDwbMoney": {
                User u = server.accounts.auth(p);
                if (u == null) {
                    return fail(Accounts.BAD_TOKEN);
                }
                JSONObject o = ok();
                o.put("dwbMoney", u.dwbMoney);
                return o;
            }
            case API + "tradeOrder/dwbPay":
                return dwbPay(server.accounts.auth(p), p.get("orderNumber"));
            case API + "tradeOrder/aliPaySign": {
                Order o = order(p.get("orderNumber"));
                String error = reserve(o, p.get("personalRedPacketId"));
                if (error != null) {
                    return fail(error);
                }
                JSONObject answer = ok();
                answer.put("sign", alipayOrder(o.orderNumber, o.subject, o.payable()));
                return answer;
            }
            case API + "tradeOrder/wenXinPay": {
                Order o = order(p.get("orderNumber"));
                String error = reserve(o, p.get("personalRedPacketId"));
                if (error != null) {
                    JSONObject answer = new JSONObject(true);
                    answer.put("retcode", -1);
                    answer.put("retmsg", error);
                    return answer;
                }
                JSONObject pay = wechatPay("YOUR_WECHAT_APP_ID");
                pay.put("wx_package", pay.remove("package"));
                return pay;
            }
            case API + "tradeOrder/setQuitTiming": {
                Order o = order(p.get("orderNumber"));
                if (o == null) {
                    return fail("订单号为空");
                }
                o.quitTiming = ServerStandIn.num(p.get("quitTiming"), 0);
                return ok();
            }
            case API + "tradeOrder/cancelRedPacketUsing": {
                Order o = order(p.get("orderNumber"));
                if (o == null || o.redPacket == null || o.redPacket.used) {
                    return fail("该订单没有可取消的红包");
                }
                o.redPacket.order = null;
                o.redPacket = null;
                o.tradeStatus = STATUS_CANCELLED;
                return ok();
            }
            case API + "tradeOrder/getTradeOrderList": {
                User u = server.accounts.auth(p);
                if (u == null) {
                    return fail(Accounts.BAD_TOKEN);
                }
                List<JSONObject> rows = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (u.uuid.equals(o.uuid)) {
                        rows.add(orderJson(o));
                    }
                }
                return ServerStandIn.page(rows, p.get("page"));
            }
            case API + "dwbMoney/getDwbMoneyDetail": {
                User u = server.accounts.auth(p);
                return u == null ? fail(Accounts.BAD_TOKEN) : ServerStandIn.page(u.ledger, p.get("page"));
            }
            case API + "dwbMoney/getDwbChargeMenu": {
                JSONObject o = ok();
                o.put("list", chargeMenu);
                return o;
            }
            case API + "dwbMoney/addOrder":
                return addOrder(server.accounts.auth(p), ServerStandIn.num(p.get("menuId"), -1), p.get("payType"));
            default:
                return null;
        }
    }

    /** The order of that number, made on first sight; null for no number. */
    private Order order(String orderNumber) {
        if (orderNumber == null || orderNumber.length() == 0) {
            return null;
        }
        Order o = orders.get(orderNumber);
        if (o == null) {
            o = new Order(orderNumber);
            o.amount = DEFAULT_AMOUNT;
            o.gameName = "电视游戏";
            o.subject = "游戏商品";
            orders.put(orderNumber, o);
        }
        return o;
    }

    /** The user's red packets that this order can use. */
    private JSONObject gameRedPackets(User u, String orderNumber, String appKey) {
        if (u == null) {
            return fail(Accounts.BAD_TOKEN);
        }
        Order o = order(orderNumber);
        if (o == null) {
            return fail("订单号为空");
        }
        if (o.uuid == null) {
            o.uuid = u.uuid;
        }
        List<JSONObject> list = new ArrayList<>();
        for (RedPacket r : u.redPackets) {
            if (usable(r, o) && (r.appKey == null || r.appKey.equals(appKey))) {
                list.add(r.json());
            }
        }
        JSONObject answer = ok();
        answer.put("list", list);
        return answer;
    }

    private boolean usable(RedPacket r, Order o) {
        return r.valid() && (r.order == null || r.order.equals(o.orderNumber)) && r.reduction < o.amount
                && (o.uuid == null || o.uuid.equals(r.uuid));
    }

    /**
     * Checks that the order can be paid and holds the chosen red packet for it (the order then
     * shows hasUsedRedPacket 1, isUsed 2 until paid or cancelled). Answers the reason it can't, or null.
     */
    private String reserve(Order o, String redPacketId) {
        if (o == null) {
            return "订单号为空";
        }
        if (!STATUS_PENDING.equals(o.tradeStatus)) {
            return "订单已支付或已关闭";
        }
        if (redPacketId == null) {
            return null;
        }
        RedPacket r = server.accounts.redPacket(ServerStandIn.num(redPacketId, -1));
        if (r == null || !usable(r, o)) {
            return "红包不可用";
        }
        if (o.redPacket != null) {
            o.redPacket.order = null;
        }
        r.order = o.orderNumber;
        o.redPacket = r;
        o.uuid = r.uuid;
        return null;
    }

    private JSONObject dwbPay(User u, String orderNumber) {
        if (u == null) {
            return fail(Accounts.BAD_TOKEN);
        }
        Order o = order(orderNumber);
        String error = reserve(o, null);
        if (error != null) {
            return fail(error);
        }
        if (o.uuid != null && !o.uuid.equals(u.uuid)) {
            return fail("订单不属于该用户");
        }
        int cost = o.payable();
        if (u.dwbMoney < cost) {
            return fail("电玩币余额不足");
        }
        u.dwbMoney -= cost;
        o.uuid = u.uuid;
        paid(o);
        ledger(u, o.orderNumber, -cost, o.gameName, o.subject);
        return ok();
    }

    private JSONObject addOrder(User u, int menuId, String payType) throws Exception {
        if (u == null) {
            return fail(Accounts.BAD_TOKEN);
        }
        JSONObject item = null;
        for (JSONObject m : chargeMenu) {
            if (m.getIntValue("id") == menuId) {
                item = m;
            }
        }
        if (item == null) {
            return fail("充值套餐不存在");
        }
        if (!"0".equals(payType) && !"1".equals(payType)) {
            return fail("不支持的支付方式");
        }
        Recharge r = new Recharge("CZ" + ServerStandIn.now() + nextNumber++, u.uuid,
                item.getIntValue("chargeMoney"), item.getIntValue("deliverMoney"), Integer.parseInt(payType));
        recharges.put(r.orderNumber, r);
        JSONObject answer = ok();
        if (r.payType == 0) {
            answer.put("aliPayInfo", alipayOrder(r.orderNumber, "电玩币充值", r.chargeMoney));
        } else {
            answer.put("weiXinPayInfo", wechatPay("WX_APP_ID_PLACEHOLDER").toJSONString());
        }
        return answer;
    }

    private void paid(Order o) {
        o.tradeStatus = STATUS_PAID;
        if (o.redPacket != null) {
            o.redPacket.used = true;
        }
    }

    private void ledger(User u, String orderNumber, int cost, String gameName, String subject) {
        JSONObject row = new JSONObject(true);
        row.put("createTime", ServerStandIn.now());
        row.put("orderNumber", orderNumber);
        row.put("cost", cost);
        row.put("gameName", gameName);
        row.put("subject", subject);
        u.ledger.add(row);
    }

    private static JSONObject orderJson(Order o) {
        JSONObject row = new JSONObject(true);
        row.put("sysOrderNumber", o.orderNumber);
        row.put("gameName", o.gameName);
        row.put("amount", o.amount);
        row.put("tradeStatus", o.tradeStatus);
        row.put("createTime", o.createTime);
        row.put("hasUsedRedPacket", o.redPacket == null ? 0 : 1);
        row.put("isUsed", o.redPacket == null ? 0 : o.redPacket.used ? 1 : 2);
        return row;
    }

    /** An Alipay mobile-pay order string for amount fen, signed with this server's RSA key. */
    private String alipayOrder(String outTradeNo, String subject, int fen) {
        String order = "partner=\"YOUR_ALIPAY_PARTNER\"&seller_id=\"YOUR_ALIPAY_SELLER\""
                + "&out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\""
                + "&total_fee=\"" + BigDecimal.valueOf(fen, 2).toPlainString() + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        try {
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(alipayKey.getPrivate());
            rsa.update(order.getBytes("UTF-8"));
            String sign = Base64.getEncoder().encodeToString(rsa.sign());
            return order + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A WeChat app-pay request (appid, partnerid, prepayid, noncestr, timestamp, package, sign). */
    private JSONObject wechatPay(String appId) {
        JSONObject pay = new JSONObject(true);
        pay.put("appid", appId);
        pay.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        pay.put("prepayid", "wx" + ServerStandIn.now() + nextNumber++);
        pay.put("noncestr", ServerStandIn.randomHex(16));
        pay.put("timestamp", String.valueOf(ServerStandIn.now() / 1000));
        pay.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            text.append(key).append('=').append(pay.getString(key)).append('&');
        }
        text.append("key=").append(wechatKey);
        try {
            pay.put("sign", ServerStandIn.hex(MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))).toUpperCase());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return pay;
    }
}
