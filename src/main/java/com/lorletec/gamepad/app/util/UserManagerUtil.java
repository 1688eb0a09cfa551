/*
 * Keeps this phone's account. Logins post forms to the account API through OkHttpUtil; a "SUCCESS"
 * answer becomes PadManager's current user and is stored with its account state, and the listener
 * learns the outcome on the main thread. Page requests go through post, whose answers are checked
 * on the activity's UI thread and then either handed to an Answer or shown as a toast. The
 * red-packet dialog sits in one static field, so showing a new one first dismisses the previous
 * one. Every stored value lives in the "user-cfg" preferences.
 */
package com.lorletec.gamepad.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.lorletec.gamepad.app.PadApplication;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.user.BindMobileActivity;
import com.lorletec.gamepad.app.widget.RedpacketDialog;
import com.lorletec.gamepad.sdk.core.U;
import com.lorletec.gamepad.sdk.manager.PadManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The account of this phone. SharedPreferences "user-cfg": "user" holds the Base64 of the user
 * JSON (what U reads), "fastrg" the account state: 0 none, 1 fast-registered device account,
 * 2 account bound to a mobile number.
 */
public class UserManagerUtil {

    /**
     * Each request path, such as "personalUser/login", is appended to this base.
     */
    public static final String API = "https://api.service.example/gameboxer-api/";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Holds at most one red-packet dialog; redpacketDialogdiss dismisses it and sets the field
     * back to null.
     */
    private static RedpacketDialog redpacketDialog;

    /**
     * Logged in means a user is loaded and its account state is kept (1 device account or 2 mobile).
     */
    public static boolean isLogin() {
        // Both must hold; after savefastrg(context, 0) this returns false even while cu is still
        // set.
        return PadManager.getInstance().cu != null && isfastrg(PadApplication.app) != 0;
    }

    public static String decodeBase64(String s) {
        // Decodes with UTF-8 to match saveLg, so text stored there comes back unchanged.
        return new String(Base64.decode(s, Base64.DEFAULT), UTF8);
    }

    public static int isfastrg(Context context) {
        // Returns 0 when nothing was ever saved, which isLogin treats as logged out.
        return context.getSharedPreferences("user-cfg", Context.MODE_PRIVATE).getInt("fastrg", 0);
    }

    public static void savefastrg(Context context, int state) {
        // commit writes synchronously, so the state is on disk before the caller goes on; in login
        // this runs on an OkHttp thread.
        context.getSharedPreferences("user-cfg", Context.MODE_PRIVATE).edit().putInt("fastrg", state).commit();
    }

    /**
     * Stores the user JSON; "" clears it.
     */
    public static void saveLg(Context context, String json) {
        // A null or empty json is stored as "" rather than encoded; NO_WRAP keeps the Base64 on
        // one line.
        String user = TextUtils.isEmpty(json) ? "" : Base64.encodeToString(json.getBytes(UTF8), Base64.NO_WRAP);
        context.getSharedPreferences("user-cfg", Context.MODE_PRIVATE).edit().putString("user", user).commit();
    }

    /**
     * Takes a login answer: on "SUCCESS" it becomes the current user, is stored, and the account
     * state is set. Returns whether it was a success.
     */
    public static boolean saveUser(Context context, String json, int state) {
        try {
            // A body that fails to parse throws and lands in the catch; a missing or different
            // result returns false before anything is changed.
            if (!"SUCCESS".equals(JSON.parseObject(json).getString("result"))) {
                return false;
            }
            // U is built before any value is stored, so if its constructor throws, neither cu nor
            // the preferences change.
            PadManager.getInstance().cu = new U(json);
        } catch (Exception e) {
            Log.d("UserManagerUtil", "bad answer " + json);
            return false;
        }
        // Runs only after the user is in memory: first the user JSON is written, then the state.
        saveLg(context, json);
        savefastrg(context, state);
        return true;
    }

    /**
     * Registers this device as an account (state 1).
     */
    public static void fastRegister(Context context, LoginListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", getDeviceId(context));
        // getDeviceId returns the same id on later calls while ANDROID_ID or the stored fallback
        // stays the same, so this device registers under that id again.
        login(context, "personalUser/fastRegister", params, 1, listener);
    }

    /**
     * Password login (state 2).
     */
    public static void lg(Context context, String userName, String password, LoginListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        login(context, "personalUser/login", params, 2, listener);
    }

    private static void login(final Context context, String path, Map<String, String> params, final int state, final LoginListener listener) {
        // The application context outlives the calling activity, and saveUser uses it later on an
        // OkHttp thread.
        final Context app = context.getApplicationContext();
        OkHttpUtil.postSubmitForm(API + path, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result(listener, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The && means a non-2xx status skips saveUser, so nothing is stored; a 2xx answer
                // whose result is not "SUCCESS" also reports false.
                result(listener, response.isSuccessful() && saveUser(app, response.body().string(), state));
            }
        });
    }

    private static void result(final LoginListener listener, final boolean ok) {
        // Both login callbacks arrive on OkHttp threads; posting to the main looper lets the
        // listener touch views. listener must not be null, because run calls it unconditionally.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(ok);
            }
        });
    }

    /**
     * Asks the server to send a login code to mobile; once sent, button counts down to a resend.
     */
    public static void sendSmsCode(final Activity activity, String mobile, final Button button) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        post(activity, "personalUser/sendSmsCode", params, new Answer() {
            @Override
            public void onSuccess(String json) {
                // A 60000 ms countdown with a 1000 ms tick, so 60 ticks; post delivers onSuccess
                // on the UI thread, where the button can be changed.
                new TimeCountUtil(activity, 60000, 1000, button).start();
                Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a form to the account API for a page. A "SUCCESS" answer goes to answer on the UI
     * thread; any other answer shows its msg, a network failure "网络连接失败".
     */
    public static void post(final Activity activity, String path, Map<String, String> params, final Answer answer) {
        OkHttpUtil.postSubmitForm(API + path, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread and only the string is passed on. The HTTP
                // status is not checked: the body's result field decides.
                show(response.body().string());
            }

            private void show(final String body) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // null comes only from onFailure and marks a network failure rather than a
                        // server answer.
                        if (body == null) {
                            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject json = JSON.parseObject(body);
                        if ("SUCCESS".equals(json.getString("result"))) {
                            // The whole body is passed, so the Answer reads whichever fields it
                            // needs.
                            answer.onSuccess(body);
                        } else {
                            Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    public interface Answer {
        void onSuccess(String json);
    }

    private static String getDeviceId(Context context) {
        // ANDROID_ID comes first. When it is empty, a random UUID is made once and kept under
        // "deviceId", so later calls return that value until the preferences are cleared.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences spf = context.getSharedPreferences("user-cfg", Context.MODE_PRIVATE);
        id = spf.getString("deviceId", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            spf.edit().putString("deviceId", id).commit();
        }
        return id;
    }

    public static void redpacketDialogdiss() {
        if (redpacketDialog != null) {
            redpacketDialog.dismiss();
            redpacketDialog = null;
        }
    }

    /**
     * Shows the red-packet picture once per user. With needLogin a tap on it opens the mobile login.
     */
    public static void redpacketdialog(final Context context, int redPacketType, String url, final Boolean needLogin) {
        // Closes any earlier dialog first, so the static field refers to the one being shown.
        redpacketDialogdiss();
        redpacketDialog = new RedpacketDialog(context, R.layout.dialog_redpacket);
        if (!TextUtils.isEmpty(url)) {
            // Without a url, the image view keeps whatever the layout gives it.
            Picasso.get().load(url).into(redpacketDialog.getImageView());
        }
        redpacketDialog.setcnall(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redpacketDialogdiss();
            }
        });
        redpacketDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redpacketDialogdiss();
                // needLogin is a Boolean that may be null, and null counts as false.
                if (needLogin != null && needLogin) {
                    context.startActivity(new Intent(context, BindMobileActivity.class));
                }
            }
        });
        redpacketDialog.show();
        // This method only records the flag and never reads it; the key joins the prefix with the
        // current user's uuid, and it is written right after show.
        context.getSharedPreferences("user-cfg", Context.MODE_PRIVATE).edit()
                .putBoolean("redpackage_had_show_" + PadManager.getInstance().cu.uuid, true).commit();
    }
}
