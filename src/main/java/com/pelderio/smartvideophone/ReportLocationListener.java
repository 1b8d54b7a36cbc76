package com.pelderio.smartvideophone;

import com.baidu.location.a;
import com.baidu.location.c;

/**
 * 定位监听器
 * 
 */
public final class ReportLocationListener implements c {
	final UI_User_Report activity;

	public ReportLocationListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	@Override
	public void a(a location) {
		if (location != null) {
			if (location.d() == 61 || location.d() == 161) {
				activity.gpsCoords = (location.b()) + "," + (location.a());
			}
			AppUtils.getInstance().logDebug("MyLocationListenner:", "GPS:"
					+ activity.gpsCoords);
		}
		
	}
}
