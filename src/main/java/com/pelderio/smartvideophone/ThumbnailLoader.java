/*
 * Background task that decodes thumbnails for the entries of PhotoData.paths not yet loaded,
 * starting at PhotoData.loadedCount. Each bitmap is appended to PhotoData.bitmaps and saved under
 * the path's base file name, then a refresh message 1 goes to the adapter's handler. One more
 * refresh is sent when the loop ends.
 */
package com.pelderio.smartvideophone;

import android.graphics.Bitmap;
import android.os.Message;

import com.pelderio.smartvideophone.photo.BitmapCache;
import com.pelderio.smartvideophone.photo.BitmapFileSaver;
import com.pelderio.smartvideophone.photo.PhotoData;

import java.io.IOException;

final class ThumbnailLoader implements Runnable {

	final PhotoGridAdapter adapter;

	ThumbnailLoader(PhotoGridAdapter photoGridAdapter) {
		super();
		adapter = photoGridAdapter;
	}

	@Override
	public final void run() {
		do {
			// The loop stops once every path is loaded. With 3 paths and loadedCount 3 it exits at
			// once.
			if (PhotoData.loadedCount == PhotoData.paths.size())
				break;
			try {
				// 获取路径
				String path = (String) PhotoData.paths.get(PhotoData.loadedCount);
				System.out.println(path);
				// 获取图片的缩略图
				Bitmap bitmap = BitmapCache.decodeSampledBitmap(path);
				PhotoData.bitmaps.add(bitmap);
				BitmapFileSaver.saveBitmap(bitmap, path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + "");
				// loadedCount advances only after a decode and save succeed, so it always indexes
				// the next unloaded path and stays equal to the bitmap count.
				PhotoData.loadedCount++;
				Message message = new Message();
				message.what = 1;
				adapter.refreshHandler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
				// An unreadable photo is dropped from the list so the loop moves on.
				PhotoData.paths.remove(PhotoData.loadedCount);
			}
		} while (true);
		Message message = new Message();
		message.what = 1;
		// Sent even when nothing was loaded, so the grid redraws after the loader finishes.
		adapter.refreshHandler.sendMessage(message);
	}
}
