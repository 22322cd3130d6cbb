// Stand-in for the Baidu suggestion search SDK (com.baidu.mapapi.search.sug): see README.md, "Stand-ins".
// requestSuggestion answers through the listener on the main thread with the places of the data
// file baidu-suggestions.json (on the class path) whose name contains the keyword and whose city
// is the requested one (any city when none is given).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions come from a bundled file that is read once, on first use, and then shared by all
 * instances, not from Baidu's online suggestion service. A missing or malformed file makes
 * requestSuggestion throw IllegalStateException instead of reporting an error to the listener.
 */
public class SuggestionSearch {
    private static List<SuggestionResult.SuggestionInfo> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() { }

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) { this.listener = listener; }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        if (keyword.length() > 0) {
            for (SuggestionResult.SuggestionInfo info : places()) {
                boolean inCity = option.city == null || option.city.length() == 0 || option.city.equals(info.city);
                if (inCity && info.key.toLowerCase().contains(keyword)) {
                    result.getAllSuggestions().add(info);
                }
            }
        }
        if (result.getAllSuggestions().isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() { destroyed = true; }

    private static synchronized List<SuggestionResult.SuggestionInfo> places() {
        if (places == null) {
            places = new ArrayList<SuggestionResult.SuggestionInfo>();
            try {
                InputStream in = SuggestionSearch.class.getResourceAsStream("/baidu-suggestions.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = o.getString("key");
                    info.city = o.getString("city");
                    info.pt = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                    places.add(info);
                }
            } catch (Exception e) {
                throw new IllegalStateException("baidu-suggestions.json could not be read", e);
            }
        }
        return places;
    }
}
