/*
 * Checks the server for newer versions of the app and of plugins. checkAppVersion asks for the
 * latest app version. When the installed versionName compares lower, it broadcasts an update
 * action carrying a message and an APK download URL. checkPluginVersion asks for the latest
 * version of one plugin by appkey; when that is newer, downloadPlugin fetches it on a background
 * thread and notifies the caller's Handler. compareVersion does the numeric comparison for both
 * checks, and getVersion supplies the installed version.
 */
package com.lorletec.gamepad.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorletec.gamepad.app.DWBService;
import com.lorletec.gamepad.app.PadApplication;
import com.lorletec.gamepad.app.PluginManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CheckUpdateUtil {

    /**
     * Base of every download URL; the file name is a prefix, then the version, then .apk.
     */
    public static final String UPDATE_URL = "https://files.padvendor.example/android/";
    public static final String VERSION_PLUGIN_URL = "http://api.padvendor.example/gameboxer-api/update/requestJoystickVersion";
    /**
     * Not final: checkAppVersion overwrites it on each call according to the application's isDwb
     * flag.
     */
    public static String VERSION_APP_URL = "http://api.padvendor.example/gameboxer-api/update/requestAndroidVersion";


    public static void checkAppVersion(final DWBService context){
        if(((PadApplication) context.getApplication()).isDwb()){
            VERSION_APP_URL = "http://api.padvendor.example/gameboxer-api/update/requestAndroidVersion";
        }else {
            VERSION_APP_URL = "http://api.padvendor.example/gameboxer-api/update/requestDwpadAndroidVersion";
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(VERSION_APP_URL, new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // optString returns an empty string for a missing key; an empty version
                    // compares as 0, which is never newer than any installed version.
                    String result = response.optString("result");
                    String latestVersion = response.optString("version");
                    String updateMessage = response.optString("updateMessage");
                    if("SUCCESS".equals(result)) {
                        String currentVersion = getVersion(context);
                        Log.e("dwb_ck_v","s v="+currentVersion);
                        // Only a strictly lower installed version broadcasts. For example,
                        // installed 1.9 against latest 1.10 gives a negative result; equal
                        // versions fall through.
                        if(compareVersion(currentVersion, latestVersion)<0){
                            Intent intent = new Intent();
                            intent.setAction("action.dwb.new_version");
                            intent.putExtra("updateMessage",updateMessage);
                            if(((PadApplication) context.getApplication()).isDwb()){
                                // For latest 2.1.0 on a dwb build this gives UPDATE_URL followed
                                // by dwb2.1.0.apk.
                                intent.putExtra("download_url",UPDATE_URL+"dwb"+latestVersion+".apk");
                            }else {
                                intent.putExtra("download_url",UPDATE_URL+"dwpad"+latestVersion+".apk");
                            }
                            context.sendBroadcast(intent);
                            // Returns so that the no-result log below is skipped after a
                            // broadcast.
                            return;
                        }
                    }
                }
                // Reached when the body is null, the result is not SUCCESS or no newer version
                // exists.
                Log.e("dwb_ck_v","success no result");
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("dwb_ck_v","faile");
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    public static void checkPluginVersion(final String appkey, final String currentVersion, final Handler handler){


        Map<String,String> map = new HashMap<>();
        map.put("appkey",appkey);

        // A failure is only logged, and a non-successful response is not read further.
        OkHttpUtil.postSubmitForm(VERSION_PLUGIN_URL, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("aa", "aadad");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.body().string());
                    String result = json.getString("result");
                    String latestVersion = json.getString("version");
                    // A missing version is skipped here, since compareVersion would throw on null.
                    if ("SUCCESS".equals(result) && latestVersion != null) {
                        if (compareVersion(currentVersion, latestVersion) < 0) {
                            downloadPlugin(appkey, latestVersion, handler);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on a new thread and saves the file under the path PluginManager gives for appkey plus
     * version. After a completed download the Handler learns only the appkey, in the message's
     * Bundle.
     */
    private static void downloadPlugin(final String appkey, final String newVersion, final Handler handler){
        new Thread(){
            public void run() {
                String downloadUrl = UPDATE_URL+appkey+newVersion+".apk";
                String svaePluginPath = PluginManager.getSvaePluginPath(appkey+newVersion);
                // With no save path nothing is downloaded and the handler is never told.
                if(svaePluginPath==null)
                    return ;
                File file = new File(svaePluginPath);
                try {
                    boolean isOk = new DownloadUtil().download(file, downloadUrl, null);
                    if(isOk){
                        Bundle data = new Bundle();
                        data.putString("appkey",appkey);
                        Message m = handler.obtainMessage();
                        m.setData(data);
                        handler.sendMessage(m);
                    }else {
                        // A failed download deletes the file so no partial plugin is left at the
                        // save path.
                        try{file.delete();}catch (Exception e){Log.e("",e.getMessage());}
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try{file.delete();}catch (Exception ex){Log.e("",ex.getMessage());}
                }
            }
        }.start();
    }

    /** Compares dotted versions part by part as numbers (1.10 is newer than 1.9): negative when a is older. */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only the leading digits of a part, e.g. "3-beta" gives 3 and "rc1" gives 0. A
        // missing part counts as 0, so 1.2 equals 1.2.0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static String getVersion(Context context){
        // Returned when the package lookup throws.
        String versionName = "1.0.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }


    /**
     * True when the PackageManager finds the package; NameNotFoundException means it is not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed =false;
        try {
            pm.getPackageInfo(packageName,0);
            installed =true;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed =false;
        }
        return installed;
    }

}
