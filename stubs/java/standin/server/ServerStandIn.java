package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the platform's servers, which can't be had here: the gameboxer-api service that the
 * code calls under api.service.example, api.payservice.example, api.paysvc.example,
 * api.padvendor.example, api.vendor.example and api.gamebox.example, the file hosts
 * files.service.example, files.padvendor.example and files.vendor.example, and the bank-card
 * payment gateway (pay.example, www.pay.example, gateway.example, www.paygateway.example,
 * www.payment.example). stubs/hosts points those names at 127.0.0.1; this program listens there on
 * HTTP 80 and HTTPS 443, 8443, 9090 and 9091 (key store target/standin-key.jks made by build.sh, or
 * the system property standin.keystore) and answers by path, the host name ignored.
 * It keeps its state in memory: accounts (Accounts), orders, wallet and recharges (Payments), app and
 * plug-in releases and mobile games (Updates), bound bank cards (Gateway). It is a sign-in and
 * billing service: the wallet pays from the balance kept here; what is paid through Alipay, WeChat
 * or Xiaomi stays unpaid; the bank-card gateway answers a payment unpaid.
 * Run in-process with start() (binds once; the instance lives in this class, so all callers must
 * share its class loader) or from the command line (main), which also reads console commands.
 */
public final class ServerStandIn implements HttpHandler {

    static final String API = "/gameboxer-api/";
    static final int PAGE_SIZE = 10;
    static final Random RANDOM = new Random();

    private static ServerStandIn instance;

    public final Accounts accounts = new Accounts(this);
    public final Payments payments = new Payments(this);
    public final Updates updates = new Updates(this);
    public final Gateway gateway = new Gateway(this);

    private final List<HttpServer> servers = new ArrayList<>();
    /** Paths asked over plain HTTP, in order. */
    public final List<String> plainHttp = Collections.synchronizedList(new ArrayList<String>());

    private ServerStandIn() {
    }

    /**
     * Starts the server stand-in once per JVM and returns it; later calls return the same instance.
     */
    public static synchronized ServerStandIn start() {
        if (instance == null) {
            ServerStandIn server = new ServerStandIn();
            try {
                server.listen();
            } catch (Exception e) {
                server.stop();
                if (e instanceof java.net.BindException) {
                    System.out.println("server: ports in use, the server stand-in running beside answers the app");
                    return null;
                }
                throw new IllegalStateException("server stand-in: cannot listen: " + e, e);
            }
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = start();
        System.out.println("server stand-in on 127.0.0.1: http 80, https 443 8443 9090 9091. Commands:\n"
                + "  version dwb|dwpad <version> [message]   plugin <appkey> <version>\n"
                + "  order <orderNumber> <amount> [gameName]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() > 0) {
                System.out.println(server.command(line.trim().split("\\s+", 4)));
            }
        }
    }

    private String command(String[] c) {
        try {
            switch (c[0]) {
                case "version":
                    updates.setAppVersion(c[1], c[2], c.length > 3 ? c[3] : "新版本 " + c[2]);
                    return "ok";
                case "plugin":
                    updates.setPluginVersion(c[1], c[2]);
                    return "ok";
                case "order":
                    payments.registerOrder(c[1], Integer.parseInt(c[2]), c.length > 3 ? c[3] : null, null);
                    return "ok";
                default:
                    return "unknown command";
            }
        } catch (RuntimeException e) {
            return "bad command: " + e;
        }
    }

    private void listen() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool();
        InetAddress host = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("standin.http.port", 80)), 0);
        servers.add(http);
        SSLContext ssl = sslContext();
        for (String name : new String[]{"https:443", "gateway:8443", "notify:9090", "virtual:9091"}) {
            String[] n = name.split(":");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host,
                    Integer.getInteger("standin." + n[0] + ".port", Integer.parseInt(n[1]))), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", this);
            server.setExecutor(pool);
            server.start();
        }
    }

    private void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS", "SUN");
        InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-key.jks"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(factory.getKeyManagers(), null, null);
        // In Robolectric Conscrypt comes first among the providers; the JDK's TLS (this server's) builds its
        // table of EC curves once, and that fails on Conscrypt's EC parameters: build it without Conscrypt.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
            Security.removeProvider("Conscrypt");
            try {
                ssl.createSSLEngine();
            } finally {
                Security.insertProviderAt(conscrypt, position);
            }
        }
        return ssl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!(exchange instanceof HttpsExchange)) {
            plainHttp.add(path);
        }
        int status = 200;
        byte[] out;
        String type;
        try {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            Map<String, String> p = new HashMap<>();
            form(exchange.getRequestURI().getRawQuery(), p);
            type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(body, p);
            }
            Object answer;
            synchronized (this) {
                answer = accounts.answer(path, p);
                if (answer == null) {
                    answer = payments.answer(path, p);
                }
                if (answer == null) {
                    answer = updates.answer(path, p);
                }
                if (answer == null && (path.equals("/forward/service") || path.equals("/forward_virtual/service"))) {
                    answer = gateway.answer(body);
                }
            }
            if (answer == null) {
                status = 404;
                out = "not found".getBytes("UTF-8");
                type = "text/plain; charset=utf-8";
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else {
                out = JSON.toJSONString(answer).getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("server error: " + e).getBytes("UTF-8");
            type = "text/plain; charset=utf-8";
        }
        System.out.println("server: " + exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("Host") + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // ---- helpers shared by the parts ----

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("result", "SUCCESS");
        return o;
    }

    static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("result", "FAIL");
        o.put("msg", msg);
        return o;
    }

    /** Wall-clock time in ms (through Date: under Robolectric, System.currentTimeMillis() is its paused clock). */
    static long now() {
        return new Date().getTime();
    }

    static int num(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** Page (from 1) of rows, newest last in rows, answered newest first with totalPage. */
    static JSONObject page(List<?> rows, String page) {
        List<Object> newestFirst = new ArrayList<Object>(rows);
        Collections.reverse(newestFirst);
        int n = Math.max(1, num(page, 1));
        JSONArray list = new JSONArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(newestFirst.size(), n * PAGE_SIZE); i++) {
            list.add(newestFirst.get(i));
        }
        JSONObject o = ok();
        o.put("list", list);
        o.put("totalPage", Math.max(1, (newestFirst.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return o;
    }

    /** A PNG image: a square of one colour. */
    static byte[] png(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
