/*
 * Shows a paged list of ad items from the server, with pull-to-refresh, loading of the next page
 * when scrolled to the bottom, and deletion on long press. onCreate builds the pull-to-refresh
 * list, wires the listeners and then requests page 1. getDataFormNet is the single fetch path; its
 * type argument chooses whether results replace (0) or are appended to (1) the adapter rows. The
 * refresh listener, scroll listener, delete callback and fetch callbacks all share the fields
 * page, isPullToRefresh and mAdapter. The adapter is created on the first non-empty response, and
 * scroll paging stays inactive until it exists.
 */
package com.mq511.pduser.atys.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.SCADdapter;
import com.mq511.pduser.model.AdItem;
import com.mq511.pduser.net.NetGet_1091;
import com.mq511.pduser.net.NetSubmit_1094;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshBase;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshConfig;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySCAdList extends ActivityBase {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SCADdapter mAdapter;
	private ArrayList<AdItem> mList;
	private boolean isHasNextData = true;// 是否有下一页的数据
	/**
	 * Page number of the latest request, starting at 1; the refresh and delete paths reset it to 1
	 * and the scroll path raises it.
	 */
	private int page=1;
	
	
	/**
	 * Sum of first visible position and visible row count from the latest onScroll, in list
	 * positions that include the pull-to-refresh view's extra row.
	 */
	private int visibleLastIndex = 0;

	/**
	 * Set while a pull-triggered fetch is in flight, so no modal loading dialog is shown and the
	 * fetch callbacks know to call onRefreshComplete.
	 */
	private boolean isPullToRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_sc_ad_list);
		initView();
		initListener();
		getDataFormNet(page, 0);
	}
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.aty_sc_ad_listview);
			mPullToRefreshListView.setPullToRefreshConfig(PullToRefreshConfig
					.getInstance());
		mPullToRefreshListView.init();
		mListView = mPullToRefreshListView.getRefreshableView();
		configListView(mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnScrollListener(new MyOnScrollListener());
	}
	 protected void configListView(ListView aListView) {
			aListView.setScrollingCacheEnabled(false);
			aListView.setSelector(R.drawable.sys_transparent);// 设置选中Item背景为透明色
			aListView.setFadingEdgeLength(0);
			aListView.setScrollBarStyle(200);
			aListView.setBackgroundColor(Color.TRANSPARENT);
			aListView.setFastScrollEnabled(true);
			aListView.setDivider(this.getResources().getDrawable(
					R.drawable.sys_horizontal_line));
			aListView.setHeaderDividersEnabled(true);
			aListView.setFooterDividersEnabled(true);
		}
	private void initListener() {
		// 返回
		findViewById(R.id.sys_header_back_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();

					}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullToRefresh=true;
				// Starts again from page 1, so later scroll loads continue from page 2 onward.
				page=1;
				getDataFormNet(page, 0);

				
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		     @Override
		     public boolean onItemLongClick(
		             AdapterView<?> parent, View view,
		             int position, long id) {
		     // Positions here run one ahead of the adapter list, so position 1 maps to list index
		     // 0.
		     final int deleteId=mAdapter.getList().get(position-1).getId();
		    	 new AlertDialog.Builder(ActivitySCAdList.this).setTitle("提示").setMessage("你确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							new NetSubmit_1094(deleteId, new NetSubmit_1094.Callback() {
								
								@Override
								public void onSuccess(String aJsonResult) {
									LoadingDialog.dismiss();
									showToast("删除成功");
									
									page=1;
									// Reloads page 1 in replace mode so the deleted row disappears
									// and paging restarts.
									getDataFormNet(page, 0);
									mAdapter.notifyDataSetChanged();
		
								}
								
								@Override
								public void onFail(final int aResult, final String aMsg) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											LoadingDialog.dismiss();
											LogUtils.e("pduser",
													"错误码：" + aResult + ",错误信息：" + aMsg);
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
					}).setNegativeButton("取消", null).show();
		         // Returning false leaves the long press unconsumed, so normal click handling may
		         // still follow.
		         return false;
		     }
		 }); 
		
	}
	/**
	 * The page parameter shadows the field of the same name; only the argument is sent with the
	 * request.
	 */
	private void getDataFormNet(int page,final int type) {
		if(!isPullToRefresh){
			LoadingDialog.show(this);
		}
		new NetGet_1091(page, new NetGet_1091.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {

				// Ends the pull animation before parsing, so it stops even when the response is
				// empty or fails to parse.
				if(isPullToRefresh){
					isPullToRefresh = false;
					mPullToRefreshListView.onRefreshComplete(true);
				}
				
				LoadingDialog.dismiss();
				if (aJsonResult != null) {
					try {
						JSONObject object = new JSONObject(aJsonResult);
						
 							JSONArray jsonArray = object.optJSONArray("list");
							// A fresh list is built from each response; for example, three entries
							// under "list" give three AdItem objects that are handed to the
							// adapter.
							mList = new ArrayList<AdItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								AdItem item = new AdItem();
								item.setId(jsonObject.optInt("id"));
								item.setImg(jsonObject.optString("img"));
								item.setContent(jsonObject.optString("content"));
								item.setVideo(jsonObject.optString("video"));
								item.setType(jsonObject.optString("type"));
								item.setCrTime(jsonObject.optString("cr_time"));
								mList.add(item);
							}
							if (mList != null && mList.size()>0) {
								if (mAdapter == null) {
									mAdapter = new SCADdapter(ActivitySCAdList.this, mList);
									mListView.setAdapter(mAdapter);
								} else {
									// type 0 (first load, pull or delete) replaces the rows and
									// type 1 (scroll paging) appends them.
									if (type==0) {
									mAdapter.refresh(mList);	
									}else {
									mAdapter.more(mList);	
									}
								}

							}else {
								showToast("没有数据了");
								if (mAdapter != null) {
									// An empty page clears the rows only in replace mode; in
									// append mode the rows already shown stay.
									if (type == 0) mAdapter.getList().clear();
									mAdapter.notifyDataSetChanged();
								}
							}
							
					
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else {
					showToast("没有数据了");
				}
				
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				// Failure handling is posted to the UI thread because it dismisses the dialog,
				// ends the refresh and shows toasts.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss();
						
						if(isPullToRefresh){
							isPullToRefresh = false;
							mPullToRefreshListView.onRefreshComplete(true);
						}


						LogUtils.e("pduser",
								"错误码：" + aResult + ",错误信息：" + aMsg);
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
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 还没有加载到数据时不翻页
			if (mAdapter == null) {
				return;
			}
			// Adds one for the extra row. For example, with 10 items, firstVisibleItem 5 and 6
			// visible rows give 11, which equals 10 + 1, so the bottom has been reached.
			int itemsLastIndex = mAdapter.getCount() + 1;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& (visibleLastIndex == itemsLastIndex) && isHasNextData) {
				// The page number goes up before the request, so it stays raised even if that
				// request fails.
				page++;
				getDataFormNet(page, 1);

			}
	 	}
	}

}
