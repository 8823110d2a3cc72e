/*
 * Stand-in for the Baidu location SDK's BDNotifyListener, written for this project from its
 * callers; not the real SDK.
 */
package com.baidu.location;

/**
 * Told when a fix comes within a distance of a point.
 */
public class BDNotifyListener {

	double mLatitude;
	double mLongitude;
	float mRadius;
	/** whether the last fix was within the distance, so that only coming in is told */
	boolean mInside;

	/** coorType: the stand-in takes every coordinate as it is */
	public void SetNotifyLocation(double latitude, double longitude, float radius,
			String coorType) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
	}

	public void onNotify(BDLocation location, float distance) {
	}
}
