/*
 * Shows the user's purchase history in a pull-to-refresh list that pages through NetGet_1060
 * results. onCreate requests page 1. A pull-down or the retry button calls onRefresh, which resets
 * pageIndex to 1 and replaces the rows, while a pull-up increments pageIndex and appends. Each
 * response is parsed into BuyRecordItem objects. The adapter is created only on the first
 * non-empty page, so a null mAdapter also means nothing is shown yet, which decides between the
 * full-screen failure view and a toast.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.BuyRecordAdapter;
import com.mq511.pduser.model.BuyRecordItem;
import com.mq511.pduser.net.NetGet_1060;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物记录：the user's online orders (1060), 30 a page.
 */
public class ActivityBuyRecord extends ActivityBase implements XListView.IXListViewListener {
	private XListView mListView;
	private BuyRecordAdapter mAdapter;
	private int pageIndex = 1;
	/**
	 * Label passed to setRefreshTime. It keeps this initial text until the first onRefresh stamps
	 * the current time.
	 */
	private String date = "刚刚";
	private View loadingView, loadingFailedView;
	private TextView mLoadingFailedtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_buy_record);
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mListView = (XListView) findViewById(R.id.aty_buy_record_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingFailedView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
		getDataFormNet(pageIndex, 0);
	}

	/** type 0 replaces the rows, 1 appends a page. */
	private void getDataFormNet(int page, final int type) {
		new NetGet_1060(page, new NetGet_1060.Callback() {
			@Override
			public void onSuccess(String aData) {
				// Both loading indicators are stopped before parsing, so they end even if the JSON
				// throws.
				loadingView.setVisibility(View.GONE);
				onLoad();
				try {
					JSONArray array = new JSONObject(aData).getJSONArray("list");
					ArrayList<BuyRecordItem> list = new ArrayList<BuyRecordItem>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						BuyRecordItem item = new BuyRecordItem();
						item.setName(obj.optString("name"));
						// A missing or non-numeric price becomes 0 instead of throwing. optString
						// and optInt likewise turn missing fields into empty text and 0.
						item.setPrice(obj.optDouble("price", 0));
						item.setBuyNumber(obj.optInt("buy_number"));
						item.setCrTime(obj.optString("cr_time"));
						item.setImg(obj.optString("img"));
						list.add(item);
					}
					// An empty page turns off pull-up loading. With no adapter yet, this is the
					// first page and the failure view shows. Otherwise it is the end of the data:
					// for example, page 3 returning an empty list after two full pages only shows
					// a toast.
					if (list.isEmpty()) {
						mListView.setPullLoadEnable(false);
						if (mAdapter == null) {
							showFailView("暂无购物记录");
						} else {
							showToast("没有数据了");
						}
						return;
					}
					loadingFailedView.setVisibility(View.GONE);
					if (mAdapter == null) {
						mAdapter = new BuyRecordAdapter(ActivityBuyRecord.this, list, null);
						mListView.setAdapter(mAdapter);
					} else if (type == 0) {
						mAdapter.refresh(list);
					} else {
						mAdapter.more(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showFailView("数据解析异常！");
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						loadingView.setVisibility(View.GONE);
						onLoad();
						// An empty server message falls back to a generic text with the numeric
						// code, so code 7 with no message gives "操作失败! 7".
						String text = StringUtils.isEmpty(aMsg) ? "操作失败! " + aResult : aMsg;
						if (mAdapter == null) {
							showFailView(text);
						} else {
							showToast(text);
						}
					}
				});
			}
		});
	}

	private void showFailView(String text) {
		loadingFailedView.setVisibility(View.VISIBLE);
		mLoadingFailedtv.setText(text);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Records when this refresh started, so the list header shows that time once onLoad runs.
		date = new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date());
		pageIndex = 1;
		mListView.setPullLoadEnable(true);
		getDataFormNet(pageIndex, 0);
	}

	@Override
	public void onLoadMore() {
		// pageIndex advances before the request. Only onRefresh sets it back to 1.
		pageIndex++;
		getDataFormNet(pageIndex, 1);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}
}
