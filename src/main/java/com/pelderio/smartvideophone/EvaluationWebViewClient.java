/*
 * Shows a modal spinner dialog on the owning UI_Evaluation while a page loads, and removes it when
 * loading finishes or fails. The dialog lives in the activity's shared progressDialog field. Each
 * callback checks that field for null before dismissing it, so a finish or error with no dialog
 * open does nothing to it. On an error the activity is also asked to show its load-failure
 * message.
 */
package com.pelderio.smartvideophone;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EvaluationWebViewClient extends WebViewClient {
    final UI_Evaluation evaluation;

    EvaluationWebViewClient(UI_Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (evaluation.progressDialog != null) {
            evaluation.progressDialog.dismiss();
            evaluation.progressDialog = null;
            AppUtils.getInstance();
            AppUtils.logDebug("onPageFinished", "hide the page");
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Any dialog left from an earlier start is dismissed first, so two overlapping starts
        // never leave two spinners on screen.
        if (evaluation.progressDialog != null) {
            evaluation.progressDialog.dismiss();
        }
        evaluation.progressDialog = new ProgressDialog(evaluation);
        evaluation.progressDialog.setTitle("提示");
        evaluation.progressDialog.setMessage("正在加载数据");
        // Back and outside touches cannot close it, so only onPageFinished or onReceivedError
        // removes it.
        evaluation.progressDialog.setCancelable(false);
        evaluation.progressDialog.setCanceledOnTouchOutside(false);
        evaluation.progressDialog.setProgressStyle(2);
        evaluation.progressDialog.show();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (evaluation.progressDialog != null) {
            evaluation.progressDialog.dismiss();
            // Clearing the field tells later callbacks there is nothing left to dismiss.
            evaluation.progressDialog = null;
            AppUtils.getInstance();
            AppUtils.logDebug("onReceivedError", "hide the page");
        }
        evaluation.showLoadError("数据加载失败");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
