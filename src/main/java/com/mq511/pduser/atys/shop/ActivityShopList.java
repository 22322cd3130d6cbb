/*
 * Shows a searchable, paged list of shops under an auto-advancing image carousel. onCreate builds
 * the views, requests the carousel through NetGet_1033 and requests the first page through
 * NetGet_1014. The fields keyword, mtype and page hold the current query, and onRefresh and
 * onLoadMore reuse them so paging keeps the active filter. Searches from the keyboard and from the
 * category dialog go through UpateData, which always rebuilds the adapter. Pull-to-refresh,
 * load-more and the retry button go through getDataFormNet, which can also append rows. The
 * handler advances the carousel every PHOTO_CHANGE_TIME ms while play is true, and onResume and
 * onStop toggle that flag.
 */
package com.mq511.pduser.atys.shop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.ActivityWebView;
import com.mq511.pduser.atys.shop.adapter.ShopListAdapter;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.model.SearchTypeItem;
import com.mq511.pduser.model.ShopItem;
import com.mq511.pduser.net.NetGet_1014;
import com.mq511.pduser.net.NetGet_1033;
import com.mq511.pduser.net.NetGet_1034;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.MyListView.XListView;
import com.mq511.pduser.view.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityShopList extends ActivityBase implements XListView.IXListViewListener {
	
	/**
	 * Delay in milliseconds between automatic carousel steps, used both when the loop is first
	 * scheduled in onResume and when the handler reschedules itself.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	private static final int MSG_CHANGE_PHOTO = 1;
	
	private JazzyViewPager mViewPager = null;
	private FlowIndicator mFlowIndicatorView = null;
	
	/**
	 * Carousel entries from the last successful NetGet_1033 response. It stays null until then,
	 * and initPager only runs once it holds at least one item.
	 */
	private List<ImgItem> mJazzItems = null;
	
	private XListView mXList;
	
	/**
	 * One-based page number of the last requested shop page; onLoadMore increments it, and every
	 * fresh query resets it to 1.
	 */
	private int page = 1;
	private String keyword = "";
	private ShopListAdapter mAdapter;
	
	/**
	 * Category filter sent with each shop request, where 0 is the value used when no category is
	 * chosen. Type buttons whose type matches it are drawn as selected.
	 */
	private int mtype = 0;
	
	/**
	 * Gates the handler's self-rescheduling: once onStop clears it, the next pending step still
	 * runs but schedules no further one.
	 */
	private boolean play = false;
	
	private Button shopJoinSelfBtn,searchBtn,typeBtn;
	private EditText searchEt;
	private Dialog dialog;
	private TextView mTxtNeterr;
	private Button mLoadingFailedbtn;
	
	// 加载时圆圈
	private View loadingView,loadingFailedView;
	
	private ArrayList<ShopItem> shopList;
	/**
	 * Categories cached after the first successful NetGet_1034 call, so later taps on the type
	 * button reuse them without another request.
	 */
	private ArrayList<SearchTypeItem> searchTypeItems;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				// Moves one page forward. The adapter's very large count means the index keeps
				// growing, and instantiateItem maps it back onto the real items with a modulo.
				int index = mViewPager.getCurrentItem();
				mViewPager.setCurrentItem(index + 1);
				if (play) {
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
				}
				break;
			}
		};
	};
	
	/**
	 * Text handed to setRefreshTime in onLoad. It keeps this initial value until onRefresh stores
	 * a formatted timestamp.
	 */
	private String date = "刚刚";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_shop_list);
		searchTypeItems = new ArrayList<SearchTypeItem>();
		initView();
		initListener();
		// The first load uses Atype 0, so it either creates the adapter or installs an empty one
		// when no shops come back.
		getDataFormNet(keyword, mtype, page, 0);
	}

	private void initView() {
		mViewPager = (JazzyViewPager)findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator)findViewById(R.id.commerce_header_indicator);
		// Starts the carousel request as soon as the pager views are found, so the pager is ready
		// to set up when the response arrives.
		getCarouselData();
		searchEt = (EditText) findViewById(R.id.aty_shop_list_edittext);
		shopJoinSelfBtn = (Button) findViewById(R.id.aty_shop_list_shop_join_self);
		searchBtn = (Button) findViewById(R.id.aty_shop_list_search_btn);
		typeBtn = (Button) findViewById(R.id.aty_shop_list_type_btn);
		// 加载时圆圈
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mTxtNeterr = (TextView)findViewById(R.id.txt_neterr);
		mLoadingFailedbtn = (Button)findViewById(R.id.bn_refresh);
				
		mXList = (XListView)findViewById(R.id.aty_shop_list_listview);
		mXList.setXListViewListener(this);
		// Both pull gestures are enabled; onRefresh and onLoadMore below are the callbacks they
		// trigger.
		mXList.setPullLoadEnable(true);
		mXList.setPullRefreshEnable(true);
	}
	
	private void getCarouselData() {
		new NetGet_1033(new NetGet_1033.Callback() {
			
			@Override
			public void onSuccess(String aJsonResult) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONObject(aJsonResult).optJSONArray("list");
					// A new list is built on each response, so a later response replaces the
					// carousel items instead of adding to them.
					mJazzItems = new ArrayList<ImgItem>();
					mJazzItems.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						ImgItem item = new ImgItem();
						JSONObject obj = (JSONObject)jsonArray.get(i);
						item.setWare_id(obj.optInt("shop_id"));
						item.setAd_id(obj.optInt("ad_id"));
						item.setImg(obj.optString("img"));
						item.setLink(obj.optString("link"));
						item.setType(obj.optInt("type"));
						mJazzItems.add(item);
					}
					// initPager is only called with a non-empty list, so the modulo by
					// mJazzItems.size() in the adapter and in the page listener never divides by
					// zero.
					if (mJazzItems != null && mJazzItems.size() > 0) {
						initPager();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "出现异常，请重新打开！";
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFail(int aResult, String aMsg) {
				LoadingDialog.dismiss();
				Message msg = new Message();
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				if(StringUtils.isEmpty(aMsg)){
					msg.obj = "操作失败!";
				}else{
					msg.obj =  aMsg;
				}
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	
	private void initPager(){
		int width = SysUtils.getScreenWidth(this);
		// Width is the screen width minus 36dp and 18px, and the height keeps a 640:300 ratio. At
		// 1080px width and 3x density: 1080 - 108 - 18 = 954, and 954 * 300 / 640 = 447.
		LinearLayout.LayoutParams mLayoutParams =  new LinearLayout.LayoutParams(width-SysUtils.dip2px(this, 36)-18, (width-SysUtils.dip2px(this, 36)-18)*300/640);
		mFlowIndicatorView.setCount(mJazzItems.size());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new JazzPagerAdapter());
		mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so a carousel with a single image cannot be
				// swiped.
				if(mJazzItems.size() == 0 || mJazzItems.size() == 1){
					return true;
				}
				return false;
			}
		});
	}
	
	private void initListener() {
		
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		shopJoinSelfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ActivityShopManager.class);
			}
		});
		
		mXList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped, and the adapter row is taken at position - 1, so list
				// positions run one ahead of adapter indexes.
				if(position>0){
					int shop_id = mAdapter.getList().get(position-1).getShopId();
					Intent intent = new Intent(ActivityShopList.this, ActivityShopDetail.class);
					intent.putExtra("shop_id", shop_id);
					startActivity(intent);
				}
			}
		});
		
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry button shows the spinner again and reloads page 1 with the current
				// keyword and category, replacing the rows (Atype 0).
				loadingView.setVisibility(View.VISIBLE);
				loadingFailedView.setVisibility(View.GONE);
				page = 1;
				getDataFormNet(keyword, mtype, page, 0);
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword = searchEt.getText().toString().trim();
				page = 1;
				mtype = 0;
				// The button search clears the category filter and sends the trimmed keyword even
				// when it is empty, unlike the keyboard search below, which rejects an empty
				// keyword.
				getDataFormNet(keyword, 0, page, 0);
			}
		});
		
		typeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSearchType();
			}
		});
		
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This local keyword shadows the field; the field is updated only after the
				// keyword passes the emptiness check.
				String keyword = searchEt.getText().toString().trim();
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
				        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
					if (StringUtils.isEmpty(keyword)) {
						showToast("请输入搜索关键字");
						// Returning true marks the search or enter action as handled; any other
						// action returns false and keeps its default behavior.
						return true;
					} else {
						ActivityShopList.this.keyword = keyword;
						page = 1;
						mtype = 0;
						UpateData(keyword, 0, page, 0);
						return true;
					}
				}
				return false;
			}
		});
		
	}
	
	private void getSearchType() {
		// Categories are fetched only while the cache is empty. If the server returns an empty
		// list, the cache stays empty, so each tap requests again and then shows the no-category
		// toast.
		if (searchTypeItems.isEmpty()) {
			
			LoadingDialog.show(this, "正在获取类别...");
			
			new NetGet_1034(new com.mq511.pduser.net.NetGet_1034.Callback() {
				
				@Override
				public void onSuccess(String aJsonResult) {
					LoadingDialog.dismiss();
					try {
						JSONArray jsonArray = new JSONObject(aJsonResult)
								.optJSONArray("list");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							SearchTypeItem item = new SearchTypeItem();
							item.setType(obj.optInt("type"));
							item.setName(obj.optString("name"));
							searchTypeItems.add(item);
						}
						
						// The dialog opens only after the parsed items are in the cache, because
						// getDialogView builds its buttons from searchTypeItems.
						showTypeDialog();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(final int aResult, final String aMsg) {

					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.dismiss();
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
			
		} else {
			showTypeDialog();
		}
	}
	
	private void showTypeDialog(){
		if (searchTypeItems.isEmpty()) {
			showToast("暂无类别~");
		} else {
			dialog = new Dialog(this, R.style.showDialog);
			dialog.setContentView(getDialogView());
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Places the dialog just under the type button. With the button top at 300px on
			// screen, a height of 120px and a DensityTool.getSbarHeight of 72px, y = 300 + 120 + 2
			// - 72 = 350.
			int[] location = new int[2];
			typeBtn.getLocationOnScreen(location);
			lp.x = 0;
			lp.y = location[1] + typeBtn.getHeight() + 2
					- DensityTool.getSbarHeight(this);
			lp.width = DensityTool.getScreenWidth(this);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 1.0f;
			// A zero dim amount leaves the list behind the dropdown undimmed.
			lp.dimAmount = 0.0f;
			dialog.show();
		}
	}
	
	private View getDialogView() {
		LinearLayout dialogView = new LinearLayout(this);
		dialogView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogView.setOrientation(LinearLayout.VERTICAL);
		dialogView.setBackgroundColor(getResources().getColor(R.color.white));
		// Padding is converted from dp; the 6px button margins below are plain pixels.
		int d10 = DensityTool.dipTopx(this, 10);
		dialogView.setPadding(d10, d10, d10, d10);
		dialogView.removeAllViews();

		int i = 0;
		LinearLayout layout = null;
		for (i = 0; i < searchTypeItems.size(); i++) {
			Button button = new Button(this);
			button.setText(searchTypeItems.get(i).getName());
			button.setBackgroundResource(R.drawable.type_item_item);
			button.setTextSize(13);
			final int type = searchTypeItems.get(i).getType();
			// Width 0 with weight 1 makes the buttons in one row share its width equally. With 6
			// categories, the first row holds 4 buttons and the second holds 2, each taking half
			// of that row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					DensityTool.dipTopx(this, 36));
			params.leftMargin = 6;
			params.rightMargin = 6;
			params.topMargin = 6;
			params.bottomMargin = 6;
			params.weight = 1;
			button.setLayoutParams(params);

			if (mtype == type)
				button.setBackgroundResource(R.drawable.type_item_sel);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A category choice records the new filter, keeps the keyword now in the box,
					// and restarts at page 1 through UpateData.
					mtype = type;
					dialog.dismiss();
					keyword = searchEt.getText().toString().trim();
					page = 1;
					UpateData(keyword, type, page, 0);
				}
			});

			// four type buttons per row
			if (i % 4 == 0) {
				layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				dialogView.addView(layout);
			}
			// layout is never null here, because the first pass (i = 0) satisfies i % 4 == 0 and
			// creates a row.
			layout.addView(button);
		}
		return dialogView;
	}
	
	
	/**
	 * Atype 0 replaces the adapter rows and 1 appends a page. The first non-empty result creates
	 * the adapter. An empty first page empties the list; an empty later page only shows a toast.
	 */
	private void getDataFormNet(String keyword,int type,int page,final int Atype){
		new NetGet_1014(keyword,type,page,new NetGet_1014.Callback() {
			
			@Override
			public void onSuccess(String aJsonResult) {
				// Success re-enables load-more, hides the spinner and ends any pull animation
				// before the response is parsed.
				mXList.setPullLoadEnable(true);
				loadingView.setVisibility(View.GONE);
				onLoad();
				try {
					shopList = new ArrayList<ShopItem>();
					JSONArray jsonArray = new JSONObject(aJsonResult)
							.optJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						ShopItem item = new ShopItem();
						item.setShopId(obj.optInt("shop_id"));
						item.setShopName(obj.optString("name"));
						item.setShopImg(obj.optString("img"));
						item.setDistance(obj.optInt("distance"));
						item.setTravelSubsidy(obj.optString("travel_subsidy"));
						item.setRecommend(obj.optString("recommend"));
						item.setAddress(obj.optString("address"));
						String score = obj.optString("score");
						item.setScore(score);
						int away_flag = obj.optInt("away_flag");
						item.setAwayFlag(away_flag == 1 ? true : false);
						item.setPreferential(obj.optString("preferential"));
						item.setPraise(obj.optInt("praise_num"));
						item.setBrowse_num(obj.optString("browse_num"));
                        item.setComment(obj.optInt("comment_num"));
						shopList.add(item);
					}
					// Only a non-empty page hides the failure view and shows the list; an empty
					// page leaves both views as they were.
					if (shopList.size() > 0 && shopList != null) {
						mXList.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						
						if (mAdapter == null) {
							mAdapter = new ShopListAdapter(mContext, shopList);
							mXList.setAdapter(mAdapter);
						} else {
							if (Atype == 0) {
								mAdapter.refresh(shopList);
							} else {
								mAdapter.more(shopList);
							}
						}
					} else {
						if (Atype == 0) {
							// An empty first page installs an adapter over the empty list, so the
							// previous rows disappear. An empty load-more page leaves page
							// advanced.
							mAdapter = new ShopListAdapter(mContext, shopList);
							mXList.setAdapter(mAdapter);
						}
						showToast("无数据了!");
					}
				} catch (Exception e) {
					// Only load-more rolls page back, because refresh and search already request
					// page 1.
					if (Atype == 1) {
						ActivityShopList.this.page--;
					}
					showToast("数据解析异常");
				}
			}
			
			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Failure hides the spinner and shows the failure view with the server
						// message, where the retry button restarts from page 1.
						loadingFailedView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						onLoad();
						// Steps page back after a failed load-more. Going from page 2, onLoadMore
						// requests 3, the failure returns page to 2, and the next pull asks for 3
						// again.
						if (Atype == 1) {
							ActivityShopList.this.page--;
						}
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg)) {
							mTxtNeterr.setText("操作失败!");
						} else {
							mTxtNeterr.setText(aMsg);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Runs a search or category query like getDataFormNet but leaves the spinner, failure view and
	 * pull state untouched, and reports failures only as a toast.
	 */
	private void UpateData(String keyword,int type,int page,final int Atype){
		new NetGet_1014(keyword,type,page,new NetGet_1014.Callback() {
			
			@Override
			public void onSuccess(String aJsonResult) {
				try {
					shopList = new ArrayList<ShopItem>();
					JSONArray jsonArray = new JSONObject(aJsonResult)
							.optJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						ShopItem item = new ShopItem();
						item.setShopId(obj.optInt("shop_id"));
						item.setShopName(obj.optString("name"));
						item.setShopImg(obj.optString("img"));
						item.setDistance(obj.optInt("distance"));
						item.setTravelSubsidy(obj.optString("travel_subsidy"));
						item.setRecommend(obj.optString("recommend"));
						item.setAddress(obj.optString("address"));
						String score = obj.optString("score");
						item.setScore(score);
						int away_flag = obj.optInt("away_flag");
						item.setAwayFlag(away_flag == 1 ? true : false);
						item.setPreferential(obj.optString("preferential"));
						item.setPraise(obj.optInt("praise_num"));
						item.setBrowse_num(obj.optString("browse_num"));
                        item.setComment(obj.optInt("comment_num"));
						shopList.add(item);
					}
					// mAdapter is cleared before the check, so every successful response builds a
					// new adapter, and the refresh or more branch below does not run.
					mAdapter = null;
					if (shopList.size() > 0 && shopList != null) {
						if (mAdapter == null) {
							mAdapter = new ShopListAdapter(mContext, shopList);
							mXList.setAdapter(mAdapter);
						} else {
							if (Atype == 0) {
								mAdapter.refresh(shopList);
							} else {
								mAdapter.more(shopList);
							}
						}
					} else {
						mAdapter = new ShopListAdapter(mContext, shopList);
						mXList.setAdapter(mAdapter);
						showToast("无数据了!"); 
					}
				} catch (Exception e) {
					showToast("数据解析异常");
				}
			}
			
			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Stores a formatted timestamp that onLoad passes to setRefreshTime when this request
		// finishes.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");       
        Date curDate = new Date(System.currentTimeMillis());
        date = formatter.format(curDate);
        // A refresh keeps the current keyword and category but reloads from page 1 and replaces
        // the rows.
        page = 1;
        getDataFormNet(keyword, mtype, page, 0);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request (and stepped back if it fails), and
		// Atype 1 appends the result.
		page++;
		getDataFormNet(keyword, mtype, page, 1);
	}

	/**
	 * Called on both success and failure of getDataFormNet, so the list's refresh and load-more
	 * indicators end either way.
	 */
	private void onLoad() {
		mXList.stopRefresh();
		mXList.stopLoadMore();
		mXList.setRefreshTime(date);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		play = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setting play before scheduling lets the handler keep rescheduling itself after this
		// first step.
		play = true;
		if (handler != null) {
			// Removing any pending step first keeps repeated resumes from running several carousel
			// loops at once.
			handler.removeMessages(MSG_CHANGE_PHOTO);
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
					PHOTO_CHANGE_TIME);
		}
	}
	
	private class JazzPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// effectively endless so the carousel can keep scrolling forward
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages may be wrapped in an OutlineContainer, so the comparison is made against the
			// wrapped child, which is the view instantiateItem returns.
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

		/**
		 * Carousel images are cached in memory and on disk, decoded as RGB_565 and left unscaled,
		 * with a default drawable shown while they load.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.NONE)
		.showImageOnLoading(R.drawable.shop_head_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Maps the very large pager position onto a real item. With 3 items, position 7 shows
			// item 7 % 3 = 1.
			final int pos = position % mJazzItems.size();
			int width = SysUtils.getScreenWidth(getApplicationContext());
			// Uses the same size formula as initPager, so each image is the screen width minus
			// 36dp and 18px, at a 640:300 ratio.
			LinearLayout.LayoutParams mLayoutParams =  new LinearLayout.LayoutParams(width-SysUtils.dip2px(getApplicationContext(), 36)-18, (width-SysUtils.dip2px(getApplicationContext(), 36)-18)*300/640);
			
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(mLayoutParams);
			
			// The stored img value is appended to a fixed base address to form the image URL.
			ImageLoader.getInstance().displayImage("http://img.example/" + mJazzItems.get(pos).getImg(), imageView,options);
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ImgItem entity = mJazzItems.get(pos);
					// type 2 opens a shop, type 3 opens an activity page
					if(entity.getType() == 2){
						Bundle bundle = new Bundle();
						bundle.putInt("shop_id", entity.getWare_id());
						startActivity(ActivityShopDetail.class, bundle);
					}else if(entity.getType() == 3){
						Bundle bundle = new Bundle();
						bundle.putString("title", "活动详情");
						bundle.putString("url", entity.getLink());
						startActivity(ActivityWebView.class, bundle);
					}
				}
			});
			// The page is added at index 0, and the same view is returned as the key that
			// isViewFromObject and destroyItem work with.
			container.addView(imageView, 0);
			return imageView;
		}
	}
	
	private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Uses the same modulo as instantiateItem, so the indicator dot matches the item being
			// shown.
			int pos = position % mJazzItems.size();
			mFlowIndicatorView.setSeletion(pos);
		}
	}
}
