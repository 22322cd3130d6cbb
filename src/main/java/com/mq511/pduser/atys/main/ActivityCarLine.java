/*
 * Shows a driver's trip on a map: a start station and an end station taken from the passed-in
 * DriverItem, the user's own position taken from the application, and a driving route between the
 * two stations. onCreate reads the "item" extra and calls initView, which sets up the back button
 * and calls CreateMap. CreateMap turns on the my-location layer, adds the three overlays and
 * starts a driving search, whose result is drawn in onGetDrivingRouteResult. The map view follows
 * the activity lifecycle, and onDestroy also destroys the search.
 */
package com.mq511.pduser.atys.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.mq511.pduser.model.DriverItem;

public class ActivityCarLine extends ActivityBase implements 
		BaiduMap.OnMapClickListener,OnGetRoutePlanResultListener {
	
	/**
	 * While false, the route overlay returns null start and terminal icons, so only the station
	 * markers added here mark the ends.
	 */
	private boolean useDefaultIcon = false;
	
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private RoutePlanSearch mSearch = null;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private DriverItem mDriverItem;
	private ImageView backImg;
	private double slatitude,slongitude;
	private double elatitude,elongitude;
	/**
	 * User-position icon, created in initOverlay.
	 */
	private BitmapDescriptor bd;
	
	/**
	 * 初始化起点定位用户图标
	 */
	@SuppressWarnings("deprecation")
	private final int drawableResId1 = R.drawable.user_wz;
	BitmapDescriptor bd1= BitmapDescriptorFactory.fromResource(drawableResId1);
	/**
	 * 初始化起点定位车辆图标
	 */
	@SuppressWarnings("deprecation")
	private final int drawableResId2 = R.drawable.car_s;
	/**
	 * bd2 marks the start station and bd3 the end station.
	 */
	BitmapDescriptor bd2= BitmapDescriptorFactory.fromResource(drawableResId2);
	
	/**
	 * 初始化终点定位车辆图标
	 */
	@SuppressWarnings("deprecation")
	private final int drawableResId3 = R.drawable.car_e;
	BitmapDescriptor bd3= BitmapDescriptorFactory.fromResource(drawableResId3);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_shop_location);
		// Without the "item" extra there are no coordinates to plot, so the activity finishes at
		// once.
		mDriverItem = (DriverItem) getIntent().getSerializableExtra("item");
		if (mDriverItem == null) {
			showToast("传输数据参数失败~");
			finish();
		} else {
			// The route runs from the item's latitude/longitude to its end_latitude/end_longitude,
			// not from the user's position.
			slatitude=mDriverItem.getLatitude();
			slongitude=mDriverItem.getLongitude();
			elatitude=mDriverItem.getEnd_latitude();
			elongitude=mDriverItem.getEnd_longitude();
			initView();
		}
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		backImg = (ImageView) findViewById(R.id.aty_user_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CreateMap();
	}

	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.tag_destination) : null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.tag_destination) : null;
		}
	}
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Every error result, ambiguous addresses included, returns here, so only a successful
		// result reaches the drawing code below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {	
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {	    
		    DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
		    mBaidumap.setOnMarkerClickListener(overlay);
		    // Only the first route line of the result is drawn.
		    overlay.setData(result.getRouteLines().get(0));
		    overlay.addToMap();
		    overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}

	@Override
	public void onMapClick(LatLng latLng) {
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
	protected void CreateMap(){
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		
		// 开启定位图层
		mBaidumap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
				null));
		mBaidumap.setMyLocationEnabled(true);
		// Adds the user marker from the application singleton; it is independent of the route.
		initOverlay();
		LatLng stLat=new LatLng(slatitude, slongitude);
		initSOverlay(slatitude, slongitude);
		LatLng etlng=new LatLng(elatitude, elongitude);
		initEOverlay(elatitude, elongitude);
		PlanNode stNode = PlanNode.withLocation(stLat); 
		PlanNode enNode = PlanNode.withLocation(etlng);
		// Asynchronous; the result is delivered to onGetDrivingRouteResult.
		mSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode).to(enNode));
	} 
	public void initSOverlay(double slatt,double slngg){
		LatLng latLng = new LatLng(slatt,slngg);
		MarkerOptions oo = new MarkerOptions().position(latLng)
		.icon(bd2).zIndex(9).draggable(true);
		oo.title("起点站");
		mBaidumap.addOverlay(oo);
	}
	public void initEOverlay(double elatt,double elngg){
		LatLng latLng = new LatLng(elatt,elngg);
		OverlayOptions ooA = new MarkerOptions().position(latLng)
		.icon(bd3).zIndex(9).draggable(true);
		mBaidumap.addOverlay(ooA);
		// The end label is drawn at the same point as the end marker, with ARGB colours: a
		// background at alpha AA and an opaque font colour.
		OverlayOptions textOption = new TextOptions()
		.bgColor(0xAAFFFF00)
		.fontSize(28)
		.fontColor(0xFFFF00FF)
		.text("终点站")
		.rotate(0)
		.position(latLng);
		mBaidumap.addOverlay(textOption);
	}
	public void initOverlay() {
		bd= BitmapDescriptorFactory.fromResource(R.drawable.user_wz);
		MyApplication app=MyApplication.getInstance();
		LatLng llA = new LatLng(app.mLatitude,
				app.mLongitude);
		MarkerOptions ooA = new MarkerOptions().position(llA)
		.icon(bd).zIndex(9).draggable(true);
		mBaidumap.addOverlay(ooA);
		
	}
	@Override
	protected void onPause() {
		// The MapView needs the activity's lifecycle calls, so pause and resume are forwarded to
		// it.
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
		// Destroying the search releases it, so it no longer delivers route results to this
		// activity.
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
}
