/*
 * Shows one product's detail page, chosen by the "ware_id" intent extra, and lets the user scratch
 * to reveal the price and a rebate before picking size, color and quantity to add the product to
 * the cart. onCreate builds image options, finds the views, wires the listeners, and then
 * getDetailsData requests the product and fills the text, the two scratch cards, the size and
 * color grids, an auto-advancing header pager and a column of detail images. The methods share
 * state through fields: item holds the parsed product, yg and fl record whether the price and the
 * rebate have been scratched, and flas tracks whether the bottom purchase panel is open. Failures
 * and status messages reach the user through handler as toasts. The same handler drives the pager
 * carousel every 3000 ms while play is true; onResume sets play and onStop clears it.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.adapter.ChangeAdapter;
import com.mq511.pduser.atys.shop.ActivityPhotos;
import com.mq511.pduser.model.CommerceDetailsItem;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.net.NetGet_1048;
import com.mq511.pduser.net.NetGet_1052;
import com.mq511.pduser.net.NetSubmit_1051;
import com.mq511.pduser.net.NetSubmit_1083;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.GuaFanli;
import com.mq511.pduser.view.GuaGuaLe;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCommerceCaleDetails extends ActivityBase {
	/**
	 * Shared loader singleton, used for the cart-panel product image and the detail images below
	 * the page.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Built in onCreate before any request starts, and used for both the detail images and the
	 * header pager pages.
	 */
	private DisplayImageOptions options;
	private JazzyViewPager mViewPager = null;
	private List<ImgItem> mJazzItems = null;
	private FlowIndicator mFlowIndicatorView = null;
	/**
	 * Message code for one carousel tick. It must differ from codes 0 and 1, which handler uses
	 * for toasts.
	 */
	private static final int MSG_CHANGE_PHOTO = 4;
	private static final int PHOTO_CHANGE_TIME = 3000;
	/**
	 * Only gates rescheduling. A tick already queued when onStop clears this still advances the
	 * pager once, then the chain ends.
	 */
	private boolean play = false;
	private int ware_id = 0;
	/**
	 * 0 until the price scratch card finishes (its callback sets 1); mGuaFanli_TxtShow resets it
	 * to 0. The buy button opens the purchase panel only when both yg and fl are nonzero.
	 */
	private int yg = 0;
	/**
	 * Taken from rebate_flag when the rebate was already scratched, or set to 1 when the user
	 * finishes scratching the rebate card.
	 */
	private int fl = 0;
	private GuaFanli mGuaFanli = null;
	private View mView;
    /** 返利域 */
	private ImageView mBack;/** 返回 */
	private GuaGuaLe mGuaGuale;/** 刮刮乐 */
	private LinearLayout mGuaFanliLayout;/** 刮返利布局 */
	private TextView mGruopNum, mTypeName, mSizeName, mCPrice;
	private TextView mName, mPrice, mStockNumber, mCartNum;
	private TextView mSaleNumber, mCountPrice, mFlPrice, mQQ, mMySize, mMyColor ;
	private TextView mGuaGualeShow, mlogistics_info, mMyBuy, mGoodOther;
	private Button mEvaluation, mSubmit, mWantBuy;
	private GridView mGridview1, mGridview2;
	private ChangeAdapter mAdapter1, mAdapter2;
	private ScrollView scrollview;
	private LinearLayout mLayoutCart;
	private ImageView mShopImg, mClose;
	/**
	 * True while the purchase panel is shown. onKeyDown uses it to close the panel instead of
	 * finishing the activity.
	 */
	private boolean flas = false;
	/**
	 * Cleared when the product's size_name is "no", so the submit button stops requiring a size.
	 * mMyColorFlas does the same for color.
	 */
	private boolean mMySizeFlas = true;
	private boolean mMyColorFlas = true;
	private ImageButton mBtnAdd, mBtnDown;
	/**
	 * mStrQQ stays empty until details load, and the QQ click checks for that. mySize and myColor
	 * are set only by grid taps.
	 */
	private String mStrQQ = "", mySize = "", myColor = "";
	private Dialog dialog;
	/**
	 * Created in initView and never reassigned. The details response and the 1052 response fill
	 * it, and most listeners read it.
	 */
	private CommerceDetailsItem item = null; /** 商品详情  **/
	
	
	private LinearLayout mChoiceLayout, containerLayout;
	private View mShowBuyView;
	
	@SuppressWarnings("unused")
	private ImageView ruleImg,imageView;
    private ImageView[] mImageViews;
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 提示信息使用
				showToast(msg.obj.toString());
				break;
			case 1:
				showToast(msg.obj.toString());
				mCartNum.setText(msg.arg2 + "");
				break;
			case MSG_CHANGE_PHOTO:
				// For example, page 5 becomes 6. The adapter reports Integer.MAX_VALUE pages, so
				// the index can keep growing, and the adapter wraps it with a modulo.
				int index = mViewPager.getCurrentItem();
				mViewPager.setCurrentItem(index + 1);
				if (play) {
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
				}
				break;

			default:
				break;
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_commerce_cale_details);
		
		// 接受系列id，如果为0提示出错并结束
		ware_id = getIntent().getIntExtra("ware_id", 0);
		if (ware_id == 0) {
			showToast("数据出错了~");
			finish();
		} else {
			// Placeholders cover the loading, empty-URI and failed cases. Images are cached in
			// memory and on disk, and RGB_565 stores 2 bytes per pixel instead of the 4 used by
			// ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.page_default)
					.showImageForEmptyUri(R.drawable.page_default)
					.showImageOnFail(R.drawable.page_default)
					.cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			
			// Order matters: listeners attach to views found in initView, and getDetailsData goes
			// last because its callback writes into those views and into item.
			initView();
			initListener();
			getDetailsData(ware_id);
		}
	}
	
	/**
     * 替换内容
     */
    private void initView() {
		// Created before any listener or callback can read it, so their item.get calls never see a
		// null item.
		item = new CommerceDetailsItem(); /** 商品详情  **/
		
		mBack = (ImageView) findViewById(R.id.sys_header_back_img);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		mChoiceLayout = (LinearLayout) findViewById(R.id.choice_layout); /** 弹出背景  **/
		
		mWantBuy = (Button) findViewById(R.id.want_buy); /** 三次机会  **/
		mEvaluation = (Button) findViewById(R.id.evaluation); /** 评论  **/
		mLayoutCart = (LinearLayout) findViewById(R.id.layout_cart); /** 购物车  **/
		mCartNum = (TextView) findViewById(R.id.cart_num); /** 商品数量  **/
		mName = (TextView) findViewById(R.id.name); /** 商品名称  **/
		mPrice = (TextView) findViewById(R.id.price); /** 市场价  **/
		mStockNumber = (TextView) findViewById(R.id.stock_number); /** 库存  **/
		mSaleNumber = (TextView) findViewById(R.id.sale_number); /** 出售数量  **/
		mlogistics_info = (TextView) findViewById(R.id.logistics_info); /** 物流说明  **/
		mQQ = (TextView) findViewById(R.id.qq); /** 商家联系方式  **/
		mGoodOther = (TextView) findViewById(R.id.good_other); /** 你可能还喜欢...  **/
		
		mCountPrice= (TextView) findViewById(R.id.count_price); /** 总价  **/
		mFlPrice= (TextView) findViewById(R.id.fl_price); /** 返利后  **/
		mMyBuy= (TextView) findViewById(R.id.my_buy); /** 购买  **/

		mGuaFanliLayout = (LinearLayout) findViewById(R.id.layout_guafanli); /** 刮返利布局  **/
		mGuaGualeShow = (TextView) findViewById(R.id.guaguale_show); /** 刮刮乐显示价格  **/
		mGuaGuale = (GuaGuaLe) findViewById(R.id.guaguale); /** 滑动价格  **/
		// Every event except ACTION_UP tells the scroll view not to intercept, so finger moves
		// scratch the card instead of scrolling the page. Returning false lets GuaGuaLe still
		// receive the event.
		mGuaGuale.setOnTouchListener(new View.OnTouchListener() { // 触摸事件：刮刮乐与滚动条冲突
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		// When the price card is fully scratched, the card is hidden, the price text is shown, the
		// total is set from item.getPrice(), and yg becomes 1. The view changes are posted with
		// runOnUiThread.
		mGuaGuale.setmCallBack(new GuaGuaLe.CallBack() {
			public void onFinish() {
				runOnUiThread(new Runnable() {
					public void run() {
						mGuaGuale.setVisibility(View.GONE);
						mGuaGualeShow.setVisibility(View.VISIBLE);
						mCountPrice.setVisibility(View.VISIBLE);
						mCountPrice.setText("￥" + item.getPrice());
						yg = 1;
					}
				});
			}
		});
	    
    	mViewPager = (JazzyViewPager) findViewById(R.id.commerce_head_images);
		mFlowIndicatorView = (FlowIndicator) findViewById(R.id.commerce_header_indicator);
		
		containerLayout = (LinearLayout) findViewById(R.id.aty_commerce_detail_container);
		
        // The purchase panel's views are looked up inside this included layout, not from the
        // activity root.
        mShowBuyView = findViewById(R.id.include_view_show_layout);
        mGridview1 = (GridView) mShowBuyView.findViewById(R.id.gridview1); /** 尺寸  **/
        mGridview2 = (GridView) mShowBuyView.findViewById(R.id.gridview2); /** 颜色  **/

        mSubmit = (Button) mShowBuyView.findViewById(R.id.submit);
        mCPrice = (TextView) mShowBuyView.findViewById(R.id.cPrice); /** 总价  **/
        mClose = (ImageView) mShowBuyView.findViewById(R.id.dialog_close); /** 关闭  **/
        mShopImg = (ImageView) mShowBuyView.findViewById(R.id.shop_img); /** 商品图片  **/
        mMySize = (TextView) mShowBuyView.findViewById(R.id.my_size); /** 尺寸  **/
        mMyColor = (TextView) mShowBuyView.findViewById(R.id.my_color); /** 颜色  **/
        
    	mSizeName = (TextView) mShowBuyView.findViewById(R.id.size_name);
    	mTypeName = (TextView) mShowBuyView.findViewById(R.id.type_name);
    	mGruopNum = (TextView) mShowBuyView.findViewById(R.id.sel_gruop_num);/** 选择  **/
    	mBtnAdd = (ImageButton) mShowBuyView.findViewById(R.id.gruop_btnadd);/** 增加  **/
    	mBtnDown = (ImageButton) mShowBuyView.findViewById(R.id.gruop_btndown);/** 减少  **/
	}
    
	/** 添加购物尺寸区域  **/
	protected void AddSizeView(final List<String> list) {
		mAdapter1 = new ChangeAdapter(this, list);

		mGridview1.setAdapter(mAdapter1);
		mGridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mySize = list.get(position).toString();
				mMySize.setText(item.getSize_name() + ":" + mySize);
				
				mAdapter1.setSeclection(position);
				mAdapter1.notifyDataSetChanged();
			}
		});
	}

	/** 添加购物颜色区域  **/
	protected void AddColorView(final List<String> list) {
		mAdapter2 = new ChangeAdapter(this, list);

		mGridview2.setAdapter(mAdapter2);
		mGridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				myColor = list.get(position).toString();
				mMyColor.setText(item.getType_name() + "：" + myColor);
				
				mAdapter2.setSeclection(position);
				mAdapter2.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Reports to the server through NetSubmit_1051 that the rebate card for ware_id was scratched.
	 * Success is only logged; failure shows a toast through handler. Called from the rebate card's
	 * finish callback.
	 */
	private void ScratchRebate() {

		new NetSubmit_1051(ware_id, new NetSubmit_1051.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				LogUtils.e("pduser", "状态：成功!");
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);

				Message msg = new Message();
				msg.obj = "操作失败！";
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Wires every click on the page and in the purchase panel. It needs the views found by
	 * initView.
	 */
	private void initListener() {
		/** 点击事件  **/
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the cart screen with an empty bundle; this screen passes nothing to it.
		mLayoutCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				startActivity(ActivityShopCart.class, bundle);
			}
		});
		
		// Passes ware_id so the evaluation screen can load this product's comments.
		mEvaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ware_id", ware_id);
				startActivity(ActivityCommerceEvaluation.class, bundle);
			}
		});
		
	    /** 跳转到QQ与商家联系  **/
		mQQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isEmpty(mStrQQ)) {
					showToast("商家暂时无客服QQ!");
				} else {
					try {
						// Builds a QQ chat URI for the merchant's number. If no app handles it,
						// startActivity throws ActivityNotFoundException, which the catch turns
						// into the "QQ not installed" toast.
						String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + mStrQQ;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = "你本机还没有安装qq喔 ~";
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}
		});
		
		/** 相关商品  **/
		mGoodOther.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// ware_type and brand_id come from item, so before details load they are item's
				// defaults.
				bundle.putInt("ware_type", item.getWare_type());
				bundle.putInt("brand_id", item.getBrand_id());
				startActivity(ActivityCommerceOtherList.class, bundle);
			}
		});
		
		/** 我要购买  */
		mMyBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// yg 0 shows the rule dialog. yg 1 with fl 0 also shows the rule dialog. The
				// purchase panel opens only when both are nonzero.
				if(yg == 0){
                    ShowGua();
				}else{
					if(fl == 0){
						ShowGua();
					}else{
						ShowBuyView();
					}
				}
			}
		});

    	/** 三次机会  **/
		mWantBuy.setOnClickListener(new View.OnClickListener() {
			// Asks NetGet_1052 for a new chance. The response overwrites the rebate fields in
			// item; a rebate_time below 1 only shows a toast, while 2 or more, for example,
			// rebuilds a fresh rebate card.
			public void onClick(View v) {
    			LoadingDialog.show(ActivityCommerceCaleDetails.this);

    			new NetGet_1052(ware_id, new NetGet_1052.Callback() {
    				@Override
    				public void onSuccess(String aJsonResult) {
    					LoadingDialog.dismiss();

    					try {
    						JSONObject jsonObject = new JSONObject(aJsonResult);
    	    		    	item.setRebate_show(jsonObject.optString("rebate_show")); /** 显示返利  **/
    	    		    	item.setRebate(jsonObject.optDouble("rebate")); /** 返利  **/
    	    		    	item.setRebate_time(jsonObject.optInt("rebate_time")); /** 返利次数  **/
    	    		    	item.setMax_buy(jsonObject.optInt("max_buy")); /** 最大购买数量  **/
    	    		    	item.setRebate_flag(jsonObject.optInt("rebate_flag"));/** 刮开标志  **/
    	    		    	
                        if(item.getRebate_time() < 1){
                        	showToast("今日三次机会已经刮完了");
        				}else{
		    		    	UpdateGuaFanli();
        				}
    					} catch (Exception e) {
    						Message msg = new Message();
    						msg.obj = "出现异常请重试！";
    						msg.what = 0;
    						handler.sendMessage(msg);
    					}
    				}

    				@Override
    				public void onFail(int aResult, String aMsg) {
    					// The failure message defaults to the fixed text plus the result code, and
    					// is replaced by the server's message when that is non-empty.
    					LoadingDialog.dismiss();

    					Message msg = new Message();
    			        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
    					msg.obj = "操作失败! " + aResult;
    					if (!StringUtils.isEmpty(aMsg)) {
    						msg.obj = aMsg;
    					}
    					msg.what = 0;
    					handler.sendMessage(msg);
    				}
    			});
			}
		});

		/** 加入购物车  **/
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Size is required only while mMySizeFlas holds, and color only while mMyColorFlas
				// holds. Size is checked first, so at most one toast shows per tap.
				if (item != null && mMySizeFlas
						&& (mySize == null || mySize == ""|| mySize.equals(""))) {
					showToast("请选择尺寸");
				} else if (item != null && mMyColorFlas
						&& (myColor == null || myColor == ""|| myColor.equals(""))) {
					showToast("请选择颜色");
				}else{
					SubmitCart();
				}
			}
		});

		/** 增加数量  **/
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The quantity lives only in the label text. It rises only while below max_buy;
				// with label 3 and max_buy 3 it stays 3.
				int i = Integer.parseInt(mGruopNum.getText().toString().trim());
				if (i < item.getMax_buy()) {
					i++;
				}
				mGruopNum.setText(i +"");
			}
		});

		/** 减少数量  **/
		mBtnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The quantity floors at 1: a label of 1 stays 1, and 4 becomes 3.
				int i = Integer.parseInt(mGruopNum.getText().toString().trim());
				if (i == 1) {
					mGruopNum.setText(i +"");
				} else {
					i--;
					mGruopNum.setText(i +"");
				}
			}
		});
	}
	
    /** 提交购物车  **/
	protected void SubmitCart() {
		// Sends ware_id, the chosen size and color, the price, max_buy and the label's quantity
		// through NetSubmit_1083.
		LoadingDialog.show(ActivityCommerceCaleDetails.this);
		int i = Integer.parseInt(mGruopNum.getText().toString().trim());
		new NetSubmit_1083(ware_id, mySize, myColor, item
				.getPrice(), item.getMax_buy(), i,
				new NetSubmit_1083.Callback() {
					@Override
					public void onSuccess(String aJsonResult) {
						LoadingDialog.dismiss();

						try {
							JSONObject jsonObject = new JSONObject(aJsonResult);
							// The new cart count comes from "ware_number", or 0 if it is absent.
							// It travels in arg2 so handler's case 1 can update the badge, and
							// then the panel closes.
							int mCount = jsonObject.optInt("ware_number", 0);
							
							Message msg = new Message();
							msg.obj = "加入成功！";
							msg.what = 1;
							msg.arg2 = mCount;
							handler.sendMessage(msg);
						    CloseBuyView();
						} catch (Exception e) {
							Message msg = new Message();
							msg.obj = "解析异常请重试！";
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFail(int aResult, String aMsg) {
						LoadingDialog.dismiss();

						Message msg = new Message();
				        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						msg.obj = "操作失败! " + aResult;
						if (!StringUtils.isEmpty(aMsg)) {
							msg.obj = aMsg;
						}
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * Used when the rebate was already scratched (flag 1). Replaces the rebate area with the plain
	 * rebate_show text, copies the flag into fl and resets yg to 0, so the price card still has to
	 * be scratched before buying.
	 */
	protected void mGuaFanli_TxtShow() {
		View mView = null;

		yg = 0;
		fl = item.getRebate_flag();

		/** 清除刮返利布局  **/
		if (mGuaFanliLayout != null) {
			mGuaFanliLayout.removeAllViews();
		}

		if(mView == null){
			mView = LayoutInflater.from(this).inflate(R.layout.guafanli_show, null);
		}
		TextView guafanli_txt = (TextView)mView.findViewById(R.id.guafanli_txt);
		
		guafanli_txt.setText(item.getRebate_show()+"");
		mGuaFanliLayout.addView(guafanli_txt);
	}
	
	
	/**
	 * Clears the rebate area and inflates a new guafanli_view on each call, so each chance gets an
	 * unscratched card showing rebate_show. Its touch handling matches the price card. Finishing
	 * it sets fl to 1, shows the rebate price and reports it through ScratchRebate.
	 */
	private void UpdateGuaFanli() {
		/** 清除刮返利布局  **/
		if (mGuaFanliLayout != null) {
			mGuaFanliLayout.removeAllViews();
		}

		mView = null;
		if(mView == null){
			mView = LayoutInflater.from(this).inflate(R.layout.guafanli_view, null);
		}

		mGuaFanli = null;
		if(mGuaFanli == null){
			mGuaFanli = (GuaFanli)mView.findViewById(R.id.guafanli);
		}
		mGuaFanli.mText = item.getRebate_show() + "";
		mGuaFanliLayout.addView(mGuaFanli);
		mGuaFanli.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		mGuaFanli.setACallback(new GuaFanli.ACallBack() {
			public void onFinish() {
				runOnUiThread(new Runnable() {
					public void run() {
						fl = 1;
                        mFlPrice.setText(item.getRebate_show());/** 显示返利价格 */
                        ScratchRebate();
					}
				});
			}
		});
	}
	
	/* 显示图片对话框 */
	protected void ShowGua() {

		// A new bottom-aligned, cancelable dialog holding the rule image is made on every call and
		// stored in dialog. That field is the one the image's touch listener cancels.
		dialog = new Dialog(this, R.style.showDialog);

		dialog.setContentView(getDialogView());
		dialog.setCancelable(true); // 用户可以点击后退键关闭
		dialog.setCanceledOnTouchOutside(true); // 用户可以点击外部关闭

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);

		lp.width = DensityTool.getScreenWidth(this);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.show();
	}

	/**
	 * Sizes the rule image at 640:360 from the screen width minus dip2px(36) minus 18 px. For a
	 * 1080 px screen where dip2px returns 108, width is 954 and height is 954*360/640 = 536 after
	 * integer division. A touch down cancels the dialog, and returning true consumes every touch.
	 */
	private View getDialogView() {
		View dialogView;

		dialogView = getLayoutInflater().inflate(R.layout.dialog_view_for_rule_img, null);
		ruleImg = (ImageView) dialogView.findViewById(R.id.show_rule_img);

		ruleImg.setBackgroundResource(R.drawable.yx_guan);
		/*设置imageview的宽度及高度*/
		int screenWidth  = SysUtils.getScreenWidth(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (screenWidth-SysUtils.dip2px(this, 36)-18, ((screenWidth-SysUtils.dip2px(this, 36)-18)*360)/640);
		ruleImg.setScaleType(ImageView.ScaleType.FIT_XY);
		ruleImg.setLayoutParams(lp);

		ruleImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dialog.cancel();
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				}
				return true;
			}
		});
		return dialogView;
	}
	
	/**
	 * 商品详情
	 */
	private void getDetailsData(final int ware_id) {
		// One request fills item first and then the views from it. Any exception inside the
		// success path stops the remaining steps and shows the "data error" toast, so views filled
		// before the error keep their new values.
		LoadingDialog.show(ActivityCommerceCaleDetails.this);
		
		new NetGet_1048(ware_id, new NetGet_1048.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);

			    	item.setWare_id(jsonObject.optInt("ware_id")); /** 商品id  **/
			    	item.setBrand_id(jsonObject.optInt("brand_id")); /** 品牌id  **/
			    	item.setWant_buy(jsonObject.optString("want_buy")); /** 三次机会  **/
			    	item.setName(jsonObject.optString("name")); /** 商品名称  **/
			    	item.setPrice_show(jsonObject.optString("price_show")); /** 价格区间  **/
			    	item.setPrice(jsonObject.optDouble("price")); /** 现价  **/
			    	item.setMarket_price(jsonObject.optString("market_price")); /** 市场价  **/
			    	item.setComment_number(jsonObject.optString("comment_number")); /** 评论数  **/
			    	item.setQQ(jsonObject.optString("qq_no"));/** 商家QQ  **/
			    	item.setRebate_flag(jsonObject.optInt("rebate_flag"));/** 是否刮开  **/
			    	item.setSize_name(jsonObject.optString("size_name"));/**商品尺寸名称 */
			    	item.setType_name(jsonObject.optString("type_name"));/**商品产品类型名称 */
			    	item.setSizes(jsonObject.optString("sizes"));/** 商品尺寸值，多个值逗号分开  **/
			    	item.setTypes(jsonObject.optString("types"));/** 商品类型值，多个值逗号分开  **/
			    	item.setWare_type(jsonObject.optInt("ware_type"));/**商品类型 */
			    	item.setRebate_show(jsonObject.optString("rebate_show")); /** 显示返利  **/
			    	item.setRebate_time(jsonObject.optInt("rebate_time")); /** 返利次数  **/
			    	item.setRebate(jsonObject.optDouble("rebate")); /** 返利  **/
			    	item.setMax_buy(jsonObject.optInt("max_buy")); /** 最大购买数量  **/

			    	item.setImg(jsonObject.optString("img")); /** 图片  **/
			    	item.setSale_number(jsonObject.optInt("sale_number")); /** 出售数量  **/
			    	item.setStock_number(jsonObject.optInt("stock_number")); /** 库存  **/

			    	// item was set in initView and is never reassigned, so this block runs on
			    	// every successful response.
			    	if (item != null) {
			    		
					    /** 购物车数字，尺寸，颜色  **/
					    mCartNum.setText(jsonObject.optInt("ware_number") + "");
					    mMySize.setText(item.getSize_name() + "");
					    mMyColor.setText(item.getType_name() + "");
					    
					    /** 购物车选项卡  **/
				    	mName.setText(item.getName()); /** 商品名称  **/
				    	mCPrice.setText(item.getPrice() + "");
				    	mPrice.setText("市场价:￥" + item.getMarket_price());
				    	// The total stays at zero until the price card's finish callback writes
				    	// the real price.
				    	mCountPrice.setText("￥ 0.0");
				    	
				    	mGuaGuale.mText = item.getPrice_show();
				    	mGuaGualeShow.setText(item.getPrice_show());
				    	
				    	mStockNumber.setText("库存：" + item.getStock_number());
				    	mSaleNumber.setText("已售：" + item.getSale_number());
				    	mEvaluation.setText("评论:" + item.getComment_number());

				    	mlogistics_info.setText("物流说明：" + jsonObject.optString("logistics_info"));
				    	
				    	mStrQQ = item.getQQ(); // 商家QQ，便于跳转到QQ聊天
				    	
				    	/**
				    	 * 1:已刮开
				    	 * 其它值：未刮开
				    	 */
				    	int i = item.getRebate_flag();
				    	if(i == 1){
				    		mFlPrice.setText(item.getRebate_show());/** 显示返利价格 */
				    		mGuaFanli_TxtShow();/** 显示返利文字 */
				    	}else{
				    		/** 刮返利  */
				    		UpdateGuaFanli();
				    	}
				    	
				    	/** 三次机会  **/
                        if(item.getRebate_time() > 1){
                        	
            				// The button shows only when rebate_time is above 1, so 2 shows it and
            				// 1 hides it; the 1052 handler separately rejects values below 1.
            				mWantBuy.setVisibility(View.VISIBLE);
        				}else{
            				mWantBuy.setVisibility(View.GONE);
        				}
				    	
                        /** 商品图片  **/
			            mImageLoader.displayImage("http://img.shop.example/" + item.getImg(), mShopImg);

                        /** 尺寸  **/
				    	mSizeName.setText(item.getSize_name());

                    	// size_name "no" hides the whole size section and lifts the size
                    	// requirement. Otherwise sizes is split on commas, so "S,M,L" gives three
                    	// grid cells; Arrays.asList returns a fixed-size list backed by that
                    	// array.
                    	if(item.getSize_name().equals("no") || item.getSize_name() == "no" ){
                    		mSizeName.setVisibility(View.GONE);
                    		mGridview1.setVisibility(View.GONE);
                    		mMySize.setVisibility(View.GONE);
                    		mMySizeFlas = false;
                    	}else{
                    		mSizeName.setVisibility(View.VISIBLE);
                    		mGridview1.setVisibility(View.VISIBLE);
                    		mMySize.setVisibility(View.VISIBLE);
                    		
					    	String choice_size = item.getSizes();
							String[] arrayStr_sizes = choice_size.split(",");
							List<String> list1 = Arrays.asList(arrayStr_sizes);
		                    AddSizeView(list1);/** 商品尺寸  **/
						}

                        /** 颜色  **/
				    	mTypeName.setText(item.getType_name());
                    	
                    	// The same rule for color, driven by type_name and the comma-separated
                    	// types.
                    	if(item.getType_name().equals("no") || item.getType_name() == "no" ){
                    		mTypeName.setVisibility(View.GONE);
                    		mGridview2.setVisibility(View.GONE);
                    		mMyColor.setVisibility(View.GONE);
                    		mMyColorFlas = false;
                    	}else{
                    		mTypeName.setVisibility(View.VISIBLE);
                    		mGridview2.setVisibility(View.VISIBLE);
                    		mMyColor.setVisibility(View.VISIBLE);
                    		
					    	String choice_type = item.getTypes();
							List<String> list2 = Arrays.asList(choice_type.split(","));
		                    AddColorView(list2);/** 商品颜色  **/
						}
				    	
	                }
			    	
	                /** 获取JAZZ */
				    JSONArray listhead = jsonObject.optJSONArray("list_head");

                    // Each list_head entry's "img" becomes one ImgItem. The pager is set up only
                    // when at least one exists, which also keeps the adapter's modulo off a zero
                    // size.
                    mJazzItems = new ArrayList<ImgItem>();
        			mJazzItems.clear();

                    for (int i = 0; i < listhead.length(); i++) {
                    	ImgItem img = new ImgItem();
                        JSONObject imgEnt = (JSONObject) listhead.get(i);
                        
                        img.setImg(imgEnt.optString("img"));
                        
                        mJazzItems.add(img);
                    }
                    if (mJazzItems != null && mJazzItems.size() > 0) {
					    initPager();
					}
        			
                    /** 循环插入图片 */
			    	JSONArray ImgList = jsonObject.optJSONArray("list");
                    // Each non-empty img gets a full-width ImageView whose adjustViewBounds lets
                    // its height follow the bitmap's aspect. A tap opens ActivityPhotos with that
                    // one name under "PicList". The imageView field keeps only the last view,
                    // which onDestroy clears. An empty or missing list hides the container.
                    if (ImgList != null && ImgList.length() > 0) {
                        for (int i = 0; i < ImgList.length(); i++) {
                            JSONObject imgEnt = (JSONObject) ImgList.get(i);
                            
                            final String imgName = imgEnt.optString("img");
                            if (!StringUtils.isEmpty(imgName)) {
                                imageView = new ImageView(ActivityCommerceCaleDetails.this);  
                                imageView.setAdjustViewBounds(true);  
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));  
                                
                                mImageLoader.displayImage("http://img.shop.example/"+imgName, imageView,
                                        options);
                                
                                /** 回调   */
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, ActivityPhotos.class);
                                        intent.putExtra("PicList", imgName);
                                        startActivity(intent);
                                    }
                                });

                                containerLayout.addView(imageView);
                            }
                        }
                    } else {
                    	containerLayout.setVisibility(View.GONE);
                    }
				} catch (Exception e) {
					// A catch-all that turns any parse or view error in the success path into one
					// toast.
					Message msg = new Message();
					msg.obj = "数据获取异常！";
					msg.what = 0;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFail(int aResult, String aMsg) {
				// Same failure-message rule as the other requests: the code-based default is
				// replaced by a non-empty server message.
				LoadingDialog.dismiss();
				Message msg = new Message();
		
		        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				msg.obj = "操作失败! " + aResult;
				if (!StringUtils.isEmpty(aMsg)) {
					msg.obj = aMsg;
				}
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Header pages use a 640:300 ratio of the same width formula as the rule image; a width of 954
	 * gives a height of 286200/640 = 447. mImageViews gets one preconfigured view per item, and
	 * the indicator gets one dot per item.
	 */
	private void initPager() {
		
	    /** 设置图片长宽  */
		int screenWidth  = SysUtils.getScreenWidth(ActivityCommerceCaleDetails.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (screenWidth-SysUtils.dip2px(ActivityCommerceCaleDetails.this, 36)-18, ((screenWidth-SysUtils.dip2px(ActivityCommerceCaleDetails.this, 36)-18)*300)/640);
        mImageViews = new ImageView[mJazzItems.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(ActivityCommerceCaleDetails.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lp);
            mImageViews[i] = imageView;
        }
		mFlowIndicatorView.setCount(mJazzItems.size());
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new JazzPagerAdapter());
		mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
		// Returning true for zero or one item consumes the touch, so a single header image cannot
		// be swiped. The handler's timed setCurrentItem calls are not touches and keep running.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return mJazzItems.size() == 0 || mJazzItems.size() == 1;
					}
				});
	}
	
	/** 弹出  **/
	protected void ShowBuyView() {
		mSubmit.setClickable(true);
		flas = true;

        Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
        mShowBuyView.setAnimation(translateAnimation);

        mChoiceLayout.setVisibility(View.VISIBLE);
        mShowBuyView.setVisibility(View.VISIBLE);
        
        mClose.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		CloseBuyView();
			}
		});
		/** 不允许scrollview 滚动  **/
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
	}
	
	/** 关闭  **/
	private void CloseBuyView() {
		mSubmit.setClickable(false);
		flas = false;
		
        Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        mShowBuyView.setAnimation(translateAnimation);
        mChoiceLayout.setVisibility(View.GONE);
        mShowBuyView.setVisibility(View.GONE);
        /** 允许scrollview 滚动  **/
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
	/** 主要是对物理返回键的监听  **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(flas){
                CloseBuyView();
            }else{
            	finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	/**
	 * View.setBackground needs API 16, hence the NewApi suppression. The method drops the last
	 * detail bitmap and the backgrounds of the container and both scratch views, then asks for
	 * garbage collection.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(imageView != null){
			imageView.setImageBitmap(null);
		}
		if(containerLayout != null){
			containerLayout.setBackground(null);
		}
		if(mGuaFanli != null){
			mGuaFanli.setBackground(null);
		}
		if(mGuaGuale != null){
			mGuaGuale.setBackground(null);
		}
		System.gc();
	}
	
	/** play变量判断是否继续轮播，停止时结束轮播  **/
	@Override
	protected void onStop() {
		// Queued carousel messages are not removed here; only the rescheduling stops.
		super.onStop();
		play = false;
	}
	/** 重新运行时激活可以继续播放  **/
	@Override
	protected void onResume() {
		super.onResume();
		play = true;
		if (null != handler) {
			// Pending ticks are removed first, so repeated resumes never start parallel chains.
			// The first new tick comes after 3000 ms.
			handler.removeMessages(MSG_CHANGE_PHOTO);
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}
	
	/**
	 * Reports Integer.MAX_VALUE pages so swiping and auto-advance can keep moving forward. Each
	 * position maps to an item by modulo: with 3 items, position 7 shows item 1.
	 */
	private class JazzPagerAdapter extends PagerAdapter {
		private DisplayImageOptions head_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_car_header)
		.showImageForEmptyUri(R.drawable.default_car_header)
		.showImageOnFail(R.drawable.default_car_header).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap a page in an OutlineContainer; in that case the page object is
			// that container's first child.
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

			// The adapter is set only after mJazzItems has at least one entry, so this modulo
			// never divides by zero.
			final int pos = position % mJazzItems.size();

			int screenWidth  = SysUtils.getScreenWidth(getApplicationContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (screenWidth-SysUtils.dip2px(getApplicationContext(), 36)-18, ((screenWidth-SysUtils.dip2px(getApplicationContext(), 36)-18)*300)/640);
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage("http://img.shop.example/"+mJazzItems.get(pos).getImg(),
            		imageView, options);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImgItem entity = mJazzItems.get(pos);
				    Intent intent = new Intent(mContext, ActivityPhotos.class);
				    intent.putExtra("PicList", entity.getImg());
				    startActivity(intent);
				}
			});

			((ViewPager) view).addView(imageView, 0);

			mViewPager.setObjectForPosition(imageView, pos);

			return imageView;
		}
	}

	/**
	 * Maps the selected page to an indicator dot with the same modulo as the adapter, so page 5
	 * with 3 items lights dot 2.
	 */
	private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			int pos = position % mJazzItems.size();
			mFlowIndicatorView.setSeletion(pos);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

}
