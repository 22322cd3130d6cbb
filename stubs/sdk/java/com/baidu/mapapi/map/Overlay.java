// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see README.md, "Stand-ins".
package com.baidu.mapapi.map;

/** Something added to a {@link BaiduMap}: a Marker, a Text or a Polyline. */
public abstract class Overlay {
}
