// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.poi): the places a city search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
	ArrayList<PoiInfo> allPoi;

	/** The places found, or null when none was. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
