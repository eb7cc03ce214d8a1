/*
 * Stand-in for the fix of Baidu's location SDK (not served by any registry): a platform
 * android.location.Location with the address the platform's Geocoder gave for it, if asked for.
 * The coordinates are the platform's, not converted into Baidu's coordinate systems.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final Location location;
	private final String addrStr;

	BDLocation(Location location, String addrStr) {
		this.location = location;
		this.addrStr = addrStr;
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	/** The address, or null when none was asked for or the platform has none. */
	public String getAddrStr() {
		return addrStr;
	}
}
