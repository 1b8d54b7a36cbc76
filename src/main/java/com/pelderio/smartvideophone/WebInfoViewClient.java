/*
 * Ties the web info screen's progress dialog to page loading. When a page starts loading and the
 * screen's progressDialog field is null, it creates, stores and shows a cancellable dialog. A
 * finished page, a load error or a key the WebView does not handle each dismiss the dialog if the
 * field is set, and a load error also shows a toast.
 */
package com.pelderio.smartvideophone;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebInfoViewClient extends WebViewClient {
    final UI_WebInfo webInfo;

    WebInfoViewClient(UI_WebInfo webInfo) {
        this.webInfo = webInfo;
    }

    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webInfo.progressDialog != null) {
            webInfo.progressDialog.dismiss();
            AppUtils.getInstance().logDebug("onPageFinished", "hide the page");
        }
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webInfo.progressDialog != null) {
            AppUtils.getInstance().logDebug("onPageStarted", "hide the page");
        } else {
            webInfo.progressDialog = new ProgressDialog(webInfo);
            webInfo.progressDialog.setTitle("提示");
            webInfo.progressDialog.setMessage("正在加载数据");
            // Back and a touch outside both cancel the dialog, so the user can get past it while
            // the page is still loading.
            webInfo.progressDialog.setCancelable(true);
            webInfo.progressDialog.setCanceledOnTouchOutside(true);
            webInfo.progressDialog.setProgressStyle(2);
            webInfo.progressDialog.show();
            AppUtils.getInstance().logDebug("onPageStarted", "show the page");
        }
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (webInfo.progressDialog != null) {
            webInfo.progressDialog.dismiss();
            AppUtils.getInstance().logDebug("onReceivedError", "hide the page");
        }
        // The toast is shown for every reported error, whether or not a dialog existed.
        webInfo.showToast("数据加载失败");
    }

    /**
     * Any key event the WebView leaves unhandled also dismisses the dialog.
     */
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        if (webInfo.progressDialog != null) {
            webInfo.progressDialog.dismiss();
            AppUtils.getInstance().logDebug("onUnhandledKeyEvent", "hide the page");
        }
    }
}
