// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult (the SDK is not available here).
package com.baidu.mapapi.search.core;

/** Base of every search result: error is NO_ERROR when the result holds data. */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR, NOT_SUPPORT_BUS_2CITY, ST_EN_TOO_NEAR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
