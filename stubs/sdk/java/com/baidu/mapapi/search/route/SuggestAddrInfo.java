// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search.route): see README.md, "Stand-ins".
package com.baidu.mapapi.search.route;

/** Address suggestions for an ambiguous route search; the stand-in's nodes are points, never ambiguous. */
public class SuggestAddrInfo {
}
