/*
 * Location callback that keeps the video screen's gpsCoords as a "longitude,latitude" string, for
 * example 116.4,39.9.
 */
package com.pelderio.smartvideophone;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 定位监听器
 * 
 */
public final class VideoLocationListener implements BDLocationListener {
	final UI_Video activity;
	public VideoLocationListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		// Only GPS and network fixes are stored; other fix types leave the old value, which is
		// still logged. A null location returns early.
		if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
			activity.gpsCoords = (location.getLongitude()) + "," + (location.getLatitude());
		}
		AppUtils.getInstance().logDebug("MyLocationListenner:", "GPS:"
				+ activity.gpsCoords);
	}
}
