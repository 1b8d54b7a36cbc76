/*
 * Handler that redraws the upload activity's photo grid for messages whose what is 1 and ignores
 * any other code.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

final class GridRefreshHandler extends Handler {

	final PhotoGridAdapter adapter;

	GridRefreshHandler(PhotoGridAdapter photoGridAdapter) {
		// The no-argument Handler constructor binds to the constructing thread's looper, so
		// messages sent from the loader thread are handled there.
		super();
		adapter = photoGridAdapter;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 1:
			adapter.uploadActivity.gridAdapter.notifyDataSetChanged();
			break;
		}
		super.handleMessage(message);
	}
}
