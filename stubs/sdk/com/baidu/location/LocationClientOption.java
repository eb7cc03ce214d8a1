/*
 * Stand-in for the options of Baidu's location SDK (not served by any registry): only the members
 * the app calls, read by the stand-in com.baidu.location.LocationClient. The coordinate type and
 * priority are kept but change nothing: fixes are the platform's own.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int priority;
	int scanSpan;
	boolean needAddress;

	/** Also ask the platform's GPS provider, not only the network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** Milliseconds between fixes; under 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Look up the address of each fix (BDLocation.getAddrStr). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
