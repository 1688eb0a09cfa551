package com.lorletec.gamepad.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous download into a file; run it off the UI thread.
 */
public class DownloadUtil {

    /**
     * Downloads url into a temporary file beside target and renames it to target when complete.
     * Only onProgress is called, as (total, received), the order DownloadProgressDialog reads;
     * the caller reports success or failure from the return value.
     */
    public boolean download(File target, String url, DownloadListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        File temp = new File(target.getAbsolutePath() + ".tmp");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = conn.getContentLength();
            int received = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    received += len;
                    if (listener != null) {
                        listener.onProgress(total, received);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && received != total) {
                return false;
            }
            target.delete();
            return temp.renameTo(target);
        } finally {
            temp.delete();
            conn.disconnect();
        }
    }
}
