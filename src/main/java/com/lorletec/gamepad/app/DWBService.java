/*
 * Runs as a started service that dispatches on the intent action: it asks CheckUpdateUtil to check
 * app or plugin versions, queues APK downloads through the system DownloadManager, or posts game
 * user info to a remote endpoint on a worker thread. Each download id it queues is kept in
 * refernecelist. The ACTION_DOWNLOAD_COMPLETE receiver registered in onCreate ignores ids not in
 * that list; for its own ids it finds the file through queryDownloadedApk and opens the package
 * installer with a FileProvider URI. Plugin check results come back through handler, which
 * rebroadcasts them. The receiver is registered only from onCreate to onDestroy, so downloads that
 * finish after the service is destroyed are not installed.
 */
package com.lorletec.gamepad.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.lorletec.gamepad.app.base.DWBFileProvider;
import com.lorletec.gamepad.app.util.CheckUpdateUtil;
import com.lorletec.gamepad.app.util.MobileGameDialogUtil;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务
 * 检查版本更新
 */
public class DWBService extends Service {
    /**
     * Id of the most recently queued download; every id is also appended to refernecelist, and
     * that list is what the completion receiver checks.
     */
    private long refernece;
    /**
     * Action strings matched in onStartCommand to choose which job to run.
     */
    public static final String BROADCAST_NEW_VERSION = "action.dwb.new_version";
    public static final String BROADCAST_SUBMIT_USER_INFO = "action.dwb.submit_user_info";
    public static final String ACTION_DOWNLOAD_APP = "action.dwb.download_new_version";
    public static final String ACTION_DOWNLOAD_MOBAPP = "action.mobapp.download_version";
    public static final String ACTION_CHECK_APP_NEW_VERSION = "action.dwb.check_app_new_version";
    public static final String ACTION_CHECK_PLUGIN_NEW_VERSION = "action.dwb.check_plugin_new_version";
    /**
     * Set by both download methods and read by queryDownloadedApk, so a completion can only be
     * resolved after one of them has run in this service instance.
     */
    DownloadManager dManager;
    BroadcastReceiver receiver;
    /**
     * Ids this service queued that have not been handled yet; the system completion broadcast also
     * reports other downloads, and those are filtered out against this list.
     */
    List<Long> refernecelist = new ArrayList<>();
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 注册下载广播监听
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The id defaults to -1 when the extra is missing, and -1 never matches a queued
                // id.
                if(refernecelist==null||!refernecelist.contains(reference))return;
                // The long argument boxes to Long, so List.remove(Object) removes that id rather
                // than an index; each download therefore reaches the installer step at most once.
                refernecelist.remove(reference);
                try{
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri downloadedUri=dManager.getUriForDownloadedFile(reference);
                    Log.d("apkname",downloadedUri.toString());
                    // The content URI above is only logged. The installer gets a FileProvider URI
                    // for the file on disk, and FLAG_GRANT_READ_URI_PERMISSION lets it read that
                    // file.
                    install.setDataAndType(FileProvider.getUriForFile(context, DWBFileProvider.DWB_FileProvider, queryDownloadedApk(reference)), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context. Any exception on this path, for example when no downloaded file is
                    // found, is caught and printed, and no installer opens.
                    startActivity(install);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; in that case nothing is dispatched.
        if(intent != null) {
            //检查版本更新
            if (ACTION_CHECK_APP_NEW_VERSION.equals(intent.getAction())) {
                checkAppVersion();
                uploadlog();
            }
            //检查插件更新
            else if (ACTION_CHECK_PLUGIN_NEW_VERSION.equals(intent.getAction())) {
                // Both extras must be non-empty, or checkPluginVersion returns without checking.
                checkPluginVersion(intent.getStringExtra("appkey"), intent.getStringExtra("version_name"));

            } else if (ACTION_DOWNLOAD_APP.equals(intent.getAction())) {
                downloadBySys(intent.getStringExtra("download_url"));
            }
            else if (ACTION_DOWNLOAD_MOBAPP.equals(intent.getAction())){
                downloadBySysmob(intent.getStringExtra("download_url"));
            }
            else if (BROADCAST_SUBMIT_USER_INFO.equals(intent.getAction())) {
                submitGameUserInfo(intent.getStringExtra("uuid"), intent.getStringExtra("accessToken"), intent.getStringExtra("appkey"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadlog() {
    }

    /*** 检测更新*/
    private void checkAppVersion() {
        CheckUpdateUtil.checkAppVersion(this);
    }

    /*** 检查插件应用更新*/
    private void checkPluginVersion(String appkey, String versionName) {
        // The result arrives later through handler, which is passed to CheckUpdateUtil as the
        // callback target.
        if(TextUtils.isEmpty(appkey))return;
        if(TextUtils.isEmpty(versionName))return;
        CheckUpdateUtil.checkPluginVersion(appkey, versionName, handler);

    }

    /**
     * Created during field initialization on the thread that constructs the service, so its
     * messages run on that thread's looper. Each message becomes a broadcast that carries the
     * appkey from the message data under the action string below.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String appKey = msg.getData().getString("appkey");
            Intent intent = new Intent();
            intent.putExtra("appkey", appKey);
            intent.setAction("plugin_dowmload_complete!");
            sendBroadcast(intent);
            super.handleMessage(msg);
        }
    };
    /**应用内部更新：下载并安装apk*/
    public void downloadBySys(String url) {
        // Only non-empty URLs whose text ends in .apk are downloaded. A URL with anything after
        // .apk, such as a query string, is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.endsWith(".apk")) {
            return;
        }
        dManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Saves the file in the public download directory under the name that
        // MobileGameDialogUtil.getLastString returns for the URL. The notification stays after
        // completion, and the MIME type marks the file as an APK.
        request.setDestinationInExternalPublicDir("download",
                MobileGameDialogUtil.getLastString(url));
        // The notification text depends on PadApplication.isDwb, which compares the app's label.
        if(((PadApplication)getApplication()).isDwb()){
            request.setDescription("电玩宝新版本下载");
        }
        else {
            request.setDescription("电玩手柄新版本下载");
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // enqueue returns the id that the completion broadcast later carries in EXTRA_DOWNLOAD_ID.
        refernece = dManager.enqueue(request);
        refernecelist.add(refernece);
    }

    /**
     * Returns the local file only when the id is not -1, DownloadManager reports the download as
     * successful, and its local URI is non-empty; in every other case it returns null. The path
     * part of the COLUMN_LOCAL_URI file URI becomes the File.
     */
    public File queryDownloadedApk(long reference) {
        File targetApkFile = null;
        if (reference != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(reference);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = dManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (uriString != null && !uriString.equals(""))
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                }
                // The cursor is closed whether or not a row was found.
                cur.close();
            }
        }
        return targetApkFile;
    }

    /**
     * 手游安装包下载
     * @param url
     */
    public void downloadBySysmob(String url) {
        // Same flow as downloadBySys with a fixed description; the id goes into the same list, so
        // the same receiver installs this download too.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.endsWith(".apk")) {
            return;
        }
        dManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir("download",
                MobileGameDialogUtil.getLastString(url));
        request.setDescription("手游版本下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        refernece = dManager.enqueue(request);
        refernecelist.add(refernece);
    }

    private void submitGameUserInfo(final String uuid, final String accessToken, final String appkey) {
        // Network calls are not allowed on the main thread, so the POST runs on its own thread and
        // this method returns at once.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://api.vendor.example/gameboxer-api/gameStart/createPersonalUserGame");
                    // 请求参数
                    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                    pairs.add(new BasicNameValuePair("uuid", uuid));
                    pairs.add(new BasicNameValuePair("accessToken", accessToken));
                    pairs.add(new BasicNameValuePair("appkey", appkey));
                    // The body is form-encoded as UTF-8 with the fields uuid, accessToken and
                    // appkey.
                    httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                    // 发送Post,并返回一个HttpResponse对象
                    HttpResponse response = httpclient.execute(httppost);
                    if (response != null) {
                        HttpEntity resEntity = response.getEntity();
                        if (resEntity != null) {
                            // The response body is read in full and then discarded; only a log
                            // line marks completion.
                            EntityUtils.toString(resEntity, "UTF-8");
                            Log.e("TAG", "createPersonalUserGame over.");
                        }
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    // Network and encoding errors are printed and otherwise dropped, and the
                    // caller gets no result.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
