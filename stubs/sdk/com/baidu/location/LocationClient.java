/*
 * Stand-in for the client of Baidu's location SDK, which no registry serves and which needs Baidu's
 * servers. It hands on to the platform's LocationManager: start() reports the last known location
 * the platform gives (GPS provider when the options open it, then the network one) and asks the
 * platform for updates, each reported to the registered listeners on the main thread. Without the
 * location permission, or with no fix, nothing is reported. Only the members the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable reportLastKnown = new Runnable() {
		@Override
		public void run() {
			for (String provider : providers()) {
				Location last = null;
				try {
					last = manager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					// no location permission: nothing to report
				}
				if (last != null) {
					report(last);
					return;
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			try {
				manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, platformListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				// no location permission: the platform gives nothing
			}
		}
		handler.post(reportLastKnown);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(reportLastKnown);
		manager.removeUpdates(platformListener);
	}

	private List<String> providers() {
		List<String> all = manager.getAllProviders();
		List<String> providers = new ArrayList<String>();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (all.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	private void report(Location location) {
		if (!started) {
			return;
		}
		if (option.scanSpan < 1000) {
			manager.removeUpdates(platformListener);
		}
		BDLocation fix = new BDLocation(location, option.needAddress ? address(location) : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}

	private String address(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) {
				return null;
			}
			return found.get(0).getAddressLine(0);
		} catch (IOException e) {
			return null;
		}
	}
}
