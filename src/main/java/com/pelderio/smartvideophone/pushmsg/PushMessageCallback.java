package com.pelderio.smartvideophone.pushmsg;

public interface PushMessageCallback {
	/**
	 * Callbacks for refreshing and for finishing, with no data passed.
	 */
	void onRefresh();
	void onFinish();
}
