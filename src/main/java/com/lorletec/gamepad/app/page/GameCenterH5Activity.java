/*
 * Hosts a full-screen WebView that loads the game center page, with JavaScript on and a
 * JavaScriptinterface bound to it.
 */
package com.lorletec.gamepad.app.page;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletec.gamepad.app.util.JavaScriptinterface;

/**
 * 游戏中心H5页面，页面通过window.dwb读取已安装的应用
 */
public class GameCenterH5Activity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptinterface(this), "dwb");
        // A plain WebViewClient keeps link clicks inside this WebView rather than handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://api.service.example/gameboxer-api/gameCenter/index");
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, which releases it together with its
        // page.
        webView.destroy();
        super.onDestroy();
    }
}
