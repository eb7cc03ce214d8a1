/*
 * Stand-in for the listener interface of Baidu's location SDK (not served by any registry). Only the
 * member the app calls; fixes come from com.baidu.location.LocationClient, which hands on to the
 * platform's LocationManager.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
