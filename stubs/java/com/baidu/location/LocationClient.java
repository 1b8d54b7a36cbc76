// Stand-in for the Baidu location SDK's LocationClient, over android.location.LocationManager:
// fixes reach the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location)
		{
			deliver(location);
		}
	};

	public LocationClient(Context context)
	{
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Registers a listener for fixes. */
	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	/** Sets the options used by the next start. */
	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	/** Whether the client is started. */
	public boolean isStarted()
	{
		return started;
	}

	/** Starts: listens for updates from the network, and from GPS when the option asks for it. */
	public void start()
	{
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
		}
	}

	/** Requests a fix: the newest last known location is handed to the listeners. */
	public void requestLocation()
	{
		Location newest = null;
		for (String provider : providers()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		// With no last known fix nothing is delivered; Baidu's client would call back with a
		// failure type instead.
		if (newest != null) {
			final Location fix = newest;
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					deliver(fix);
				}
			});
		}
	}

	/** Stops listening for updates. */
	public void stop()
	{
		manager.removeUpdates(updates);
		started = false;
	}

	/** The providers this device has, of those the option asks for. */
	private List<String> providers()
	{
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.retainAll(manager.getAllProviders());
		return providers;
	}

	private void deliver(Location location)
	{
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
