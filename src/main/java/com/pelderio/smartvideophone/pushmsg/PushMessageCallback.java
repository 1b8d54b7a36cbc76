package com.pelderio.smartvideophone.pushmsg;

public interface PushMessageCallback {
	/**
	 * Callbacks for refreshing and for loading more, with no data passed.
	 */
	void onRefresh();
	void onLoadMore();
}
