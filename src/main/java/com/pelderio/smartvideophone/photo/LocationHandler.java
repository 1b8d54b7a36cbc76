/*
 * Location listener for UI_TakePhoto that writes each fix to gpsLocation with longitude first, for
 * example "116.4,39.9". Only GPS and network fix types update it. Null and other results keep the
 * previous value, which is still logged.
 */
package com.pelderio.smartvideophone.photo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelderio.smartvideophone.AppUtils;

/**
 * 定位监听：GPS(61)或网络(161)定位结果以"经度,纬度"存入 gpsLocation，供照片水印使用
 */
final class LocationHandler implements BDLocationListener
{
    final UI_TakePhoto activity;

    LocationHandler(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location)
    {
        if (location == null)
            return;
        if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)
        {
            activity.gpsLocation = location.getLongitude() + "," + location.getLatitude();
        }
        AppUtils.getInstance().logDebug("MyLocationListenner:", "GPS:" + activity.gpsLocation);
    }
}
