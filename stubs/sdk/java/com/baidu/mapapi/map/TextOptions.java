// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Describes a {@link Text}; colours, size and rotation only style a drawing, so they are not kept. */
public class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;

    public TextOptions bgColor(int color) { return this; }
    public TextOptions fontSize(int size) { return this; }
    public TextOptions fontColor(int color) { return this; }
    public TextOptions text(String text) { this.text = text; return this; }
    public TextOptions rotate(float rotate) { return this; }
    public TextOptions position(LatLng position) { this.position = position; return this; }

    @Override
    Overlay create() { return new Text(text, position); }
}
