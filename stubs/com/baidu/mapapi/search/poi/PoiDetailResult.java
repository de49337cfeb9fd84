// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.poi): a place's details. The stand-in
// makes no detail searches, so it never delivers one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
