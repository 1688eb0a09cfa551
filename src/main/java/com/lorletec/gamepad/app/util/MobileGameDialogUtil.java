/*
 * Shows a sized confirmation dialog for a failed TV connection or a leave action, and its buttons,
 * depending on mode, disconnect the pad, finish the activity, return to MainActivity, start the
 * DWBService download or open HotGameActivity. Four static fields are shared state: getchaninfo
 * and getchaninfo1 store the scanned code and appKey at once, and the async POST response later
 * fills chanurl and packname. The dialog button handlers read those fields and then reset all four
 * to null. getchaninfo1 calls show from its callbacks, and show picks a layout from chanurl and
 * whether packname is installed. Small helpers read a URL's last path segment, launch apps or
 * activities and list installed package names.
 */
package com.lorletec.gamepad.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorletec.gamepad.app.DWBService;
import com.lorletec.gamepad.app.MainActivity;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.user.HotGameActivity;
import com.lorletec.gamepad.app.widget.BackDialog;
import com.lorletec.gamepad.sdk.manager.PadManager;

import cz.msebera.android.httpclient.Header;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 二维码扫描所需提示框
 */

public class MobileGameDialogUtil {
    /**
     * Set by the request callbacks from mobileGameUrl on a SUCCESS response, set to null when that
     * field is missing or the text "null", left unchanged on any other response, and reset by the
     * dialog button handlers.
     */
    public static String chanurl;
    /**
     * Package name from the same response; CheckUpdateUtil.isAppInstalled on it chooses the dialog
     * layout in show and gates opening HotGameActivity.
     */
    public static String packname;
    /**
     * Scanned code text, stored before the request is sent and passed to HotGameActivity as the
     * "chanu_info" extra.
     */
    public static String chanu_info;
    /**
     * The appKey sent with the request, passed to HotGameActivity as the "chappkey" extra.
     */
    public static String chappkey;

    /**
     * Builds and shows a BackDialog with msg in the given layout; mode (0, 1, 3 or any other
     * value) selects what the positive and negative buttons do, and the layout also decides
     * whether the negative button starts a download.
     */
    public static void setBackDialog(final Context context, int layout, String msg, String appchanurl, final int mode) {

        // The cast fails with ClassCastException for a non-Activity context, and the handlers need
        // the Activity to finish it.
        final Activity activity = (Activity) context;
        final BackDialog backDialog = new BackDialog(context, layout, msg);

        Window mWindow = backDialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = mWindow.getAttributes();  //获取对话框当前的参值
        // Portrait keeps the dialog wider than landscape: a 1080x1920 portrait screen gives
        // 864x960, a 1920x1080 landscape screen gives 960x540.
        if (d.getHeight() > d.getWidth()) {
            p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5
            p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        } else {
            p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5
            p.width = (int) (d.getWidth() * 0.5);    //宽度设置为屏幕的0.5
        }

        mWindow.setAttributes(p);     //设置生效

        backDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (mode) {
                    case 0:
                        // Mode 0 finishes the activity without opening MainActivity.
                        PadManager.getInstance().disconnect();
                        PadManager.autoHost = null;
                        backDialog.dismiss();
                        activity.finish();
                        chanurl = null;
                        packname = null;
                        chanu_info = null;
                        chappkey = null;
                        break;
                    // Mode 1, the mode show uses, keeps the pad connection and the four static
                    // fields; it starts both the Wi-Fi settings screen and MainActivity.
                    case 1:
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        backDialog.dismiss();
                        startActivity(context, MainActivity.class, null);
                        activity.finish();
                        break;
                    case 3://二维码 重力感应
                        // Mode 3 disconnects but, unlike mode 0 and default, leaves
                        // PadManager.autoHost as it was.
                        PadManager.getInstance().disconnect();
                        backDialog.dismiss();
                        activity.finish();
                        startActivity(context, MainActivity.class, null);
                        chanurl = null;
                        packname = null;
                        chanu_info = null;
                        chappkey = null;
                        break;
                    default:
                        PadManager.getInstance().disconnect();
                        PadManager.autoHost = null;
                        backDialog.dismiss();
                        activity.finish();
                        startActivity(context, MainActivity.class, null);
                        chanurl = null;
                        packname = null;
                        chanu_info = null;
                        chappkey = null;
                }
            }
        });

        // The separate close control only dismisses, so pad state and the static fields survive.
        backDialog.setcnall(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        // In modes 0, 1 and 3 the negative button may start the download service with chanurl,
        // opens HotGameActivity when packname is installed, then clears the shared fields; other
        // modes only dismiss.
        backDialog.setOnNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                switch (mode) {
                    case 0:
                        PadManager.getInstance().disconnect();
                        PadManager.autoHost = null;
                        backDialog.dismiss();
                        activity.finish();
                        startActivity(context, MainActivity.class, null);
                        // Modes 0 and 3 skip the download for dialogshouyouhot; mode 1 skips it
                        // for dialogshouyou11hot, the layout show picks when packname is already
                        // installed.
                        if (chanurl != null && layout != R.layout.dialogshouyouhot) {
                            {
                                Intent intent = new Intent(context, DWBService.class);
                                intent.setAction("action.mobapp.download_version");
                                intent.putExtra("download_url", chanurl);

                                context.startService(intent);
                            }
                        }
                        // HotGameActivity receives the scanned code and appKey only when the
                        // package from the response is installed.
                        if (CheckUpdateUtil.isAppInstalled(context, packname)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("chanu_info", chanu_info);
                            bundle.putString("chappkey", chappkey);
                            startActivity(context, HotGameActivity.class, bundle);
                        }

                        // Clearing here means a later show without a new response finds chanurl
                        // null and uses dialogshouyou3.
                        chanurl = null;
                        packname = null;
                        chanu_info = null;
                        chappkey = null;
                        break;
                    case 1:
                        // Unlike modes 0 and 3, mode 1 finishes without starting MainActivity.
                        backDialog.dismiss();
                        PadManager.getInstance().disconnect();
                        PadManager.autoHost = null;
                        activity.finish();
                        if (chanurl != null && layout != R.layout.dialogshouyou11hot) {
                            {
                                Intent intent = new Intent(context, DWBService.class);
                                intent.setAction("action.mobapp.download_version");
                                intent.putExtra("download_url", chanurl);

                                context.startService(intent);
                            }
                        }
                        if (CheckUpdateUtil.isAppInstalled(context, packname)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("chanu_info", chanu_info);
                            bundle.putString("chappkey", chappkey);
                            startActivity(context, HotGameActivity.class, bundle);
                        }

                        chanurl = null;
                        packname = null;
                        chanu_info = null;
                        chappkey = null;
                        break;
                    case 3://二维码 重力感应
                        PadManager.getInstance().disconnect();
                        backDialog.dismiss();
                        activity.finish();
                        startActivity(context, MainActivity.class, null);
                        if (chanurl != null && layout != R.layout.dialogshouyouhot) {
                            {
                                Intent intent = new Intent(context, DWBService.class);
                                intent.setAction("action.mobapp.download_version");
                                intent.putExtra("download_url", chanurl);

                                context.startService(intent);
                            }
                        }
                        if (CheckUpdateUtil.isAppInstalled(context, packname)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("chanu_info", chanu_info);
                            bundle.putString("chappkey", chappkey);
                            startActivity(context, HotGameActivity.class, bundle);
                        }
                        chanurl = null;
                        packname = null;
                        chanu_info = null;
                        chappkey = null;
                        break;
                    default:
                        backDialog.dismiss();
                }

            }
        });

        // Touches outside do not cancel, so the user has to pick one of the buttons.
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.show();
    }


    /**
     * Posts the scanned code and appKey; only the static fields are updated, and no dialog
     * follows.
     */
    public static void getchaninfo(String qrcode_data, String appKey) {

        RequestParams params = new RequestParams();
        params.put("code", qrcode_data);
        params.put("appKey", appKey);
        chanu_info = qrcode_data;
        chappkey = appKey;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.gamebox.example/gameboxer-api/personalUser/getMobileGame", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                // A null response leaves chanurl and packname with their earlier values.
                if (response == null) {
                    return;
                }
                if (response != null && "SUCCESS".equals(response.optString("result"))) {
                    // optString with a null fallback returns null for a missing key, and a JSON
                    // null comes back as the text "null", so
                    // {"result":"SUCCESS","mobileGameUrl":null} takes the else branch and clears
                    // both fields.
                    if (response.optString("mobileGameUrl", null) != null && !response.optString("mobileGameUrl").equals
                            ("null")) {
                        chanurl = response.optString("mobileGameUrl");
                        packname = response.optString("packageName");
                    } else {
                        chanurl = null;
                        packname = null;
                    }
                    // String concatenation prints null fields as "null".
                    Log.d("channel_info", packname + chanurl);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });

    }

    /**
     * Same request as getchaninfo, but each shown success or JSON failure callback ends by calling
     * show with both IP addresses.
     */
    public static void getchaninfo1(final Context context, String qrcode_data, String appKey, final String scannedIp,
                                    final
                                    String localIp) {

        RequestParams params = new RequestParams();
        params.put("code", qrcode_data);
        params.put("appKey", appKey);
        chanu_info = qrcode_data;
        chappkey = appKey;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.gamebox.example/gameboxer-api/personalUser/getMobileGame", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    show(context, scannedIp, localIp);
                    return;
                }
                if (response != null && "SUCCESS".equals(response.optString("result"))) {
                    if (response.optString("mobileGameUrl", null) != null && !response.optString("mobileGameUrl").equals
                            ("null")) {
                        chanurl = response.optString("mobileGameUrl");
                        packname = response.optString("packageName");
                    } else {
                        chanurl = null;
                        packname = null;
                    }
                    Log.d("channel_info", packname + chanurl);
                }
                // Reached whatever the result value; a non-SUCCESS response keeps chanurl from
                // earlier, normally null after a button handler cleared it.
                show(context, scannedIp, localIp);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure chanurl keeps its earlier value, so the dialog choice still rests on
                // the last stored response.
                show(context, scannedIp, localIp);
            }

        });

    }

    /**
     * No chanurl selects dialogshouyou3; otherwise an installed packname selects
     * dialogshouyou11hot, else dialogshouyou11, each with mode 1. Example: chanurl set and the
     * package installed gives dialogshouyou11hot, whose negative button skips the download and
     * opens HotGameActivity.
     */
    public static void show(Context context, String scannedIp, String localIp) {
        if (chanurl == null) {
            setBackDialog(context, R.layout.dialogshouyou3, "无法与电视游戏进行连接,请确\n认与电视游戏是否在同一网段.\n电视IP:" + scannedIp + "\n手机IP:" + localIp, chanurl, 1);
        } else {
            if (CheckUpdateUtil.isAppInstalled(context, packname)) {
                setBackDialog(context, R.layout.dialogshouyou11hot, "无法与电视游戏进行连接,请确\n认与电视游戏是否在同一网段\n电视IP:" + scannedIp + "\n手机IP:" + localIp, chanurl, 1);
            } else {

                setBackDialog(context, R.layout.dialogshouyou11, "无法与电视游戏进行连接,请确\n认与电视游戏是否在同一网段\n电视IP:" + scannedIp + "\n手机IP:" + localIp, chanurl, 1);
            }
        }
    }

    /**
     * 获取url路径的最后一段
     */
    public static String getLastString(String url) {
        try {
            URL urlPath = new URL(url);
            String[] strs = urlPath.getFile().split("/");
            return strs[strs.length - 1];
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * 启动一个app
     */
    public static void startAPP(Context context, String appPackageName) {
        try {
            // getLaunchIntentForPackage returns null when no launchable app is found, and any
            // exception from the launch becomes the "not installed" toast.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(appPackageName));
        } catch (Exception e) {
            Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 启动Activity
     */
    public static void startActivity(Context context, Class<?> c, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, c);
        // With a null bundle the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Returns package names of installed applications ordered by display label, logging each one.
     */
    public static List getPackagename(Context context) {
        PackageManager manager = context.getPackageManager();
        //设置参数
        Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
        mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> list = new ArrayList<String>();
        // GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data.
        final List<ApplicationInfo> apps = manager.getInstalledApplications(PackageManager
                .GET_UNINSTALLED_PACKAGES);
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(manager));
        for (ApplicationInfo appInfo : apps) {
            list.add(appInfo.packageName);
            Log.d("packageNamelog", appInfo.packageName);
        }
        return list;
    }
}
