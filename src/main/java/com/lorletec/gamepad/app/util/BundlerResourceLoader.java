package com.lorletec.gamepad.app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Resources of a plug-in apk that is not installed: its assets are read through a new
 * AssetManager that has the apk added.
 */
public class BundlerResourceLoader {

    public static Resources getResources(Context context, String apkPath) throws Exception {
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, apkPath);
        Resources superRes = context.getResources();
        return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }
}
