package com.pelderio.smartvideophone;

import com.baidu.location.a;
import com.baidu.location.c;

/**
 * 定位监听器
 * 
 */
public final class VideoLocationListener implements c {
	final UI_Video activity;
	public VideoLocationListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	@Override
	public void a(a location) {
		if (location == null)
			return;
		if (location.d() == 61 || location.d() == 161) {
			activity.gpsCoords = (location.b()) + "," + (location.a());
		}
		AppUtils.getInstance().logDebug("MyLocationListenner:", "GPS:"
				+ activity.gpsCoords);
	}
}
