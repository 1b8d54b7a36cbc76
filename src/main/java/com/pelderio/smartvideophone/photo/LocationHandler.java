package com.pelderio.smartvideophone.photo;

import com.baidu.location.a;
import com.baidu.location.c;
import com.pelderio.smartvideophone.AppUtils;

/**
 * 定位监听：GPS(61)或网络(161)定位结果以"经度,纬度"存入 gpsLocation，供照片水印使用
 */
final class LocationHandler implements c
{
    final UI_TakePhoto activity;

    LocationHandler(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(a location)
    {
        if (location == null)
            return;
        if (location.d() == 61 || location.d() == 161)
        {
            activity.gpsLocation = location.b() + "," + location.a();
        }
        AppUtils.getInstance().logDebug("MyLocationListenner:", "GPS:" + activity.gpsLocation);
    }
}
