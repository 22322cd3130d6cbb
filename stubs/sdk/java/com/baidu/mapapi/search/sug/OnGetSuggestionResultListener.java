// Stand-in for the Baidu suggestion search SDK (com.baidu.mapapi.search.sug): see README.md, "Stand-ins".
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
