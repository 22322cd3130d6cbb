/*
 * Shows the comment list for one ware, lets the user post a comment, and slides the title bar away
 * or back on vertical swipes. The first load and the retry button go through loadData, which
 * drives the loading and failure views and builds the adapter. Pull refresh, load more and a
 * successful post go through loadRefrshData, which reuses the adapter and passes each page to it.
 * pageIndex, mAdapter and the refresh-time text are shared by both loaders, and onLoad ends the
 * list's pull indicators after each paged response.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.adapter.CommerceEvalAdapter;
import com.mq511.pduser.model.EvaluationItem;
import com.mq511.pduser.net.NetGet_1050;
import com.mq511.pduser.net.NetSubmit_1058;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 * 
 */
public class ActivityCommerceEvaluation extends ActivityBase implements
		Animation.AnimationListener, XListView.IXListViewListener {

	/**
	 * Must be non-zero; onCreate finishes the activity when the intent's ware_id extra is absent
	 * or 0.
	 */
	private int ware_id = 0; // 商品ID
	/**
	 * One-based page number shared by the first load, pull refresh and load more; a refresh resets
	 * it to 1.
	 */
	private int pageIndex = 1; // 页数
	/**
	 * Text passed to the list header as the refresh time by onLoad; onRefresh overwrites it with
	 * the current date and time.
	 */
	private String date = "刚刚";
	private XListView mList;
	private View loadingFailedView; // 请求失败
	private View loadingView; // 请求中
	private CommerceEvalAdapter mAdapter;
	private Button mLoadingFailedbtn;

	private TextView mLoadingFailedtv;
	private ArrayList<EvaluationItem> mEvaluationAList;
	private Button mSubmit;
	private TextView mInput;
	private RelativeLayout mLayoutTitle;

	/**
	 * Previous touch sample for dispatchTouchEvent. It is updated on every move, so the 8-pixel
	 * thresholds compare consecutive events, not the whole gesture.
	 */
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Flipped as soon as a title animation starts; onAnimationEnd reads it to set the final
	 * visibility.
	 */
	private boolean mIsTitleHide = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_commerce_eval);

		ware_id = getIntent().getIntExtra("ware_id", 0);
		if (ware_id == 0) {
			showToast("数据出错了~");
			finish();
		} else {
			initView();
			initListener();
			loadData(pageIndex);
		}
	}

	private void initView() {
		mLayoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
		mInput = (TextView) findViewById(R.id.aty_comment_input);
		mSubmit = (Button) findViewById(R.id.aty_comment_submit);
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mList = (XListView) findViewById(R.id.Evaluation_list);
		// Load more stays off until a successful response; both loaders turn it on at the start of
		// onSuccess.
		mList.setPullLoadEnable(false);
		mList.setPullRefreshEnable(true);
		mList.setXListViewListener(this);
	}

	private void initListener() {

		findViewById(R.id.sys_header_back_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

		// Retry: shows the loading view again and reloads the current page through loadData, which
		// sets a new adapter if rows come back.
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				loadingFailedView.setVisibility(View.GONE);
				mList.setVisibility(View.GONE);
				loadData(pageIndex);
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so text of only whitespace counts as empty and nothing is
				// sent.
				String inputStr = mInput.getText().toString().trim();
				if (StringUtils.isEmpty(inputStr)) {
					showToast("请输入评论内容!");
					return;
				} else {
					LoadingDialog.show(ActivityCommerceEvaluation.this);
					new NetSubmit_1058(ware_id, inputStr,
							new NetSubmit_1058.Callback() {

								@Override
								public void onSuccess(String aJsonResult) {
									LoadingDialog.dismiss();
									showToast("评论提交成功");
									mInput.setText("");
									// Reloads page 1 as a refresh, so the new comment shows.
									pageIndex = 1;
									loadRefrshData(pageIndex, 0);
								}

								@Override
								public void onFail(final int aResult,
										final String aMsg) {
									// Moves to the UI thread before logging and toasting. With an
									// empty message, the toast shows the numeric result code
									// instead.
									ActivityCommerceEvaluation.this
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													LogUtils.e("pduser",
															"错误码：" + aResult
																	+ ",错误信息："
																	+ aMsg);
													if (StringUtils
															.isEmpty(aMsg)) {
														showToast("操作失败! "
																+ aResult);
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Stamps the time that onLoad shows in the header, then reloads page 1 as a refresh.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy年MM月dd日  HH:mm");
		date = format.format(new Date());
		LogUtils.e("pduser", "加载最新");
		pageIndex = 1;
		loadRefrshData(pageIndex, 0);
	}

	@Override
	public void onLoadMore() {
		LogUtils.e("pduser", "加载更多");
		// The page number advances before the request. A failed page is rolled back, so the next
		// pull asks for it again; an empty page is not.
		pageIndex++;
		loadRefrshData(pageIndex, 1);

	}

	/**
	 * First load and retry. Unlike loadRefrshData, it hides the loading view, shows the failure
	 * view on problems and sets a new adapter whenever rows arrive.
	 */
	private void loadData(int pageIndex) {
		new NetGet_1050(ware_id, pageIndex, new NetGet_1050.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				mList.setPullLoadEnable(true);
				loadingView.setVisibility(View.GONE);
				try {
					// Items are read with opt getters, so a missing field becomes 0 or an empty
					// string instead of an error.
					JSONArray jsonArray = new JSONObject(aJsonResult)
							.optJSONArray("list");
					mEvaluationAList = new ArrayList<EvaluationItem>();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							EvaluationItem item = new EvaluationItem();
							JSONObject obj = (JSONObject) jsonArray.get(i);
							item.setU_id(obj.optInt("u_id"));
							item.setNickname(obj.optString("nickname"));
							item.setImg_s(obj.optString("img_s"));
							item.setComment(obj.optString("comment"));
							item.setCr_time(obj.optString("cr_time"));
							mEvaluationAList.add(item);
						}
					}

					// An empty page shows the failure view with whatever text it already has; only
					// a parse error sets the parse-error text.
					if (mEvaluationAList.size() > 0 && mEvaluationAList != null) {
						mList.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						mAdapter = new CommerceEvalAdapter(
								ActivityCommerceEvaluation.this,
								mEvaluationAList);
						mList.setAdapter(mAdapter);
					} else {
						loadingFailedView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadingFailedView.setVisibility(View.VISIBLE);
					mLoadingFailedtv.setText("数据解析异常！");
				}

			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				// Hides the spinner and shows the failure view, using the server message as its
				// text.
				ActivityCommerceEvaluation.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						mLoadingFailedtv.setText(aMsg);
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息："
								+ aMsg);
					}
				});

			}
		});
	}

	// type: 0 = refresh, otherwise load more
	private void loadRefrshData(int pageIndex, final int type) {
		new NetGet_1050(ware_id, pageIndex, new NetGet_1050.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				mList.setPullLoadEnable(true);
				try {
					JSONArray jsonArray = new JSONObject(aJsonResult)
							.optJSONArray("list");
					mEvaluationAList = new ArrayList<EvaluationItem>();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							EvaluationItem item = new EvaluationItem();
							JSONObject obj = (JSONObject) jsonArray.get(i);
							item.setU_id(obj.optInt("u_id"));
							item.setNickname(obj.optString("nickname"));
							item.setImg_s(obj.optString("img_s"));
							item.setComment(obj.optString("comment"));
							item.setCr_time(obj.optString("cr_time"));
							mEvaluationAList.add(item);
						}
					}

					if (mEvaluationAList.size() > 0 && mEvaluationAList != null) {
						// With no adapter yet, this page becomes the adapter's data and the list
						// shows. For a page with rows, onLoad runs only when an adapter already
						// existed.
						if (mAdapter == null) {
							mList.setVisibility(View.VISIBLE);
							loadingFailedView.setVisibility(View.GONE);
							mAdapter = new CommerceEvalAdapter(
									ActivityCommerceEvaluation.this,
									mEvaluationAList);
							mList.setAdapter(mAdapter);
						} else {
							// type 0 hands the page to the adapter's refresh, and any other type
							// to more, which load more uses.
							if (type == 0) {
								mAdapter.refresh(mEvaluationAList);
							} else {
								mAdapter.more(mEvaluationAList);
							}
							onLoad();
						}

					} else {
						// Load more is switched off after an empty page. The next successful
						// response turns it back on, for example after a pull refresh.
						mList.setPullLoadEnable(false);
						showToast("暂无评论了！");
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析异常！");
					onLoad();
				}

			}

			@Override
			public void onFail(int aResult, String aMsg) {
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息："
						+ aMsg);
				showToast(aMsg);
				if (type != 0) {
					ActivityCommerceEvaluation.this.pageIndex--;
				}
				onLoad();
			}
		});
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mIsTitleHide) {
			mLayoutTitle.setVisibility(View.GONE);
		} else {
			mLayoutTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event reaches the views first; this method then returns false whatever they did with
		// it.
		super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		float moveX = ev.getX();
		float moveY = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = moveY;
			lastX = moveX;
			break;
		// Example: y moves from 500 to 480 while x moves by 3, giving dy 20, dx 3 and direct
		// false. A shown title then starts push_top_in and mIsTitleHide becomes true; a later
		// downward step of more than 8 pixels starts push_top_out.
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(moveY - lastY);
			float dx = Math.abs(moveX - lastX);
			boolean direct;
			// direct is true when the finger moves down the screen, so y grows.
			if (moveY > lastY)
				direct = true;
			else
				direct = false;
			lastY = moveY;
			lastX = moveX;
			if (dx < 8 && dy > 8 && !mIsTitleHide && !direct) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.push_top_in);
				anim.setAnimationListener(this);
				mLayoutTitle.startAnimation(anim);
			} else if (dx < 8 && dy > 8 && mIsTitleHide && direct) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.push_top_out);
				anim.setAnimationListener(this);
				mLayoutTitle.startAnimation(anim);
			} else {
				// Moves that are not mostly vertical, or that go the same way as the current
				// state, leave the title and the flag untouched.
				break;
			}
			mIsTitleHide = mIsTitleHide ? false : true;
			break;
		}
		return false;
	}

	/**
	 * Stops both pull indicators, whichever was running, and shows the stored refresh time.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
		mList.setRefreshTime(date);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
