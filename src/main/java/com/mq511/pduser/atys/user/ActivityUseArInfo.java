/*
 * Shows the user's paged list of items fetched from the network, with pull-to-refresh and
 * pull-to-load-more. onCreate, onRefresh and a successful delete reset pageIndex to 1 and reload
 * with type 0, which replaces the list, while onLoadMore moves to the next page and appends. Each
 * reply is parsed into ArItem objects and handed to one shared adapter, which is created on the
 * first non-empty page. Tapping a row opens a detail screen, long-pressing asks to delete that
 * entry on the server, and the handler given to the adapter opens the photo viewer.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.shop.ActivityPhotos;
import com.mq511.pduser.atys.user.adapter.UserArInfoAdapter;
import com.mq511.pduser.model.ArItem;
import com.mq511.pduser.net.NetGet_1068;
import com.mq511.pduser.tools.HttpUtils;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用信息
 * 
 */
public class ActivityUseArInfo extends ActivityBase implements XListView.IXListViewListener,
		AdapterView.OnItemLongClickListener {

	private final String TAG = "ActivityUseArInfo";

	/**
	 * Page sent with the next request, starting at 1; the retry button reuses it, so a failed
	 * load-more is retried for the same page.
	 */
	private int pageIndex = 1;
	private Button mLoadingFailedbtn;
	private View loadingView;
	private View loadingFailedView;
	private TextView mLoadingFailedtv;
	private ArrayList<ArItem> mList;// 集合
	private XListView mListView;
	private UserArInfoAdapter mAdapter;
	/**
	 * Text passed to the list as its last refresh time; onRefresh replaces it with the current
	 * time.
	 */
	private String date = "刚刚";
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_use_ar_info);
		initView();
		initListener();
		pageIndex = 1;
		getDataFormNet(pageIndex, 0);
	}

	private void initView() {
		mActivity = this;
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mListView = (XListView) findViewById(R.id.aty_use_ar_info_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	private void initListener() {

		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ListView中的元素点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The list's positions run one ahead of the adapter's list, so 1 is subtracted:
				// tapping position 1 opens item 0.
				ArItem arItem = mAdapter.getList().get(position - 1);
				Intent intent = new Intent(ActivityUseArInfo.this, LotteryDetailsAct.class);
				intent.putExtra("arItem", arItem);
				startActivity(intent);
			}
		});

		// ListView中的元素长按
		mListView.setOnItemLongClickListener(this);

		// 加载失败后重新加载
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries with type 0, so the page that arrives replaces the list rather than
				// being added to it.
				getDataFormNet(pageIndex, 0);
			}
		});

	}

	/**
	 * ListView Item的长点击事件处理(删除)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONObject jObject = new JSONObject();
							// Uses the same position offset as the tap handler, so the id sent is
							// that of the pressed row.
							jObject.put("id", mAdapter.getList().get(position - 1).getId());
							jObject.put("u_id", com.mq511.pduser.MyApplication.getInstance().getUserId());

							// Request 1093 sends the entry id and the current user id; its reply
							// body is not read.
							HttpUtils.getInstance().doAsycRequest(mActivity, 1093, jObject, new HttpUtils.RequestListener() {

								@Override
								public void onSuccess(JSONObject jObject) {
									showToast("删除成功!");
									// 重新刷新数据
									pageIndex = 1;
									getDataFormNet(pageIndex, 0);
									mAdapter.notifyDataSetChanged();
								}

								@Override
								public void onFail(String aErrorMsg) {
									showToast(aErrorMsg);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).create().show();
		// Returning true consumes the long press, so the ordinary tap handler does not also open
		// the detail screen.
		return true;
	}

	/**
	 * 获取数据并展示
	 *
	 * @param aPageIndex
	 */
	@SuppressWarnings({ "unchecked" })
	private void getDataFormNet(int aPageIndex, final int type) {
		// Type 0 replaces the adapter contents and any other value appends to them. The first
		// non-empty page creates the adapter instead, whatever the type. Every reply stops the
		// refresh animations.
		new NetGet_1068(aPageIndex, new NetGet_1068.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				loadingView.setVisibility(View.GONE);
				onLoad();
				// Load-more is re-enabled on every reply; the empty-page branch below turns it off
				// again.
				mListView.setPullLoadEnable(true);
				try {
					JSONObject jObject = new JSONObject(aJsonResult);
					JSONArray jsonArray = jObject.optJSONArray("list");

					mList = new ArrayList<ArItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						ArItem item = new ArItem();
						item.setId(obj.optInt("id"));
						item.setImg(obj.optString("img"));
						item.setContent(obj.optString("content"));
						item.setShopId(obj.optInt("shop_id"));
						item.setShopName(obj.optString("shop_name"));
						item.setShopAddress(obj.optString("shop_address"));
						item.setShopPhone(obj.optString("shop_phone"));
						item.setLongitude(obj.optDouble("longitude"));
						item.setLatitude(obj.optDouble("latitude"));
						item.setType(obj.optInt("type"));
						item.setUse_code(obj.optString("use_code"));
						item.setUseState(obj.optInt("use_state"));
						item.setCrTime(obj.optString("cr_time"));
						item.setAddress(obj.optString("address"));
						// A missing or non-numeric mail_flag makes Integer.valueOf throw, which
						// drops to the catch below and shows the failure view.
						item.setMail_flag(Integer.valueOf(obj.optString("mail_flag")));
						item.setPhone(obj.optString("phone"));
						item.setContact(obj.optString("contact"));
						mList.add(item);
					}

					if (mList.size() > 0 && mList != null) {
						mListView.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						if (null == mAdapter) {
							mAdapter = new UserArInfoAdapter(ActivityUseArInfo.this, mList, mHandler);
							mListView.setAdapter(mAdapter);
						} else {
							if (type == 0) {
								mAdapter.refresh(mList);
							} else {
								mAdapter.more(mList);
							}
						}
					} else {
						// An empty page disables pull-to-load. On a replacing load (type 0) the
						// old rows are cleared, while an empty appended page keeps what is already
						// shown.
						mListView.setPullLoadEnable(false);
						showToast("没有数据了");
						if (mAdapter != null) {
							if (type == 0) mAdapter.getList().clear();
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingFailedView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(int aResult, final String aMsg) {
				// The failure view and its message are changed inside runOnUiThread; the refresh
				// animations are also stopped here, as on success.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						mLoadingFailedtv.setText(aMsg);
						onLoad();
					}
				});
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int id = msg.arg1;
			ArItem item = mAdapter.getList().get(id);
			switch (msg.what) {
				// Opens the photo viewer with the message's picture string passed as "PicList".
				case 1:
					String mImg = msg.obj.toString();
					Intent intent = new Intent(ActivityUseArInfo.this, ActivityPhotos.class);
					intent.putExtra("PicList", mImg);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * 实现刷新
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Makes the time shown in the list header once the reply arrives and onLoad runs.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		date = format.format(curDate);
		pageIndex = 1;
		getDataFormNet(pageIndex, 0);
	}

	/**
	 * 实现加载
	 */
	@Override
	public void onLoadMore() {
		// The page number is raised before the request, so after page 1 the next request asks for
		// page 2 and appends it (type 1).
		pageIndex++;
		getDataFormNet(pageIndex, 1);
	}

	/**
	 * 刷新加载停止，更新时间显示
	 */
	private void onLoad() {
		// Both animations are stopped whichever one started the request, then the stored time is
		// shown.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}

}
