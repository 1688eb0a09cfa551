/*
 * Answers the release and download requests that ServerStandIn routes here, from maps that
 * handle() reads under the server's lock, which the setters also take. Version queries give the
 * stored flavour version, or the plug-in version set for that appkey, falling back to version_name
 * in plugin.apk's assets/plugin_cfg, or 1.0. Plug-in downloads serve that file, rewritten with the
 * released version where a path matches an appkey plus its set version. App and mobile-game
 * downloads are one line of text rather than a package, and a code not in the map gives the string
 * "null" as the URL.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static standin.server.ServerStandIn.API;
import static standin.server.ServerStandIn.fail;
import static standin.server.ServerStandIn.ok;

/**
 * Stand-in part of the platform server (see ServerStandIn): releases and files. The latest app
 * version of each flavour (dwb, dwpad; 4.4.1 like the app unless raised), the latest version of
 * each controller plug-in (by default the version_name inside target/standin/plugin.apk, which
 * build.sh packs from the plug-in stand-in and which is served for every plug-in; the file of a
 * raised version says that version_name), the mobile games
 * that a QR channel code names, and the game-centre page that lists them.
 */
public final class Updates {

    static final String PLUGIN_APK = "target/standin/plugin.apk";

    /** Flavour (apk name prefix "dwb" / "dwpad") -> {version, updateMessage}. */
    private final Map<String, String[]> apps = new LinkedHashMap<>();
    /** Plug-in appkey -> latest version, where set. */
    public final Map<String, String> pluginVersions = new LinkedHashMap<>();
    /** QR channel code -> {game name, package name}. */
    private final Map<String, String[]> mobileGames = new LinkedHashMap<>();

    private final ServerStandIn server;

    Updates(ServerStandIn server) {
        this.server = server;
        apps.put("dwb", new String[]{"4.4.1", ""});
        apps.put("dwpad", new String[]{"4.4.1", ""});
        mobileGames.put("g1001", new String[]{"极速赛车", "com.standin.racing"});
        mobileGames.put("g1002", new String[]{"欢乐足球", "com.standin.football"});
    }

    // ---- public methods for tests ----

    /** Releases version of the app flavour "dwb" or "dwpad" with that update message. */
    public void setAppVersion(String flavour, String version, String updateMessage) {
        synchronized (server) {
            if (!apps.containsKey(flavour)) {
                throw new IllegalArgumentException("flavour: dwb or dwpad");
            }
            apps.put(flavour, new String[]{version, updateMessage});
        }
    }

    public void setPluginVersion(String appkey, String version) {
        synchronized (server) {
            pluginVersions.put(appkey, version);
        }
    }

    // ---- the service ----

    Object answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case API + "update/requestAndroidVersion":
                return release(apps.get("dwb"));
            case API + "update/requestDwpadAndroidVersion":
                return release(apps.get("dwpad"));
            case API + "update/requestJoystickVersion": {
                String appkey = p.get("appkey");
                if (appkey == null || appkey.length() == 0) {
                    return fail("appkey为空");
                }
                JSONObject o = ok();
                o.put("version", pluginVersions.containsKey(appkey) ? pluginVersions.get(appkey) : pluginApkVersion());
                return o;
            }
            case API + "personalUser/getMobileGame": {
                String[] game = p.get("code") == null ? null : mobileGames.get(p.get("code"));
                JSONObject o = ok();
                o.put("mobileGameUrl", game == null ? "null" : gameUrl(game));
                if (game != null) {
                    o.put("packageName", game[1]);
                }
                return o;
            }
            case API + "gameCenter/index":
                return gameCentre();
            default:
                break;
        }
        if (path.startsWith("/android/") && path.endsWith(".apk")) {
            String name = path.substring("/android/".length(), path.length() - 4);
            if (name.matches("(dwb|dwpad)\\d.*")) {
                String flavour = name.startsWith("dwb") ? "dwb" : "dwpad";
                // Only the current version of a flavour is served: with 4.4.1 set, a request for
                // dwb4.4.0.apk gets null, which handle() turns into a 404.
                return name.equals(flavour + apps.get(flavour)[0]) ? ("stand-in apk " + name + "\n").getBytes("UTF-8") : null;
            }
            File plugin = new File(PLUGIN_APK);
            if (!plugin.isFile()) {
                return null;
            }
            for (Map.Entry<String, String> release : pluginVersions.entrySet()) {
                if (name.equals(release.getKey() + release.getValue())) {
                    return pluginApk(release.getValue());
                }
            }
            return Files.readAllBytes(plugin.toPath());
        }
        if (path.startsWith("/mobile/") && path.endsWith(".apk")) {
            for (String[] game : mobileGames.values()) {
                if (path.equals("/mobile/" + game[1] + ".apk")) {
                    return ("stand-in mobile game " + game[0] + " " + game[1] + "\n").getBytes("UTF-8");
                }
            }
        }
        return null;
    }

    private static JSONObject release(String[] app) {
        JSONObject o = ok();
        o.put("version", app[0]);
        o.put("updateMessage", app[1]);
        return o;
    }

    private static String gameUrl(String[] game) {
        return "http://files.service.example/mobile/" + game[1] + ".apk";
    }

    /** version_name of the plug-in apk's plugin_cfg, or 1.0 when there is none. */
    private static String pluginApkVersion() throws Exception {
        Properties cfg = new Properties();
        if (new File(PLUGIN_APK).isFile()) {
            ZipFile apk = new ZipFile(PLUGIN_APK);
            try {
                ZipEntry entry = apk.getEntry("assets/plugin_cfg");
                if (entry != null) {
                    InputStream in = apk.getInputStream(entry);
                    cfg.load(in);
                    in.close();
                }
            } finally {
                apk.close();
            }
        }
        return cfg.getProperty("version_name", "1.0");
    }

    /** The plug-in apk as released in that version: its plugin_cfg says version_name=version. */
    private static byte[] pluginApk(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipFile apk = new ZipFile(PLUGIN_APK);
        ZipOutputStream out = new ZipOutputStream(bytes);
        try {
            for (Enumeration<? extends ZipEntry> entries = apk.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                InputStream in = apk.getInputStream(entry);
                byte[] content = ServerStandIn.readAll(in);
                in.close();
                if (entry.getName().equals("assets/plugin_cfg")) {
                    content = new String(content, "UTF-8").replaceAll("(?m)^version_name=.*$", "version_name=" + version)
                            .getBytes("UTF-8");
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(content);
                out.closeEntry();
            }
        } finally {
            out.close();
            apk.close();
        }
        return bytes.toByteArray();
    }

    /** The game centre: every mobile game; the app's window.dwb.getPackagename() marks the installed ones. */
    private String gameCentre() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>游戏中心</title></head><body>"
                + "<h3>游戏中心</h3><ul id=\"games\">\n");
        for (String[] game : mobileGames.values()) {
            html.append("<li data-package=\"").append(escape(game[1])).append("\"><a href=\"")
                    .append(escape(gameUrl(game))).append("\">").append(escape(game[0])).append("</a> <span>未安装</span></li>\n");
        }
        html.append("</ul><script>\n"
                + "var installed = [];\n"
                + "try { installed = JSON.parse(window.dwb.getPackagename()); } catch (e) {}\n"
                + "var items = document.querySelectorAll('#games li');\n"
                + "for (var i = 0; i < items.length; i++) {\n"
                + "  if (installed.indexOf(items[i].getAttribute('data-package')) >= 0) {\n"
                + "    items[i].getElementsByTagName('span')[0].textContent = '已安装';\n"
                + "  }\n"
                + "}\n"
                + "</script></body></html>\n");
        return html.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
