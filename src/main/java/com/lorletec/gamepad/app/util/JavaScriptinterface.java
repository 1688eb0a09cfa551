/*
 * Bridge for a WebView. getPackagename is marked @JavascriptInterface so page scripts can call it,
 * and it returns the MobileGameDialogUtil package list for the held Context as a JSON string.
 */
package com.lorletec.gamepad.app.util;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JavaScriptinterface {
    Context context;
    public JavaScriptinterface(Context c){
        context = c;
    }
    @JavascriptInterface
    public String getPackagename() {
        List packagename = MobileGameDialogUtil.getPackagename(context);
        Log.d("list.size",""+packagename);
        return JSON.toJSONString(packagename);
    }
}
