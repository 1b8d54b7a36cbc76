/*
 * Keeps link navigation inside the details screen: each URL the page tries to open is loaded into
 * ui.webView, and returning true stops the default handling.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DetailsWebViewClient extends WebViewClient
{
    final HK_PushMessageDetailsUI ui;

    DetailsWebViewClient(HK_PushMessageDetailsUI ui)
    {
        super();
        this.ui = ui;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        ui.webView.loadUrl(url);
        return true;
    }
}
