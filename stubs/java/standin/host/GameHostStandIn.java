/*
 * A new TCP connection closes and replaces the previous phone, so only the latest phone gets the
 * host's messages and its pings echoed. The phone socket is guarded by this object's monitor, and
 * the received list by its own monitor, which readPhone notifies and awaitReceived waits on. Each
 * packet the host builds carries the last non-empty token seen in the phone's messages, so
 * anything sent before the phone has sent one carries no token from the phone.
 */
package standin.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.tv.sdk.util.StreamSocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game host (a TV or PC running a game with the platform's SDK) that the phone finds and drives
 * through libNetClient (its stand-in is stubs/netclient/netclient.c; the wire is described at the top of that file).
 * On 127.0.0.1 it answers the UDP scans on port 6001 with its host JSON, accepts the phone's TCP connection on
 * port 6002, prints every message it gets ("host got: ...", except the pings, which it echoes once a second),
 * and sends the host's messages: user data (a dwb_sdk pay request), an input request, an operate-type change.
 * It also starts the TV side of the bank-card library (TvStandIn, port 9000).
 * In-process: GameHostStandIn.start() (idempotent). Command line: main, then lines on stdin (see USAGE).
 */
public class GameHostStandIn {

    public static final int GAME_PORT = 6002;
    public static final String APPKEY = "standin_game";
    public static final String APP_NAME = "替身游戏";

    static final int SCAN_PORT = 6001;
    static final String WIDTHXHEIGHT = "1920x1080";
    static final int SCAN = 52, USER_DATA = 9, REQUEST_INPUT = 6, OPERATE_TYPE = 4, PING = 10;
    static final String USAGE = "commands: pay <sys_order_id> <amount_fen> [subject] | input [maxlen] | operate <n> | "
            + "data <json> | mute (stop answering scans) | answer | quit";

    private static GameHostStandIn instance;

    private final DatagramSocket scanSocket;
    private final ServerSocket gameSocket;
    private final List<String> received = new ArrayList<String>();
    private volatile boolean answering = true;
    private volatile Socket phone;
    private volatile String phoneToken = "";
    private int inputCount;

    /**
     * Starts the host in-process once, with TvStandIn. Returns null when the ports are taken by a host stand-in
     * already running beside the app (its main): the phone then finds and drives that one.
     */
    public static synchronized GameHostStandIn start() {
        if (instance == null) {
            try {
                instance = new GameHostStandIn();
            } catch (BindException e) {
                System.out.println("host: ports in use, the game host stand-in running beside answers the phone");
                return null;
            } catch (IOException e) {
                throw new IllegalStateException("game host stand-in can't listen", e);
            }
            TvStandIn.start();
        }
        return instance;
    }

    private GameHostStandIn() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        scanSocket = new DatagramSocket(new InetSocketAddress(local, SCAN_PORT));
        gameSocket = new ServerSocket();
        gameSocket.setReuseAddress(true);
        try {
            gameSocket.bind(new InetSocketAddress(local, GAME_PORT));
        } catch (IOException e) {
            scanSocket.close();
            gameSocket.close();
            throw e;
        }
        daemon(new Runnable() {
            @Override
            public void run() {
                answerScans();
            }
        }, "standin-host-scan");
        daemon(new Runnable() {
            @Override
            public void run() {
                acceptPhones();
            }
        }, "standin-host-accept");
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerScans() {
        byte[] buf = new byte[4096];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                scanSocket.receive(p);
                JSONObject scan = JSON.parseObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                if (!answering || scan == null || scan.getIntValue("messageType") != SCAN) {
                    continue;
                }
                JSONObject host = packet(SCAN);
                host.put("tcpPort", GAME_PORT);
                host.put("appkey", APPKEY);
                host.put("appName", APP_NAME);
                host.put("widthxheight", WIDTHXHEIGHT);
                host.put("CmdType", "TV");
                host.put("iemi", "");
                host.put("Brand", "standin");
                host.put("Board", "standin");
                host.put("AndroidVersion", "");
                host.put("AvailableMemory", String.valueOf(Runtime.getRuntime().freeMemory()));
                host.put("TotalMemory", String.valueOf(Runtime.getRuntime().totalMemory()));
                byte[] answer = host.toJSONString().getBytes("UTF-8");
                scanSocket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (IOException e) {
                System.out.println("host: scan socket: " + e);
                return;
            } catch (RuntimeException e) {
                System.out.println("host: bad scan datagram: " + e);
            }
        }
    }

    private void acceptPhones() {
        while (true) {
            final Socket s;
            try {
                s = gameSocket.accept();
            } catch (IOException e) {
                System.out.println("host: game socket: " + e);
                return;
            }
            closePhone();
            phone = s;
            System.out.println("host: phone connected from " + s.getRemoteSocketAddress());
            daemon(new Runnable() {
                @Override
                public void run() {
                    readPhone(s);
                }
            }, "standin-host-phone");
        }
    }

    private void readPhone(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            byte[] msg;
            while ((msg = StreamSocketUtil.nextMsg(in)) != null) {
                String text = new String(msg, "UTF-8");
                JSONObject o;
                try {
                    o = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    System.out.println("host got (not JSON): " + text);
                    continue;
                }
                if (o.getIntValue("messageType") == PING) {
                    synchronized (this) {
                        if (s == phone) {
                            StreamSocketUtil.frameMsg(msg, s.getOutputStream());
                        }
                    }
                    continue;
                }
                if (o.getString("token") != null && o.getString("token").length() > 0) {
                    phoneToken = o.getString("token");
                }
                System.out.println("host got: " + text);
                synchronized (received) {
                    received.add(text);
                    received.notifyAll();
                }
            }
        } catch (IOException e) {
            System.out.println("host: phone connection: " + e);
        }
        System.out.println("host: phone disconnected");
        synchronized (this) {
            if (s == phone) {
                closePhone();
            }
        }
    }

    private synchronized void closePhone() {
        if (phone != null) {
            try {
                phone.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            phone = null;
        }
    }

    private JSONObject packet(int messageType) {
        JSONObject o = new JSONObject(true);
        o.put("protocolVersion", 1.0);
        o.put("messageType", messageType);
        o.put("token", phoneToken);
        return o;
    }

    private synchronized boolean send(JSONObject packet) {
        if (phone == null) {
            System.out.println("host: no phone connected");
            return false;
        }
        try {
            StreamSocketUtil.frameMsg(packet.toJSONString().getBytes("UTF-8"), phone.getOutputStream());
            System.out.println("host sent: " + packet.toJSONString());
            return true;
        } catch (IOException e) {
            System.out.println("host: send failed: " + e);
            return false;
        }
    }

    /** Stops (false) or resumes (true) answering scans: the phone drops the host 3 s after the last answer. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public boolean isConnected() {
        return phone != null;
    }

    /** Every message the phone sent (pings left out), oldest first. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    /** The latest received message of that messageType, waiting up to timeoutMillis for one; null if none came. */
    public String awaitReceived(int messageType, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (int i = received.size() - 1; i >= 0; i--) {
                    if (JSON.parseObject(received.get(i)).getIntValue("messageType") == messageType) {
                        return received.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** User data (messageType 9): the phone hands it to ICoreEvent.onPostData. */
    public boolean sendUserData(String json) {
        JSONObject o = packet(USER_DATA);
        o.put("userData", json);
        return send(o);
    }

    /** The game asks the phone to pay (dwb_pay); amount in fen. */
    public boolean sendPayRequest(String sysOrderId, String amountFen, String subjectName) {
        JSONObject pay = new JSONObject(true);
        pay.put("type", "dwb_sdk");
        pay.put("method", "dwb_pay");
        pay.put("subject_name", subjectName);
        pay.put("amount", amountFen);
        pay.put("sys_order_id", sysOrderId);
        return sendUserData(pay.toJSONString());
    }

    /** The game asks for text input (messageType 6): the phone answers with an input reply (7) naming inputId. */
    public boolean requestInput(String inputId, String orginalText, int inputMaxlen, int inputType, boolean isSecurity) {
        JSONObject o = packet(REQUEST_INPUT);
        o.put("inputId", inputId);
        o.put("orginalText", orginalText);
        o.put("inputMaxlen", inputMaxlen);
        o.put("inputType", inputType);
        o.put("isSecurity", isSecurity);
        return send(o);
    }

    /** The game changes its operate type (messageType 4): 0 none, 1 touch, 2 keyboard, 3 motion, 4 gamepad. */
    public boolean sendOperateType(int model) {
        JSONObject o = packet(OPERATE_TYPE);
        o.put("model", model);
        return send(o);
    }

    public static void main(String[] args) throws IOException {
        GameHostStandIn host = start();
        System.out.println("host: scans on udp 127.0.0.1:" + SCAN_PORT + ", game on tcp 127.0.0.1:" + GAME_PORT
                + ", tv bank-card on tcp 127.0.0.1:" + TvStandIn.PORT);
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 4);
            try {
                if (w[0].equals("pay") && w.length >= 3) {
                    host.sendPayRequest(w[1], w[2], w.length > 3 ? w[3] : "游戏道具");
                } else if (w[0].equals("input")) {
                    host.requestInput("input" + (++host.inputCount), "", w.length > 1 ? Integer.parseInt(w[1]) : 20, 1, false);
                } else if (w[0].equals("operate") && w.length > 1) {
                    host.sendOperateType(Integer.parseInt(w[1]));
                } else if (w[0].equals("data") && w.length > 1) {
                    host.sendUserData(line.trim().substring(4).trim());
                } else if (w[0].equals("mute") || w[0].equals("answer")) {
                    host.setAnswering(w[0].equals("answer"));
                    System.out.println("host: answering scans: " + host.answering);
                } else if (w[0].equals("quit")) {
                    break;
                } else if (w[0].length() > 0) {
                    System.out.println(USAGE);
                }
            } catch (NumberFormatException e) {
                System.out.println(USAGE);
            }
        }
    }
}
