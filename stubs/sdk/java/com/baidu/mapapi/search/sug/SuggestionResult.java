// Stand-in for the Baidu suggestion search SDK (com.baidu.mapapi.search.sug): see README.md, "Stand-ins".
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    /** One suggested place: its name, city and point. */
    public static class SuggestionInfo {
        public String key;
        public String city;
        public LatLng pt;
    }

    private final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

    SuggestionResult() { }

    public List<SuggestionInfo> getAllSuggestions() { return suggestions; }
}
