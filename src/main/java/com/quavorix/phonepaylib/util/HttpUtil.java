/*
 * Sends one POST and reads the whole body into a string, choosing the thread by the caller. Off
 * the main looper it posts directly. On the main looper it starts a worker and joins it, so the
 * network work leaves the UI thread while the caller still gets a synchronous answer. A non-200
 * status, an I/O error and a timeout all end as the empty string, so callers cannot tell them
 * apart.
 */
package com.quavorix.phonepaylib.util;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a gateway request (JSON text) over HTTPS and returns the answer's body, or "" on a
 * timeout or any other failure. It blocks; called on the UI thread, it does the network part on a
 * worker thread and waits for it.
 */
public class HttpUtil {

    /**
     * The same value is used for connecting and for each read, so a slow answer can take longer
     * than 30 s in total.
     */
    private static final int TIMEOUT = 30000;

    public String SendHttpsPOST(final String param, final String url, Context context) {
        // On a plain thread myLooper() is null, which also differs from the main looper, so such
        // threads take the direct path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return post(param, url);
        }
        // A one-element array lets the anonymous thread hand back its result. It starts as "", so
        // an interrupted wait returns "" if the worker has not finished.
        final String[] result = {""};
        Thread thread = new Thread() {
            @Override
            public void run() {
                result[0] = post(param, url);
            }
        };
        thread.start();
        try {
            // The UI thread stays blocked for the whole request, up to the timeouts.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private String post(String param, String url) {
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(param.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, even 201 or 204, yields "" without reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The bytes are gathered in 1 KB chunks and decoded only once at the end, so a UTF-8
            // character split across two chunks still decodes intact.
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // This runs on every exit, including the early "" returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
