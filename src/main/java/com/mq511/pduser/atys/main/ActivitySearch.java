/*
 * Shows the drivers matched to a ride order, at most two at a time, below a banner carousel that
 * is fetched from the server and advances on its own. The driver list and order id come from the
 * launching Intent. Delete buttons and driver refusals shrink the list, and setView redraws both
 * slots from its first two entries. Submitting to a driver sends a request, shows a modal wait
 * dialog and starts a one-second countdown. A broadcast carrying the driver's UDP reply then stops
 * the countdown and either opens the wait-car screen or drops that driver from the list.
 */
package com.mq511.pduser.atys.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.model.DriverItem;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.net.NetGet_1013;
import com.mq511.pduser.net.NetSubmit_1006;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.OutlineContainer;
import com.mq511.pduser.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearch extends ActivityBase
{
	/**
	 * Message code for one carousel step; PHOTO_CHANGE_TIME is the delay in milliseconds between
	 * steps.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int PHOTO_CHANGE_TIME = 3000;
	
	/**
	 * Countdown length for startWaiting's runnable. Ticks run once a second starting one second
	 * after submit, showing 18, 17 … 0. The twentieth tick computes -1 and times out, about 20
	 * seconds after submit.
	 */
	private static int TIME_WAIT_DRIVER_REPLY = 18;
	
	private JazzyViewPager mViewPager = null;
	private List<ImgItem> mJazzItems = null;
	private FlowIndicator mFlowIndicatorView = null;
	private ImageView[] mImageViews = null;
	
	/**
	 * Set true in onResume and false in onStop; while false the handler stops scheduling further
	 * carousel steps.
	 */
	private boolean play = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 如果是跟新加载的ACTION，就把viewPager的item+1
				case MSG_CHANGE_PHOTO:
					if (mViewPager == null)
					{
						break;
					}
					int current = mViewPager.getCurrentItem();
					mViewPager.setCurrentItem(current + 1);
					if (play)
					{
						this.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
								PHOTO_CHANGE_TIME);
					}
					break;
				default:
					break;
			}
		}
	};
	
	
	/* 司机信息列表 */
	private ArrayList<DriverItem> driverItems;
	
	/**
	 * noCarLayout is shown when the driver list is empty; otherwise haveCarLayout is shown with
	 * one or two of the slot layouts below.
	 */
	private LinearLayout noCarLayout;
	private LinearLayout haveCarLayout;
	private RelativeLayout showCar1Layout;
	private RelativeLayout showCar2Layout;
	
	private RoundImageView driverImg1;
	private TextView destination1Tv;
	private TextView info1Tv;
	private TextView carNo1Tv;
	private Button submitBtn1;
	private Button deleteBtn1;
	
	private RoundImageView driverImg2;
	private TextView destination2Tv;
	private TextView info2Tv;
	private TextView carNo2Tv;
	private Button submitBtn2;
	private Button deleteBtn2;
	
	/**
	 * The drivers shown in slots one and two, taken from indexes 0 and 1 by setView. Only setView
	 * assigns them, so they keep the last shown entries after the list shrinks.
	 */
	private DriverItem driver1;
	private DriverItem driver2;
	
	/**
	 * Shared by the carousel adapter and both driver slots. Each of JazzPagerAdapter's
	 * constructor, setView1 and setView2 replaces it, so later carousel pages load with whichever
	 * options were built last.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Set to -1 when the launching Intent carries no order id; it is passed unchanged to the
	 * submit request and to ActivityWaitCar.
	 */
	private int orderId;
	
	private Dialog mDialog;
	private TextView waitTimeTv;
	/**
	 * Countdown ticks since the last startWaiting; mHandler and mRunnable drive the ticks and are
	 * recreated after stopWaiting clears them.
	 */
	private int waitTime = 0;
	private Handler mHandler;
	private Runnable mRunnable;
	
	private SoundPool sp;
	private int music;
	
	/**
	 * Handles driver replies pushed over UDP and relayed as broadcasts; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		private Dialog dialog;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if (action.equals(BROADCAST_ACTION_GET_UDP_DATA))
			{
				LogUtils.e("pduser", "用户端收到udp推送信息广播");
				if(intent != null)
				{
					// A missing method_id defaults to 0, which matches no case, so the broadcast
					// is ignored.
					int methodId = intent.getIntExtra("method_id", 0);
					String jsonData = intent.getStringExtra("get_udp_data_json");
					LogUtils.e("pduser", "methodId = " + methodId);
					LogUtils.e("pduser", "jsonData = " + jsonData);
					
					switch (methodId)
					{
						case METHOD_UDP_DRIVER_REPLY:		// 司机响应
							// The countdown is stopped before the dialog is dismissed so a pending
							// tick cannot later report that the driver did not answer.
							stopWaiting();
							if(mDialog != null && mDialog.isShowing())
							{
								mDialog.dismiss();
								mDialog = null;
							}
							try
							{
								int driverId = 0;
								int position = 0;
								JSONObject jsonObject = new JSONObject(jsonData);
								driverId = jsonObject.optInt("d_id", 0);
								// Linear search by driver id. If no entry matches, position ends
								// equal to size. Example: ids [7, 9] with d_id 9 stop at position
								// 1; d_id 5 leaves position 2 and leads to the error toast.
								for (position = 0; position < driverItems.size(); position ++)
								{
									if (driverItems.get(position).getDriverId() == driverId)
										break;
								}
								
								if (position < driverItems.size())
								{
									// Type 1 plays the tip sound, hands the order id and the
									// matched driver to ActivityWaitCar, and closes this screen.
									// Any other type is handled as a refusal.
									if (jsonObject.optInt("type") == 1)
									{
										// 播放音效
										sp.play(music, 1, 1, 0, 0, 1);
										
										Intent intent2 = new Intent(ActivitySearch.this, ActivityWaitCar.class);
										intent2.putExtra("order_id", orderId);
										intent2.putExtra("item", driverItems.get(position));
										startActivity(intent2);
										finish();
									}
									else
									{
										showAppointDialog();
										
										// 拒绝，更新界面，剔除此司机
										if(driver1.getDriverId() == driverItems.get(position).getDriverId())
										{
											driverItems.remove(driver1);
										}
										else
										{
											if(driver2.getDriverId() == driverItems.get(position).getDriverId())
											{
												driverItems.remove(driver2);
											}
										}
										
										// Redraws from the shortened list, so the driver that was
										// third moves into the freed slot.
										setView();
									}
								}
								else
								{
									showToast("服务器返回数据错误~");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						break;
					}
				}
			}
		}


		// Refusal notice sized to 85% of the screen width; for example, 1080 px gives 918 px.
		private void showAppointDialog()
		{
			dialog = new Dialog(ActivitySearch.this, R.style.showDialog);
			dialog.setContentView(getDialogView());
			dialog.setCancelable(false);
			// Back is disabled, but touching outside or pressing the button still closes it.
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = DensityTool.getScreenWidth(ActivitySearch.this) * 85 / 100;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 1f;
			dialog.show();
		}
		
		private View getDialogView()
		{
			View dialogView = getLayoutInflater().inflate(R.layout.show_msg_car, null);
			((ImageView)dialogView.findViewById(R.id.ico)).setBackgroundResource(R.drawable.driver_jj);
			((TextView) dialogView.findViewById(R.id.appoint_dialog_name)).setText("不接你，情非得已 \n请换辆车试试吧！");
			Button submitBtn = (Button) dialogView.findViewById(R.id.appoint_dialog_submit);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});
			return dialogView;
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_search);
		
		registerBroadcast();
		
		// The extra must hold a serializable ArrayList of DriverItem. When it is null, views,
		// listeners and the SoundPool are not set up, while the receiver stays registered.
		driverItems = (ArrayList<DriverItem>) getIntent().getSerializableExtra("list");
		orderId = getIntent().getIntExtra("order_id", -1);
		
		if(driverItems == null)
		{
			showToast("数据出错~");
		}
		else
		{
			// 显示头部
			initView();
			// 设置监听器
			initListener();
			
			// Up to 5 simultaneous streams on the system stream; music holds the loaded sound id
			// that the receiver plays.
			sp = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
			music = sp.load(this, R.raw.tip, 1);
		}
	}

	private void initView()
	{
		mViewPager = (JazzyViewPager) findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator) findViewById(R.id.commerce_header_indicator);
		
		// 获取头部轮播图
		getHeaderPager();
		
		noCarLayout = (LinearLayout) findViewById(R.id.aty_search_no_car_layout);
		haveCarLayout = (LinearLayout) findViewById(R.id.aty_search_show_car_layout);
		showCar1Layout = (RelativeLayout) findViewById(R.id.aty_search_show_car1_layout);
		showCar2Layout = (RelativeLayout) findViewById(R.id.aty_search_show_car2_layout);
		
		driverImg1 = (RoundImageView) findViewById(R.id.aty_search_headimg1);
		destination1Tv = (TextView) findViewById(R.id.aty_search_car1_destination);
		info1Tv = (TextView) findViewById(R.id.aty_search_car1_info);
		carNo1Tv = (TextView) findViewById(R.id.aty_search_car1_car_no);
		submitBtn1 = (Button) findViewById(R.id.aty_search_submit_btn1);
		deleteBtn1 = (Button) findViewById(R.id.aty_search_delete_btn1);
		
		driverImg2 = (RoundImageView) findViewById(R.id.aty_search_headimg2);
		destination2Tv = (TextView) findViewById(R.id.aty_search_car2_destination);
		info2Tv = (TextView) findViewById(R.id.aty_search_car2_info);
		carNo2Tv = (TextView) findViewById(R.id.aty_search_car2_car_no);
		submitBtn2 = (Button) findViewById(R.id.aty_search_submit_btn2);
		deleteBtn2 = (Button) findViewById(R.id.aty_search_delete_btn2);
		
		setView();
	}

	/**
	 * 获取头部图片翻页
	 */
	private void getHeaderPager() 
	{
	    new NetGet_1013(new NetGet_1013.Callback()
	    {
	    	@Override
	    	public void onSuccess(final String aJsonResult)
	    	{
	    		try
				{
					JSONObject jsonObj = new JSONObject(aJsonResult);
					// A missing list array leaves jsonArray null; the length call then throws, and
					// the catch shows the retry toast.
					JSONArray jsonArray = jsonObj.optJSONArray("list");
					mJazzItems = new ArrayList<ImgItem>();
					mJazzItems.clear();
					for(int i=0; i<jsonArray.length(); i++)
					{
						ImgItem item = new ImgItem();
						JSONObject obj = (JSONObject) jsonArray.get(i);
						item.setAd_id(obj.optInt("ad_id"));
						item.setImg(obj.optString("img"));
						item.setLink(obj.optString("link"));
						mJazzItems.add(item);
					}
					
					// initPager runs only with at least one image, because the adapter and page
					// listener divide by the list size.
					if(mJazzItems != null && mJazzItems.size() > 0)
					{
						initPager();
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showToast("出现异常，请重新返回搜索！");
				}
	    	}
	    	
	    	@Override
	    	public void onFail(final int aResult, final String aMsg)
	    	{
	    		// Failure feedback is posted to the UI thread before touching the log and toast.
	    		runOnUiThread(new Runnable(){
	    			@Override
	    			public void run()
	    			{
	    				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
	    				if (StringUtils.isEmpty(aMsg))
	    				{
	    					showToast("操作失败! ");
	    				}
	    				else
	    				{
	    					showToast(aMsg);
	    				}
	    			}
	    		});
	    	}
	    });
	}

	/**
	 * 设置图片
	 * */
	private void initPager()
	{
		LinearLayout.LayoutParams layoutParams;

		int width = SysUtils.getScreenWidth(this);
		// Banner width is the screen width minus 36 dp and 18 px, and height keeps a 640:300
		// ratio. Example: 1080 px at density 3 gives 1080 - 108 - 18 = 954 wide and 954 * 300 /
		// 640 = 447 high.
		layoutParams = new LinearLayout.LayoutParams(width - SysUtils.dip2px(this, 36) - 18,
				(width - SysUtils.dip2px(this, 36) - 18) * 300 / 640);
		mImageViews = new ImageView[mJazzItems.size()];
		for (int i = 0; i < mImageViews.length; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(layoutParams);
			mImageViews[i] = imageView;
		}
		// The indicator counts the real images, not the virtual page count.
		mFlowIndicatorView.setCount(mJazzItems.size());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new JazzPagerAdapter());
		mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 当只有一个广告或者是没有广告时
				if (mJazzItems.size() == 0 || mJazzItems.size() == 1)
				{
					return true;
				}
				return false;
			}
		});
	}

	private class JazzPagerAdapter extends PagerAdapter
	{

		private JazzPagerAdapter()
		{
			super();
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.NONE) // 默认效果
					.showImageOnLoading(R.drawable.shop_head_default) // 图片加载过程中显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build();
		}

		@Override
		public int getCount()
		{
			// A virtually endless page count; instantiateItem maps each page to an image by
			// modulo. The pager starts at page 0, so only forward movement reaches new pages.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// Pages may be wrapped in an OutlineContainer, so the page view is matched against its
			// first child.
			if (view instanceof OutlineContainer)
			{
				return ((OutlineContainer) view).getChildAt(0) == obj;
			}
			else
			{
				return view == obj;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View view, int index)
		{
			// Maps the virtual index to an image; with 3 images, index 7 gives 7 % 3 = 1.
			int position = index % mJazzItems.size();
			LinearLayout.LayoutParams ll;
			int width = SysUtils.getScreenWidth(getApplicationContext());
			ll = new LinearLayout.LayoutParams(width - SysUtils.dip2px(getApplicationContext(), 36) - 18,
					(width - SysUtils.dip2px(getApplicationContext(), 36) - 18) * 300 / 640);
			ImageView img = new ImageView(getApplicationContext());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(ll);
			ImageLoader.getInstance().displayImage("http://img.carpool.example/" + mJazzItems.get(position).getImg(), img, options);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					
				}
			});
			
			((ViewPager) view).addView(img, 0);
			// Registers the page with the pager under the wrapped position, not the virtual index.
			mViewPager.setObjectForPosition(img, position);
			return img;
		}

	}

	private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Wraps the virtual page so the indicator receives 0 to size-1.
			position = position % mJazzItems.size();
			mFlowIndicatorView.setSeletion(position);
		}
	}
	
	/**
	 * Empty list shows the no-car layout; one entry fills slot one only; two or more fill both
	 * slots from indexes 0 and 1, and later entries wait until earlier ones are removed.
	 */
	private void setView()
	{
		if(driverItems.size() == 0)
		{
			noCarLayout.setVisibility(View.VISIBLE);
			haveCarLayout.setVisibility(View.GONE);
		}
		else
		{
			noCarLayout.setVisibility(View.GONE);
			haveCarLayout.setVisibility(View.VISIBLE);
			
			if(driverItems.size() == 1)
			{
				showCar1Layout.setVisibility(View.VISIBLE);
				showCar2Layout.setVisibility(View.GONE);
				
				driver1 = driverItems.get(0);
				setView1(driver1);
			}
			else
			{
				showCar1Layout.setVisibility(View.VISIBLE);
				showCar2Layout.setVisibility(View.VISIBLE);
				driver1 = driverItems.get(0);
				setView1(driver1);
				driver2 = driverItems.get(1);
				setView2(driver2);
			}
		}
	}
	
	private void setView1(DriverItem driverItem)
	{
		// Avatar options fall back to the default head image while loading, for an empty URI, and
		// on failure.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.NONE)
		.showImageOnLoading(R.drawable.sys_user_head_img2)
		.showImageForEmptyUri(R.drawable.sys_user_head_img2)
		.showImageOnFail(R.drawable.sys_user_head_img2)
		.cacheInMemory(true)
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
		.build();
		
		destination1Tv.setText("目的地：" + driverItem.getDestination());
		// Shows remaining seats, distance in metres and match score in one line.
		info1Tv.setText("空座" + driverItem.getRemainSeat() + "位 距你" + driverItem.getDistance() + "m 匹配值 " + driverItem.getMateScore());
		carNo1Tv.setText(driverItem.getCarNo());
		ImageLoader.getInstance().displayImage("http://img.carpool.example/" + driverItem.getImgS(), driverImg1, options);
	}
	
	private void setView2(DriverItem driverItem)
	{
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.NONE)
		.showImageOnLoading(R.drawable.sys_user_head_img2)
		.showImageForEmptyUri(R.drawable.sys_user_head_img2)
		.showImageOnFail(R.drawable.sys_user_head_img2)
		.cacheInMemory(true)
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
		.build();
		
		destination2Tv.setText("目的地：" + driverItem.getDestination());
		info2Tv.setText("空座" + driverItem.getRemainSeat() + "位 距你" + driverItem.getDistance() + "m 匹配值 " + driverItem.getMateScore());
		carNo2Tv.setText(driverItem.getCarNo());
		ImageLoader.getInstance().displayImage("http://img.carpool.example/" + driverItem.getImgS(), driverImg2, options);
	}
	
	private void initListener()
	{
		View backImg = findViewById(R.id.aty_user_back_img);
		backImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		showCar1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Opens the route screen only when both end coordinates are positive; zero or
				// negative values fall back to the driver map.
				if(driver1.getEnd_latitude() > 0 && driver1.getEnd_longitude() >0)
				{
					Intent intent = new Intent(ActivitySearch.this,ActivityCarLine.class);
					intent.putExtra("item", driver1);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(ActivitySearch.this,ActivityDriverMap.class);
					intent.putExtra("item", driver1);
					startActivity(intent);
				}
				
			}
		});
		
		showCar2Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(driver2.getEnd_latitude() > 0 && driver2.getEnd_longitude() >0)
				{
					Intent intent = new Intent(ActivitySearch.this,ActivityCarLine.class);
					intent.putExtra("item", driver2);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(ActivitySearch.this,ActivityDriverMap.class);
					intent.putExtra("item", driver2);
					startActivity(intent);
				}
			}
		});
		
		submitBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				submitOrder(driver1.getDriverId());
			}
		});
		
		submitBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				submitOrder(driver2.getDriverId());
			}
		});
		
		deleteBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Removes the shown driver and redraws, which moves the next driver into this slot
				// or shows the empty layout.
				driverItems.remove(driver1);
				
				setView();
			}
		});
		
		deleteBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				driverItems.remove(driver2);
				
				setView();
			}
		});
	}
	
	private void submitOrder(int driverId)
	{
		// 申请派单
		showWaitDriverDialog();
		
		new NetSubmit_1006(orderId, driverId, new NetSubmit_1006.Callback() {

			@Override
			public void onSuccess(final String aJsonResult)
			{
				LogUtils.d("pduser", "提交司机申请成功");
			}

			@Override
			public void onFail(final int aResult, final String aMsg)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(mDialog != null && mDialog.isShowing())
						{
							mDialog.dismiss();
							mDialog = null;
						}

						stopWaiting();
						
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg))
						{
							showToast("操作失败! " + aResult);
						}
						else
						{
							showToast(aMsg);
						}
					}
				});
			}
		});
		
		// Started after the request is issued; startWaiting resets any earlier countdown.
		startWaiting();
	}
	
	private void showWaitDriverDialog()
	{
		mDialog = new Dialog(this, R.style.showDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_wait_driver, null);
		mDialog.setContentView(view);

		waitTimeTv = (TextView) view.findViewById(R.id.dialog_wait_driver_text);
		waitTimeTv.setText("等待司机中...");
		// The user cannot close this dialog; only a reply, a failure or the timeout dismisses it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	private void startWaiting()
	{
		// Both are recreated lazily because stopWaiting nulls them.
		if(mHandler == null)
		{
			mHandler = new Handler();
		}
		
		if(mRunnable == null)
		{
			mRunnable = new Runnable() {
				
				@Override
				public void run()
				{
					// Remaining seconds shown on this tick. The text is set before the timeout
					// check, so the last tick briefly shows -1.
					int second = TIME_WAIT_DRIVER_REPLY - waitTime;
					
					if(waitTimeTv != null)
					{
						waitTimeTv.setText("等待司机..." + second);
					}
					
					waitTime ++;
					
					// 超时无应答
					if(second < 0)
					{
						showToast("司机无应答！");
						
						stopWaiting();
						
						if(mDialog != null && mDialog.isShowing())
						{
							mDialog.dismiss();
							mDialog = null;
						}
					}
					else
					{
						mHandler.postDelayed(this, 1000);
					}
				}
			};
		}
		
		// Resetting waitTime and removing any pending tick restarts the countdown from 18, so a
		// second submit never runs two tick chains.
		waitTime = 0;
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 1000);
	}
	
	private void stopWaiting()
	{
		// Removes the pending tick and drops both handler and runnable, so the next startWaiting
		// builds fresh ones.
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
		}
		if (mRunnable != null)
		{
			mRunnable = null;
		}
	}
	
	/**
	 * 注册广播
	 */
	private void registerBroadcast()
	{
		IntentFilter intentFilter = new IntentFilter();
		// Only the UDP data action is delivered to the receiver.
		intentFilter.addAction(BROADCAST_ACTION_GET_UDP_DATA);
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stopping the countdown keeps queued ticks from touching the dialog after the screen is
		// destroyed; unregistering pairs with registerBroadcast in onCreate.
		stopWaiting();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the carousel from queuing more steps; a step already queued still runs once.
		play = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		play = true;
		if (handler != null)
		{
			// Starts a carousel chain 3000 ms after each resume.
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}
}
