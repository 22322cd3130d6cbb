// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    /**
     * zIndex and draggable are dropped here, while the SDK keeps them on the marker it makes.
     */
    public MarkerOptions zIndex(int zIndex) { return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }

    @Override
    Overlay create() { return new Marker(position, icon, title); }
}
