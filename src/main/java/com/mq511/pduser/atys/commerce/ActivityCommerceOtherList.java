/*
 * Shows a grid of commerce items for one brand, with sale count, stock and price, loaded from one
 * of two endpoints picked by the ware_type extra, and opens ActivityCommerceCaleDetails for a
 * tapped cell. ware_type 0 uses NetGet_1046 through getDataFormNet, and any other non-negative
 * value uses NetGet_1078 through getTwoDataFormNet. Both parse the response the same way and feed
 * the same adapter. onCreate and the retry button request page 1 with type 0. Failures show the
 * failed view with its retry button, and every message for the user reaches the handler as a
 * toast.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.adapter.CommerceOtherAdapter;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.net.NetGet_1046;
import com.mq511.pduser.net.NetGet_1078;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCommerceOtherList extends ActivityBase {
	private GridView mGridview;
	private CommerceOtherAdapter mCaleAdapter;
	private ArrayList<CommerceItem> mCaleAList;
	private LinearLayout linear_more;
	private RelativeLayout mLayout;
	private ProgressBar pb;
	private TextView tv_more;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Read from the brand_id intent extra in onCreate, with -1 when the extra is absent, and sent
	 * with every request.
	 */
	private int brand_id = 0;
	private int type = 1;
	/**
	 * Chooses the endpoint; it is read from the intent with -1 as the fallback, so a missing extra
	 * closes the screen in onCreate.
	 */
	private int ware_type = 0;
	/**
	 * Reset to 1 before each request in onCreate and by the retry button; the request methods
	 * receive it as a parameter.
	 */
	private int page = 1;
	private View loadingView;
	private View loadingFailedView;
	private Button mLoadingFailedbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_commerce_other_list);
		ware_type = getIntent().getIntExtra("ware_type", -1);
		brand_id = getIntent().getIntExtra("brand_id", -1);
		// A missing or negative ware_type ends the activity before any views are looked up or any
		// request is made.
		if (ware_type < 0) {
			showToast("暂无数据类型~");
			finish();
		} else {
			page = 1;
			initView();
			initListener();
			if (ware_type == 0) {
				getDataFormNet(page, 0);
			} else {
				getTwoDataFormNet(page, 0);
			}
		}
	}

	private void initView() {
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLayout = (RelativeLayout) findViewById(R.id.layout);
		linear_more = (LinearLayout) findViewById(R.id.linear_more);
		tv_more = (TextView) findViewById(R.id.more_text);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		mGridview = (GridView) findViewById(R.id.gridview_other);
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats the first load against the same endpoint that onCreate chose,
				// replacing the adapter's items.
				page=1;
				if(ware_type==0){
					getDataFormNet(page, 0);
				}else{
					getTwoDataFormNet(page, 0);
				}
			}
		});
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The grid has no header row, so position indexes the adapter's list directly.
				bundle.putInt("ware_id", mCaleAdapter.getList().get(position).getWare_id());
				startActivity(ActivityCommerceCaleDetails.class, bundle);
			}
		});
	}

	/**
	 * Requests a page from NetGet_1046 and builds CommerceItem objects with ware_id, name, img,
	 * sale_number, stock_number and price; type 0 replaces the grid's items and any other value
	 * appends. The first non-empty result creates the adapter whatever the type.
	 */
	private void getDataFormNet(final int page, final int type) {
		new NetGet_1046(brand_id, page, 0, new NetGet_1046.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				// A response hides the loading view; onFail also shows the failed view with its
				// retry button.
				loadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					// A missing "list" makes optJSONArray return null, so the loop's length() call
					// throws and the catch block toasts the retry message.
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					mCaleAList = new ArrayList<CommerceItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						CommerceItem item = new CommerceItem();
						JSONObject obj = (JSONObject) jsonArray.get(i);
						item.setWare_id(obj.optInt("ware_id"));
						item.setName(obj.optString("name"));
						item.setImg(obj.optString("img"));
						item.setSale_number(obj.optInt("sale_number"));
						item.setStock_number(obj.optInt("stock_number"));
						item.setPrice(obj.optDouble("price"));
						mCaleAList.add(item);
					}
					// An empty page only shows a toast: the grid keeps whatever the adapter held,
					// and the failed view stays hidden.
					if (mCaleAList.size() > 0 && mCaleAList != null) {
						mGridview.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						if (mCaleAdapter == null) {
							mCaleAdapter = new CommerceOtherAdapter(
									ActivityCommerceOtherList.this, mCaleAList,
									mImageLoader);
							mGridview.setAdapter(mCaleAdapter);
						} else {
							if (type == 0) {
								mCaleAdapter.refresh(mCaleAList);
							} else {
								mCaleAdapter.more(mCaleAList);
							}
						}
					} else {
						Message msg = new Message();
						msg.obj = "没有更多数据了";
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
			public void onFail(int aResult, String aMsg) {
				// Unlike the list screen, this screen toasts the failure text instead of writing
				// it into a view, and uses a default text when the server message is empty.
				loadingView.setVisibility(View.GONE);
				loadingFailedView.setVisibility(View.VISIBLE);
				Message msg = new Message();
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				if (StringUtils.isEmpty(aMsg)) {
					msg.obj = "操作失败!";
				} else {
					msg.obj = aMsg;
				}
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Parses the same way as getDataFormNet but from NetGet_1078.
	 */
	private void getTwoDataFormNet(final int page, final int type) {
		// The page is passed first and brand_id second, the reverse of the order in the
		// NetGet_1046 call.
		new NetGet_1078(page, brand_id, "", new NetGet_1078.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				loadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					mCaleAList = new ArrayList<CommerceItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						CommerceItem item = new CommerceItem();
						JSONObject obj = (JSONObject) jsonArray.get(i);
						item.setWare_id(obj.optInt("ware_id"));
						item.setName(obj.optString("name"));
						item.setImg(obj.optString("img"));
						item.setSale_number(obj.optInt("sale_number"));
						item.setStock_number(obj.optInt("stock_number"));
						item.setPrice(obj.optDouble("price"));
						mCaleAList.add(item);
					}
					if (mCaleAList.size() > 0 && mCaleAList != null) {
						mGridview.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						if (mCaleAdapter == null) {
							mCaleAdapter = new CommerceOtherAdapter(
									ActivityCommerceOtherList.this, mCaleAList,
									mImageLoader);
							mGridview.setAdapter(mCaleAdapter);
						} else {
							if (type == 0) {
								mCaleAdapter.refresh(mCaleAList);
							} else {
								mCaleAdapter.more(mCaleAList);
							}
						}
					} else {
						Message msg = new Message();
						msg.obj = "没有更多数据了";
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
			public void onFail(int aResult, String aMsg) {
				loadingView.setVisibility(View.GONE);
				loadingFailedView.setVisibility(View.VISIBLE);
				Message msg = new Message();
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				if (StringUtils.isEmpty(aMsg)) {
					msg.obj = "操作失败!";
				} else {
					msg.obj = aMsg;
				}
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Every toast in this class is sent here as a what 0 message and shown with msg.obj as its
	 * text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(msg.obj.toString());
				break;
			}
		}
	};
}
