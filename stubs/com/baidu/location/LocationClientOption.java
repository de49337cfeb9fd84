// Stand-in for the Baidu location SDK (com.baidu.location): request options. The stand-in's fix always
// comes from its setting in bd09ll with an address, so the options are only kept.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
