package com.pelderio.smartvideophone.photo;

import android.widget.ImageView;

/**
 * Hands a thumbnail decoded by a LoadThread to its callback on the UI thread.
 */
final class ThumbPostRunnable implements Runnable
{
    final LoadThread thread;
    private final LoadCallback callback;
    private final ImageView view;
    private final String path;

    ThumbPostRunnable(LoadThread loadThread, LoadCallback callback, ImageView view, String path)
    {
        this.thread = loadThread;
        this.callback = callback;
        this.view = view;
        this.path = path;
    }

    @Override
    public final void run()
    {
        // thread.bitmap is read when this runs, not when it is built; it may be null.
        callback.onImageLoaded(view, thread.bitmap, path);
    }
}
