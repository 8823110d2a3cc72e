/*
 * Stand-in for the Baidu location SDK's LocationClientOption, written for this project from its
 * callers; not the real SDK.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** The stand-in hands on Android's coordinates as they are, whatever the type. */
	public void setCoorType(String coorType) {
	}

	/** ms between fixes */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
