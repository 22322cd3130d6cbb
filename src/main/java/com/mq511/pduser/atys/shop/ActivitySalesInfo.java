/*
 * Shows a shop's list of offer items, fetched a page at a time by NetGet_1043 into an XListView
 * with pull-down refresh and pull-up load-more, and lets the user redeem an item by entering a
 * code sent with NetSubmit_1044. onCreate reads the shop id, builds the views and loads page 1.
 * pageIndex is shared paging state: refresh, the retry button and a successful redemption reset it
 * to 1, and load-more raises it. The adapter is given mHandler, and a message on it opens the code
 * dialog for the item at a list position.
 */
package com.mq511.pduser.atys.shop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.SalesInfoAdapter;
import com.mq511.pduser.model.SalesInfoItem;
import com.mq511.pduser.net.NetGet_1043;
import com.mq511.pduser.net.NetSubmit_1044;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠信息
 */
public class ActivitySalesInfo extends ActivityBase implements
		XListView.IXListViewListener {

	/**
	 * Last page requested, counted from 1.
	 */
	private int pageIndex = 1;
	/**
	 * Text passed to the list as its refresh time; it stays as the initial text until the first
	 * pull-down refresh stores a formatted clock time.
	 */
	private String date = "刚刚";
	private View loadingView;
	private View loadingFailedView;
	private TextView mLoadingFailedtv;
	private Button mLoadingFailedbtn;

	private XListView mListView;
	private ArrayList<SalesInfoItem> mList;
	private SalesInfoAdapter mAdapter;
	/**
	 * Read from the "shop_id" intent extra; 0 is treated as missing.
	 */
	private int shopId;

	/**
	 * The redemption dialog shown last; each showAppointDialog replaces it, and the submit and
	 * cancel handlers close whichever dialog is stored here.
	 */
	private Dialog dialog;
	private EditText feedbackET; // 留言
	private EditText contactET; // 联系方式

	/**
	 * Reassigned each time a dialog view is built; submit reads the code from it.
	 */
	private EditText mUseCode; // 兑换码
	/**
	 * Message what 0 carries a list position in arg1; the item at that position in the adapter's
	 * current list supplies the id and text for the code dialog. Other what values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int position = msg.arg1;
				SalesInfoItem entity = mAdapter.getList().get(position);
				showAppointDialog(entity.getId(), entity.getContent());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_sales_info);
		// getIntExtra returns 0 when the extra is absent, so a missing id also ends the screen.
		shopId = getIntent().getIntExtra("shop_id", 0);
		if (shopId == 0) {
			showToast("数据出错~");
			finish();
			return;
		}
		initView();
		initListener();
		getDataFormNet(1, 0);
	}

	/**
	 * 得到从网络获取的数据
	 *
	 * @param type
	 *            上拉加载还是下拉刷新操作 0下拉1上拉
	 */
	private void getDataFormNet(int page, final int type) {

		// type 0 replaces the list and type 1 appends. For example, load-more from page 2 asks for
		// page 3, and a failure puts pageIndex back to 2, so the next pull-up asks for 3 again.
		new NetGet_1043(shopId, page, new NetGet_1043.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				// These run before parsing, so the spinners stop even when the response then fails
				// to parse.
				loadingView.setVisibility(View.GONE);
				mListView.setPullLoadEnable(true);
				onLoad();
				try {

					JSONObject json = new JSONObject(aJsonResult);
					// If "list" is missing, jsonArray is null and the length call below throws,
					// which lands in the catch and shows the parse error view.
					JSONArray jsonArray = json.optJSONArray("list");
					// A fresh list per response holds only this page's items; any accumulation
					// across pages happens in the adapter.
					mList = new ArrayList<SalesInfoItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// A non-object element makes this cast throw, which is handled like a
						// parse error.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						SalesInfoItem item = new SalesInfoItem();
						// Missing fields fall back to opt defaults: 0 for ints and an empty string
						// for strings.
						item.setId(obj.optInt("id"));
						item.setImg(obj.optString("img"));
						item.setContent(obj.optString("content"));
						item.setCrTime(obj.optString("cr_time"));
						item.setUseState(obj.optInt("use_state"));
						mList.add(item);
					}

					if (mList.size() > 0 && mList != null) {
						mListView.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						// The first non-empty page creates the adapter with that page as its whole
						// list. Later pages replace the list (type 0) or are appended (type 1).
						if (mAdapter == null) {
							mAdapter = new SalesInfoAdapter(
									ActivitySalesInfo.this, mList, mHandler);
							mListView.setAdapter(mAdapter);
						} else {
								if (type == 0) {
									mAdapter.refresh(mList);

								} else {
									mAdapter.more(mList);
								}

						}

					} else {
						// An empty page turns off pull-up loading until a later success turns it
						// back on. An empty refresh empties the list: the adapter's refresh ignores
						// an empty page.
						if (type == 0) {
							mAdapter = new SalesInfoAdapter(
									ActivitySalesInfo.this, mList, mHandler);
							mListView.setAdapter(mAdapter);
						}
						mListView.setPullLoadEnable(false);
						showToast("没有数据了");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is treated like a network failure for paging.
					if (type == 1) {
						pageIndex--;
					}
					loadingFailedView.setVisibility(View.VISIBLE);
					mLoadingFailedtv.setText("数据解析异常！");
				}

			}

			@Override
			public void onFail(int aResult, final String aMsg) {

				// The callback may not be on the UI thread, so view changes are posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						mLoadingFailedtv.setText(aMsg);
						onLoad();
						if (type == 1) {
							pageIndex--;
						}
					}
				});
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Produces year, month and day, then hour:minute; onLoad shows it when this request
		// finishes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm"); // 设置你想要的格式
		date = format.format(new Date());
		// A refresh always restarts at page 1 with type 0, so the list is replaced.
		pageIndex = 1;
		getDataFormNet(pageIndex, 0);
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request is sent, and lowered again if it fails.
		pageIndex++;
		getDataFormNet(pageIndex, 1);
	}

	/**
	 * Ends both the refresh and the load-more state, whichever one started, and updates the time
	 * label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}

	private void initView() {
		this.loadingView = findViewById(R.id.view_loading);
		this.loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mListView = (XListView) findViewById(R.id.aty_sales_info_listview);
		mListView.setXListViewListener(this);
		// Both pull directions start enabled; pull-up is turned off when a page comes back empty.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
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
				// Retry reloads from page 1 as a refresh.
				pageIndex = 1;
				getDataFormNet(pageIndex, 0);
			}
		});
	}

	/**
	 * Builds a dialog that shows content text, with close and ok buttons that dismiss it. Its
	 * width is the screen width in pixels minus 700 dip converted to pixels, and its height wraps
	 * the content.
	 */
	protected void ShowDialog(int id, String content) {

		View view = LayoutInflater.from(this).inflate(R.layout.sales_dialog,
				null);
		final Dialog mDialog = new Dialog(this, R.style.NobackDialog);

		TextView mInfo = (TextView) view.findViewById(R.id.info);
		mInfo.setText(content);
		Button mClose = (Button) view.findViewById(R.id.cancel);
		Button mOk = (Button) view.findViewById(R.id.ok);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null || mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((mDialog != null || mDialog.isShowing())
						&& (mDialog != null || mDialog.isShowing())) {
					mDialog.dismiss();
				}
			}
		});

		mDialog.setCanceledOnTouchOutside(true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				SysUtils.getScreenWidth(this) - SysUtils.dip2px(this, 700.0f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(view, params);
		mDialog.getWindow().setWindowAnimations(0);
		mDialog.show();
	}

	/**
	 * 确认对话框
	 */
	private void showAppointDialog(int id, String info) {
		// Builds the code entry dialog from getDialogView and shows it; it can be closed with back
		// or by touching outside.
		dialog = new Dialog(ActivitySalesInfo.this, R.style.showDialog);
		dialog.setContentView(getDialogView(id, info));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 宽度
		lp.width = (DensityTool.getScreenWidth(ActivitySalesInfo.this) * 85) / 100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f; // 透明度
		dialog.show();
	}

	/**
	 * Reuses the appointment dialog layout, hiding the feedback and contact fields and showing
	 * only the code field; it also assigns those three EditText fields for the listeners.
	 */
	private View getDialogView(final int id, String info) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.appoint_dialog_view, null);
		TextView title = (TextView) dialogView
				.findViewById(R.id.appoint_dialog_name);
		// The title shows the item's content, then a new line with the request text.
		title.setText(info + " \n 对方请求兑换");

		feedbackET = (EditText) dialogView
				.findViewById(R.id.appoint_dialog_feedback);
		contactET = (EditText) dialogView.findViewById(R.id.appoint_dialog_contact);
		mUseCode = (EditText) dialogView.findViewById(R.id.use_code);

		feedbackET.setVisibility(View.GONE);
		contactET.setVisibility(View.GONE);
		mUseCode.setVisibility(View.VISIBLE);
		mUseCode.setHint("请输入兑奖码！");
		Button submitBtn = (Button) dialogView
				.findViewById(R.id.appoint_dialog_submit);
		Button cancelBtn = (Button) dialogView
				.findViewById(R.id.appoint_dialog_cancel);

		submitBtn.setText("确认");

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input made only of spaces trims to an empty string and gets the prompt toast
				// instead of a request.
				String code = mUseCode.getText().toString().trim();
				if (StringUtils.isEmpty(code)) {
					showToast("请输入兑奖码~");
				} else {
					// The loading dialog is dismissed in both callbacks.
					LoadingDialog.show(ActivitySalesInfo.this);
					new NetSubmit_1044(id, code, new NetSubmit_1044.Callback() {

						@Override
						public void onSuccess(String aJsonResult) {
							// After redemption the dialog closes and the list reloads from page 1,
							// so the shown items match the server's data.
							dialog.cancel();
							LoadingDialog.dismiss();
							pageIndex = 1;
							getDataFormNet(pageIndex, 0);
						}

						@Override
						public void onFail(final int aResult, final String aMsg) {
							LoadingDialog.dismiss();
							// Only the toast is posted to the UI thread; an empty message falls
							// back to a generic failure text with the result code.
							ActivitySalesInfo.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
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

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog without sending anything.
				dialog.cancel();
			}
		});

		return dialogView;
	}

}
