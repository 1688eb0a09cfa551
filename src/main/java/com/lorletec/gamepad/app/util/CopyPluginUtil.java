/*
 * Copies the plugin files bundled in the assets folder plugin to their save paths, after first
 * deleting every file in the app's private plugin directory. Each asset's name without its last
 * extension is used as the appkey passed to PluginManager.getSvaePluginPath.
 */
package com.lorletec.gamepad.app.util;

import android.content.Context;

import com.lorletec.gamepad.app.PadApplication;
import com.lorletec.gamepad.app.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyPluginUtil {
    public static void copy(Context context){
        clearPlugin();
        String appkey = null;

        try {
            String[] list = context.getAssets().list("plugin");
            for (String path : list) {
                // Strips the last extension, e.g. "pad.apk" gives appkey "pad".
                appkey = path.substring(0, path.lastIndexOf("."));
                String fileName = PluginManager.getSvaePluginPath(appkey);
                if(fileName!=null) {
                    File file = new File(fileName);
                    // A file that already exists at the save path is left as it is.
                    if(!file.exists())
                        copyFile(context.getAssets().open("plugin/" + path), file.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void clearPlugin(){
        File dir = PadApplication.app.getDir("plugin", Context.MODE_PRIVATE);
        // listFiles returns null when the directory cannot be listed, hence the check.
        File[] files = dir.listFiles();
        if(files!=null){
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Copies in 2048-byte chunks. Errors are only printed, so callers cannot tell a copy failed;
     * the input stream is closed again in finally.
     */
    public static void copyFile(InputStream in, String fileName){
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            in.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
