/*
 * Shows the detail page for one ware: the id comes from the launching intent, a network request
 * fills a shared detail item, and its fields then drive the labels, a header image carousel and a
 * vertical list of tappable images. The detail item and the want-buy counter are filled by the
 * load callback and later read by the price-reveal callback and the want-buy button. Outcome
 * messages from every network callback go through one handler that shows them as toasts. initPager
 * builds one image view per carousel entry, and the adapter and page listener read those views and
 * the entry list.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.shop.ActivityPhotos;
import com.mq511.pduser.model.CommerceDetailsItem;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.net.NetGet_1049;
import com.mq511.pduser.net.NetSubmit_1059;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.GuaGuaLe;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类说明：购物详情
 * 
 */
public class ActivityCommerceLinesDetails extends ActivityBase
{
	private ImageView mBack;

	private GuaGuaLe mGuaGuale;

	private Button mWantBuy, mEvaluation;

	// 轮播图
	private JazzyViewPager mViewPager = null;
	/**
	 * Carousel entries, parallel to mImageViews by index; the adapter's page count is this list's
	 * size.
	 */
	private List<ImgItem> mJazzItems = null;
	private ImageView[] mImageViews;
	private FlowIndicator mFlowIndicatorView = null;

	/**
	 * num holds the displayed want-buy count, seeded from the loaded detail and incremented after
	 * each successful want-buy submit.
	 */
	private int ware_id = 0, num = 0;

	/**
	 * Created in onCreate before the request starts and filled in the load callback; the GuaGuaLe
	 * finish callback reads its price from here.
	 */
	private CommerceDetailsItem item = null;

	// 控件
	private LinearLayout containerLayout;

	// 顶部信息
	private TextView mName, mPrice, mGuaGualeShow;

	// 商品图片
	private ImageView mGoodImg, imageView;

	private ScrollView scrollview;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Every network callback sends what 0 with a string in obj, and this shows that string as a
	 * toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				ActivityCommerceLinesDetails.this.showToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_commerce_lines_details);

		// A missing extra also yields 0, so both cases finish the screen before any view is looked
		// up or any request is sent.
		ware_id = getIntent().getIntExtra("ware_id", 0);
		if (ware_id == 0)
		{
			showToast("数据出错了~");
			finish();
			return;
		}
		item = new CommerceDetailsItem();
		// The image list built in the load callback uses these options, so they must exist before
		// getDetailsData runs.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaul).showImageForEmptyUri(R.drawable.defaul).showImageOnFail(R.drawable.defaul).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		initListener();
		getDetailsData(ware_id);
	}

	private DisplayImageOptions options;

	private void initView()
	{
		mBack = (ImageView) findViewById(R.id.sys_header_back_img);
		mGuaGuale = (GuaGuaLe) findViewById(R.id.guaguale);
		mWantBuy = (Button) findViewById(R.id.want_buy);
		mEvaluation = (Button) findViewById(R.id.evaluation);
		mViewPager = (JazzyViewPager) findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator) findViewById(R.id.commerce_header_indicator);
		containerLayout = (LinearLayout) findViewById(R.id.aty_commerce_detail_container);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		mName = (TextView) findViewById(R.id.name);
		mPrice = (TextView) findViewById(R.id.price);
		mGoodImg = (ImageView) findViewById(R.id.good_img);
		mGuaGualeShow = (TextView) findViewById(R.id.guaguale_show);

		// While a finger is down or moving, the enclosing ScrollView is told not to intercept, so
		// strokes on this view are not taken as scrolls. On ACTION_UP interception is allowed
		// again. Returning false lets the view still handle the event itself.
		mGuaGuale.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
					scrollview.requestDisallowInterceptTouchEvent(false);
				else
					scrollview.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// When the view reports it has finished, the UI is changed through runOnUiThread. The view
		// is hidden and the price_show label and market price appear in its place.
		mGuaGuale.setmCallBack(new GuaGuaLe.CallBack()
		{
			@Override
			public void onFinish()
			{
				ActivityCommerceLinesDetails.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mGuaGuale.setVisibility(View.GONE);
						mGuaGualeShow.setVisibility(View.VISIBLE);
						mPrice.setVisibility(View.VISIBLE);
						mPrice.setText("￥市场价" + item.getPrice());
					}
				});
			}
		});
	}

	private void initListener()
	{
		mBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 评论
		mEvaluation.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("ware_id", ware_id);
				startActivity(ActivityCommerceEvaluation.class, bundle);
			}
		});
		// 想买
		mWantBuy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On success the local counter and label rise by one and no reload is done, so the
				// count shown is the one loaded plus this screen's own submits.
				LoadingDialog.show(ActivityCommerceLinesDetails.this);
				new NetSubmit_1059(ware_id, new NetSubmit_1059.Callback()
				{
					@Override
					public void onSuccess(String aJsonResult)
					{
						LoadingDialog.dismiss();
						num++;
						mWantBuy.setText("想买：" + num);
						Message msg = new Message();
						msg.obj = "操作成功！";
						msg.what = 0;
						handler.sendMessage(msg);
					}

					@Override
					public void onFail(int aResult, String aMsg)
					{
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						Message msg = new Message();
						msg.obj = "操作失败！";
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
			}
		});
	}

	/**
	 * @功能说明：网络获取商品详情数据
	 */
	private void getDetailsData(int ware_id)
	{
		// Fills item from the response, then sets the labels, builds the carousel and appends the
		// image list, in that order. An exception at any step, such as a want_buy that
		// Integer.parseInt cannot read or a missing list_head array, jumps to the catch block, so
		// later steps are skipped and only the parse-error toast is shown.
		LoadingDialog.show(this);
		new NetGet_1049(ware_id, new NetGet_1049.Callback()
		{
			@Override
			public void onSuccess(String aJsonResult)
			{
				LoadingDialog.dismiss();
				try
				{
					// 商品详情
					JSONObject jsonObject = new JSONObject(aJsonResult);
					item.setWare_id(jsonObject.optInt("ware_id"));
					item.setWant_buy(jsonObject.optString("want_buy"));
					item.setName(jsonObject.optString("name"));
					item.setPrice_show(jsonObject.optString("price_show"));
					item.setPrice(jsonObject.optDouble("price"));
					item.setComment_number(jsonObject.optString("comment_number"));
					if (item != null)
					{
						mName.setText(item.getName());
						mWantBuy.setText("想买:" + item.getWant_buy());
						num = Integer.parseInt(item.getWant_buy());
						// The GuaGuaLe view takes its text from price_show through the mText
						// field, and the same text is set on the label shown after it finishes.
						mGuaGuale.mText = item.getPrice_show();
						mGuaGualeShow.setText(item.getPrice_show());
						mEvaluation.setText("评论:" + item.getComment_number());
						String imgurl = jsonObject.optString("img");
						// Image names from the response are relative; each is appended to a fixed
						// host prefix before loading.
						mImageLoader.displayImage("http://img.example/" + imgurl, mGoodImg);
					}
					// 获取轮播图集合
					JSONArray listhead = jsonObject.optJSONArray("list_head");
					mJazzItems = new ArrayList<ImgItem>();
					ImgItem img;
					mJazzItems.clear();
					for (int i = 0; i < listhead.length(); i++)
					{
						img = new ImgItem();
						img.setImg(((JSONObject) listhead.get(i)).optString("img"));
						mJazzItems.add(img);
					}
					// The carousel is set up only when at least one entry was parsed, so initPager
					// can index mJazzItems without a size check.
					if (mJazzItems != null && mJazzItems.size() > 0)
						initPager();

					JSONArray ImgList = jsonObject.optJSONArray("list");
					// Entries with an empty img are skipped. If the array is absent or empty, the
					// whole container is hidden.
					if (ImgList != null && ImgList.length() > 0)
					{
						for (int i = 0; i < ImgList.length(); i++)
						{
							final String imgName = ((JSONObject) ImgList.get(i)).optString("img");
							if (StringUtils.isEmpty(imgName))
								continue;
							// Each new view is also stored in the imageView field, so after the
							// loop the field refers only to the last image added.
							imageView = new ImageView(ActivityCommerceLinesDetails.this);
							imageView.setAdjustViewBounds(true);
							imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							mImageLoader.displayImage("http://img.example/" + imgName, imageView, options);
							imageView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(mContext, ActivityPhotos.class);
									// Only this single image name is passed under PicList, not the
									// whole list.
									intent.putExtra("PicList", imgName);
									startActivity(intent);
								}
							});
							containerLayout.addView(imageView);
						}
					}
					else
						containerLayout.setVisibility(View.GONE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "数据解析异常！";
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFail(int aResult, String aMsg)
			{
				LoadingDialog.dismiss();
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				Message msg = new Message();
				if (StringUtils.isEmpty(aMsg))
					msg.obj = "操作失败!";
				else
					msg.obj = aMsg;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}

	private void initPager()
	{
		int ScreenWidth = SysUtils.getScreenWidth(this);
		// Width is screen width minus dip2px(36) minus 18 px, and height keeps a 640:300 ratio
		// using integer division. For a 1080 px screen where dip2px returns 108, width is 954 and
		// height is 954*300/640 = 447.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((ScreenWidth - SysUtils.dip2px(this, 36.0F) - 18), (ScreenWidth - SysUtils.dip2px(this, 36.0F) - 18) * 300 / 640);
		// 需要取的最佳图片宽
		mImageViews = new ImageView[mJazzItems.size()];
		for (int i = 0; i < mImageViews.length; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			mImageViews[i] = imageView;
		}
		mFlowIndicatorView.setCount(mJazzItems.size());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new JazzPagerAdapter());
		mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
		// Returning true consumes every touch when there are zero or one entries, so the pager
		// cannot be swiped. With two or more entries the pager handles touches normally.
		mViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return mJazzItems.size() == 0 || mJazzItems.size() == 1;
			}
		});

	}

	private class JazzPagerAdapter extends PagerAdapter
	{
		private DisplayImageOptions head_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.details_head_default).showImageForEmptyUri(R.drawable.details_head_default).showImageOnFail(R.drawable.details_head_default).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount()
		{
			return mJazzItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// JazzyViewPager may wrap a page in an OutlineContainer, so the page's first child is
			// compared with the key object instead of the container itself.
			if (view instanceof OutlineContainer)
				return ((OutlineContainer) view).getChildAt(0) == obj;
			else
				return view == obj;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View view, final int position)
		{
			// The image views are created once in initPager and reused here, so instantiating a
			// position again reloads into the same view.
			ImageLoader.getInstance().displayImage("http://img.example/" + mJazzItems.get(position).getImg(), mImageViews[position], head_options);
			mImageViews[position].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			((ViewPager) view).addView(mImageViews[position], 0);
			// Registers the view with the pager so it can look the page up by position for
			// transitions and for destroyItem.
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}
	}

	private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			// Keeps the indicator dot in step with the selected carousel page.
			mFlowIndicatorView.setSeletion(position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Only the last list image is cleared, because the field holds just that one. The
		// backgrounds are then dropped and a garbage collection is requested.
		if (imageView != null)
			imageView.setImageBitmap(null);
		if (containerLayout != null)
			containerLayout.setBackground(null);
		if (mGuaGuale != null)
			mGuaGuale.setBackground(null);

		System.gc();
	}

}
