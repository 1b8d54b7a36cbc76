// Stand-in for the Baidu location SDK's fix (com.baidu.location.a, obfuscated names as the app
// calls them), made from an android.location.Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class a
{
	private final int type;
	private final double latitude;
	private final double longitude;

	a(Location location)
	{
		this.type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	/** The fix type: 61 from GPS, 161 from the network. */
	public int d()
	{
		return type;
	}

	/** Latitude in degrees. */
	public double a()
	{
		return latitude;
	}

	/** Longitude in degrees. */
	public double b()
	{
		return longitude;
	}
}
