package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.server.ServerStandIn.API;
import static standin.server.ServerStandIn.fail;
import static standin.server.ServerStandIn.ok;

/**
 * Stand-in part of the platform server (see ServerStandIn): the account service. Device accounts
 * (fastRegister), SMS codes (printed on the console), SMS and password login, password reset, user
 * info and avatar, the red-packet promotion and the user's red packets, game sessions.
 * A device account becomes a mobile account when it logs in by SMS with its uuid; a mobile account
 * gets the welcome red packets. Every login gives a new token; tokens stay valid until revoked.
 */
public final class Accounts {

    static final String BAD_TOKEN = "错误的token";
    static final long DAY = 24L * 3600 * 1000;

    /** uuid -> user. */
    final Map<String, User> users = new LinkedHashMap<>();
    /** Game sessions reported by createPersonalUserGame3 / createPersonalUserGame. */
    public final List<JSONObject> games = new ArrayList<>();

    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final ServerStandIn server;
    private int nextRedPacketId = 1001;

    public static final class User {
        public final String uuid;
        public String deviceId;
        public String mobile;
        public String password;
        public String nickName;
        /** 电玩币 in the unit of order amounts (10 = one coin). */
        public int dwbMoney;
        public boolean hasGainedDwbMoney;
        public final List<RedPacket> redPackets = new ArrayList<>();
        /** 电玩币 ledger rows (DwbMoneybean: createTime, orderNumber, cost, gameName, subject), oldest first. */
        public final List<JSONObject> ledger = new ArrayList<>();

        User(String uuid) {
            this.uuid = uuid;
        }
    }

    public static final class RedPacket {
        public final int id;
        public final String uuid;
        /** Reduction in fen. */
        public final int reduction;
        /** null: any game. */
        public final String appKey;
        public final String gameName;
        public final String detail;
        public final long endDate;
        /** The order that holds it (chosen for a payment, not yet paid), or null. */
        public String order;
        public boolean used;

        RedPacket(int id, String uuid, int reduction, String appKey, String gameName, String detail, long endDate) {
            this.id = id;
            this.uuid = uuid;
            this.reduction = reduction;
            this.appKey = appKey;
            this.gameName = gameName;
            this.detail = detail;
            this.endDate = endDate;
        }

        boolean valid() {
            return !used && endDate > ServerStandIn.now();
        }

        JSONObject json() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("reduction", String.valueOf(reduction));
            o.put("gameName", gameName);
            o.put("endDate", endDate);
            o.put("detail", detail);
            return o;
        }
    }

    Accounts(ServerStandIn server) {
        this.server = server;
    }

    // ---- public methods for tests ----

    public User user(String uuid) {
        synchronized (server) {
            return users.get(uuid);
        }
    }

    public User userByMobile(String mobile) {
        synchronized (server) {
            for (User u : users.values()) {
                if (mobile != null && mobile.equals(u.mobile)) {
                    return u;
                }
            }
            return null;
        }
    }

    /** The last login code sent to mobile and not used yet, or null. */
    public String smsCode(String mobile) {
        synchronized (server) {
            return smsCodes.get(mobile);
        }
    }

    /** Forgets every token of the user, as after an expiry: the app then gets "错误的token". */
    public void revokeTokens(String uuid) {
        synchronized (server) {
            for (Iterator<User> i = tokens.values().iterator(); i.hasNext(); ) {
                if (i.next().uuid.equals(uuid)) {
                    i.remove();
                }
            }
        }
    }

    public RedPacket addRedPacket(String uuid, int reduction, String appKey, String gameName, String detail, int days) {
        synchronized (server) {
            RedPacket r = new RedPacket(nextRedPacketId++, uuid, reduction, appKey, gameName, detail,
                    ServerStandIn.now() + days * DAY);
            users.get(uuid).redPackets.add(r);
            return r;
        }
    }

    // ---- the service ----

    Object answer(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case API + "personalUser/fastRegister":
                return fastRegister(p.get("deviceId"));
            case API + "personalUser/sendSmsCode":
                return sendSmsCode(p.get("mobile"));
            case API + "personalUser/smsLogin":
                return smsLogin(p.get("mobile"), p.get("code"), p.get("uuid"));
            case API + "personalUser/login": {
                User u = userByMobile(p.get("userName"));
                if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
                    return fail("用户名或密码错误");
                }
                return userAnswer(u, newToken(u));
            }
            case API + "personalUser/resetPassword":
                return resetPassword(p.get("mobile"), p.get("code"), p.get("password"));
            case API + "personalUser/userInfo": {
                User u = auth(p);
                if (u == null) {
                    return fail(BAD_TOKEN);
                }
                JSONObject o = userAnswer(u, p.get("accessToken"));
                o.put("avatar", "/avatar/" + u.uuid + ".png");
                return o;
            }
            case API + "redPacket/getRedPacketInfo":
                return redPacketInfo(auth(p));
            case API + "redPacket/getPersonalRedPacketList": {
                User u = auth(p);
                if (u == null) {
                    return fail(BAD_TOKEN);
                }
                List<JSONObject> rows = new ArrayList<>();
                for (RedPacket r : u.redPackets) {
                    if (r.valid()) {
                        rows.add(r.json());
                    }
                }
                return ServerStandIn.page(rows, p.get("page"));
            }
            case API + "gameStart/createPersonalUserGame3":
                return game(auth(p), p.get("appKey"), p.get("connect_type"));
            case API + "gameStart/createPersonalUserGame":
                return game(auth(p), p.get("appkey"), null);
            default:
                break;
        }
        if (path.startsWith("/user/avatar/") && path.endsWith(".png")) {
            User u = users.get(path.substring("/user/avatar/".length(), path.length() - 4));
            return u == null ? null : ServerStandIn.png(u.uuid.hashCode() & 0xffffff, 64);
        }
        if (path.equals("/redpacket/1.png") || path.equals("/redpacket/2.png")) {
            return ServerStandIn.png(path.contains("1") ? 0xe53935 : 0xfb8c00, 128);
        }
        return null;
    }

    /** The user of the request's accessToken (and uuid, when given), or null. */
    User auth(Map<String, String> p) {
        User u = tokens.get(p.get("accessToken"));
        return u != null && (p.get("uuid") == null || u.uuid.equals(p.get("uuid"))) ? u : null;
    }

    RedPacket redPacket(int id) {
        for (User u : users.values()) {
            for (RedPacket r : u.redPackets) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    private JSONObject fastRegister(String deviceId) {
        if (deviceId == null || deviceId.length() == 0) {
            return fail("设备号为空");
        }
        User u = null;
        for (User each : users.values()) {
            if (deviceId.equals(each.deviceId)) {
                u = each;
            }
        }
        if (u == null) {
            u = newUser();
            u.deviceId = deviceId;
            u.nickName = "游客" + u.uuid.substring(0, 4).toUpperCase();
        }
        return userAnswer(u, newToken(u));
    }

    private JSONObject sendSmsCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        String code = ServerStandIn.digits(6);
        smsCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return ok();
    }

    private boolean useCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private JSONObject smsLogin(String mobile, String code, String uuid) {
        if (!useCode(mobile, code)) {
            return fail("验证码错误");
        }
        User u = userByMobile(mobile);
        if (u == null) {
            User device = uuid == null ? null : users.get(uuid);
            u = device != null && device.mobile == null ? device : newUser();
            u.mobile = mobile;
            // The device id now belongs to a mobile account: a later fastRegister makes a new device account.
            u.deviceId = null;
            u.nickName = "手机用户" + mobile.substring(7);
            addRedPacket(u.uuid, 500, null, "全部游戏", "新人红包，全部游戏可用", 30);
            addRedPacket(u.uuid, 1000, null, "全部游戏", "新人红包，全部游戏可用", 30);
        }
        return userAnswer(u, newToken(u));
    }

    private JSONObject resetPassword(String mobile, String code, String password) {
        User u = userByMobile(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (password == null || password.length() == 0) {
            return fail("密码不能为空");
        }
        if (!useCode(mobile, code)) {
            return fail("验证码错误");
        }
        u.password = password;
        return ok();
    }

    /**
     * A device account is offered the welcome red packets, which need a mobile login (type 1); a
     * mobile account is shown the red packets it has (type 2).
     */
    private JSONObject redPacketInfo(User u) {
        if (u == null) {
            // hasRedPacket and redPacketType are read from every answer, this one too
            JSONObject o = fail(BAD_TOKEN);
            o.put("hasRedPacket", false);
            o.put("redPacketType", 0);
            return o;
        }
        int type = u.mobile == null ? 1 : 2;
        boolean has = type == 1;
        for (RedPacket r : u.redPackets) {
            has |= r.valid();
        }
        JSONObject o = ok();
        o.put("hasRedPacket", has);
        o.put("needLogin", type == 1);
        o.put("picUrl", "http://files.service.example/redpacket/" + type + ".png");
        o.put("redPacketType", type);
        return o;
    }

    private JSONObject game(User u, String appKey, String connectType) {
        if (u == null) {
            return fail(BAD_TOKEN);
        }
        JSONObject g = new JSONObject(true);
        g.put("personalUserGameId", String.valueOf(games.size() + 1));
        g.put("uuid", u.uuid);
        g.put("appKey", appKey);
        g.put("connectType", connectType);
        g.put("createTime", ServerStandIn.now());
        games.add(g);
        JSONObject o = ok();
        o.put("personalUserGameId", g.getString("personalUserGameId"));
        return o;
    }

    private User newUser() {
        User u = new User(UUID.randomUUID().toString().replace("-", ""));
        users.put(u.uuid, u);
        return u;
    }

    private String newToken(User u) {
        String token = ServerStandIn.randomHex(16);
        tokens.put(token, u);
        return token;
    }

    /** SUCCESS with the fields of the user record that the app keeps (U). */
    private JSONObject userAnswer(User u, String token) {
        int redPacketMoney = 0;
        for (RedPacket r : u.redPackets) {
            if (r.valid()) {
                redPacketMoney += r.reduction;
            }
        }
        JSONObject o = ok();
        o.put("uuid", u.uuid);
        o.put("nickName", u.nickName);
        o.put("accessToken", token);
        o.put("dwbMoney", u.dwbMoney);
        o.put("redPacketMoney", redPacketMoney);
        o.put("hasGainedDwbMoney", u.hasGainedDwbMoney);
        return o;
    }
}
