/*
 * Shows the advice location of a passed-in DriverItem on a map, with a driving route from the
 * user's current position, under a header carousel of images fetched from the network. onCreate
 * reads the "item" extra, and initView starts the header request and builds the map. CreateMap
 * adds start and end markers and starts a driving search; its result is drawn in
 * onGetDrivingRouteResult. Each location fix from the application's location client clears the map
 * and runs CreateMap again. onDestroy stops the carousel handler and releases the location
 * listener, the search, the map view and both marker bitmaps.
 */
package com.mq511.pduser.atys.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.net.NetGet_1013;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAdviceCar extends ActivityBase implements
		BDLocationListener, BaiduMap.OnMapClickListener,OnGetRoutePlanResultListener {
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Delay between automatic carousel advances, in milliseconds (8000 ms, so one page every 8
	 * seconds).
	 */
	private static final int PHOTO_CHANGE_TIME = 8000;

	private JazzyViewPager mViewPager = null;
	private List<ImgItem> mJazzItems = null;

	private FlowIndicator mFlowIndicatorView = null;
	/**
	 * While false, MyDrivingRouteOverlay returns null for its start and terminal icons, so the
	 * only endpoint icons come from initSOverlay and initEOverlay.
	 */
	private boolean useDefaultIcon = false;
	
	private DisplayImageOptions options;
	private DriverItem mDriverItem;

	private ImageView[] mImageViews;
	
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private Marker[] markers;
	private RoutePlanSearch mSearch = null;
	//地图覆盖物标注经纬度
	private double Latitude,Lontitude;
	private double Shoplatitude,Shoplongitude;
	private ImageView backImg;
	//定义起点图标
	@SuppressWarnings("deprecation")
	private final int drawableResId1 = R.drawable.user_wz;
	/**
	 * Icon for the user's start position; recycled in onDestroy.
	 */
	BitmapDescriptor bd1= BitmapDescriptorFactory.fromResource(drawableResId1);
	/**
	 * 初始化定位终点图标
	 */
	@SuppressWarnings("deprecation")
	private final int drawableResId2 = R.drawable.user_e;
	/**
	 * Icon for the advice destination; recycled in onDestroy.
	 */
	BitmapDescriptor bd2= BitmapDescriptorFactory.fromResource(drawableResId2);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_car_advice);
		// The screen cannot work without the "item" extra, so a missing one ends the activity at
		// once.
		mDriverItem = (DriverItem) getIntent().getSerializableExtra("item");
		
		if (mDriverItem == null) {
			showToast("传输数据参数失败~");
			finish();
		} else {
			Shoplatitude=mDriverItem.getAdvice_latitude();
			Shoplongitude=mDriverItem.getAdvice_longitude();
			// The listener is registered after initView, so mBaidumap already exists when
			// onReceiveLocation calls clear() on it.
			initView();
			((MyApplication)getApplication()).mLocationClient.registerLocationListener(this);
		}
	}

	private void initView() {
		mViewPager = (JazzyViewPager) findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator) findViewById(R.id.commerce_header_indicator);
		// Runs asynchronously: the header stays empty until the request succeeds with at least one
		// image.
		getHeaderPager();
		
		mMapView = (MapView) findViewById(R.id.aty_mapview);
		backImg = (ImageView) findViewById(R.id.aty_user_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CreateMap();
	}

	private void getHeaderPager() {
		new NetGet_1013(new NetGet_1013.Callback() {
			
			@Override
			public void onSuccess(String aJsonResult) {
				try {
					JSONObject data = new JSONObject(aJsonResult);
					JSONArray jsonArray = data.optJSONArray("list");
					mJazzItems = new ArrayList<ImgItem>();
					mJazzItems.clear();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						ImgItem item = new ImgItem();
						JSONObject obj = (JSONObject) jsonArray.get(i);
					
						item.setAd_id(obj.optInt("ad_id"));
						item.setImg(obj.optString("img"));
						item.setLink(obj.optString("link"));
					
						mJazzItems.add(item);
					}
					
					// initPager only runs with at least one item, so the adapter and the carousel
					// never start on an empty list.
					if (mJazzItems!=null&&mJazzItems.size() > 0) {
						initPager();
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast("出现异常，请重新打开！");
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				// The failure callback may arrive off the UI thread, so the toast is posted to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg)) {
							showToast("操作失败! ");
						} else {
							showToast(aMsg);
						}
					}
				});
			}
		});
	}

	private void initPager() {
		int screenWidth = SysUtils.getScreenWidth(ActivityAdviceCar.this);
		// Width is the screen width minus 36dp minus 18px, and height keeps a 640:300 ratio. For
		// example, a 1080px screen at density 3 gives 1080 - 108 - 18 = 954 wide and 954*300/640 =
		// 447 high after integer division.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(screenWidth - SysUtils.dip2px(ActivityAdviceCar.this, 36) - 18),
				(screenWidth - SysUtils.dip2px(ActivityAdviceCar.this, 36) - 18)*300/640);
		
		// One ImageView per item is created up front, and instantiateItem reuses it by position.
		mImageViews = new ImageView[mJazzItems.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(ActivityAdviceCar.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			mImageViews[i] = imageView;
		}
		
		mFlowIndicatorView.setCount(mJazzItems.size());
		// Starts the rotation once. After that the handler reschedules itself on every message,
		// until onDestroy removes it.
		handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new JazzPagerAdapter());
		mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());

		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so a pager with zero or one image cannot be
				// swiped.
				if (mJazzItems.size() == 0 || mJazzItems.size() == 1) {
					return true;
				}
				return false;
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				// Wraps around after the last page: with 3 items the index becomes -1 at 2, so the
				// pager moves 0, 1, 2, 0.
				int index = mViewPager.getCurrentItem();
				if (index == (mJazzItems.size() - 1)) {
					index = -1;
				}
				mViewPager.setCurrentItem(index + 1);
				// Each message schedules the next one, so the rotation continues until onDestroy
				// removes the pending message.
				sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
				break;
			default:
				break;
			}
		}
	};

	private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dot indicator in step with the page, whether it was swiped or advanced by
			// the handler.
			mFlowIndicatorView.setSeletion(position);
		}
	}

	private class JazzPagerAdapter extends PagerAdapter {
		
		private JazzPagerAdapter() {
			// The options are shared through the activity field: each image shows a placeholder
			// while loading and is cached in memory and on disk as RGB_565.
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.NONE)
					.showImageOnLoading(R.drawable.shop_head_default)
					.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			return mJazzItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager may wrap a page in an OutlineContainer, so the match is tested on its
			// first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// The item's img value is appended to a fixed host prefix to form the image URL.
			ImageLoader.getInstance().displayImage("http://img.shopimages.example/"+mJazzItems.get(position).getImg(), mImageViews[position], options);
			
			mImageViews[position].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
					}});

			((ViewPager) view).addView(mImageViews[position], 0);

			// Records which view belongs to this position, so the pager's transition effect and
			// destroyItem can find it.
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}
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
		// Every error result, the ambiguous-address case included, ends here with a toast, so the
		// later checks only see NO_ERROR.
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
	/**
	 * The start point comes from the location stored on the application, and the end point from
	 * the DriverItem. Each call adds two markers and starts a new search, which is why
	 * onReceiveLocation clears the map first.
	 */
	protected void CreateMap(){
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		double shop_lat=Shoplatitude;
		double shop_lng=Shoplongitude;
		Latitude=((MyApplication)getApplication()).mLatitude;
		Lontitude=((MyApplication)getApplication()).mLongitude;
		LatLng stLat=new LatLng(Latitude, Lontitude);
		initSOverlay(Latitude, Lontitude);
		LatLng etlng=new LatLng(shop_lat, shop_lng);
		initEOverlay(shop_lat, shop_lng);
		PlanNode stNode = PlanNode.withLocation(stLat); 
		PlanNode enNode = PlanNode.withLocation(etlng);
		// The search is asynchronous; the route arrives in onGetDrivingRouteResult.
		mSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode).to(enNode));
	}
	public void initSOverlay(double slatt,double slngg){
		markers = new Marker[12];
		LatLng latLng = new LatLng(slatt,slngg);
		OverlayOptions oo = new MarkerOptions().position(latLng)
		.icon(bd1).draggable(true);
		markers[0]=(Marker)(mBaidumap.addOverlay(oo));
	}
	public void initEOverlay(double elatt,double elngg){
		markers = new Marker[12];
		LatLng latLng = new LatLng(elatt,elngg);
		OverlayOptions oo = new MarkerOptions().position(latLng)
		.icon(bd2).draggable(true);
		markers[0]=(Marker)(mBaidumap.addOverlay(oo));
	}
	@Override
	protected void onPause() {
		// The MapView must follow the activity lifecycle, so pause and resume are forwarded to it.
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
		((MyApplication)getApplication()).mLocationClient.unRegisterLocationListener(this);
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		bd1.recycle();
		bd2.recycle();
		// Removing the pending message ends the carousel's self-rescheduling.
		handler.removeMessages(MSG_CHANGE_PHOTO);
		super.onDestroy();
	}
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// The coordinates are read from the application's fields, not from the location
			// argument; CreateMap reads those same fields again.
			Latitude = ((MyApplication)getApplication()).mLatitude;
			Lontitude = ((MyApplication)getApplication()).mLongitude;
			mBaidumap.clear();
			CreateMap();
		} else {
			// When no location is available, fixed coordinates are stored and a toast is shown,
			// but the map is not rebuilt.
			Lontitude = 106.711903 ;
			Latitude = 26.587995;
			showToast("抱歉，未能定位到当前地址");
		}
	}
}
