/*
 * Shows a shop's comments in a pull-to-refresh list and lets the user post a new comment. The shop
 * id from the launching intent goes with every request. onCreate loads page 1, a pull or a
 * successful post reloads page 1 with method 0, and scrolling to the bottom loads the next page
 * with method 1. The fields page, isPullToRefresh and isHasNextData carry state between these
 * triggers and the one response handler in getDataFromNet. That handler parses the JSON "list"
 * array into CommentItem rows and then creates the adapter, replaces its rows or appends to them.
 */
package com.mq511.pduser.atys.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.shop.adapter.CommentAdapter;
import com.mq511.pduser.model.CommentItem;
import com.mq511.pduser.net.NetGet_1019;
import com.mq511.pduser.net.NetSubmit_1016;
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
 * Description:评论页面
 */
public class ActivityComment extends ActivityBase {

	/**
	 * Zero means the extra was absent, and onCreate then closes the page without loading anything.
	 */
	private int shopId;
	private Button submitBtn;
	private EditText inputET;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Current page number: reset to 1 for a reload, incremented before a load-more, and stepped
	 * back when that append fails.
	 */
	private int page;
	private boolean isPullToRefresh;  //表示是否由下拉刷新触发的请求
	private boolean isHasNextData = true; //判断是否还有数据，用于加载更多
	/**
	 * Rebuilt on each successful response, so it holds only the latest page's rows, which are then
	 * handed to the adapter.
	 */
	private ArrayList<CommentItem> mList;
	private CommentAdapter mAdapter;
	/**
	 * Set by the scroll listener to the first visible position plus the visible count, and
	 * compared with adapter count plus one to detect the bottom.
	 */
	private int visibleLastIndex = 0;	// 最后的索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_comment);

		shopId = getIntent().getIntExtra("shop_id", 0); //获取跳转的附带商家id

		if (shopId == 0) {
			showToast("数据出错！");
			finish();
		} else {
			initView();
			initListener();
			page = 1;
			// The first load passes method 0, but with no adapter yet the success path creates it
			// whichever method is given.
			getDataFromNet(page, 0);
		}
	}

	/**
	 * method为0时刷新列表，否则追加到列表末尾
	 */
	private void getDataFromNet(final int page, final int method) {
		//不是下拉刷新的触发的重新请求数据，就需要显示对话框
		if (!isPullToRefresh) {
			LoadingDialog.show(ActivityComment.this);
		}
		//获取数据并处理
		new NetGet_1019(shopId, page,
				new NetGet_1019.Callback() {

					@Override
					public void onSuccess(String aJsonResult) {
						// Only one of the pull indicator and the dialog was started for this
						// request, and that one is ended here. Clearing the flag lets the next
						// non-pull request show the dialog again.
						if (isPullToRefresh) {
							mPullToRefreshListView.onRefreshComplete(true);	// 处理下拉刷新
							isPullToRefresh = false;
						} else {
							LoadingDialog.dismiss();	// 取消加载对话框
						}
						try {
							// A fresh list per response, so a refresh passes only the new first
							// page and a load-more passes only the rows to append.
							mList = new ArrayList<CommentItem>();

							JSONObject jsonObj = new JSONObject(aJsonResult);
							JSONArray jsonArray = jsonObj.optJSONArray("list");

							// An empty page or a missing "list" returns before touching the
							// adapter, so the rows already shown stay as they are. It also stops
							// load-more until a load from page 1 brings rows again.
							if (jsonArray == null || jsonArray.length() <= 0) { //如果没有加载到数据，就return
								isHasNextData = false;
								return;
							}
							isHasNextData = true;
							for (int i = 0; i < jsonArray.length(); i++) {
								// Missing fields fall back to the opt* defaults instead of
								// throwing; any exception in parsing is caught below.
								JSONObject obj = (JSONObject) jsonArray.get(i);
								CommentItem item = new CommentItem();
								item.setUi(obj.optInt("u_id")); //用户ID
								item.setImgS(obj.optString("img_s"));
								item.setNickname(obj.optString("name"));
								item.setComment(obj.optString("comment"));
								item.setCommentTime(obj.optString("cr_time"));
								mList.add(item);
							}
							if (mList.size() > 0 && mList != null) {
								// 初始化对象
								if (mAdapter == null) {
									// The first successful load creates the adapter whatever the
									// method, since there is nothing yet to refresh or append to.
									mAdapter = new CommentAdapter(mContext, mList);
									mListView.setAdapter(mAdapter);
								} else { // 刷新||加载更多
									if (method == 0) {  //刷新
										mAdapter.refresh(mList);
									} else {	//加载更多
										mAdapter.more(mList);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failed parse during load-more steps the page back. For example, if
							// page 3 fails, page returns to 2 and the next scroll to the bottom
							// asks for 3 again.
							if (method == 1) {
								ActivityComment.this.page--;
							}
						}
					}

					@Override
					public void onFail(final int aResult, final String aMsg) {
						// The dialog, pull indicator and toast are handled inside runOnUiThread so
						// these views are touched on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isPullToRefresh) {
									mPullToRefreshListView.onRefreshComplete(true);	// 处理下拉刷新
									isPullToRefresh = false;
								} else {
									LoadingDialog.dismiss();	// 取消加载对话框
								}
								if (method == 1) {
									// Same rollback as the parse-failure path, so a failed page is
									// requested again on the next scroll to the bottom.
									ActivityComment.this.page--;
								}

								LogUtils.e("pduser", "错误码：" + aResult
										+ ",错误信息：" + aMsg);
								// When the server gives no message, the numeric result code is
								// shown instead.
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

	private void initListener() {
		findViewById(R.id.aty_comment_back_img)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityComment.this.finish();
					}
				});
	}

	private void initView() {
		inputET = (EditText) findViewById(R.id.aty_comment_input);
		submitBtn = (Button) findViewById(R.id.aty_comment_submit);

		//PullToRefreshListView模块设置
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.aty_comment_listview);
		mPullToRefreshListView.setPullToRefreshConfig(PullToRefreshConfig
				.getInstance());
		mPullToRefreshListView.init();
		mListView = mPullToRefreshListView.getRefreshableView();
		configListView(mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER); //禁止越界滚动
		mListView.setOnScrollListener(new MyOnScrollListener());

		//下拉刷新的监听
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before the request so getDataFromNet skips the loading dialog and later ends
				// the pull indicator instead.
				isPullToRefresh = true;
				page = 1;
				getDataFromNet(page, 0);
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing whitespace is removed before the emptiness check and before
				// the text is sent.
				String inputStr = inputET.getText().toString().trim();
				if (StringUtils.isEmpty(inputStr)) {
					showToast("请输入评论内容!");
				} else {
					LoadingDialog.show(ActivityComment.this);
					new NetSubmit_1016(shopId, inputStr, new NetSubmit_1016.Callback() {
						@Override
						public void onSuccess(String aJsonResult) {
							LoadingDialog.dismiss();
							showToast("评论提交成功");
							// After a successful post, page 1 is fetched again with method 0, so
							// the rows shown are replaced by the server's current first page.
							page = 1;
							getDataFromNet(page, 0);
							inputET.setText(""); //然后再清空用户输入框中的数据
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
			}
		});
	}

	/**
	 * List styling: no selector highlight or fading edge, a transparent background, fast scroll
	 * enabled, and a line drawable between rows that also appears after the header and before the
	 * footer.
	 */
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

	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// One past the last visible row; for example, with rows 12 to 21 visible this is 12 +
			// 10 = 22.
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The bottom is taken as adapter count plus one. With 20 comments, the next page loads
			// only once visibleLastIndex equals 21 when scrolling stops. With no rows yet there is
			// nothing to page on.
			if (mAdapter == null) {
				return;
			}
			int lastIndex = mAdapter.getCount() + 1;
			//滑到列表底部且还有数据时加载下一页
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
					&& isHasNextData) { // scrollState在滑动之后，松开手指后，就恢复静止状态了
				// The page number is advanced before the request (and stepped back if it fails), and
				// the result is appended with method 1.
				page++;
				getDataFromNet(page, 1);
			}
		}
	}

}
