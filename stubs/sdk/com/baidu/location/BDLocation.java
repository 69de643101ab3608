// Stand-in for the Baidu location SDK (see LocationClient): one fix. A fix made with the empty
// constructor has no city code, as the SDK gives when locating fails.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;
	private String cityCode;
	private float radius;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, String addrStr, String city, String cityCode, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.cityCode = cityCode;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public float getRadius() {
		return radius;
	}
}
