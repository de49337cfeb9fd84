// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.geocode): where an address is.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	LatLng location;

	/** The address's point; non-null when error is NO_ERROR. */
	public LatLng getLocation() {
		return location;
	}
}
