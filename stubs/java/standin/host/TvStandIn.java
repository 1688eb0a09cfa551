package standin.host;

import com.alibaba.fastjson.JSON;
import com.quavorix.Enc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import standin.Keys;

/**
 * Stand-in for the TV side of the bank-card library (com.quavorix.phonepaylib): the TV app that
 * asks a phone to pay by card. It listens on 127.0.0.1:9000; when the phone connects (FragmentManageActivity.initPayLib)
 * it sends the order JSON followed by "|", signed with com.quavorix.Enc mode 1 over the JSON as sent with the
 * sign value left empty (what SelectCardFragment.getBaseExtras checks), and prints what the phone sends back
 * ("tv got: ..."): heartbeat, fail, 7000, 6000, an Alipay status or the signed bindcollection.bindcoll JSON.
 * urll and urlll are left empty, so the library uses its own gateway URLs. Started by GameHostStandIn.start().
 */
public class TvStandIn {

    public static final int PORT = 9000;

    private static TvStandIn instance;

    private final ServerSocket server;
    private final List<String> received = new ArrayList<String>();
    private volatile String lastOrder;
    private volatile boolean badSign;
    private volatile Socket lastPhone;

    public static synchronized TvStandIn start() {
        if (instance == null) {
            try {
                instance = new TvStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("tv stand-in can't listen", e);
            }
        }
        return instance;
    }

    private TvStandIn() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        GameHostStandIn.daemon(new Runnable() {
            @Override
            public void run() {
                acceptPhones();
            }
        }, "standin-tv-accept");
    }

    private void acceptPhones() {
        while (true) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                System.out.println("tv: socket: " + e);
                return;
            }
            System.out.println("tv: phone connected from " + s.getRemoteSocketAddress());
            lastPhone = s;
            GameHostStandIn.daemon(new Runnable() {
                @Override
                public void run() {
                    talk(s);
                }
            }, "standin-tv-phone");
        }
    }

    private void talk(Socket s) {
        try {
            String order = order();
            lastOrder = order;
            s.getOutputStream().write((order + "|").getBytes("UTF-8"));
            System.out.println("tv sent: " + order);
            Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
            StringBuilder part = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '|') {
                    part.append((char) c);
                    continue;
                }
                System.out.println("tv got: " + part);
                synchronized (received) {
                    received.add(part.toString());
                }
                part.setLength(0);
            }
        } catch (IOException e) {
            System.out.println("tv: phone connection: " + e);
        }
        System.out.println("tv: phone disconnected");
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The order JSON as sent: the keys in a fixed order, "sign" last, signed over the text with an empty sign. */
    String order() {
        Date now = new Date();
        String transdate = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
        String[] fields = {
                "orderid", transdate + String.format("%06d", new Random().nextInt(1000000)),
                "money", "1000",
                "userid", "standin_user",
                "orgcode", "standin_org",
                "merno", "standin_merchant",
                "backurl", "http://api.service.example/standin/tv_notify",
                "returnurl", "standin.tv.PAY_RETURN",
                "reqreserved", "",
                "reserved", "",
                "signtype", "HmacSHA512",
                "signkeyindex", "1",
                "charest", "utf-8",
                "formid", "standin_tv",
                "transdate", transdate,
                "urlll", "",
                "urll", "",
                "miyaoone", Keys.MIYAOONE,
                "miyaotwo", Keys.MIYAOTWO,
        };
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < fields.length; i += 2) {
            json.append(JSON.toJSONString(fields[i])).append(':').append(JSON.toJSONString(fields[i + 1])).append(',');
        }
        json.append("\"sign\":\"");
        // A bad sign is made over other text than the order carries, as for an order altered on the way.
        String sign = Enc.javaenc(1, json + (badSign ? "altered" : "") + "\"}", Keys.file());
        return json.append(sign).append("\"}").toString();
    }

    /** When set, the next orders sent carry a sign that doesn't match them. */
    public void setBadSign(boolean badSign) {
        this.badSign = badSign;
    }

    /** Closes the connection of the phone that connected last, as a TV app that quits does. */
    public void dropLastPhone() throws IOException {
        lastPhone.close();
    }

    /** The last order JSON sent to a phone, or null. */
    public String getLastOrder() {
        return lastOrder;
    }

    /** Every "|"-separated message the phone sent, oldest first. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }
}
