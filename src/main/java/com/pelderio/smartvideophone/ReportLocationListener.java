/*
 * Location callback that stores the report screen's position as a "longitude,latitude" string.
 */
package com.pelderio.smartvideophone;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 定位监听器
 * 
 */
public final class ReportLocationListener implements BDLocationListener {
	final UI_User_Report activity;

	public ReportLocationListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Only GPS and network fixes update gpsCoords; other fix types keep the previous
			// value, which is still logged.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				activity.gpsCoords = (location.getLongitude()) + "," + (location.getLatitude());
			}
			AppUtils.getInstance().logDebug("MyLocationListenner:", "GPS:"
					+ activity.gpsCoords);
		}
		
	}
}
