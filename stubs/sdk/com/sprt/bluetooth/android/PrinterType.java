/*
 * Stand-in for the SPRT Bluetooth printer SDK (a device maker's SDK that is not served): the
 * printer models the app names. Only TIII is used.
 */
package com.sprt.bluetooth.android;

public enum PrinterType {
	TIII
}
