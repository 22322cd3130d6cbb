// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core): see README.md, "Stand-ins".
package com.baidu.mapapi.search.core;

/** Base of every search answer: its error code. */
public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
