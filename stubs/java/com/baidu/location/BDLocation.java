// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation), made from an
// android.location.Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation
{
	/** The fix type of a GPS fix. */
	public static final int TypeGpsLocation = 61;
	/** The fix type of a network fix. */
	public static final int TypeNetWorkLocation = 161;

	private final int type;
	private final double latitude;
	private final double longitude;

	BDLocation(Location location)
	{
		this.type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	/** The fix type: 61 from GPS, 161 from the network. */
	public int getLocType()
	{
		return type;
	}

	/** Latitude in degrees. */
	public double getLatitude()
	{
		return latitude;
	}

	/** Longitude in degrees. */
	public double getLongitude()
	{
		return longitude;
	}
}
