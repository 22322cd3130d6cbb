/*
 * Lists the user's booking-consumption orders from NetGet_1018 in a PullToRefreshListView and
 * handles messages from its adapter through mHandler, which can delete an order with
 * NetSubmit_1089 or redeem it with NetSubmit_1021. Opening the screen, pulling down and each
 * successful delete or redeem request page 1 with type 0, which replaces the rows; a scroll that
 * stops at the last row requests the next page with type 1, which appends. isPullToRefresh decides
 * whether the LoadingDialog or the pull header shows progress. Tapping a row opens
 * ActivityShopDetail for that order's shop.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.shop.ActivityShopDetail;
import com.mq511.pduser.atys.user.adapter.AppointConsumeAdapter;
import com.mq511.pduser.model.OrderItem;
import com.mq511.pduser.net.NetGet_1018;
import com.mq511.pduser.net.NetSubmit_1021;
import com.mq511.pduser.net.NetSubmit_1089;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshBase;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshConfig;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约消费记录   1018/1021/1089
 */
public class ActivityAppointConsume extends ActivityBase {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ArrayList<OrderItem> mList;
	private AppointConsumeAdapter mAdapter;

	private boolean isHasNextData = true;
	/**
	 * True only between a pull-down and its reply; while it is true no LoadingDialog is shown,
	 * since the pull header already shows progress.
	 */
	private boolean isPullToRefresh;
	private int page = 1;

	/**
	 * Written by onScroll as firstVisibleItem + visibleItemCount, so it is one past the index of
	 * the lowest visible row.
	 */
	private int visibleLastIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_appoint_consume);
		initView();
		initListener();

		page = 1;
		getDataFormNet(page, 0);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.aty_appoint_consume_listview);
		mPullToRefreshListView.setPullToRefreshConfig(PullToRefreshConfig.getInstance());
		mPullToRefreshListView.init();

		// The inner ListView is where the adapter, the scroll listener and the item click listener
		// are attached.
		mListView = mPullToRefreshListView.getRefreshableView();
		configListView(mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnScrollListener(new MyOnScrollListener());
	}

	protected void configListView(ListView aListView) {
		aListView.setScrollingCacheEnabled(false);
		aListView.setSelector(R.drawable.sys_transparent);
		aListView.setFadingEdgeLength(0);
		aListView.setScrollBarStyle(200);
		aListView.setBackgroundColor(Color.TRANSPARENT);
		aListView.setFastScrollEnabled(true);
		aListView.setDivider(getResources().getDrawable(R.drawable.sys_horizontal_line));
		aListView.setHeaderDividersEnabled(true);
		aListView.setFooterDividersEnabled(true);
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullToRefresh = true;
				page = 1;
				getDataFormNet(page, 0);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header row, so position 1 is the first order; its shop id
				// goes to ActivityShopDetail under "shop_id".
				int shop_id = mAdapter.getList().get(position - 1).getShopId();

				Intent intent = new Intent(ActivityAppointConsume.this, ActivityShopDetail.class);
				intent.putExtra("shop_id", shop_id);
				startActivity(intent);
				
			}
		});
	}

	/**
	 * 网络获取页面数据
	 */

	private void getDataFormNet(int page, final int type) {
		if (!isPullToRefresh) {
			LoadingDialog.show(this);
		}
		new NetGet_1018(page, new NetGet_1018.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				// The flag is cleared on every reply, success or failure, so the next request that
				// is not a pull shows the dialog again.
				if (isPullToRefresh) {
					isPullToRefresh = false;
					mPullToRefreshListView.onRefreshComplete(true);
				}
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					mList = new ArrayList<OrderItem>();
					// Missing fields fall back to optInt's 0 and optString's empty string, so a
					// sparse entry still yields an OrderItem.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						OrderItem bean = new OrderItem();
						bean.setOrderId(obj.optInt("order_id"));
						bean.setShopId(obj.optInt("shop_id"));
						bean.setName(obj.optString("name"));
						bean.setShopPhone(obj.optString("shop_phone"));
						bean.setBespeakContent(obj.optString("bespeak_content"));
						bean.setUserPhone(obj.optString("user_phone"));
						bean.setCrTime(obj.optString("cr_time"));
						bean.setUse_code(obj.optString("use_code"));
						bean.setState(obj.optInt("state"));
						mList.add(bean);
					}
					// An empty first page empties the list; an empty later page changes nothing. The
					// adapter is created only when the first non-empty page arrives.
					if (mList.size() > 0 && mList != null) {
						if (mAdapter == null) {
							mAdapter = new AppointConsumeAdapter(ActivityAppointConsume.this, mList,mHandler);
							mListView.setAdapter(mAdapter);
						} else {
							if (type == 0) {
								mAdapter.refresh(mList);
							} else {
								mAdapter.more(mList);
							}
						}
					} else if (type == 0 && mAdapter != null) {
						// The adapter's own list is cleared in place and notified, so a refresh
						// that comes back empty shows no rows.
						mAdapter.getList().clear();
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure only shows a toast; rows already in the adapter stay.
					showToast("数据解析异常！");
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismiss();
						if (isPullToRefresh) {
							isPullToRefresh = false;
							mPullToRefreshListView.onRefreshComplete(true);
						}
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
	 * Redeems the order with this id and, on success, reloads from page 1 with type 0 so the rows
	 * reflect the server's current data.
	 */
	private void NetSubmit1021(int orderid) {
		LoadingDialog.show(this,"正在兑换...");
		new NetSubmit_1021(orderid, new NetSubmit_1021.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				showToast("兑换成功");
				page = 1;
				getDataFormNet(page, 0);
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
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
	}
	/**
	 * Deletes the booking order with this id and, on success, reloads from page 1 with type 0,
	 * replacing the rows.
	 */
	private void Submit1089(int orderid) {
		LoadingDialog.show(this,"正在删除预约订单...");
		new NetSubmit_1089(orderid, new NetSubmit_1089.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				showToast("删除成功");
				page = 1;
				getDataFormNet(page, 0);
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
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
	}
	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The target is the adapter count plus one for the header row: with 10 orders it is
			// 11, so when a scroll goes idle with firstVisibleItem 5 and 6 visible rows, 5 + 6 =
			// 11 matches and the next page is fetched.
			int itemsLastIndex = mAdapter.getCount() + 1;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
					&& isHasNextData) {
				page++;
				getDataFormNet(page, 1);
			}
		}

	}
	
	/**
	 * The adapter receives this handler when it is built. Each message's arg1 indexes the
	 * adapter's list with no header shift; what 0 deletes that order, what 1 redeems it, and other
	 * values do nothing. It is created as a field on the thread that builds the activity, so it
	 * handles messages on that thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int id = msg.arg1;
			OrderItem entity = mAdapter.getList().get(id);
			switch (msg.what) {
			case 0:
				Submit1089(entity.getOrderId());
				break;
			case 1:
				NetSubmit1021(entity.getOrderId());
				break;
			default:
				break;
			}
		}

	};
}
