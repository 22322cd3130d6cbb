// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search.route): see README.md, "Stand-ins".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Transit answer; the stand-in plans driving routes only. */
public class TransitRouteResult extends SearchResult {
}
