/*
 * Stand-in for the Baidu location SDK's LocationClient, written for this project from its callers;
 * not the real SDK. It hands on to Android's LocationManager (network fixes, and GPS fixes when
 * the option opens the GPS) and Geocoder (the address of a fix).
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

	/** Finds the address of each fix (under Robolectric, a ShadowGeocoder sets it). */
	public final Geocoder mGeocoder;
	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final List<BDNotifyListener> mNotifyListeners = new ArrayList<BDNotifyListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private final LocationListener mNetworkListener = new Fixes();
	private final LocationListener mGpsListener = new Fixes();

	public LocationClient(Context context) {
		mGeocoder = new Geocoder(context);
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void registerNotify(BDNotifyListener notifyListener) {
		mNotifyListeners.add(notifyListener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Asks for fixes every scan span, and hands on soon the last known one, if any.
	 */
	public void start() {
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				mOption.mScanSpan, 0, mNetworkListener, Looper.getMainLooper());
		if (mOption.mOpenGps) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					mOption.mScanSpan, 0, mGpsListener, Looper.getMainLooper());
		} else {
			mLocationManager.removeUpdates(mGpsListener);
		}
		final Location last = mLocationManager
				.getLastKnownLocation(mOption.mOpenGps ? LocationManager.GPS_PROVIDER
						: LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					receive(last);
				}
			});
		}
	}

	private void receive(Location fix) {
		BDLocation location = new BDLocation();
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		try {
			List<Address> addresses = mGeocoder.getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				location.province = address.getAdminArea();
				location.city = address.getLocality();
				location.district = address.getSubLocality();
				location.street = address.getThoroughfare();
				location.addrStr = address.getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(location);
		}
		float[] distance = new float[1];
		for (BDNotifyListener notify : mNotifyListeners) {
			Location.distanceBetween(location.latitude, location.longitude, notify.mLatitude,
					notify.mLongitude, distance);
			boolean inside = distance[0] <= notify.mRadius;
			if (inside && !notify.mInside) {
				notify.onNotify(location, distance[0]);
			}
			notify.mInside = inside;
		}
	}

	private class Fixes implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			receive(location);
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
	}
}
