/*
 * Stand-in for the Baidu location SDK's BDLocation, written for this project from its callers;
 * not the real SDK.
 */
package com.baidu.location;

/**
 * A position fix with its address; the address parts are null when none is known.
 */
public class BDLocation {

	double latitude;
	double longitude;
	String province;
	String city;
	String district;
	String street;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
