/*
 * Shows the user's position and a shop's position on a map, and asks the route planner for a
 * driving route between them. The shop coordinates come from the intent and must both be positive,
 * otherwise the page closes. CreateMap takes the user coordinates stored on the application
 * object, adds a start marker and a shop marker, and starts a driving search. That search's
 * callback draws the first route line and zooms to it. The activity also registers for location
 * updates with the application's location client; each update clears the map and runs CreateMap
 * again. The listener, the search and the map view are released in onDestroy.
 */
package com.mq511.pduser.atys.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;

/**
 * 显示商家地理位置和‘’我的位置‘’
 */
public class ActivityLocationMap extends ActivityBase implements BDLocationListener, BaiduMap.OnMapClickListener,
        OnGetRoutePlanResultListener {
    //路线起点与终点经纬度属性
    private double Shoplatitude;
    private double Shoplongitude;
    /**
     * Start point of the route, re-read from the application object in CreateMap and in
     * onReceiveLocation.
     */
    private double Latitude;
    private double Lontitude;
    private ImageView backImg;
    // 浏览路线节点相关
    private boolean useDefaultIcon = false;
    // 地图相关
    private MapView mMapView = null;    // 地图View
    private BaiduMap mBaidumap = null;
    // 搜索相关
    private RoutePlanSearch mSearch = null;
    // 节点浏览相关
    private final int user = R.drawable.user_wz;
    /**
     * Built once per activity from the drawable and reused by every marker added, including after
     * the map is cleared and rebuilt.
     */
    BitmapDescriptor bd_user = BitmapDescriptorFactory
            .fromResource(R.drawable.user_wz);
    private final int shop = R.drawable.shop_ico;
    BitmapDescriptor bd_shop = BitmapDescriptorFactory
            .fromResource(R.drawable.shop_ico);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_shop_location);
        Shoplongitude = getIntent().getDoubleExtra("longitude", 0);
        Shoplatitude = getIntent().getDoubleExtra("latitude", 0);

        // Zero is the default for a missing extra, so this test rejects absent coordinates as well
        // as zero or negative values.
        if (Shoplongitude > 0d && Shoplatitude > 0d) {
            // 加载页面
            initView();
        } else {
            showToast("数据有错~");
            finish();
        }
    }

    private void initView() {
        mMapView = ((MapView) findViewById(R.id.bmapView));
        backImg = ((ImageView) findViewById(R.id.aty_user_back_img));
        //返回监听事件
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLocationMap.this.finish();
            }
        });
        ((MyApplication) getApplication()).mLocationClient.registerLocationListener(this);
        // 初始化路线方案
        CreateMap();
    }


    /**
     * Called from CreateMap with the user's coordinates; the marker uses the user icon and the
     * same zIndex as the shop marker.
     */
    public void initSOverlay(double slatt, double slngg) {    // 始点
        //定义Maker坐标点
        LatLng latLng = new LatLng(slatt, slngg);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions oo = new MarkerOptions().position(latLng).icon(bd_user).zIndex(9).draggable(true);
        oo.title("起点站");
        //在地图上添加Marker，并显示
        mBaidumap.addOverlay(oo);
    }

    public void initEOverlay(double elatt, double elngg) {    // 终点
        //定义Maker坐标点
        LatLng latLng = new LatLng(elatt, elngg);
        LatLng latLng1 = new LatLng(elatt - 10, elngg);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions oo = new MarkerOptions().position(latLng).icon(bd_shop).zIndex(9).draggable(true);
        //在地图上添加Marker，并显示
        mBaidumap.addOverlay(oo);

        // 文字覆盖物只构建，不添加到地图
        new TextOptions()
                .bgColor(0xAAFFFF00).fontSize(28).fontColor(0xFFFF00FF)
                .text("终点站").rotate(0)
                .position(latLng1);
    }

    // 路线覆盖物
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any error code, and a null result, ends here with a toast and draws nothing.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
            // The overlay also becomes the marker click listener, replacing any listener set by an
            // earlier route.
            mBaidumap.setOnMarkerClickListener(overlay);
            // Only the first of the returned route lines is drawn, and zoomToSpan then fits the
            // view to it.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onMapClick(LatLng point) {
        // Tapping the map closes any info window that is open.
        mBaidumap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

    // 创建地图
    protected void CreateMap() {

        // Runs from initView and again after each non-null location update has cleared the map.
        // The click listener and the route search are set up again on each run.
        mBaidumap = mMapView.getMap();
        mBaidumap.setOnMapClickListener(this);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        //标记起点和终点
        double shop_lat = Shoplatitude;
        double shop_lng = Shoplongitude;
        // The start point comes from fields on the application object, not from a location passed
        // in, so the route uses whatever the application last stored.
        Latitude = ((MyApplication) getApplication()).mLatitude;
        Lontitude = ((MyApplication) getApplication()).mLongitude;

        //显示起点在地图上的位置
        LatLng stLat = new LatLng(this.Latitude, this.Lontitude);
        this.initSOverlay(Latitude, Lontitude);

        //显示终点在地图上的位置
        LatLng etLat = new LatLng(shop_lat, shop_lng);
        this.initEOverlay(shop_lat, shop_lng);

        //创建路线覆盖物
        PlanNode stNode = PlanNode.withLocation(stLat);
        PlanNode enNode = PlanNode.withLocation(etLat);
        // The route request is answered through onGetDrivingRouteResult, which draws the overlay.
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

    @Override
    protected void onPause() {
        // The map view is paused and resumed together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null when onCreate closed the page before initView, which is why each
        // is checked here.
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mMapView != null) {
            ((MyApplication) getApplication()).mLocationClient.unRegisterLocationListener(this);
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // On each non-null location the application coordinates are re-read and the map is
            // cleared and built again with a new route search.
            Latitude = ((MyApplication) getApplication()).mLatitude;
            Lontitude = ((MyApplication) getApplication()).mLongitude;
            //不为空就定位并且显示到地图上
            mBaidumap.clear();
            CreateMap();
        } else {
            // On a null location the map is neither cleared nor rebuilt; the user only sees the
            // toast.
            Lontitude = 106.711903;
            Latitude = 26.587995;
            showToast("抱歉，未能定位到当前地址");
        }
    }

    /**
     * Route overlay whose start and end markers depend on useDefaultIcon; with the flag false,
     * both getters return null.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.tag_destination);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.tag_destination);
            }
            return null;
        }
    }
}
