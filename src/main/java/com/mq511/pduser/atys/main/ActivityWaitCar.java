/*
 * Shows the screen a user waits on after a driver is assigned. It reads the order id and a
 * serialized driver item from the launching intent, fills in the driver's name, company, plate and
 * distance, and loads two promo images from a network request. A receiver registered in onCreate
 * handles pushed UDP data. Location pushes for the same driver recompute the distance shown, and
 * an arrival push for this order and driver opens a dialog whose button closes the screen. The end
 * button opens a confirmation dialog that submits the order and then finishes whether the request
 * succeeds or fails.
 */
package com.mq511.pduser.atys.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.ActivityCommerceList;
import com.mq511.pduser.atys.shop.ActivityShopList;
import com.mq511.pduser.model.DriverItem;
import com.mq511.pduser.net.NetGet_1012;
import com.mq511.pduser.net.NetSubmit_1010;
import com.mq511.pduser.tools.AppHelper;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

public class ActivityWaitCar extends ActivityBase {

	/**
	 * Shared loader singleton; options is built in onCreate before GetHomePic passes it to
	 * displayImage.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	// 对象区
	public static DriverItem mDriverItem;

	// ID区
	private int orderId;
	/**
	 * Relative image names from the request, each appended to a fixed base address before display.
	 */
	private String img_bespeak ,img_online ;

	// 控件区
	private TextView carInfoTv, locationTv;
	private Button endBtn;
	private ImageView callImg, waitCarImg, tagSelect1, tagSelect2, ad_img1,
			ad_img2;
	private RelativeLayout select1Layout, select2Layout;
	/**
	 * Holds the most recently created dialog; the cancel button reads this field when clicked, so
	 * it cancels whichever dialog was created last.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_wait_car);

		// The default ad drawable shows while loading, for an empty address and on failure; images
		// are cached in memory and on disk, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.aty_main_ad_default)
				.showImageForEmptyUri(R.drawable.aty_main_ad_default)
				.showImageOnFail(R.drawable.aty_main_ad_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Defaults to 0 when the extra is absent.
		orderId = getIntent().getIntExtra("order_id", 0);
		LogUtils.e("pduser", "orderId = " + orderId);
		mDriverItem = (DriverItem) getIntent().getSerializableExtra("item");
		// Without a driver item the screen finishes before the receiver is registered; onDestroy
		// relies on this null check to decide whether to unregister.
		if (mDriverItem == null) {
			showToast("数据出错~");
			finish();
			return;
		}
		// Receiver callbacks arrive on the main thread, so they run only after onCreate has
		// finished and initView has assigned the views they update.
		registerBroadcast();
		initView();
		initListener();
		GetHomePic();
	}

	/** 初始化View **/
	private void initView() {
		select1Layout = (RelativeLayout) findViewById(R.id.aty_main_select1_layout);
		select2Layout = (RelativeLayout) findViewById(R.id.aty_main_select2_layout);
		tagSelect1 = (ImageView) findViewById(R.id.aty_main_select1_tag);
		tagSelect2 = (ImageView) findViewById(R.id.aty_main_select2_tag);
		ad_img1 = (ImageView) findViewById(R.id.aty_main_ad_img1);
		ad_img2 = (ImageView) findViewById(R.id.aty_main_ad_img2);

		endBtn = (Button) findViewById(R.id.aty_wait_car_end_btn);
		callImg = (ImageView) findViewById(R.id.aty_wait_car_phone);
		waitCarImg = (ImageView) findViewById(R.id.aty_wait_car_img);
		carInfoTv = (TextView) findViewById(R.id.aty_wait_car_info);
		locationTv = (TextView) findViewById(R.id.aty_wait_car_location);
		// Initial distance comes from the item as launched; location pushes later replace this
		// text.
		locationTv.setText("距离：" + mDriverItem.getDistance() + "米");
		carInfoTv.setText("司机：" + mDriverItem.getName() + "\n公司："
				+ mDriverItem.getCmName() + "\n车牌号："
				+ mDriverItem.getCarNo());
	}

	/** 获取首页图片 **/
	private void GetHomePic() {
		// On a parse error only a toast is shown, and any image that fails to load falls back to
		// the default drawable set in options.
		new NetGet_1012(new NetGet_1012.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					img_online = jsonObject.optString("img_online");
					img_bespeak = jsonObject.optString("img_bespeak");
					mImageLoader.displayImage("http://img.app.example/" + img_online,
							ad_img1, options);
					mImageLoader.displayImage("http://img.app.example/" + img_bespeak,
							ad_img2, options);
				} catch (Exception e) {
					showToast("数据获取异常！");
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						// An empty message gets a generic failure toast instead of the server
						// text.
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

	/** 初始化点击事件 **/
	private void initListener() {
		// The two tabs are exclusive: each click shows its own tag and ad image and hides the
		// other pair, so one ad stays visible.
		select1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagSelect1.setVisibility(View.VISIBLE);
				tagSelect2.setVisibility(View.GONE);
				ad_img1.setVisibility(View.VISIBLE);
				ad_img2.setVisibility(View.GONE);
			}
		});
		select2Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagSelect1.setVisibility(View.GONE);
				tagSelect2.setVisibility(View.VISIBLE);
				ad_img1.setVisibility(View.GONE);
				ad_img2.setVisibility(View.VISIBLE);
			}
		});
		// Passes the current driver item, whose coordinates are updated in place by location
		// pushes.
		locationTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityWaitCar.this,
						ActivityDriverMap.class);
				intent.putExtra("item", mDriverItem);
				startActivity(intent);
			}
		});
		callImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelper.jumpTocall(ActivityWaitCar.this, mDriverItem.getPhone());
			}
		});
		waitCarImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityWaitCar.this,
						ActivityDriverMap.class);
				intent.putExtra("item", mDriverItem);
				startActivity(intent);
			}
		});

		// First ad opens the commerce list, second opens the shop list.
		ad_img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ActivityCommerceList.class);
			}
		});
		ad_img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ActivityShopList.class);
			}
		});

		// Variant 0 is the submit-order confirmation.
		endBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAppointDialog(0);
			}
		});

	}

	/**
	 * 显示提交订单确认或司机到达提醒Dialog
	 */
	private void showAppointDialog(int i) {
		// Any value other than 0 builds the driver-arrived notice.
		dialog = new Dialog(ActivityWaitCar.this, R.style.showDialog);
		if (i == 0) {
			dialog.setContentView(getDialogView1());
		} else {
			dialog.setContentView(getDialogView2());
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Integer math gives 85 percent of screen width, e.g. 1080 * 85 / 100 = 918 pixels; lp is
		// the window's own attribute object, edited before show.
		lp.width = DensityTool.getScreenWidth(ActivityWaitCar.this) * 85 / 100;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialog.show();
	}

	/**
	 * 是否提交订单
	 */
	private View getDialogView1() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_show,
				null);
		ImageView icoImg = (ImageView) dialogView.findViewById(R.id.ico);
		icoImg.setBackgroundResource(R.drawable.user_msg);
		Button submitBtn = (Button) dialogView
				.findViewById(R.id.appoint_dialog_submit);
		Button cancelBtn = (Button) dialogView
				.findViewById(R.id.appoint_dialog_cancel);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the order id with the current driver id; success finishes the screen
				// directly.
				new NetSubmit_1010(orderId,mDriverItem.getDriverId(), new NetSubmit_1010.Callback() {

							@Override
							public void onSuccess(String aJsonResult) {
								finish();
							}

							@Override
							public void onFail(final int aResult,
									final String aMsg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.dismiss();
										LogUtils.e("pduser", "错误码：" + aResult
												+ ",错误信息：" + aMsg);
										if (StringUtils.isEmpty(aMsg)) {
											// When the message is empty the result code is
											// appended so the failure can still be told apart; the
											// screen finishes after either toast.
											showToast("操作失败! " + aResult);
										} else {
											showToast(aMsg);
										}
										finish();
									}
								});
							}
						});
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialogView;
	}

	/**
	 * 司机到达提醒
	 */
	private View getDialogView2() {
		// Arrival notice has a single button that closes the screen; tapping outside only
		// dismisses the dialog, since showAppointDialog makes it cancelable.
		View dialogView = getLayoutInflater().inflate(R.layout.show_msg_car,
				null);
		ImageView icoImg = (ImageView) dialogView.findViewById(R.id.ico);
		icoImg.setBackgroundResource(R.drawable.user_msg);
		Button submitBtn = (Button) dialogView
				.findViewById(R.id.appoint_dialog_submit);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		return dialogView;
	}

	/** 注册广播 */
	private void registerBroadcast() {
		// Listens only for the UDP data action defined in the base activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_GET_UDP_DATA);
		registerReceiver(receiver, filter);
	}

	/** Action的广播接收监听 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BROADCAST_ACTION_GET_UDP_DATA)) {
				LogUtils.e("pduser", "用户端收到udp推送信息广播");
				if (intent != null) {
					// A missing method id defaults to 0, and ids matching neither case fall
					// through the switch unhandled.
					int methodId = intent.getIntExtra("method_id", 0);
					String jsonData = intent.getStringExtra("get_udp_data_json");
					LogUtils.e("pduser", "methodId = " + methodId);
					LogUtils.e("pduser", "jsonData = " + jsonData);
					switch (methodId) {
					// 司机经纬度推送
					case METHOD_UDP_DRIVER_LOCATION:
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							// Pushes for other drivers are ignored; a missing d_id reads as 0.
							if (mDriverItem.getDriverId() == jsonObject.optInt(
									"d_id", 0)) {
								mDriverItem.setLongitude(jsonObject.optDouble(
										"longitude", 0));
								mDriverItem.setLatitude(jsonObject.optDouble(
										"latitude", 0));
								// The user's last known position is kept on the application
								// object; LatLng takes latitude first, then longitude.
								LatLng p1 = new LatLng(
										((MyApplication) getApplication()).mLatitude,
										((MyApplication) getApplication()).mLongitude);
								LatLng p2 = new LatLng(
										jsonObject.optDouble("latitude", 0),
										jsonObject.optDouble("longitude", 0));
								// Truncated to whole metres, e.g. 1234.7 becomes 1234.
								int distance = (int) DistanceUtil.getDistance(
										p1, p2);
								// Only 1 through 9,999,999 metres are shown; identical points give
								// 0 and display unknown, as does anything from ten million upward.
								if (distance > 0 && distance < 10000000) {
									locationTv.setText("距离：" + distance + "米");
								} else {
									locationTv.setText("距离：" + "未知");
								}
							}
						} catch (Exception e) {
							// Malformed data is only logged, so the text keeps its previous value.
							e.printStackTrace();
						}
						break;
					// 司机到达上车点通知
					case METHOD_UDP_DRIVER_END_ORDER:
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							LogUtils.e("pduser",
									"mDriverItem.getDriverId() = "
											+ mDriverItem.getDriverId());
							// Both the order id and the driver id must match this screen; either
							// key missing reads as 0.
							if (orderId == jsonObject.optInt("order_id", 0)
									&& mDriverItem.getDriverId() == jsonObject
											.optInt("d_id", 0)) {
								showAppointDialog(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when onCreate got far enough to register, then clears the static item.
		if (mDriverItem != null) {
			unregisterReceiver(receiver);
		}
		mDriverItem = null;
	}

	@Override
	public void onBackPressed() {
		// Without a call to super, the back key never closes this screen.
		showToast("等待车辆中，不能退出~");
	}
}
