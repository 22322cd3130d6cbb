/*
 * Shows a product listing screen with an image carousel on top and two swipeable tabs, each
 * holding a pull-to-refresh list of products. onCreate builds the views, starts the carousel
 * request (NetGet_1045) and loads page 1 of the first tab (NetGet_1046); the second tab
 * (NetGet_1078) loads when it is selected. The shared fields tab, page_one, page_tow, class_id and
 * province decide which list onRefresh, onLoadMore, onLoad and the filter button act on, and with
 * which arguments. The filter button fetches classes and provinces through NetGet_1079 and shows
 * them as a grid of buttons in a dialog. A Handler turns messages into toasts, carousel steps or
 * detail-page launches.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.ActivityWebView;
import com.mq511.pduser.atys.commerce.adapter.CommerceCaleAdapter;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.model.SearchTypeItem;
import com.mq511.pduser.net.NetGet_1045;
import com.mq511.pduser.net.NetGet_1046;
import com.mq511.pduser.net.NetGet_1078;
import com.mq511.pduser.net.NetGet_1079;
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

/**
 * 商品分类列表页面
 */
// LogCat Filter Settings: pduser
@SuppressWarnings("deprecation")
public class ActivityCommerceList_bak extends ActivityBase implements XListView.IXListViewListener {

        /**轮播间隔时间*/
	private static final int PHOTO_CHANGE_TIME = 8000;
        /**轮播图切换的消息*/
	private static final int MSG_CHANGE_PHOTO = 1;

    /**
     * A single shared loader instance, passed into both list adapters so they load images through
     * the same loader.
     */
    protected ImageLoader     mImageLoader = ImageLoader.getInstance();
	private ViewPager mTabPager;
	private XListView mCaleList;
	private XListView mSpecialtyList;
	/**
	 * Holds only the page most recently parsed for the second tab; each successful response
	 * replaces it before it is handed to the adapter.
	 */
	private ArrayList<CommerceItem> mLinesAList;
        //轮播
	private JazzyViewPager mViewPager = null;
	/**
	 * Carousel entries; stays null until the NetGet_1045 request succeeds, and both the handler's
	 * photo step and JazzPagerAdapter read it.
	 */
	private List<ImgItem> mJazzItems = null;
	private FlowIndicator mFlowIndicatorView = null;
	//切换商品展示
	private TextView mCaleTxtNeterr;
	private TextView mSpecialtyTxtNeterr;
	/**
	 * Retry button inside the first tab's failure view; initListener wires it to reload page 1.
	 */
	private Button CalemLoadingFailedbtn;
	private Button SpecialtyLoadingFailedbtn;
	private View mTopViewOne;
	private View mTopViewTwo;
	private TextView mTxtTopViewOne;
	private TextView mTxtTopViewTwo;
	private View CaleloadingView;
	private View CaleloadingFailedView;
	private View SpecialtyloadingView;
	private View SpecialtyloadingFailedView;
	private Button mBtnType;
	//加载分页
	private int page_one=1;
	/**
	 * Page counter for the second tab, kept separate from page_one so each tab pages on its own.
	 */
	private int page_tow=1;
	/**
	 * Which tab is showing, 1 or 2, set by MyOnPageChangeListener; it starts at 1 to match the
	 * pager's first page.
	 */
	private int tab=1;
	//所传参数大类
	private int class_id = 0;
	//线上线下品牌id
	private int CBrandID = 0;
	/**
	 * Passed as the brand id to every NetGet_1078 request; nothing in this class assigns it after
	 * its declaration.
	 */
	private int LBrandID = 0;
	//刷新获取时间
	private String date = "刚刚";
	/**
	 * Province chosen for the second tab. The province dialog sets it, onRefresh resets it to an
	 * empty string, and each dialog button's name is compared with it to mark the current choice.
	 */
	private String province = "";
	//商品列表
	private ArrayList<CommerceItem> mCaleAList;
	/**
	 * Created on the first non-empty response for its tab; after that, results are either swapped
	 * in or appended rather than building a new adapter.
	 */
	private CommerceCaleAdapter     mCaleAdapter;
	private CommerceCaleAdapter     mSpecialtyAdapter;
	
	/**
	 * Handles three message codes: the carousel step, a toast whose text is msg.obj (code 0), and
	 * opening the detail page for the ware id in arg1 (code 2). Network callbacks post toasts
	 * here, and both adapters are given this handler.
	 */
	@SuppressLint("HandlerLeak") private Handler          handler      = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			 case MSG_CHANGE_PHOTO:
                             // Wraps back to the first image. With 3 items, index 2 becomes -1, so
                             // the pager moves to 0; any other index moves to index + 1.
                             int index = mViewPager.getCurrentItem();
                             if(index== mJazzItems.size()-1){
                                     index = -1;
                             }
                             mViewPager.setCurrentItem(index+1);
                             // Re-posts itself, so once a first step message has been sent the
                             // carousel keeps advancing every PHOTO_CHANGE_TIME ms.
                             handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
             break;
			 case 0:
				 showToast(msg.obj.toString());
				 break;
			 case 2:
				 int wareid=msg.arg1;
				 Bundle bundle = new Bundle();
				 bundle.putInt("ware_id", wareid);
				 startActivity(ActivityCommerceCaleDetails.class, bundle);
				 break;
			}
		}
	};
	private ArrayList<SearchTypeItem> searchType;
	private ArrayList<SearchTypeItem> searchProvince;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_commerce);
		page_one=1;
		initView();
		initListener();
		getOneDataFormNet(CBrandID, page_one, 0, class_id);
	}
	
	private void initView() {
		//轮播图
		mViewPager = (JazzyViewPager) findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator) findViewById(R.id.commerce_header_indicator);
		// Only starts the request; initPager runs later, from the success callback, once there are
		// items.
		getCarouselData();
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mBtnType = (Button)findViewById(R.id.type);
		mBtnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button opens the class dialog on the first tab and the province dialog
				// on the second.
				if(tab==1){
					getType(1);
				}else{
					getType(2);
				}
			}
		});
		mTxtTopViewOne = (TextView) findViewById(R.id.txt_top_view_one);
		mTxtTopViewTwo = (TextView) findViewById(R.id.txt_top_view_two);

		mTopViewOne = findViewById(R.id.top_view_one);
		mTopViewTwo = findViewById(R.id.top_view_two);

		mTxtTopViewOne.setOnClickListener(new MyOnClickListener(0));
		mTxtTopViewTwo.setOnClickListener(new MyOnClickListener(1));
 
		// Both pages use the same ids for their loading, failure, text and retry views, so each
		// lookup is made on its own inflated page and not on the activity.
		final View view1 = LayoutInflater.from(this).inflate(R.layout.aty_commerce_cale_list, null);
		final View view2 = LayoutInflater.from(this).inflate(R.layout.aty_commerce_lines_list, null);
		/* 零食展示的布局加载 */
		CaleloadingView = view1.findViewById(R.id.view_loading);
		CaleloadingFailedView = view1.findViewById(R.id.view_load_fail);
		//如果是数据为空的时候，则显示超时界面
		mCaleTxtNeterr=(TextView)view1.findViewById(R.id.txt_neterr);
		CalemLoadingFailedbtn = (Button)view1.findViewById(R.id.bn_refresh);
		/* 鲜品展示的布局加载 */
		SpecialtyloadingView = view2.findViewById(R.id.view_loading);
		SpecialtyloadingFailedView = view2.findViewById(R.id.view_load_fail);
		mSpecialtyTxtNeterr=(TextView)view2.findViewById(R.id.txt_neterr);
		SpecialtyLoadingFailedbtn = (Button)view2.findViewById(R.id.bn_refresh);
		/**零食列表**/
		mCaleList = (XListView)view1.findViewById(R.id.cale_list);
		mCaleList.setXListViewListener(this);
		mCaleList.setPullLoadEnable(true);
		mCaleList.setPullRefreshEnable(true);
		/**鲜品列表***/
		mSpecialtyList = (XListView)view2.findViewById(R.id.specialty_list);
		mSpecialtyList.setXListViewListener(this);
		mSpecialtyList.setPullLoadEnable(true);
		mSpecialtyList.setPullRefreshEnable(true);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		// Serves the two fixed pages. instantiateItem returns the view itself, so isViewFromObject
		// can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
 
			@Override
			public int getCount() {
				return views.size();
			}
 
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
 
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
	}

	/**
	 * Both lists come back in one NetGet_1079 response, so every call rebuilds searchProvince and
	 * searchType and then opens only the dialog that mType asked for.
	 */
	private void getType(final int mType){
		String info;
		if(mType == 1){
			info="正在获取类别...";
		}else{
			info="正在获取省份...";
		}
		LoadingDialog.show(this, info);
		//获取省份和类别
		new NetGet_1079(new NetGet_1079.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
			LoadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(aJsonResult);
					JSONArray  jsonPArray = json.optJSONArray("list_province");
					LogUtils.e("pduser", "jsonPArray："+jsonPArray);
					searchProvince=new ArrayList<SearchTypeItem>();
					//存入省份数组
					for (int i = 0; i < jsonPArray.length(); i++)
					{
						JSONObject obj = (JSONObject)jsonPArray.get(i);
						SearchTypeItem item = new SearchTypeItem();
						item.setName(obj.optString("province"));
						searchProvince.add(item);
					}
					JSONObject jsons = new JSONObject(aJsonResult);
					JSONArray  jsonTArray = jsons.optJSONArray("list_class");
					LogUtils.e("pduser", "jsonTArray："+jsonTArray);
					searchType =new ArrayList<SearchTypeItem>();
					//存入类别数组
					for (int i = 0; i < jsonTArray.length(); i++)
					{
						JSONObject obj = (JSONObject)jsonTArray.get(i);
						SearchTypeItem item = new SearchTypeItem();
						item.setType(obj.optInt("class_id"));
						item.setName(obj.optString("class_name"));
						searchType.add(item);
					}
					if(mType == 1){
						//类别的弹出框
						showTypeDialog(1,searchType);
					}else{
						//省份的弹出框
						showTypeDialog(2,searchProvince);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("数据解析异常");
				}
			}
			
			@Override
			public void onFail(final int aResult, final String aMsg) {
				// Dismissal and the toast are posted to the UI thread because they touch views.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
						if(StringUtils.isEmpty(aMsg))
							showToast("操作失败! ");
						else
							showToast(aMsg);
					}
				});
			}
		});
	}
	/**
	 * The open filter dialog; its buttons dismiss it through this field, so a new dialog replaces
	 * the reference each time one is shown.
	 */
	private Dialog dialog;
	//弹出框
	private void showTypeDialog(int mType,ArrayList<SearchTypeItem> List){
		// An empty list shows a toast and creates no dialog.
		if(List.size() <= 0){
			showToast("暂无数据~");
		}else{
			dialog = new Dialog(this, R.style.showDialog);
			if(mType == 1){
				dialog.setContentView(setContentTView(List));
			}else{
				dialog.setContentView(setContentPView(List));
			}
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Places the dialog just under the filter button at full screen width. For example,
			// with the button's top at 200 px, its height 96 px and a 72 px status bar, y = 200 +
			// 96 + 2 - 72 = 226.
			dialogWindow.setGravity(Gravity.TOP   |  Gravity.CENTER_HORIZONTAL);
			int[] location=new int[2];  
			mBtnType.getLocationOnScreen(location);  
			lp.x = 0; // 新位置X坐标
			lp.y = location[1]+mBtnType.getHeight()+2-DensityTool.getSbarHeight(this); // 新位置Y坐标
			lp.width = DensityTool.getScreenWidth(this); // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			lp.alpha = 1.0f; // 透明度
			// A dim amount of 0 leaves the content behind the dialog undimmed.
			lp.dimAmount=0.0f;
			dialog.show();
		
		}		
	}
	//类别弹出框内容
	private View setContentTView(ArrayList<SearchTypeItem> List){
		// Builds rows of up to four buttons. Each button has width 0 and weight 1, so the buttons
		// in a row share its width, and a short last row stretches to fill it. A new row starts
		// whenever i % 4 == 0; with 6 classes, rows start at 0 and 4, giving 4 buttons and then 2.
		LinearLayout dialogView = new LinearLayout(this);
		dialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogView.setOrientation(LinearLayout.VERTICAL);
		dialogView.setBackgroundColor(getResources().getColor(R.color.white));
		int padding = DensityTool.dipTopx(this, 10);
		dialogView.setPadding(padding, padding, padding, padding);
		dialogView.removeAllViews();
		LinearLayout.LayoutParams params=null;
		LinearLayout layout=null;
		for(int i = 0;i<List.size();i++){
			// A TextView is made on every pass but only filled in when i == 0, and it is only
			// added at the start of a row. The first row gets the heading, and each later row gets
			// a TextView with no text.
			TextView title=new TextView(this);
			if(i==0){
				LinearLayout.LayoutParams paramst=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		        paramst.bottomMargin=DensityTool.dipTopx(this,10);
		        paramst.topMargin=DensityTool.dipTopx(this,10);
		        paramst.leftMargin=DensityTool.dipTopx(this,10);
		        paramst.rightMargin=DensityTool.dipTopx(this, 10);
		        title.setLayoutParams(paramst);
		        title.setTextSize(16);
		        title.setTextColor(getResources().getColor(R.color.black));
		        title.setText("类别");
			}
			
			final Button button = new Button(this);
			button.setText(List.get(i).getName());
			final int classid=List.get(i).getType();
			button.setBackgroundResource(R.drawable.type_item_item);
			button.setTextSize(13);
		    params=new LinearLayout.LayoutParams(0,DensityTool.dipTopx(this, 36));
		    params.leftMargin=12;
			params.rightMargin=12;
			params.topMargin=12;
			params.bottomMargin=12;
			params.weight=1;
			button.setLayoutParams(params);
			// Marks the button whose class id equals the current class_id.
			if(class_id==classid){
				button.setBackgroundResource(R.drawable.type_item_sel);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a class dismisses the dialog, remembers the class, and reloads page
					// 1 in replace mode with brand 0.
					dialog.dismiss();
					page_one=1;
					class_id=classid;
					getOneDataFormNet(0,page_one,0,classid);
				}
			});
			if( i % 4==0){
				layout=new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				dialogView.addView(title);
				dialogView.addView(layout);
		    }
			layout.addView(button);
		}		
		return dialogView;
	}
	//省份弹出框内容
	private View setContentPView(ArrayList<SearchTypeItem> List){
		// Uses the same four-per-row layout as the class dialog, but selects by province name
		// instead of class id.
		LinearLayout dialogView = new LinearLayout(this);
		dialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogView.setOrientation(LinearLayout.VERTICAL);
		dialogView.setBackgroundColor(getResources().getColor(R.color.white));
		int padding = DensityTool.dipTopx(this, 10);
		dialogView.setPadding(padding, padding, padding, padding);
		dialogView.removeAllViews();
		LinearLayout.LayoutParams params=null;
		LinearLayout layout=null;
		for(int i = 0;i<List.size();i++){
			TextView title=new TextView(this);
			if(i==0){
				LinearLayout.LayoutParams paramst=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		        paramst.bottomMargin=DensityTool.dipTopx(this,10);
		        paramst.topMargin=DensityTool.dipTopx(this,10);
		        paramst.leftMargin=DensityTool.dipTopx(this,10);
		        paramst.rightMargin=DensityTool.dipTopx(this, 10);
		        title.setLayoutParams(paramst);
		        title.setTextSize(16);
		        title.setTextColor(getResources().getColor(R.color.black));
		        title.setText("省份");
			}
			
			final Button button = new Button(this);
			final String mProvince=List.get(i).getName();
			button.setText(mProvince);
			button.setBackgroundResource(R.drawable.type_item_item);
			button.setTextSize(13);
		    params=new LinearLayout.LayoutParams(0,DensityTool.dipTopx(this, 36));
		    params.leftMargin=12;
			params.rightMargin=12;
			params.topMargin=12;
			params.bottomMargin=12;
			params.weight=1;
			button.setLayoutParams(params);
			if(mProvince.equals(province)){
				button.setBackgroundResource(R.drawable.type_item_sel);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a province resets the second tab to page 1, stores the province,
					// and reloads in replace mode with LBrandID.
					dialog.dismiss();
					page_tow=1;
					 province=mProvince;
					getTwoDataFormNet(page_tow, LBrandID, mProvince,0);
				}
			});
			if( i % 4==0){
				layout=new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				dialogView.addView(title);
				dialogView.addView(layout);
		    }
			layout.addView(button);
		}		
		return dialogView;
	}
	/**
	 * 
	 * @param brand_id 品牌id
	 * @param page_ 页码
	 * @param type 判断是否刷新0刷新 1加载
	 * @param classid 类别id
	 */
	private void getOneDataFormNet(int brand_id, int page_,final int type,int classid) {
		// Each success parses "list" into a fresh mCaleAList. The first non-empty result creates
		// the adapter; later ones replace the rows (type 0) or append them (type 1) and then end
		// the pull state through onLoad.
		new NetGet_1046(brand_id,page_,classid,new NetGet_1046.Callback() {
				@Override
				public void onSuccess(String aJsonResult) {
					// Load-more is turned back on after every success, so the empty branch below
					// only switches it off until the next non-empty result.
					mCaleList.setPullLoadEnable(true);
					CaleloadingView.setVisibility(View.GONE);
					try {
						mCaleAList = new ArrayList<CommerceItem>();
						JSONObject json = new JSONObject(aJsonResult);
						JSONArray  jsonArray = json.optJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++)
						{
							CommerceItem item = new CommerceItem();
							JSONObject obj = (JSONObject)jsonArray.get(i);
							item.setWare_id(obj.optInt("ware_id"));
							item.setName(obj.optString("name")); 
							item.setImg(obj.optString("img"));
							item.setBrand_img(obj.optString("brand_img"));
							item.setSale_number(obj.optInt("sale_number"));
							item.setStock_number(obj.optInt("stock_number"));
							mCaleAList.add(item);
						}
						if(mCaleAList.size()>0&&mCaleAList!=null){
							mCaleList.setVisibility(View.VISIBLE);
							CaleloadingFailedView.setVisibility(View.GONE);
							if (mCaleAdapter == null) {
								mCaleAdapter = new CommerceCaleAdapter(ActivityCommerceList_bak.this,mCaleAList,handler,mImageLoader);
								mCaleList.setAdapter(mCaleAdapter);
							} else {
								if (type == 0) {
									mCaleAdapter.refresh(mCaleAList);
								} else {
									mCaleAdapter.more(mCaleAList);
								}
								onLoad();
							}
						}else{
							// Stops further load-more requests once a page comes back empty.
							mCaleList.setPullLoadEnable(false);
							// An empty page 1 hides the list, so no rows of the previous class stay.
							if(type==0){
								mCaleList.setVisibility(View.GONE);
							}
							// The toast is posted through the handler with code 0 rather than
							// shown directly.
							Message msg = new Message();
							msg.obj = "没有数据了";
							msg.what = 0;
							handler.sendMessage(msg);
						}
						
						
					} catch (Exception e) {
						// A malformed response, or one with no "list" array, ends here and
						// produces a retry toast.
						e.printStackTrace();
						Message msg = new Message();
						msg.obj = "出现异常请重试!";
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			
			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows the failure view, whose text is set below from aMsg, or a default
						// when aMsg is empty.
						CaleloadingFailedView.setVisibility(View.VISIBLE);
						CaleloadingView.setVisibility(View.GONE);
						// A failed load-more gives back its page, so the next one asks for it again.
						if(type==1){
							page_one--;
						}
						// Ends the pull animation of whichever list the current tab selects.
						onLoad();
						LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
						if(StringUtils.isEmpty(aMsg))
							mCaleTxtNeterr.setText("操作失败!");
						else
							mCaleTxtNeterr.setText(aMsg);
					}
				});
			}
		});
	}
	
	//获取鲜品展示列表
	private void getTwoDataFormNet(final int page,int brand_id,String province,final int type){
		// Note the argument order (page, brand, province, type), which differs from
		// getOneDataFormNet (brand, page, type, class). Parsing and adapter handling mirror the
		// first tab, but items here get no brand image.
		new NetGet_1078(page,brand_id,province,new NetGet_1078.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				// As on the first tab, load-more is re-enabled on every success, and the empty
				// branch switches it off again.
				mSpecialtyList.setPullLoadEnable(true);
				SpecialtyloadingView.setVisibility(View.GONE);
				try {
					mLinesAList = new ArrayList<CommerceItem>();
					JSONObject json = new JSONObject(aJsonResult);
					JSONArray  jsonArray = json.optJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						CommerceItem item = new CommerceItem();
						JSONObject obj = (JSONObject)jsonArray.get(i);
						item.setWare_id(obj.optInt("ware_id"));
						item.setName(obj.optString("name")); 
						item.setSale_number(obj.optInt("sale_number"));
						item.setStock_number(obj.optInt("stock_number"));
						item.setImg(obj.optString("img"));
						mLinesAList.add(item);
					}
					if(mLinesAList.size()>0&&mLinesAList!=null){
						mSpecialtyList.setVisibility(View.VISIBLE);
						SpecialtyloadingFailedView.setVisibility(View.GONE);
						if(mSpecialtyAdapter == null ){
							mSpecialtyAdapter = new CommerceCaleAdapter(ActivityCommerceList_bak.this,mLinesAList,handler,mImageLoader);
							mSpecialtyList.setAdapter(mSpecialtyAdapter);
						}else{
							if (type == 0) {
								mSpecialtyAdapter.refresh(mLinesAList);
							} else {
								mSpecialtyAdapter.more(mLinesAList);
							}
							onLoad();
						}
					}else{
						// An empty result writes the placeholder text into the failure view's text
						// field; an empty page 1 shows that view in place of the list.
						mSpecialtyTxtNeterr.setText("商品入驻中、请期待哦~");
						if(type==0){
							mSpecialtyList.setVisibility(View.GONE);
							SpecialtyloadingFailedView.setVisibility(View.VISIBLE);
						}
						mSpecialtyList.setPullLoadEnable(false);
						Message msg = new Message();
						msg.obj = "没有数据";
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "出现异常请重试!";
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// When a load-more fails, page_tow is given back so the next pull asks for
						// the same page.
						SpecialtyloadingFailedView.setVisibility(View.VISIBLE);
						SpecialtyloadingView.setVisibility(View.GONE);
						if(type==1){
							page_tow--;
						}
						onLoad();
						LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
						if(StringUtils.isEmpty(aMsg))
							mSpecialtyTxtNeterr.setText("操作失败!");
						else
							mSpecialtyTxtNeterr.setText(aMsg);
					}
				});
			}
		});	
	}
	
	/**
	 * 轮播图
	 */
	private void getCarouselData() {
		// Fetches the carousel entries. On success the list is rebuilt and the pager is set up;
		// both failures and parse errors reach the user as toasts through the handler.
		new NetGet_1045(new NetGet_1045.Callback() {
		@Override
		public void onSuccess(String aJsonResult) {
			try {
				JSONObject json = new JSONObject(aJsonResult);
				JSONArray  jsonArray = json.optJSONArray("list");
				mJazzItems = new ArrayList<ImgItem>();
				mJazzItems.clear();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					ImgItem item = new ImgItem();
					JSONObject obj = (JSONObject)jsonArray.get(i);
					item.setWare_id(obj.optInt("ware_id"));
					item.setAd_id(obj.optInt("ad_id"));
					item.setImg(obj.optString("img"));
					item.setLink(obj.optString("link"));
					item.setBrand_id(obj.optInt("brand_id"));
					item.setType(obj.optInt("type"));
					mJazzItems.add(item);
				}
				// The pager is only set up when there is at least one item; otherwise it gets no
				// adapter.
				if(mJazzItems !=null && mJazzItems.size() > 0)
					initPager();		
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.obj = "出现异常，请重新打开！";
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
			
		@Override
		public void onFail(final int aResult, final String aMsg) {
			// Shows the failure as a toast by posting a code-0 message to the handler.
			LoadingDialog.dismiss();
			Message msg = new Message();
			LogUtils.e("pduser", "错误码："+aResult+",错误信息："+aMsg);
			if(StringUtils.isEmpty(aMsg))
				msg.obj = "操作失败!";
			else
				msg.obj = aMsg;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	});
}
	/**
	 * Wires the back arrow, item taps on both lists, and both retry buttons; it relies on initView
	 * having already created these views.
	 */
	private void initListener() {
	
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, final int position,long arg3) {
				// The tapped position is reduced by one before indexing the adapter's list, so
				// list position 1 maps to item 0.
				int ware_id = mCaleAdapter.getList().get(position-1).getWare_id();
				Bundle bundle = new Bundle();
				bundle.putInt("ware_id",ware_id);
				startActivity(ActivityCommerceCaleDetails.class, bundle);
			}
		});
		mSpecialtyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, final int position,long arg3) {
				int ware_id = mSpecialtyAdapter.getList().get(position-1).getWare_id();
				Bundle bundle = new Bundle();
				bundle.putInt("ware_id",ware_id);
				startActivity(ActivityCommerceCaleDetails.class, bundle);
			}
		});
		//零食展示的重新加载
		CalemLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry starts the first tab over: page 1, brand 0 and the current class_id, in
				// replace mode.
				page_one=1;
				getOneDataFormNet(0,page_one,0,class_id);
			}
		});
		//鲜品展示的重新加载
		SpecialtyLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry for the second tab reloads page 1 with the current province.
				page_tow=1;
				getTwoDataFormNet(page_tow, LBrandID,province,0);
			}
		});
		
	}
	
	
	/**
	 * 轮播图设置
	 */
	private void initPager() {
		
		//设置轮播图属性
		final int screenWidth = SysUtils.getScreenWidth(this);
		// Each image is the screen width minus 36 dp minus 18 px wide, with a height of width ×
		// 300 / 640. For example, on a 1080 px screen where 36 dp = 108 px, the width is 954 and
		// the height is 286200 / 640 = 447 in integer math.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth - SysUtils.dip2px(ActivityCommerceList_bak.this, 36) - 18, (screenWidth - SysUtils.dip2px(ActivityCommerceList_bak.this, 36) -18) * 300/640);
		// One ImageView per carousel item, at the same index as its entry in mJazzItems; the pager
		// adapter reuses these views.
		mImageViews = new ImageView[mJazzItems.size()];
		for (int i = 0; i < mImageViews.length; i++) {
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
		// Returning true consumes the touch, so with fewer than two images the pager cannot be
		// swiped.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 只有零张或一张图时屏蔽滑动
				if(mJazzItems.size() == 0 || mJazzItems.size() == 1)
					return true;
				else
					return false;
			}
		});
		
	}
	
	private class JazzPagerAdapter extends PagerAdapter {
			/**
			 * Shows a placeholder while loading and caches in memory and on disk; RGB_565 uses 2
			 * bytes per pixel instead of the 4 of ARGB_8888.
			 */
			private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.shop_head_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		public int getCount() {
			return mJazzItems.size();
		}
		
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may place a page inside an OutlineContainer, so the container's first
			// child is compared with the returned ImageView.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	
		/**
		 * Removes the view that instantiateItem registered for this position through
		 * setObjectForPosition.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
		}
	
		public Object instantiateItem(View view, final int position) {
			// The image URL is a fixed prefix joined to the item's img value.
			ImageLoader.getInstance().displayImage("http://img.shop.example/"+mJazzItems.get(position).getImg(), mImageViews[position], options);
			// Taps are routed by the item's type; any type other than 2, 3 or 4 does nothing.
			mImageViews[position].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					ImgItem entity = mJazzItems.get(position);
					if(entity.getType() == 1)//1是注册官方网页链接，2是APP内的商品详情，3页面网页链接（活动），4链接到线下列表
						return;
					if(entity.getType() == 2){
						bundle.putInt("ware_id",entity.getWare_id());
						startActivity(ActivityCommerceCaleDetails.class, bundle);
					}else if(entity.getType() == 3){
						bundle.putString("title", "活动详情");
						bundle.putString("url", entity.getLink());
						startActivity(ActivityWebView.class, bundle);
					}else if(entity.getType() == 4){
						startActivity(ActivityCommerceLinesList.class, null);
					}
				}
			});
			((ViewPager) view).addView(mImageViews[position], 0);
			// Registers the view for this position so that destroyItem can find it again through
			// findViewFromObject.
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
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
			// Keeps the indicator dot in step with the page shown.
			mFlowIndicatorView.setSeletion(position);
		}
	
	}
	
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		/**
		 * 构造方法
		 * 
		 * @param i
		 */
		public MyOnClickListener(int i) {
			index = i;
		}
 
		@Override
		public void onClick(View v) {
			// Only moves the pager; the tab state, styling and reload happen in
			// MyOnPageChangeListener when the page changes.
			mTabPager.setCurrentItem(index);
		}
	};
	
	private void resetStyle() {
		// Resets both headers to the unselected colours so that onPageSelected can then highlight
		// only one.
		mTxtTopViewOne.setBackgroundColor(getResources().getColor(R.color.white));
		mTxtTopViewTwo.setBackgroundColor(getResources().getColor(R.color.white));
		
		mTxtTopViewOne.setTextColor(getResources().getColor(R.color.page_text_color));
		mTxtTopViewTwo.setTextColor(getResources().getColor(R.color.page_text_color));
		
		
		mTopViewOne.setBackgroundColor(getResources().getColor(R.color.white));
		mTopViewTwo.setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	
 
	/**
	 * 每次页面切换的时候,改变标题头标及对应引导横线的状态 
	 * 滑动切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
 
		@Override
		public void onPageSelected(int i) {
			switch (i) {
			case 0: 
				// tab is updated before the request, so that onLoad and later pulls address this
				// tab's list.
				tab=1;
				resetStyle();
				mTxtTopViewOne.setTextColor(getResources().getColor(R.color.header_bg_styles));
				mTopViewOne.setBackgroundColor(getResources().getColor(R.color.header_bg_styles));
				// Returning to the first tab reloads with brand 0, the current class_id, and
				// page 1, in replace mode.
				page_one=1;
				getOneDataFormNet(0, page_one,0, class_id);
				break;
			case 1: 
				tab=2;
				resetStyle();
				mTxtTopViewTwo.setTextColor(getResources().getColor(R.color.header_bg_styles));
				mTopViewTwo.setBackgroundColor(getResources().getColor(R.color.header_bg_styles));
				// Selecting the second tab reloads page 1 in replace mode with the current
				// province.
				page_tow=1;
				getTwoDataFormNet(page_tow, LBrandID,province,0);
				
				break;
    
			}
        }
 
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
 
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
 
	}
	
	/**
	 * 结束当前列表的刷新和加载状态并更新刷新时间
	 */
	private void onLoad() {
		// Picks the list by tab as it is when the response arrives, not by which request was made.
		if (tab==1) {
			mCaleList.stopRefresh();
			mCaleList.stopLoadMore();
			mCaleList.setRefreshTime(date);
		}
		if(tab==2){
			mSpecialtyList.stopRefresh();
			mSpecialtyList.stopLoadMore();
			mSpecialtyList.setRefreshTime(date);
		}	
	
		
	}
 
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
	 	// The formatted time becomes the refresh label that onLoad passes to the list.
	 	SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
	 	date = format.format(new Date());
	 	// On the first tab, a refresh clears the selected class and requests class 0.
	 	if (tab==1){
	 		page_one=1;
	 		class_id=0;
			getOneDataFormNet(0, page_one,0, 0);
		}
	
	 	// Refreshing the second tab clears the province filter and reloads page 1.
	 	if (tab==2){	
	 		page_tow=1;
			province="";
	    	getTwoDataFormNet(page_tow, LBrandID, province, 0);
		}
	}
	 
	@Override
	public void onLoadMore() {
		if (tab==1){
			// The page number is incremented before the request; a failure gives it back.
			page_one++;
			getOneDataFormNet(0, page_one,1, class_id);
		}
	
		if (tab==2){	
			// page_tow is incremented before the request, and onFail gives it back when the
			// load-more fails.
			page_tow++;
	    	getTwoDataFormNet(page_tow, LBrandID,province,1);
		}
	}
	/**轮播**/
	private ImageView[] mImageViews;
}
