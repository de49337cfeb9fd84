// Stand-in for the Baidu location SDK (com.baidu.location): one fix. Coordinates left unset stay
// Double.MIN_VALUE, which callers take as "no fix".
package com.baidu.location;

public class BDLocation {
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String city;
	String cityCode;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
