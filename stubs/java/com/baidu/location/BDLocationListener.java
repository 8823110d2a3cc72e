/*
 * Stand-in for the Baidu location SDK's BDLocationListener, written for this project from its
 * callers; not the real SDK.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** Each fix, on the main thread. */
	public void onReceiveLocation(BDLocation location);

	/** Points of interest: the stand-in finds none, so it never calls this. */
	public void onReceivePoi(BDLocation poiLocation);
}
