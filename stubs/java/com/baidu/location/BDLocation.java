/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by any registry):
 * one position fix with the members the app reads.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
