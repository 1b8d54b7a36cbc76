// Stand-in for the Baidu location SDK's LocationClientOption, with the setters the app calls.
package com.baidu.location;

public class LocationClientOption
{
	boolean openGps = false;
	String addrType;
	String coorType;

	/** Uses GPS as well as the network when openGps is true. */
	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	/** The address detail wanted ("all"). No address is looked up here. */
	public void setAddrType(String addrType)
	{
		this.addrType = addrType;
	}

	/** The coordinate system wanted ("gcj02"). Fixes are given as LocationManager gives them. */
	public void setCoorType(String coorType)
	{
		this.coorType = coorType;
	}

	// The settings below take no value in the app's calls; they change nothing here.
	public void b()
	{
	}

	public void c()
	{
	}

	public void d()
	{
	}

	public void e()
	{
	}

	public void f()
	{
	}
}
