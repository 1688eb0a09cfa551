/*
 * Finds, downloads and loads plugin APKs kept in the app's private plugin directory, and drives
 * the plugin's Fragment through reflection. downloadPlugin writes appkey.apk there on a worker
 * thread. getPluginPath picks one appkey*.apk by comparing the version text in the file names.
 * start loads that file with a DexClassLoader, reads its plugin_cfg asset to find the Fragment
 * class and the version, and builds the Fragment. The plugin Resources and version from start are
 * kept on the single shared instance, so init must follow start, and exit clears both. The notify
 * methods call a method by name on the fragment and print failures instead of throwing; on
 * failure, notifyOnConnect reports the screen size to PadManager instead.
 */
package com.lorletec.gamepad.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;

import com.lorletec.gamepad.app.util.BundlerResourceLoader;
import com.lorletec.gamepad.app.util.CheckUpdateUtil;
import com.lorletec.gamepad.app.util.DownloadListener;
import com.lorletec.gamepad.app.util.DownloadUtil;
import com.lorletec.gamepad.sdk.manager.PadManager;
import com.lorletec.tv.sdk.core.data.Host;

import cz.msebera.android.httpclient.util.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

public class PluginManager {
	public static final String HOST = "http://hotupdate.vendor.example";
	public static final String PLUGINS_URL = HOST+"/dwb/android/plugin_";
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static PluginManager pluginManager;
	/**
	 * Resources of the plugin APK set by start; init hands them to the fragment and exit drops
	 * them.
	 */
	public Resources pluginPackageResource;
	private String plugin_version;

	public String getPlugin_version() {
		return plugin_version;
	}

	private PluginManager() {
	}

	public static PluginManager getInstance() {
		if (pluginManager == null) {
			pluginManager = new PluginManager();
		}
		return pluginManager;
	}

	/**
	 * True when getPluginPath finds an appkey*.apk file for the host; only the directory listing
	 * is checked.
	 */
	public static boolean checkPlugin(final Host host) {
		final String pluginPath = getPluginPath(host.appkey);
		if(pluginPath==null)return false;
		File file = new File(pluginPath);
		return file.exists();
	}

	/**
	 * Runs on a new thread, so the listener's callbacks, including onSuccess and onError, arrive
	 * on that worker thread; any exception also ends in onError. The file is saved as appkey.apk,
	 * which getPluginPath sees with an empty version part.
	 */
	public static void downloadPlugin(final Host host ,final DownloadListener listener){
		new Thread(){
			@Override
			public void run() {
				File file = new File(getSvaePluginPath(host.appkey));
				try {
					DownloadUtil util = new DownloadUtil();
					boolean isSuccess = util.download(file,"https://files.vendor.example/android/"+host.appkey+".apk", listener);
					if(isSuccess){
						listener.onSuccess();
					}
					else {
						listener.onError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError();
				}
			}
		}.start();
	}

	public Fragment start(Activity context) {
		Fragment fragment = null;
		try {

			// Any exception from this point on is printed, and start returns null.
			String dexpath = getPluginPath(PadManager.getInstance().getAppkey());
			String dexpathfile = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
			pluginPackageResource = BundlerResourceLoader.getResources(context.getApplicationContext(), dexpath);
			// The private dex directory receives the loader's optimized output. The parent is this
			// app's class loader, so shared types such as Fragment resolve to the same classes and
			// the cast below works.
			DexClassLoader dexClassLoader =  new DexClassLoader(dexpath,dexpathfile, null, PluginManager.class.getClassLoader());
			Properties properties = loadPluginProperty(pluginPackageResource);
			// interface_fragment names the Fragment class to build; without it start returns null
			// and plugin_version keeps its previous value.
			String interface_fragment = properties.getProperty("interface_fragment");
			if(TextUtils.isEmpty(interface_fragment))return null;
			plugin_version = properties.getProperty("version_name");
			Class<?> clazz = dexClassLoader.loadClass(interface_fragment);
			// Needs a public no-argument constructor, because getConstructor returns only public
			// ones.
			Constructor<?> constructor = clazz.getConstructor();
			constructor.setAccessible(true);
			fragment = (Fragment) constructor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	/**
	 * Passes the plugin's own Resources to a public init(Resources) on the fragment, so start must
	 * have run first. Returns false when the method is missing or throws.
	 */
	public boolean init(Fragment fragment) {
		try{
			Method method = fragment.getClass().getMethod("init", new Class[]{Resources.class});
			method.setAccessible(true);
			method.invoke(fragment, pluginPackageResource);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void notifyOpreateTypeChange(Fragment fragment, int type) {
		try {
			// Forwards the operate type to a public onOperateType(int); a missing method is
			// printed and ignored.
			Method method = fragment.getClass().getMethod("onOperateType", new Class[] { int.class });
			method.setAccessible(true);
			method.invoke(fragment, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 在app向用户请求系统权限的时候回调*/
	public void onRequestPermissionsResult(Fragment fragment, int requestCode){
		try {
			// Forwards only the request code to the fragment's public
			// onRequestPermissionsResult(int).
			Method method = fragment.getClass().getMethod("onRequestPermissionsResult", new Class[] { int.class });
			method.setAccessible(true);
			method.invoke(fragment, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyOnConnect(Fragment fragment) {
		PadManager.getInstance().getCurrentHost();

		try {
			//通知插件已连接
			Method method = fragment.getClass().getMethod("onConnect");
			if(method == null){//若方法不存在，则替换方法
				PadManager.getInstance().notifyWidthAndHeight(fragment.getResources().getDisplayMetrics().widthPixels,fragment.getResources().getDisplayMetrics().heightPixels);
				return;
			}
			method.setAccessible(true);
			method.invoke(fragment);
		} catch (Exception e) {
			// When the fragment has no public onConnect, or that method throws, the fragment's
			// screen width and height in pixels are reported to PadManager instead.
			e.printStackTrace();
			//若出现异常，则替换方法
			PadManager.getInstance().notifyWidthAndHeight(fragment.getResources().getDisplayMetrics().widthPixels,fragment.getResources().getDisplayMetrics().heightPixels);
		}
	}

	public void onPostData(Fragment fragment, String data){
		try {
			// Hands the string to a public onPostData(String) on the fragment; failures are
			// printed and ignored.
			Method method = fragment.getClass().getMethod("onPostData", new Class[] { String.class });
			method.setAccessible(true);
			method.invoke(fragment, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void exit() {
	    // After exit, init would pass null Resources until start runs again.
	    pluginPackageResource = null;
	    plugin_version = null;
    }
	/**
	 * Lists the plugin directory and keeps names that start with appkey and end in .apk. A later
	 * candidate replaces the kept one only when compareVersion, given the kept version text and
	 * then the candidate's, returns a negative value. The version text is what lies between appkey
	 * and .apk: for appkey abc, abc1.0.apk and abc1.2.apk compare 1.0 with 1.2. A longer key with
	 * the same prefix also matches, so abcd1.0.apk yields d1.0. Returns null when no name matches.
	 */
	public static String getPluginPath(String appkey){
		File dex = PadApplication.app.getDir("plugin", Context.MODE_PRIVATE);
		String path = "";
		String[] dexnames = PadApplication.app.getDir("plugin", Context.MODE_PRIVATE).list();
		if (dexnames != null) {
			for (String name : dexnames) {
				if (name.startsWith(appkey)) {
					if (!name.endsWith(".apk")) continue;
					if (path.length() > 0 && CheckUpdateUtil.compareVersion(path.substring(appkey.length(), path.length() - 4),
							name.substring(appkey.length(), name.length() - 4)) >= 0) continue;//选中最新版本
					path = name;
				}
			}
		}
		if(TextUtils.isEmpty(path))return null;
		if(!path.startsWith(appkey))return null;
		if(path.endsWith(".apk")){
			return dex.getAbsolutePath() + File.separator + path;
		}
		return dex.getAbsolutePath() + File.separator + path + ".apk";
	}

	/**
	 * Download target; unlike the names getPluginPath compares, this name has no version text.
	 */
	public static String getSvaePluginPath(String appkey){
		File dex = PadApplication.app.getDir("plugin", Context.MODE_PRIVATE);
		return dex.getAbsolutePath() + File.separator + appkey+".apk";
	}

	/**
	 * Reads Properties from the plugin_cfg asset inside the plugin's Resources, not the host
	 * app's; an IOException propagates to the catch in start.
	 */
	public Properties loadPluginProperty(Resources resources) throws IOException {
		Properties properties = new Properties();
		InputStream open = resources.getAssets().open("plugin_cfg");
		properties.load(open);
		open.close();
		return properties;
	}
}
