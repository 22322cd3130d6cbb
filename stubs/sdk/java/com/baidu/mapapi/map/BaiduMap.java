// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
// Nothing is drawn: the map keeps its overlays, status, my-location data, info window and
// listeners so that they can be read back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus.Builder().build();
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() { }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public List<Overlay> getOverlays() { return new ArrayList<Overlay>(overlays); }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    public void showInfoWindow(InfoWindow window) { infoWindow = window; }
    public void hideInfoWindow() { infoWindow = null; }
    public InfoWindow getInfoWindow() { return infoWindow; }

    public void setMapStatus(MapStatusUpdate update) { status = update.apply(status); }
    /**
     * The new status takes effect at once, with no animation, unlike the SDK, which moves the map
     * there over time.
     */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
    public MapStatus getMapStatus() { return status; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationData(MyLocationData data) { locationData = data; }
    public MyLocationData getLocationData() { return locationData; }
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { locationConfiguration = configuration; }
    public MyLocationConfiguration getLocationConfigeration() { return locationConfiguration; }

    /**
     * The click listeners are only stored here and nothing calls them, while the SDK calls them
     * when the map or a marker is tapped.
     */
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public OnMapClickListener getOnMapClickListener() { return mapClickListener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public OnMarkerClickListener getOnMarkerClickListener() { return markerClickListener; }
}
