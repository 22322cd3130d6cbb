/*
 * Drives the passenger home screen: a looping picture banner, shortcut tiles, an instant-ride form
 * and an appointment-ride flow whose panels are switched by server replies and pushed broadcasts.
 * onCreate registers the two receivers, starts location and the service, binds views and
 * listeners, and then fires the pending-order query, the banner fetch and the version check. The
 * appointment flow moves between four sibling layouts: menuLayout1 is the instant form,
 * menuLayout2 the booking form, menuLayout3 the countdown and menuLayout4 the accepted driver.
 * Those switches share acId, remainTime and phoneDriverAppoint, and the startWaiting/stopWaiting
 * pair owns the one-second countdown chain. onResume, onStop and handler keep the banner
 * auto-advancing only while the screen is visible.
 */
package com.mq511.pduser.atys.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityMainBase;
import com.mq511.pduser.atys.commerce.ActivityCommerceList;
import com.mq511.pduser.atys.shop.ActivityShopList;
import com.mq511.pduser.atys.user.ActivityUser;
import com.mq511.pduser.db.item.HistorySearchItem;
import com.mq511.pduser.model.ApkInfo;
import com.mq511.pduser.model.DriverItem;
import com.mq511.pduser.model.TimeItem;
import com.mq511.pduser.net.NetGet_1029;
import com.mq511.pduser.net.NetGet_1030;
import com.mq511.pduser.net.NetSubmit_1005;
import com.mq511.pduser.net.NetSubmit_1026;
import com.mq511.pduser.net.NetSubmit_1031;
import com.mq511.pduser.net.NetSubmit_1032;
import com.mq511.pduser.net.NetSubmit_1080;
import com.mq511.pduser.service.UpdateApkService;
import com.mq511.pduser.tools.AppHelper;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.HttpUtils;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.JazzyViewPagerNew;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.MaterialDialog;
import com.mq511.pduser.view.OutlineContainer;
import com.mq511.pduser.view.wheelview.TimepickerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends ActivityMainBase {
	private final String TAG = "ActivityMain";
	private ImageView tagUserImg;
	private TextView topRightTv;
	private Activity mContext;
	private LinearLayout select1Layout,select2Layout,select3Layout;
	private EditText priceEt;
	private JazzyViewPagerNew mViewPager = null;
	private FlowIndicator mFlowIndicatorView = null;
	private List<String> urlList;
	private ImageView[] mImageViews;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Gates the banner chain: handler re-posts the next slide only while this is true, so clearing
	 * it in onStop ends the chain after at most one more tick.
	 */
	private boolean play = false;
	
	private TextView menu1Tv,menu2Tv;
	private LinearLayout menuLayout1,menuLayout2,menuLayout3;
	private RelativeLayout menuLayout4;
	private Button phoneBtn,endBtn,searchBtn,cancelBtn;
	private TextView destinationTv,myLacationTv;
	private EditText additionalEt;
	
	private TextView recommendedPriceTv;
	private ProgressBar mProgress;
	
	private ImageView peopleNo1Img,peopleNo2Img,peopleNo3Img,peopleNo4Img;
	private int selectType = 2;//1代表及时，2代表预约
	/**
	 * Seat count from the four people buttons, 1 to 4; 0 means nothing picked and blocks the
	 * instant search.
	 */
	private int peopleNo = 0;//人数,默认是0
	/**
	 * Countdown handler and tick; stopWaiting nulls both, so the next startWaiting always builds a
	 * fresh pair.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	
	private TextView countTimeTv;
	/**
	 * Seconds left in the appointment countdown, loaded from the server's remain_time and
	 * decremented once per tick.
	 */
	private int remainTime;
	
	//预约成功后需要用到的
	private String phoneDriverAppoint;
	/**
	 * acId is the appointment id used by the cancel (1031) and end (1032) calls and is reset to 0
	 * when either succeeds; orderId comes from the pending-order query.
	 */
	private int acId,orderId;
	/**
	 * Holds the single driver parsed by Submit1080; the instant search fills a local list of the
	 * same name instead.
	 */
	private ArrayList<DriverItem> driverItems;
	
	/**
	 * Banner delay in milliseconds between automatic slide changes.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	private static final int MSG_CHANGE_PHOTO = 1;
	
	//预约打车时要用到的
	private TextView layout2Time,layout2Start,layout2Destination;
	/**
	 * Departure value sent with the appointment request; set only from a time-picker selection, so
	 * an empty value blocks booking.
	 */
	private String appointTimeString;
	private HistorySearchItem startAppoint,endAppoint;
	/**
	 * Distinct dates in server order and the time slots grouped under each, rebuilt every time the
	 * picker opens.
	 */
	private ArrayList<String> dateList;
	private HashMap<String,ArrayList<TimeItem>> dateTimeMap;
	/**
	 * Estimate and distance for the appointment route, overwritten by whichever endpoint (start or
	 * destination) was picked last.
	 */
	private double estimateMoneyAppoint;
	private int distanceAppoint;
	private TextView layout2RecommentPrice;
	
	/**
	 * Destination, price estimate and distance for the instant ride, filled from the
	 * ActivityDestination result.
	 */
	private HistorySearchItem currentSearchItem;
	private double estimateMoney;
	private int distance;
	
	private LocationClient mLocationClient;
	/**
	 * Set by receiverAddress when a street address arrives; the destination picker opens only
	 * while this is true.
	 */
	private boolean isLocation = false;
	
	/**
	 * SoundPool for the tip sound played when a driver takes the order; music is the sample id
	 * from load.
	 */
	private SoundPool sp;
	private int music;
	
	/**
	 * mDialog is the update prompt and dialog the rule dialog; the rule image's touch handler
	 * cancels dialog.
	 */
	private MaterialDialog mDialog;
	private Dialog dialog;
	private ImageView ruleImg;
	
	/**
	 * Order matters here: the receivers are registered before the service and location client
	 * start so their first broadcasts are not missed, and initView runs before initListener and
	 * before the network calls because their callbacks use the bound views and mContext.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_main);
		
		// Shows the welcome toast once, then clears the application flag so later launches skip
		// it.
		if(MyApplication.getInstance().isOne()){
			showToast("恭喜您成功入驻拼的");
			MyApplication.getInstance().setOne(false);
		}
        
		registerBroadcast();
		MyApplication.getInstance().startService();
		
		registerBroadcastAddress();
		mLocationClient = ((MyApplication)getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();
		
		initView();
		initListener();
		Submit1080();
        // Up to 5 simultaneous streams on the system stream; the loaded sample is played from the
        // UDP receiver.
        sp = new SoundPool(5,
	               AudioManager.STREAM_SYSTEM, 5);  
        music = sp.load(this, R.raw.tip, 1);
        
        GetHomePic();
        checkApkUpdate();
	}
	
	/**
	 * Banner auto-advance: each MSG_CHANGE_PHOTO moves the pager one item forward and re-posts
	 * itself while play is true.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				// No wrap-around is needed because the adapter reports Integer.MAX_VALUE items and
				// maps positions back with a modulo.
				int nextId = mViewPager.getCurrentItem()+1;
				mViewPager.setCurrentItem(nextId);
				
				if (play) {
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
				}
				break;
			default:
				break;
			}
		}
	};

	/*** 
	 * 检查版本信息  然后判断是否更新版本
	 */
	private void checkApkUpdate() {
		// Sends os_type 1 to the version-check method; the dialog appears only when the server's
		// version_id is strictly greater than the installed versionCode.
		JSONObject  data = new JSONObject();
		try {
			data.put("os_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.getInstance().doAsycRequest(mContext, METHOD_CHECK_SYSTEM, data , new HttpUtils.RequestListener() {
			
			@Override
			public void onSuccess(JSONObject jObject) throws JSONException {
				LogUtils.d(TAG, "jObject"+jObject);
				if (jObject != null) {
					int versionCode = jObject.getInt("version_id");//版本id
					String versionName = jObject.getString("version_no");//版本名称
					String updateMsg = jObject.getString("version_msg");//版本描述
					String updatePath = jObject.getString("link");//版本的链接地址
					final ApkInfo apkInfo = new ApkInfo(versionCode, versionName, updateMsg, updatePath);
					// Equal or lower server versions fall through silently, so no prompt appears
					// on a current install.
					if (versionCode > getOldCode()){
						mDialog = new MaterialDialog(mContext);
						mDialog.setTitle("版本更新信息:").setMessage(updateMsg)
			            .setPositiveButton("立即更新", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							// The ApkInfo built from the reply is handed to UpdateApkService as
							// the apkInfo extra; the download itself happens in that service.
							Intent intent = new Intent(mContext, UpdateApkService.class);
							intent.putExtra("apkInfo", apkInfo);
							startService(intent);
						}
					}).setNegativeButton("稍后再说", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					}).show();
					}
				}
			}
			@Override
			public void onFail(String errorMsg) {
				showToast(errorMsg);
			}
		});
	}
	
	/**
	 * Reads the installed package's versionCode for comparison with the server's version_id.
	 */
	protected int getOldCode() {

		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionCode;

	}
	
	/**
	 * Configures the shared LocationClient from MyApplication; both onCreate and the destination
	 * retry path call this before start().
	 */
	private void initLocation(){
    	LocationClientOption option = new LocationClientOption();
    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
    	option.setCoorType("bd09ll");//设置返回的定位结果坐标系
    	// 20 * 1000 = 20000 ms between location requests.
    	int span=20 * 1000;
    	option.setScanSpan(span);//设置发起定位请求的间隔
    	option.setIsNeedAddress(true);//需要地址信息
    	option.setOpenGps(true);//使用gps
    	option.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
    	option.setEnableSimulateGps(false);//不使用gps仿真结果
    	option.setIsNeedLocationDescribe(true);//需要位置语义化结果
    	option.setIsNeedLocationPoiList(true);
    	mLocationClient.setLocOption(option);
    }
	
	/**
	 * 注册定位广播，定位完成后把地址显示在当前位置栏中
	 */
	private void registerBroadcastAddress(){
        // Listens for BROADCAST_ACTION_LOCATION; each call registers receiverAddress again with a
        // new filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_LOCATION); 
        registerReceiver(receiverAddress, filter);  
    }
	
	
	//homePic
	private void GetHomePic(){
		// Fetches three banner image names, prefixes each with the image host and then wires the
		// pager.
		HttpUtils.getInstance().doAsycRequest(this, METHOD_GET_1012, new JSONObject(), new HttpUtils.RequestListener() {
			
			@Override
			public void onSuccess(JSONObject jObject) throws JSONException {
				// The order of the three URLs is load-bearing: the adapter's click switch maps
				// index 0, 1 and 2 to the delivery splash, the shop list and the commerce list.
				urlList = new ArrayList<String>();
				urlList.add("http://img.cdn-host.example/"+jObject.getString("img_ar"));
				urlList.add("http://img.cdn-host.example/"+jObject.getString("img_bespeak"));
				urlList.add("http://img.cdn-host.example/"+jObject.getString("img_online"));
				System.out.println("我是首页图片1"+"http://img.cdn-host.example/"+jObject.getString("img_ar"));
				System.out.println("我是首页图片2"+"http://img.cdn-host.example/"+jObject.getString("img_bespeak"));
				System.out.println("我是首页图片3"+"http://img.cdn-host.example/"+jObject.getString("img_online"));
				mFlowIndicatorView.setCount(urlList.size());
				mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
				mViewPager.setCurrentItem(0);
				mViewPager.setAdapter(new JazzPagerAdapter());
				mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
				mViewPager.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch, so a banner with zero or one
						// picture cannot be swiped; with two or more the pager handles touches
						// normally.
						if(urlList.size() == 0 || urlList.size() == 1){
							return true;
						}else{
							return false;
						}
					}
				});
				// initPager repeats the adapter and listener setup and also builds the mImageViews
				// array sized to urlList.
				initPager();
			}
			@Override
			public void onFail(String errorMsg) {
				showToast(errorMsg);
			}
		});
		
	}
	
	/**
	 * ViewPager适配器
	 */
	private class JazzPagerAdapter extends PagerAdapter {
		/**
		 * Images are shown unscaled in RGB_565 with a default placeholder and are cached in memory
		 * and on disc.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.shop_head_default)
			.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		@Override
		public int getCount() {
			// A huge count lets the banner scroll forward indefinitely; every position is folded
			// back to a real picture in instantiateItem and onPageSelected.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the pager wraps pages in an OutlineContainer, the page object is the
			// container's first child, not the container itself.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Maps the virtual position onto a picture, e.g. with 3 URLs, position 7 gives 7 % 3 =
			// 1, the second picture, which opens the shop list on tap.
			final int pos = position % urlList.size();
			int screenWidth=SysUtils.getScreenWidth(getApplicationContext());
			// Width is the screen width minus 36dp (converted by SysUtils.dip2px) minus 18 px, and
			// height keeps a 640:300 ratio; on a 1080 px screen where dip2px returns 108 that is
			// 954 x 954*300/640 = 447 px after integer division.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth - SysUtils.dip2px(getApplicationContext(), 36)-18, 
					(screenWidth - SysUtils.dip2px(getApplicationContext(), 36)-18)*300/640);
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			mImageLoader.displayImage(urlList.get(pos), imageView, options);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps go to the same destinations as the three shortcut tiles, chosen by
					// picture index.
					switch (pos) {
					case 0:
							// The delivery module is launched by class name through a splash
							// activity, with the target activity passed in the actionpath extra.
							Intent intent = new Intent();
			                intent.putExtra("actionpath", "com.mq511.pduser.atys.delgo.ActivityDelgo");  
			                intent.setClassName(getApplication(), "com.jalvaria.butterfly.SplashActivity");  
			                startActivity(intent);
						break;
					case 1:
						startActivity(ActivityShopList.class);
						break;
					case 2:
						startActivity(ActivityCommerceList.class);
						break;
					}
				}
			});
			((ViewPager) view).addView(imageView, 0);
			// Registers the view with the Jazzy pager under the folded index, so transitions look
			// it up by picture rather than by virtual position.
			mViewPager.setObjectForPosition(imageView, pos);
			return imageView;
		}
	}

	// =================================【广播监听】=================================
	private BroadcastReceiver receiverAddress = new BroadcastReceiver() {
		// Hides the spinner first and sets an interim text that the branches below always replace.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mProgress.setVisibility(View.GONE);
			myLacationTv.setText("正在定位当前位置...");
			if(action.equals(BROADCAST_ACTION_LOCATION)){
				LogUtils.e("pduser", "收到地址定位广播");
				String address = ((MyApplication)getApplication()).mStreet;
				// Only a non-empty street from MyApplication counts as a fix; an empty one is
				// reported as a failure and keeps the destination picker locked.
				if(!StringUtils.isEmpty(address)){
					isLocation = true;
					myLacationTv.setText(address);
				}else{
					isLocation = false;
					myLacationTv.setText("定位当前位置失败！");
				}
			}else{
				isLocation = false;
				myLacationTv.setText("定位当前位置失败！");
			}
		}
	};
	
	/**
	 * 查询当前订单，状态为2时跳转到等车界面
	 */
	protected void Submit1080() {
		// Checks for an unfinished order; the reply is parsed into one DriverItem, and only state
		// 2 opens ActivityWaitCar with order_id and that driver.
		new NetSubmit_1080(new NetSubmit_1080.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				try {
					JSONObject jsonObject=new JSONObject(aJsonResult);
					// optInt and optString fall back to 0 and empty text, so missing fields still
					// produce a DriverItem; a reply that is not a JSON object is caught and only
					// printed.
					driverItems=new ArrayList<DriverItem>();
					DriverItem item=new DriverItem();
					
					orderId=jsonObject.optInt("order_id");
					item.setCmName(jsonObject.optString("cm_name"));
					item.setCarNo(jsonObject.optString("car_no"));
					item.setName(jsonObject.optString("name"));
					item.setPhone(jsonObject.optString("phone"));
					item.setDistance(jsonObject.optInt("distance"));
					item.setDriverId(jsonObject.optInt("d_id"));
					item.setLatitude(jsonObject.optDouble("latitude"));
					item.setLongitude(jsonObject.optDouble("longitude"));
					driverItems.add(item);
					LogUtils.e("pduser", "aa：" + jsonObject);
					// Any other state leaves the home screen as it is.
					if(jsonObject.optInt("state") ==2 ){
						Intent intent=new Intent(ActivityMain.this, ActivityWaitCar.class);
						intent.putExtra("order_id", orderId);
						intent.putExtra("item", driverItems.get(0));
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				// The failure toast is posted with runOnUiThread so the view work runs on the main
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg)) {
							showToast("操作失败! " + aResult);
						} else {
							showToast(aMsg);
						}
					}
				});
			}
		});
		
	}

	/**
	 * Binds views only; mContext is assigned here, so the version check in onCreate must run after
	 * this.
	 */
	private void initView(){
		mContext = this;
		
		mViewPager = (JazzyViewPagerNew)findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator)findViewById(R.id.commerce_header_indicator);
		
		tagUserImg = (ImageView)findViewById(R.id.aty_main_user_img);
		topRightTv = (TextView)findViewById(R.id.aty_main_top_right);
		
		select1Layout = (LinearLayout)findViewById(R.id.aty_main_select1_layout);
		select2Layout = (LinearLayout)findViewById(R.id.aty_main_select2_layout);
		select3Layout = (LinearLayout)findViewById(R.id.aty_main_select3_layout);
		//添加对于按钮事件的监听
		topRightTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRuleDialog();
			}
		});
		
		menu1Tv = (TextView)findViewById(R.id.aty_main_menu1);
		menu2Tv = (TextView)findViewById(R.id.aty_main_menu2);
		menuLayout1 = (LinearLayout)findViewById(R.id.aty_main_menu_layout1);
		menuLayout2 = (LinearLayout)findViewById(R.id.aty_main_menu_layout2);
		menuLayout3 = (LinearLayout)findViewById(R.id.aty_main_menu_layout3);
		menuLayout4 = (RelativeLayout)findViewById(R.id.aty_main_menu_layout4);
		
		((EditText)findViewById(R.id.aty_main_menu_layout2_phone)).setText(MyApplication.getInstance().getPhone());
		
		//默认显示menuLayout2
		menuLayout1.setVisibility(View.GONE);
		// The booking form shows first, matching the initial selectType of 2.
		menuLayout2.setVisibility(View.VISIBLE);
		menuLayout3.setVisibility(View.GONE);
		menuLayout4.setVisibility(View.GONE);
		layout2Time = (TextView)findViewById(R.id.aty_main_menu_layout2_time);
		layout2Start = (TextView)findViewById(R.id.aty_main_menu_layout2_start);
		layout2Destination = (TextView)findViewById(R.id.aty_main_menu_layout2_destination);
		layout2RecommentPrice = (TextView)findViewById(R.id.aty_main_menu_layout2_recommended_price);
		countTimeTv = (TextView)findViewById(R.id.aty_main_appoint_count_time);
		cancelBtn = (Button)findViewById(R.id.aty_main_appoint_cancel_btn);
		phoneBtn = (Button)findViewById(R.id.aty_main_menu_layout4_phone);
		endBtn = (Button)findViewById(R.id.aty_main_menu_layout4_end_order);
		destinationTv = (TextView)findViewById(R.id.aty_main_destination);
		recommendedPriceTv = (TextView)findViewById(R.id.aty_main_recommended_price);
		myLacationTv = (TextView)findViewById(R.id.aty_main_my_location);
		mProgress = (ProgressBar)findViewById(R.id.progress);
		
		priceEt = (EditText)findViewById(R.id.aty_main_price);
		additionalEt = (EditText)findViewById(R.id.aty_main_additional);
		
		peopleNo1Img = (ImageView)findViewById(R.id.aty_main_people_no1_img);
		peopleNo2Img = (ImageView)findViewById(R.id.aty_main_people_no2_img);
		peopleNo3Img = (ImageView)findViewById(R.id.aty_main_people_no3_img);
		peopleNo4Img = (ImageView)findViewById(R.id.aty_main_people_no4_img);
		
		searchBtn = (Button)findViewById(R.id.aty_main_search_car_btn);
	}
	
	/**
	 * Builds one ImageView per URL with the same size formula as the adapter, then sets the
	 * indicator count, adapter and listeners again.
	 */
	private void initPager(){
		int screenWidth=SysUtils.getScreenWidth(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth - SysUtils.dip2px(this, 36)-18, 
				(screenWidth - SysUtils.dip2px(this, 36)-18)*300/640);
		mImageViews = new ImageView[urlList.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageViews = new ImageView(this);
			imageViews.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.setLayoutParams(lp);
			mImageViews[i] = imageViews;
		}
		mFlowIndicatorView.setCount(urlList.size());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new JazzPagerAdapter());
		mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(urlList.size() == 0 || urlList.size() == 1){
					return true;
				}else{
					return false;
				}
			}
		});
	}
	
	/**
	 * Keeps the dot indicator in step with the banner.
	 */
	private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Folds the virtual page back to a picture index, e.g. page 5 of 3 pictures lights dot
			// 2.
			int pos = position % urlList.size();
			mFlowIndicatorView.setSeletion(pos);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	/**
	 * Wires every control; the network callbacks below switch the four menu layouts and share
	 * acId, remainTime and phoneDriverAppoint.
	 */
	private void initListener(){
		tagUserImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ActivityUser.class);
			}
		});
		
		select1Layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
                 intent.putExtra("actionpath", "com.mq511.pduser.atys.delgo.ActivityDelgo");
                 intent.setClassName(getApplication(), "com.jalvaria.butterfly.SplashActivity");
                 startActivity(intent);
			}
		});
		
		select2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ActivityShopList.class);
			}
		});
		
		select3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ActivityCommerceList.class);
			}
		});
		
		menu2Tv.setOnClickListener(new OnClickListener() {//及时
			
			@Override
			public void onClick(View v) {
				// Switching to instant mode cancels any running countdown and shows the instant
				// form; a repeated tap in the same mode does nothing.
				if(selectType!=1){
					selectType = 1;
					stopWaiting();
					menuLayout1.setVisibility(View.VISIBLE);
					menuLayout2.setVisibility(View.GONE);
					menuLayout3.setVisibility(View.GONE);
					menuLayout4.setVisibility(View.GONE);
				findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
					menu1Tv.setBackgroundColor(Color.WHITE);
					menu2Tv.setBackgroundColor(Color.rgb(162, 180, 221));
				}
			}
		});
		menu1Tv.setOnClickListener(new OnClickListener() {//预约
			
			@Override
			public void onClick(View v) {
				// Because selectType starts at 2, this tab only reacts after the user has switched
				// to instant mode at least once.
				if(selectType!=2){
					// The mode is set before the request returns, so a second tap while loading is
					// ignored.
					selectType = 2;
					LoadingDialog.show(ActivityMain.this);
					// Asks the server for the current appointment and chooses the panel from its
					// state field.
					new NetGet_1029(new NetGet_1029.Callback() {
						
						@Override
						public void onSuccess(String aJsonResult) {
							LoadingDialog.dismiss();
							try {
								menu1Tv.setBackgroundColor(Color.rgb(162, 180, 221));
								menu2Tv.setBackgroundColor(Color.WHITE);
								
								JSONObject jsonObject = new JSONObject(aJsonResult);
								int state = jsonObject.optInt("state");//2预约中3行驶中
								acId = jsonObject.optInt("ac_id");
								phoneDriverAppoint = jsonObject.optString("d_phone");
								remainTime = jsonObject.optInt("remain_time");
								countTimeTv.setText("倒计时："+remainTime);
								// State 2 shows the countdown panel, state 3 the driver panel, and
								// any other value, including 0 when state is absent, shows the
								// booking form.
								switch (state) {
								case 2://2预约中
									findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
									menuLayout1.setVisibility(View.GONE);
									menuLayout2.setVisibility(View.GONE);
									menuLayout3.setVisibility(View.VISIBLE);
									menuLayout4.setVisibility(View.GONE);
									// Stopping first discards the old tick runnable so
									// startWaiting builds a fresh chain from the new remainTime.
									stopWaiting();
									startWaiting();
									break;
								case 3://3行驶中
									findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.white);
									menuLayout1.setVisibility(View.GONE);
									menuLayout2.setVisibility(View.GONE);
									menuLayout3.setVisibility(View.GONE);
									menuLayout4.setVisibility(View.VISIBLE);
									((TextView)findViewById(R.id.aty_main_menu_layout4_info)).setText("我是"+jsonObject.optString("d_name")+"师傅\n公司："
											+ jsonObject.optString("cm_name") + "\n车牌号："
											+ jsonObject.optString("car_no"));
									break;
									default:
									findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
										menuLayout1.setVisibility(View.GONE);
										menuLayout2.setVisibility(View.VISIBLE);
										menuLayout3.setVisibility(View.GONE);
										menuLayout4.setVisibility(View.GONE);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFail(final int aResult, final String aMsg) {
							// On failure the booking form is shown while selectType stays 2.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.dismiss();
									LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
									if(StringUtils.isEmpty(aMsg)){
										showToast("操作失败! " + aResult);
									}else{
										showToast(aMsg);
									}
									findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
									menu1Tv.setBackgroundColor(Color.rgb(162, 180, 221));
									menu2Tv.setBackgroundColor(Color.WHITE);
									menuLayout1.setVisibility(View.GONE);
									menuLayout2.setVisibility(View.VISIBLE);
									menuLayout3.setVisibility(View.GONE);
									menuLayout4.setVisibility(View.GONE);
								}
							});
						}
					});
				}
			}
		});
		
		// Validates in a fixed order (time, start, destination, price, phone) and shows a toast
		// for the first gap only.
		findViewById(R.id.aty_main_appoint_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(appointTimeString)){
					showToast("请选择出发时间！");
				}else{
					if(startAppoint == null){
						showToast("请选择出发地点！");
					}else{
						if(endAppoint == null){
							showToast("请选择目的地！");
						}else{
							String money = ((EditText)findViewById(R.id.aty_main_menu_layout2_price)).getText().toString().trim();
							if(StringUtils.isEmpty(money)){
								showToast("请输入价钱！");
							}else{
								String phone = ((EditText)findViewById(R.id.aty_main_menu_layout2_phone)).getText().toString().trim();
								if(StringUtils.isEmpty(phone)){
									showToast("请输入联系方式！");
								}else{
									LoadingDialog.show(ActivityMain.this);
									// Sends the phone, departure value, both endpoints'
									// coordinates and addresses, the typed price, and the estimate
									// and distance of the last picked endpoint.
									new NetSubmit_1026(phone,appointTimeString,
											Double.valueOf(startAppoint.getLongitude()),Double.valueOf(startAppoint.getLatitude()),startAppoint.getAddress(),
											Double.valueOf(endAppoint.getLongitude()),Double.valueOf(endAppoint.getLatitude()),endAppoint.getAddress(),
											Double.valueOf(money),estimateMoneyAppoint,distanceAppoint, 
											new NetSubmit_1026.Callback() {
										
										@Override
										public void onSuccess(String aJsonResult) {
											LoadingDialog.dismiss();
											try {
												JSONObject jsonObject = new JSONObject(aJsonResult);
												acId = jsonObject.optInt("ac_id");
												
												remainTime = jsonObject.optInt("remain_time");
												
												countTimeTv.setText("倒计时："+remainTime);
												
												// The countdown starts from the server's
												// remain_time; the display line above shows the
												// starting value before the first tick.
												startWaiting();
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The countdown panel is shown even if parsing the
											// reply failed, since this switch sits outside the try
											// block.
											findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
											menuLayout1.setVisibility(View.GONE);
											menuLayout2.setVisibility(View.GONE);
											menuLayout3.setVisibility(View.VISIBLE);
											menuLayout4.setVisibility(View.GONE);
										}
										@Override
										public void onFail(final int aResult, final String aMsg) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													LoadingDialog.dismiss();
													LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
													if(StringUtils.isEmpty(aMsg)){
														showToast("操作失败! " + aResult);
													}else{
														showToast(aMsg);
													}
												}
											});
										}
									});
								}
							}
						}
					}
					
				}
			}
		});
		
		// Cancels the appointment held in acId; on success the countdown stops and the booking
		// form returns.
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialog.show(ActivityMain.this);
				new NetSubmit_1031(acId, new NetSubmit_1031.Callback() {
					
					@Override
					public void onSuccess(String aJsonResult) {
						LoadingDialog.dismiss();
						stopWaiting();
						// Zeroing acId and remainTime marks that no appointment is active.
						acId = 0;
						remainTime = 0;
						findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
						menuLayout1.setVisibility(View.GONE);
						menuLayout2.setVisibility(View.VISIBLE);
						menuLayout3.setVisibility(View.GONE);
						menuLayout4.setVisibility(View.GONE);
					}
					@Override
					public void onFail(final int aResult, final String aMsg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
								if(StringUtils.isEmpty(aMsg)){
									showToast("操作失败! " + aResult);
								}else{
									showToast(aMsg);
								}
							}
						});
					}
				});
				
			}
		});
		
		phoneBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials only when the stored driver phone passes isMobilePhone; otherwise the tap
				// does nothing. The number is set from the state query in the mode-2 tab
				// handler and from the driver's 1028 push.
				if(StringUtils.isMobilePhone(phoneDriverAppoint)){
					AppHelper.jumpTocall(ActivityMain.this, phoneDriverAppoint);
				}
				
			}
		});
		
		// Ends the ride for acId, returns to the booking form and points the user to ride history
		// in the personal center.
		endBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialog.show(ActivityMain.this);
				new NetSubmit_1032(acId, new NetSubmit_1032.Callback() {
					
					@Override
					public void onSuccess(String aJsonResult) {
						LoadingDialog.dismiss();
						acId = 0;
						remainTime = 0;
						findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
						menuLayout1.setVisibility(View.GONE);
						menuLayout2.setVisibility(View.VISIBLE);
						menuLayout3.setVisibility(View.GONE);
						menuLayout4.setVisibility(View.GONE);
						new AlertDialog.Builder(ActivityMain.this).setTitle("友情提示").setMessage("请到个人中心查看约车记录").setPositiveButton("确定", null).show();
					}
					@Override
					public void onFail(final int aResult, final String aMsg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
								if(StringUtils.isEmpty(aMsg)){
									showToast("操作失败! " + aResult);
								}else{
									showToast(aMsg);
								}
							}
						});
					}
				});
			}
		});
		
		// The destination picker needs a location fix; without one the tap re-registers the
		// address receiver and restarts location instead.
		destinationTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLocation){
					startActivityForResult(new Intent(ActivityMain.this, ActivityDestination.class), REQUEST_CODE);
				}else{
					showToast("正在定位中请稍等...");
					registerBroadcastAddress();
					mLocationClient = ((MyApplication)getApplication()).mLocationClient;
					initLocation();
					mLocationClient.start();
				}
			}
		});
		
		// Instant search requires a destination, a price and a seat count, checked in that order.
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentSearchItem == null){
					showToast("请输入目的地~");
				}else{
					String recommendedPrice = priceEt.getText().toString().trim();
					if(StringUtils.isEmpty(recommendedPrice)){
						showToast("请输入价钱~");
					}else{
						if(peopleNo == 0){
							showToast("请选择乘车人数~");
						}else{
							LoadingDialog.show(ActivityMain.this);
							// The start point is the application's last location and street, and
							// the end point is the chosen destination.
							new NetSubmit_1005(
									MyApplication.getInstance().getPhone(),
									((MyApplication)getApplication()).mLongitude, ((MyApplication)getApplication()).mLatitude,
									((MyApplication)getApplication()).mStreet,
									Double.valueOf(currentSearchItem.getLongitude()), Double.valueOf(currentSearchItem.getLatitude()),
									currentSearchItem.getAddress(), peopleNo, Double.valueOf(recommendedPrice),
									estimateMoney, distance,additionalEt.getText().toString().trim(), new NetSubmit_1005.Callback() {
								@Override
								public void onSuccess(String aJsonResult) {
									LoadingDialog.dismiss();
									
									try {
										JSONObject jsonObject = new JSONObject(aJsonResult);
										// This list shadows the driverItems field and only feeds
										// the next screen.
										JSONArray jsonArray = jsonObject.optJSONArray("list");
										ArrayList<DriverItem> driverItems = new ArrayList<DriverItem>();
										int advice_flag = jsonObject.optInt("advice_flag");
										String advice_latitude = jsonObject.optString("advice_latitude");
										String advice_longitude = jsonObject.optString("advice_longitude");
										
										// Each driver field defaults to 0, 0.0 or empty text when
										// missing.
										if(jsonArray != null && jsonArray.length() > 0){
											for(int i=0;i<jsonArray.length();i++){
												JSONObject obj = (JSONObject)jsonArray.get(i);
												DriverItem driverItem = new DriverItem();
												driverItem.setDriverId(obj.optInt("d_id", 0));
												driverItem.setImgS(obj.optString("img_s"));
												driverItem.setPhone(obj.optString("phone"));
												driverItem.setDistance(obj.optInt("distance", 0));
												driverItem.setMateScore(obj.optInt("mate_score", 0));
												driverItem.setName(obj.optString("name"));
												driverItem.setLongitude(obj.optDouble("longitude", 0.0));
												driverItem.setLatitude(obj.optDouble("latitude", 0.0));
												driverItem.setEnd_longitude(obj.optDouble("end_longitude", 0.0));
												driverItem.setEnd_latitude(obj.optDouble("end_latitude", 0.0));
												driverItem.setRemainSeat(obj.optInt("remain_seat", 0));
												driverItem.setDestination(obj.optString("destination"));
												driverItem.setCarNo(obj.optString("car_no"));
												driverItem.setCmName(obj.optString("cm_name"));
												driverItem.setCarImg(obj.optString("car_img"));
												driverItems.add(driverItem);
											}
										}
										// With advice_flag 1 the user goes to ActivityAdviceCar
										// carrying a DriverItem that holds only the advised
										// coordinates; otherwise the parsed list and order_id
										// (default -1) go to ActivitySearch.
										if(advice_flag == 1){
											DriverItem driverItem = new DriverItem();
											// Empty advice coordinates make parseDouble throw; the
											// catch below prints it and no screen opens.
											driverItem.setAdvice_latitude(Double.parseDouble(advice_latitude));
											driverItem.setAdvice_longitude(Double.parseDouble(advice_longitude));
											driverItems.add(driverItem);
											Intent intent = new Intent(ActivityMain.this, ActivityAdviceCar.class);
											intent.putExtra("item", driverItem);
											startActivity(intent);
										}else {
											Intent intent = new Intent(ActivityMain.this, ActivitySearch.class);
											intent.putExtra("list", driverItems);
											intent.putExtra("order_id", jsonObject.optInt("order_id",-1));
											startActivity(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onFail(final int aResult, final String aMsg) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.dismiss();
											LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
											if(StringUtils.isEmpty(aMsg)){
												showToast("操作失败! " + aResult);
											}else{
												showToast(aMsg);
											}
										}
									});
								}
							});
						}
					}
				}
			}
		});
		
		// The four seat buttons act as one exclusive group: each sets peopleNo and shows only its
		// own pressed image.
		peopleNo1Img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				peopleNo = 1;
				peopleNo1Img.setImageResource(R.drawable.tag_people_no1_pressed);
				peopleNo2Img.setImageResource(R.drawable.tag_people_no2_normal);
				peopleNo3Img.setImageResource(R.drawable.tag_people_no3_normal);
				peopleNo4Img.setImageResource(R.drawable.tag_people_no4_normal);
			}
		});
		
		peopleNo2Img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				peopleNo = 2;
				peopleNo1Img.setImageResource(R.drawable.tag_people_no1_normal);
				peopleNo2Img.setImageResource(R.drawable.tag_people_no2_pressed);
				peopleNo3Img.setImageResource(R.drawable.tag_people_no3_normal);
				peopleNo4Img.setImageResource(R.drawable.tag_people_no4_normal);
			}
		});
		
		peopleNo3Img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				peopleNo = 3;
				peopleNo1Img.setImageResource(R.drawable.tag_people_no1_normal);
				peopleNo2Img.setImageResource(R.drawable.tag_people_no2_normal);
				peopleNo3Img.setImageResource(R.drawable.tag_people_no3_pressed);
				peopleNo4Img.setImageResource(R.drawable.tag_people_no4_normal);
			}
		});
		
		peopleNo4Img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				peopleNo = 4;
				peopleNo1Img.setImageResource(R.drawable.tag_people_no1_normal);
				peopleNo2Img.setImageResource(R.drawable.tag_people_no2_normal);
				peopleNo3Img.setImageResource(R.drawable.tag_people_no3_normal);
				peopleNo4Img.setImageResource(R.drawable.tag_people_no4_pressed);
			}
		});
		
		// Fetches the bookable time slots each time and opens the picker with them.
		layout2Time.setOnClickListener(new OnClickListener() {//预约打车设置时间
			
			@Override
			public void onClick(View v) {
				LoadingDialog.show(ActivityMain.this);
				new NetGet_1030(new NetGet_1030.Callback() {
					@Override
					public void onSuccess(String aJsonResult) {
						LoadingDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(aJsonResult);
							// getJSONArray throws when list is missing, so no picker opens; the
							// loading dialog is already dismissed above.
							JSONArray jsonArray = jsonObject
									.getJSONArray("list");

							ArrayList<TimeItem> timeList = new ArrayList<TimeItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = (JSONObject) jsonArray
										.opt(i);
								TimeItem item = new TimeItem();
								item.setD(jsonObj.optString("d"));
								item.setH(jsonObj.optString("h"));
								item.setM(jsonObj.optString("m"));
								item.setDepartTime(jsonObj
										.optString("depart_time"));
								timeList.add(item);
							}
							showTimepickerDialog(timeList);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFail(final int aResult, final String aMsg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码：" + aResult
										+ ",错误信息：" + aMsg);
								if (StringUtils.isEmpty(aMsg)) {
									showToast("操作失败! " + aResult);
								} else {
									showToast(aMsg);
								}
							}
						});
					}
				});
			}
		});
		
		// Opens the endpoint picker with type 1 for the start and passes the current destination
		// as item.
		layout2Start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent ;
				intent = new Intent(new Intent(ActivityMain.this, ActivityDestinationAppoint.class));
				intent.putExtra("type", 1);
				intent.putExtra("item", endAppoint);
				startActivityForResult(intent ,REQUEST_START_CODE);
			}
		});
		
		// Same picker with type 2 for the destination, passing the current start point as item.
		layout2Destination.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent ;
				intent = new Intent(new Intent(ActivityMain.this, ActivityDestinationAppoint.class));
				intent.putExtra("type", 2);
				intent.putExtra("item", startAppoint);
				startActivityForResult(intent ,REQUEST_END_CODE);
			}
		});
		
	}
	
	/**
	 * Groups the slots by date for the wheel picker, keeping the dates in first-seen order.
	 */
	private void showTimepickerDialog(ArrayList<TimeItem> timeList) {
		// Dedupes dates by a linear scan, e.g. slots dated A, A, B give dateList [A, B].
		dateList = new ArrayList<String>();
		for (int i = 0; i < timeList.size(); i++) {
			String date = timeList.get(i).getD();
			boolean flag = true;
			for (int j = 0; j < dateList.size(); j++) {
				if (dateList.get(j).equals(date)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				dateList.add(date);
			}
		}

		// Each date maps to its slots in server order, so the example gives A with two slots and B
		// with one.
		dateTimeMap = new HashMap<String, ArrayList<TimeItem>>();
		for (int i = 0; i < dateList.size(); i++) {
			String date = dateList.get(i);
			ArrayList<TimeItem> tempList = new ArrayList<TimeItem>();
			for (int j = 0; j < timeList.size(); j++) {
				if (timeList.get(j).getD().equals(date)) {
					tempList.add(timeList.get(j));
				}
			}
			dateTimeMap.put(date, tempList);
		}

		TimepickerDialog timepickerDiolog = new TimepickerDialog(this,
				new TimepickerDialog.PriorityListener() {
					@Override
					public void refreshText(String date, String time,
							String value, TimeItem item) {
						// The label shows the picker's display text while the request uses the
						// slot's depart_time.
						layout2Time.setText(value);
						appointTimeString = item.getDepartTime();
					}

				}, dateList, dateTimeMap);
		// The picker slides in at the bottom and can be dismissed by back or an outside tap.
		Window window = timepickerDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		timepickerDiolog.setCancelable(true);
		timepickerDiolog.setCanceledOnTouchOutside(true);
		timepickerDiolog.show();
	}
	
	/**
	 * Request codes for the three pickers; onActivityResult uses them to tell instant destination,
	 * appointment start and appointment destination apart.
	 */
	private final int REQUEST_CODE = 1,REQUEST_START_CODE = 2, REQUEST_END_CODE=3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless the picker returned RESULT_OK with data.
		if(resultCode == RESULT_OK && data != null){
			switch (requestCode) {
				case REQUEST_CODE:
					currentSearchItem = (HistorySearchItem)data.getSerializableExtra("item");
					estimateMoney = data.getDoubleExtra("estimate_money", 0.0);
					distance = data.getIntExtra("distance", 0);
					// The suggested price label is updated only for a positive estimate; otherwise
					// the previous label remains.
					if(estimateMoney > 0){
						recommendedPriceTv.setVisibility(View.VISIBLE);
						recommendedPriceTv.setText("建议价("+StringUtils.getDouble(estimateMoney)+"元)");
					}
					if(currentSearchItem != null){
						destinationTv.setText(currentSearchItem.getAddress());
					}
					break;
				case REQUEST_START_CODE:
					LogUtils.e("pduser", "预约打车出发地址返回");
					startAppoint = (HistorySearchItem)data.getSerializableExtra("item");
					// Start and destination results both overwrite the shared estimate and
					// distance, so the request uses the values from the last pick.
					estimateMoneyAppoint = data.getDoubleExtra("estimate_money", 0.0);
					distanceAppoint = data.getIntExtra("distance", 0);
					if(estimateMoneyAppoint > 0){
						layout2RecommentPrice.setVisibility(View.VISIBLE);
						layout2RecommentPrice.setText("建议价("+StringUtils.getDouble(estimateMoneyAppoint)+"元)");
					}
					if(startAppoint != null){
						layout2Start.setText(startAppoint.getAddress());
					}
					break;
				case REQUEST_END_CODE:
					LogUtils.e("pduser", "预约打车目的地址返回");
					endAppoint = (HistorySearchItem)data.getSerializableExtra("item");
					estimateMoneyAppoint = data.getDoubleExtra("estimate_money", 0.0);
					distanceAppoint = data.getIntExtra("distance", 0);
					if(estimateMoneyAppoint > 0){
						layout2RecommentPrice.setVisibility(View.VISIBLE);
						layout2RecommentPrice.setText("建议价("+StringUtils.getDouble(estimateMoneyAppoint)+"元)");
					}
					if(endAppoint != null){
						layout2Destination.setText(endAppoint.getAddress());
					}
					break;	
			}
		}
	}
	
	//显示规则对话框
	private void showRuleDialog(){
  		// Shows the rule image in a dialog that closes on back or an outside tap.
  		dialog = new Dialog(this, R.style.showDialog);
  		dialog.setContentView(getDialogView());
  		dialog.setCancelable(true);
  		dialog.setCanceledOnTouchOutside(true);
  		Window dialogWindow = dialog.getWindow();
  		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
  		dialogWindow.setGravity(Gravity.CENTER);
		// The width is set to the full screen width and the height wraps the content.
		lp.width = DensityTool.getScreenWidth(this);   
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		dialog.show();
   	}
	
	/**
	 * Inflates the rule layout and keeps ruleImg so its touch handler can close dialog.
	 */
	private View getDialogView(){
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);
		ruleImg = (ImageView)dialogView.findViewById(R.id.show_rule_img);
		
		ruleImg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on the image cancels the dialog; a release triggers performClick;
				// returning true consumes every touch event.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://按下
						dialog.cancel();
					break;
				case MotionEvent.ACTION_UP://抬起
					v.performClick();
				}
				return true;
			}
		});
		return dialogView;
	}

	/**
	 * Starts or restarts the one-second countdown; remainTime must already hold the starting
	 * value.
	 */
	private void startWaiting(){
		if(mHandler == null){
			mHandler = new Handler();
		}
		if(mRunnable == null){
			mRunnable = new Runnable() {
				public void run() {
					// Decrement first, then test: starting from 3, the ticks show 2, 1 and 0, and
					// the fourth tick reaches -1 and resets, about 4 seconds in all.
					remainTime--;
					// Below zero counts as no driver reply: the tick toasts, clears the
					// appointment state and returns to the booking form without re-posting.
					if(remainTime < 0){
						showToast("司机无应答！");
						stopWaiting();
						acId = 0;
						remainTime = 0;
						findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.sys_bg);
						menuLayout1.setVisibility(View.GONE);
						menuLayout2.setVisibility(View.VISIBLE);
						menuLayout3.setVisibility(View.GONE);
						menuLayout4.setVisibility(View.GONE);
					}else{
						if(countTimeTv != null){
							countTimeTv.setText("倒计时："+remainTime);
						}
						mHandler.postDelayed(this, 1000);
					}
				}
			};
		}
		// Removing before posting leaves only one chain running even when this is called while a
		// tick is pending.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 1000);
	}
	/**
	 * 定时器销毁
	 */
	private void stopWaiting(){
		// Removes the pending tick and drops both objects so nothing keeps counting.
		if(mHandler!=null){
			mHandler.removeCallbacks(mRunnable);	
			mHandler=null;
		}
		if(mRunnable!=null){
			mRunnable=null;
		}
	}
	
	/**
	 * Listens for UDP push data that the background service rebroadcasts.
	 */
	private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_GET_UDP_DATA);  
        registerReceiver(receiver, filter);  
    }
	
	/**
	 * Handles the driver-accepted push and ignores every other method id.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(BROADCAST_ACTION_GET_UDP_DATA)){	
				LogUtils.e("pduser", "用户端收到udp推送信息广播");
				if(intent != null){
					int methodId = intent.getIntExtra("method_id", 0);
					String jsonData = intent.getStringExtra("get_udp_data_json");
					LogUtils.e("pduser", "methodId = "+methodId);
					LogUtils.e("pduser", "jsonData = "+jsonData);
					switch (methodId) {
						// Plays the tip sound, stops the countdown and shows the driver panel.
						case METHOD_UDP_DRIVER_ACCEPT_ORDER:// 乘客被司机抢到
							sp.play(music, 1, 1, 0, 0, 1);
							stopWaiting();
							findViewById(R.id.aty_main_scrollview).setBackgroundResource(R.color.white);
							menuLayout1.setVisibility(View.GONE);
							menuLayout2.setVisibility(View.GONE);
							menuLayout3.setVisibility(View.GONE);
							menuLayout4.setVisibility(View.VISIBLE);
							try {
								JSONObject jsonObject = new JSONObject(jsonData);
								// Stores the driver's phone for phoneBtn and fills the name,
								// company and plate lines from the push.
								phoneDriverAppoint = jsonObject.optString("phone");
								((TextView)findViewById(R.id.aty_main_menu_layout4_info)).setText("我是"+jsonObject.optString("name")+"师傅\n公司："
										+ jsonObject.optString("cm_name") + "\n车牌号："
										+ jsonObject.optString("car_no"));
							} catch (Exception e) {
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
	
	/**
	 * Releases what onCreate started: the countdown, both receivers and location updates.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopWaiting();
		unregisterReceiver(receiver);
		unregisterReceiver(receiverAddress);
		mLocationClient.stop();
		
	}
	
	//再按一次退出程序
	private boolean isExit;//是否按了返回键
	/**
	 * Any message clears isExit, so the double-press exit window closes 3000 ms after the first
	 * press.
	 */
	private Handler handlerEdit = new Handler(new Handler.Callback(){
		public boolean handleMessage(android.os.Message msg) {
			isExit = false;//重置为未按返回键
			return false;
		}
	});
	
	/**
	 * The first back press arms isExit and shows a toast; a second one within 3 seconds releases
	 * the application and finishes. Every other key returns true and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://主界面拦截返回键
			if (!isExit) {//如果保持为未按返回键
				isExit = true;//设置为按了返回键
				showToast("再按一次退出APP");
				handlerEdit.sendEmptyMessageDelayed(0, 3000);//发送消息
				return true;
			} else {
				MyApplication.getInstance().release();
				finish();
				return false;
			}
		}
		//其他按键都在这里被消费掉
		return true;
	}
	
	/**
	 * Pauses the banner; onResume restarts it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		play = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the banner chain after play is set, so the first tick re-posts itself; a tick
		// still pending from before is dropped, so only one chain runs.
		play = true;
		if( handler != null){
			handler.removeMessages(MSG_CHANGE_PHOTO);
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

}
