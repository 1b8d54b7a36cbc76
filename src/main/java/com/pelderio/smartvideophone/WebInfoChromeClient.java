/*
 * Hands JavaScript alerts from the web info page to the default WebChromeClient handling and
 * returns its result unchanged.
 */
package com.pelderio.smartvideophone;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebInfoChromeClient extends WebChromeClient {
    final UI_WebInfo webInfo;

    WebInfoChromeClient(UI_WebInfo webInfo) {
        this.webInfo = webInfo;
    }

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
