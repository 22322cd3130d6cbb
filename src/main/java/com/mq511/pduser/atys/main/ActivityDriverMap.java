/*
 * Shows one driver, passed in the launching intent as "item", as a marker on a Baidu map next to
 * the user's own live position, and keeps that marker current from UDP pushes relayed as
 * broadcasts. onCreate registers the receiver first. It then builds a one-item driver list, sets
 * up the map, location client and marker-click popup, and draws the markers. markers and
 * driverList share indices, and the click handler relies on that. A broadcast with a matching
 * driver id rewrites the driver's coordinates and redraws the overlay, and onDestroy stops
 * location, tears down the map view and unregisters the receiver.
 */
package com.mq511.pduser.atys.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.model.DriverItem;
import com.mq511.pduser.service.FileHelper;
import com.mq511.pduser.service.FileHelper.OnStateListener;
import com.mq511.pduser.tools.AppHelper;
import com.mq511.pduser.tools.ImageTools;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.SDTool;
import com.mq511.pduser.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示定位位置
 */
public class ActivityDriverMap extends ActivityBase {

	private ImageView backImg;
	private ImageView carImg;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Height in pixels of the marker icon, used to lift the info window above the marker so the
	 * popup does not cover it.
	 */
	private int offsetY;
	
	/**
	 * 司机信息
	 */
	private DriverItem mDriverItem;
	/**
	 * Holds only mDriverItem; its order defines which marker index belongs to which driver.
	 */
	private List<DriverItem> driverList;

	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Cleared by the first location fix so only that fix recenters the map; later fixes just move
	 * the location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	private final int drawableResId=R.drawable.cpoi1;
	
	/**
	 * Shared icon for every marker; it is recycled in onDestroy, so no markers may be added after
	 * that.
	 */
	BitmapDescriptor bd=BitmapDescriptorFactory.fromResource(drawableResId);
	/**
	 * Parallel to driverList, so markers[i] was created from driverList.get(i); it is reallocated
	 * on every initOverlay call.
	 */
	private Marker[] markers;//所有标记

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before the null check below so that onDestroy, which unregisters
		// unconditionally, finds the receiver registered even when the activity finishes at once.
		registerBroadcast();

		setContentView(R.layout.aty_location);
		
		// Decoded only to read the icon height; the bitmap itself is not kept.
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), drawableResId);
		offsetY = bitmap.getHeight();

		// 获得传值
		mDriverItem = (DriverItem) getIntent().getSerializableExtra("item");
		LogUtils.e("pduser", "mDriverItem = " + mDriverItem);
		if (mDriverItem != null) {
			driverList = new ArrayList<DriverItem>();
			driverList.add(mDriverItem);
			initView();
			initListener();
			//添加覆盖物
			initOverlay(driverList);
			
		} else {// 如果未传值
			showToast("数据有错~");
			// Returns here without initView, so mMapView, mBaiduMap and mLocClient stay null,
			// which is why onDestroy checks each of them.
			finish();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.aty_user_back_img);
		carImg = (ImageView) findViewById(R.id.aty_location_carimg);
		downloadCarImg();

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		// 设置中心点为用户当前位置
		LatLng cenpt;
		double latitude = ((MyApplication) this.getApplication()).mLatitude;
		double longitude = ((MyApplication) this.getApplication()).mLongitude;
		// Only coordinates in the positive ranges of both axes count as a stored fix; anything
		// else, including an unset 0.0, falls back to the fixed default centre.
		if(latitude>0&&latitude<90&&longitude>0&&longitude<180){
			cenpt = new LatLng(((MyApplication) this.getApplication()).mLatitude, ((MyApplication) this.getApplication()).mLongitude);
		}else{
			cenpt = new LatLng(26.587995, 106.711903);//默认中心点
		}
		
		// Zoom 14 is applied at once without animation; the first location fix later animates the
		// centre but keeps this zoom.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 asks the location client for a new fix about every second, each
		// delivered to myListener.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		//标记点击事件
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setTextColor(Color.BLACK);
				button.setGravity(Gravity.CENTER);
				LatLng ll = marker.getPosition();

				// The popup is shown before its text and click action are set, but both go onto
				// this same Button object below. For example, an icon 40 pixels high gives a y
				// offset of -40, placing the popup above the icon.
				mBaiduMap.showInfoWindow(new InfoWindow(button, ll, -offsetY));
				// Finds the clicked marker's index and uses that index into driverList, relying on
				// initOverlay having built both in the same order.
				for(int i=0;i<markers.length;i++){
					if(marker==markers[i]){
						final String phone = driverList.get(i).getPhone();
						button.setText(driverList.get(i).getName());
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AppHelper.jumpTocall(ActivityDriverMap.this, phone);
							}
						});
					}
				}
				// Returning true consumes the click.
				return true;
			}
		});

	}
	
	private void downloadCarImg() {
		String imgName = mDriverItem.getCarImg();
		// With no image name nothing is downloaded and carImg keeps its layout image.
		if(!StringUtils.isEmpty(imgName)) {
			final String savePath = SDTool.getInstance().getImgDir(imgName);
			FileHelper fileHelper = new FileHelper(this);
			fileHelper.downloadFile(imgName, savePath, new OnStateListener() {
				@Override
				public void onState(int error, String msg) {
					LogUtils.e("pduser", "error = " + error + ", msg = " + msg);
					switch (error) {
					// Only state code 1 leads to showing the image; every other code is logged and
					// ignored.
					case 1:
						// Views may only be changed on the UI thread, so decoding and
						// setImageBitmap are posted there.
						ActivityDriverMap.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									File lFile = new File(savePath);
									// The file must exist, exceed 512 bytes and decode as a bitmap
									// before it is shown; otherwise carImg stays unchanged. Any
									// I/O or decode error is caught and only printed.
									if (lFile.exists() && lFile.isFile() && lFile.length() > 512 && BitmapFactory.decodeFile(savePath, ImageTools.getBitmapOption()) != null){
										InputStream is = new FileInputStream(savePath);
										Bitmap bitmap = BitmapFactory.decodeStream(is, null,ImageTools.getBitmapOption());
										is.close();
										carImg.setImageBitmap(bitmap);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						break;

					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityDriverMap.this.finish();
			}
		});
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so fixes arriving after teardown are dropped
			// here.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	

	/**
	 * Rebuilds markers from scratch, one per driver at its stored latitude and longitude. Callers
	 * that redraw must clear the map first or the old markers remain, and a null list leaves
	 * markers unchanged.
	 */
	public void initOverlay(List<DriverItem> driverList) {
		if(driverList!=null){
			int size = driverList.size();
			markers=new Marker[size];
			for (int i = 0; i < size; i++) {
				LatLng latLng = new LatLng(driverList.get(i).getLatitude(),
						driverList.get(i).getLongitude());
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd);
				// 在地图上添加Marker，并显示
				markers[i]=(Marker) mBaiduMap.addOverlay(oo);
			}
		}
	}

	@Override
	protected void onPause() {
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
		// 退出时销毁定位（未传值时地图与定位未初始化）
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		// Releases the shared marker icon once the map view is gone.
		bd.recycle();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * 注册udp消息监听广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_GET_UDP_DATA);
		registerReceiver(receiver, filter);
	}

	/**
	 * Only driver-location messages are handled; every other method id falls through to default.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals(BROADCAST_ACTION_GET_UDP_DATA)) {
				LogUtils.e("pduser", "用户端收到udp推送信息广播");
				if (intent != null) {
					int methodId = intent.getIntExtra("method_id", 0);
					final String jsonData = intent.getStringExtra("get_udp_data_json");
					LogUtils.e("pduser", "methodId = " + methodId);
					LogUtils.e("pduser", "jsonData = " + jsonData);
					switch (methodId) {
						case METHOD_UDP_DRIVER_LOCATION:
							try {
								JSONObject jsonObject = new JSONObject(jsonData);
								// A message without d_id compares as 0, and missing coordinates
								// become 0.0.
								if (mDriverItem.getDriverId() == jsonObject.optInt("d_id", 0)) {
									mDriverItem.setLongitude(jsonObject.optDouble("longitude", 0.0));
									mDriverItem.setLatitude(jsonObject.optDouble("latitude", 0.0));
									//更新覆盖物位置
									driverList.clear();
									driverList.add(mDriverItem);
									// Clearing the map removes the previous marker before
									// initOverlay draws the single marker at its new position and
									// replaces the markers array.
									mBaiduMap.clear();
									initOverlay(driverList);
								}
							} catch (Exception e) {
								// Parse failures, including a null jsonData, land here and are
								// only printed, so a bad message leaves the map as it was.
								e.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			}
		}
	};

}
