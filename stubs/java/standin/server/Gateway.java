/*
 * Parses the body, recomputes the signature over the same text with its sign emptied, and refuses
 * a mismatch before dispatching on service. A card moves from realname (unconfirmed) through
 * dynameicsend and checkdynameic (confirmed) to bindcoll, which checks the owner, the card number
 * (full or masked), and the tries left, and resets the tries on a match. Encrypted fields that
 * fail to decrypt become null and so fail the format checks. The test helpers lock on the server
 * object while they change the shared card map.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavorix.Enc;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.Keys;

/**
 * Stand-in part of the platform server (see ServerStandIn): the bank-card payment gateway
 * (/forward/service on 8443, /forward_virtual/service on 9091) that com.quavorix.phonepaylib calls.
 * A request is the JSON envelope {service, signtype, sign, signkeyindex, charest, formid,
 * requestData}; its sign is checked with com.quavorix.Enc mode 1 over the same text with sign "",
 * and the fields encrypted with Enc mode 0 are decrypted here (standin.Keys hold the keys).
 * It keeps bound cards (realname, then the SMS code of dynameicsend/checkdynameic; the first
 * bindcoll sets the card's password) and counts wrong passwords. As a billing service it answers a
 * right password unpaid (TC51); alipay.start gives a virtual account that stays unpaid.
 */
public final class Gateway {

    private static final int PASSWORD_TRIES = 3;

    /** newbindid -> card. */
    public final Map<String, Card> cards = new LinkedHashMap<>();
    /** virtual_account -> {orderid, amount} given by alipay.start. */
    public final Map<String, String[]> virtualAccounts = new LinkedHashMap<>();

    private final ServerStandIn server;
    private final SecretKeySpec fieldKey;
    private int nextNumber = 1;

    /** When set, the gateway answers no request (HTTP 404), as one that can't be reached. */
    public volatile boolean down;

    public static final class Card {
        public final String newbindid;
        public final String userid;
        public final String cardno;
        public final String bankname;
        public final String mobile;
        public boolean confirmed;
        public String password;
        public int triesLeft = PASSWORD_TRIES;
        String smsCode;

        Card(String newbindid, String userid, String cardno, String bankname, String mobile) {
            this.newbindid = newbindid;
            this.userid = userid;
            this.cardno = cardno;
            this.bankname = bankname;
            this.mobile = mobile;
        }

        String masked() {
            return cardno.substring(0, 6) + "******" + cardno.substring(cardno.length() - 4);
        }
    }

    Gateway(ServerStandIn server) {
        this.server = server;
        try {
            fieldKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(Keys.MIYAOONE.getBytes("UTF-8")), 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- public methods for tests ----

    /** A card bound and verified for userid, with its 6-digit password; answers its newbindid. */
    public String addCard(String userid, String cardno, String mobile, String password) {
        synchronized (server) {
            Card card = newCard(userid, cardno, mobile);
            card.confirmed = true;
            card.password = password;
            return card.newbindid;
        }
    }

    /** The last code sent to mobile for a card and not used yet, or null. */
    public String smsCode(String mobile) {
        synchronized (server) {
            String code = null;
            for (Card card : cards.values()) {
                if (card.mobile.equals(mobile) && card.smsCode != null) {
                    code = card.smsCode;
                }
            }
            return code;
        }
    }

    // ---- the service ----

    JSONObject answer(String body) {
        if (down) {
            return null;
        }
        JSONObject request;
        try {
            request = JSON.parseObject(body);
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null) {
            return result("9999", "报文格式错误");
        }
        String sign = request.getString("sign");
        String signed = body.replace("\"sign\":\"" + sign + "\"", "\"sign\":\"\"");
        if (sign == null || sign.length() == 0 || !sign.equals(Enc.javaenc(1, signed, Keys.file()))) {
            return result("9001", "签名验证失败");
        }
        JSONObject d = request.getJSONObject("requestData");
        if (d == null) {
            d = new JSONObject();
        }
        String service = String.valueOf(request.getString("service"));
        switch (service) {
            case "historycardno.histyorycardnoquery": {
                List<JSONObject> publist = new ArrayList<>();
                for (Card card : cards.values()) {
                    if (card.confirmed && card.userid.equals(d.getString("userid"))) {
                        JSONObject row = new JSONObject(true);
                        row.put("bankname", card.bankname);
                        row.put("cardno", card.masked());
                        row.put("newbindid", card.newbindid);
                        publist.add(row);
                    }
                }
                JSONObject answer = reply("0000", "成功");
                answer.getJSONObject("responsedata").put("publist", publist);
                return answer;
            }
            case "cardbin.cardbinquery": {
                String cardno = decrypt(d.getString("cardno"));
                if (cardno == null || !cardno.matches("\\d{15,20}")) {
                    return reply("TC14", "无效卡号");
                }
                JSONObject answer = reply("0000", "成功");
                answer.getJSONObject("responsedata").put("bankname", bank(cardno));
                answer.getJSONObject("responsedata").put("cardtype", cardno.startsWith("62") ? "0" : "1");
                return answer;
            }
            case "realname.realname":
                return realname(d);
            case "dynameic.dynameicsend": {
                Card card = cards.get(d.getString("newbindid"));
                if (card == null) {
                    return reply("TC40", "绑卡信息不存在");
                }
                if (!card.mobile.equals(decrypt(d.getString("mobile")))) {
                    return reply("TC41", "手机号与绑卡信息不符");
                }
                card.smsCode = ServerStandIn.digits(6);
                System.out.println("SMS " + card.mobile + " " + card.smsCode);
                return reply("0000", "成功");
            }
            case "dynameic.checkdynameic": {
                Card card = cards.get(d.getString("newbindid"));
                if (card == null) {
                    return reply("TC40", "绑卡信息不存在");
                }
                String code = decrypt(d.getString("dynameic"));
                if (card.smsCode == null || !card.smsCode.equals(code) || !card.mobile.equals(decrypt(d.getString("mobile")))) {
                    return reply("TC42", "验证码错误");
                }
                card.smsCode = null;
                card.confirmed = true;
                return reply("0000", "成功");
            }
            case "bindcollection.bindcoll":
                return bindcoll(d);
            case "alipay.start": {
                String orderid = d.getString("orderid");
                if (orderid == null || orderid.length() == 0) {
                    return reply("TC70", "订单号为空");
                }
                String account = "VA" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextNumber++;
                virtualAccounts.put(account, new String[]{orderid, d.getString("amount")});
                JSONObject answer = reply("0000", "成功");
                answer.getJSONObject("responsedata").put("virtual_account", account);
                return answer;
            }
            default:
                return result("9002", "不支持的服务");
        }
    }

    private JSONObject realname(JSONObject d) {
        String cardno = decrypt(d.getString("cardno"));
        String mobile = decrypt(d.getString("mobile"));
        String idcard = decrypt(d.getString("idcard"));
        String username = decrypt(d.getString("username"));
        boolean credit = "1".equals(d.getString("cardtype"));
        if (cardno == null || !cardno.matches("\\d{15,20}") || mobile == null || !mobile.matches("\\d{11}")
                || idcard == null || !idcard.matches("\\d{15}|\\d{17}[\\dXx]") || username == null || username.length() == 0
                || credit && !String.valueOf(decrypt(d.getString("validity"))).matches("\\d{4}")
                || credit && !String.valueOf(decrypt(d.getString("cvn"))).matches("\\d{3}")) {
            return reply("TC30", "实名信息有误");
        }
        Card card = newCard(String.valueOf(d.getString("userid")), cardno, mobile);
        JSONObject answer = reply("0000", "成功");
        answer.getJSONObject("responsedata").put("newbindid", card.newbindid);
        return answer;
    }

    private JSONObject bindcoll(JSONObject d) {
        Card card = cards.get(d.getString("newbindid"));
        if (card == null || !card.userid.equals(d.getString("userid"))) {
            return reply("TC40", "绑卡信息不存在");
        }
        if (!card.confirmed) {
            return reply("TC43", "绑卡未完成验证");
        }
        String cardno = decrypt(d.getString("cardno"));
        if (!card.cardno.equals(cardno) && !card.masked().equals(cardno)) {
            return reply("TC14", "卡号与绑卡信息不符");
        }
        if (card.triesLeft <= 0) {
            return reply("TC38", "密码错误次数超限");
        }
        String password = decrypt(d.getString("password"));
        if (password == null || !password.matches("\\d{6}")) {
            return reply("TC55", "密码错误", card);
        }
        if (card.password == null) {
            card.password = password;
        } else if (!card.password.equals(password)) {
            card.triesLeft--;
            return card.triesLeft > 0 ? reply("TC55", "密码错误", card) : reply("TC38", "密码错误次数超限");
        }
        card.triesLeft = PASSWORD_TRIES;
        return reply("TC51", "支付未完成");
    }

    private Card newCard(String userid, String cardno, String mobile) {
        Card card = new Card("NB" + ServerStandIn.now() + nextNumber++, userid, cardno, bank(cardno), mobile);
        cards.put(card.newbindid, card);
        return card;
    }

    private static String bank(String cardno) {
        String[][] banks = {{"6222", "工商银行"}, {"6228", "农业银行"}, {"4367", "建设银行"}, {"5187", "招商银行"}};
        for (String[] bank : banks) {
            if (cardno.startsWith(bank[0])) {
                return bank[1];
            }
        }
        return "银联测试银行";
    }

    /** The inverse of Enc mode 0: Base64 of IV and AES/CBC cipher text; null when it isn't one. */
    private String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, fieldKey, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** A refused request: resultcode and errormsg only. */
    private static JSONObject result(String resultcode, String errormsg) {
        JSONObject o = new JSONObject(true);
        o.put("resultcode", resultcode);
        o.put("errormsg", errormsg);
        return o;
    }

    /** A handled request: resultcode 0000 and responsedata with errorcode and errorinfo. */
    private static JSONObject reply(String errorcode, String errorinfo) {
        JSONObject o = result("0000", "成功");
        JSONObject data = new JSONObject(true);
        data.put("errorcode", errorcode);
        data.put("errorinfo", errorinfo);
        o.put("responsedata", data);
        return o;
    }

    private static JSONObject reply(String errorcode, String errorinfo, Card card) {
        JSONObject o = reply(errorcode, errorinfo);
        o.getJSONObject("responsedata").put("countlimit", String.valueOf(card.triesLeft));
        return o;
    }
}
