// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

/** Describes an overlay; {@link BaiduMap#addOverlay} makes the overlay from it. */
public abstract class OverlayOptions {
    abstract Overlay create();
}
