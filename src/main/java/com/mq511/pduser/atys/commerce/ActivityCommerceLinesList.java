/*
 * Shows a list of commerce items fetched page by page with NetGet_1047, with pull-to-refresh and
 * pull-to-load-more, and opens ActivityCommerceLinesDetails for a tapped row. onCreate,
 * pull-refresh and the retry button each request page 1 with type 0, which replaces what the
 * adapter shows. Load-more requests the next page with type 1, which appends. These paths share
 * the page_tow counter, and a failed load-more moves it back. Every response ends the list's pull
 * animations through onLoad, and messages for the user reach the handler as toasts.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.adapter.CommerceLinesAdapter;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.net.NetGet_1047;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.MyListView.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCommerceLinesList extends ActivityBase implements
		XListView.IXListViewListener {
	private XListView mLinesList;
	private View LinesloadingView;
	private View LinesloadingFailedView;
	private Button LinesmLoadingFailedbtn;
	private TextView mLinesTxtNeterr;
	private CommerceLinesAdapter mLinesAdapter;
	private ArrayList<CommerceItem> mLinesAList;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Page counter starting at 1. Refresh and retry reset it to 1, and load-more increments it
	 * before requesting; a failed load-more steps it back.
	 */
	private int page_tow = 1;
	/**
	 * Label passed to setRefreshTime by onLoad; it keeps this initial text until the first
	 * pull-refresh replaces it with the current time formatted in onRefresh.
	 */
	private String date = "刚刚";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_commerce_lines_list);
		page_tow = 1;
		initView();
		initListener();
		getTwoDataFormNet(page_tow, 0);
	}

	private void initView() {
		LinesloadingView = findViewById(R.id.view_loading);
		LinesloadingFailedView = findViewById(R.id.view_load_fail);
		mLinesTxtNeterr = (TextView) findViewById(R.id.txt_neterr);
		LinesmLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLinesList = (XListView) findViewById(R.id.lines_list);
		mLinesList.setXListViewListener(this);
		// 允许上拉加载
		mLinesList.setPullLoadEnable(true);
		// 允许下拉刷新
		mLinesList.setPullRefreshEnable(true);
	}

	/**
	 * Requests the given page and parses its "list" array into CommerceItem objects with ware_id,
	 * name and img; type 0 replaces the shown list and any other value appends to it. The first
	 * non-empty result creates the adapter whatever the type.
	 */
	private void getTwoDataFormNet(int page, final int type) {
		new NetGet_1047(page, new NetGet_1047.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				// Load-more is switched back on by every success, since an earlier empty page may
				// have turned it off below.
				mLinesList.setPullLoadEnable(true);
				LinesloadingView.setVisibility(View.GONE);
				onLoad();
				try {
					mLinesAList = new ArrayList<CommerceItem>();
					JSONObject jsonObject = new JSONObject(aJsonResult);
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					// If the response has no "list" array, optJSONArray returns null and length()
					// throws, so control goes to the catch block below and the page counter is
					// handled as on a failure.
					for (int i = 0; i < jsonArray.length(); i++) {
						CommerceItem item = new CommerceItem();
						JSONObject obj = (JSONObject) jsonArray.get(i);
						item.setWare_id(obj.optInt("ware_id"));
						item.setName(obj.optString("name"));
						item.setImg(obj.optString("img"));
						mLinesAList.add(item);
					}
					if (mLinesAList.size() > 0 && mLinesAList != null) {
						mLinesList.setVisibility(View.VISIBLE);
						LinesloadingFailedView.setVisibility(View.GONE);
						if (mLinesAdapter == null) {
							mLinesAdapter = new CommerceLinesAdapter(
									ActivityCommerceLinesList.this, mLinesAList,
									mImageLoader);
							mLinesList.setAdapter(mLinesAdapter);
						} else {
							if (type == 0) {
								mLinesAdapter.refresh(mLinesAList);
							} else {
								mLinesAdapter.more(mLinesAList);
							}
						}
					} else {
						// An empty page turns load-more off until a later success re-enables it;
						// the adapter keeps the items it already shows, even after a refresh.
						mLinesList.setPullLoadEnable(false);
						Message msg = new Message();
						msg.obj = "没有更多数据了";
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (type != 0) {
						// Only load-more steps the counter back: if page 3 fails, page_tow returns
						// to 2, so the next pull asks for page 3 again.
						page_tow = page - 1;
					}
					Message msg = new Message();
					msg.obj = "出现异常请重试!";
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				onLoad();
				if (type != 0) {
					page_tow = page - 1;
				}
				LinesloadingFailedView.setVisibility(View.VISIBLE);
				LinesloadingView.setVisibility(View.GONE);
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				if (StringUtils.isEmpty(aMsg)) {
					mLinesTxtNeterr.setText("操作失败!");
				} else {
					mLinesTxtNeterr.setText(aMsg);
				}
			}
		});
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mLinesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is reduced by one before indexing the adapter's list, so the row at
				// position 1 opens item 0.
				int ware_id = mLinesAdapter.getList().get(position - 1).getWare_id();
				Bundle bundle = new Bundle();
				bundle.putInt("ware_id", ware_id);
				startActivity(ActivityCommerceLinesDetails.class, bundle);
			}
		});

		LinesmLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page_tow = 1;
				getTwoDataFormNet(page_tow, 0);
			}
		});
	}

	/**
	 * Ends both pull animations so the list can be pulled again, and shows the stored refresh
	 * label.
	 */
	private void onLoad() {
		mLinesList.stopRefresh();
		mLinesList.stopLoadMore();
		mLinesList.setRefreshTime(date);
	}

	/**
	 * Toast messages are routed here; only what 0 is handled, and msg.obj is shown as the text.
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		date = format.format(new Date());
		page_tow = 1;
		getTwoDataFormNet(page_tow, 0);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so that the following page is asked for; a failed
		// request steps it back.
		page_tow++;
		getTwoDataFormNet(page_tow, 1);
	}
}
