// Stand-in for the Baidu location SDK's LocationClientOption, with the setters the app calls.
package com.baidu.location;

public class LocationClientOption
{
	boolean openGps = false;
	String addrType;
	String coorType;

	/** Uses GPS as well as the network. */
	public void a()
	{
		this.openGps = true;
	}

	/** The address detail wanted ("all"). No address is looked up here. */
	public void b(String addrType)
	{
		this.addrType = addrType;
	}

	/** The coordinate system wanted ("gcj02"). Fixes are given as LocationManager gives them. */
	public void a(String coorType)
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
