// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.geocode): the address of a point. The
// stand-in does no reverse geocoding, so it never delivers one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
