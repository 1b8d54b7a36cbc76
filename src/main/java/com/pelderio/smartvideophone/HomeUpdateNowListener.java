/*
 * Dialog confirm handler that starts an ApkDownloadThread on a new thread. The thread gets
 * AppUtils' public address and port, the home handler and the content string given at
 * construction.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

import com.pelderio.smartvideophone.network.ApkDownloadThread;

final class HomeUpdateNowListener implements DialogInterface.OnClickListener {
    final UI_Home home;
    /**
     * Passed to the download thread as given; it is fixed once the listener is built.
     */
    private final String content;

    HomeUpdateNowListener(UI_Home home, String content) {
        this.home = home;
        this.content = content;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new Thread(new ApkDownloadThread(AppUtils.publicIp, AppUtils.publicPort, this.home.handler, this.content)).start();
    }
}
