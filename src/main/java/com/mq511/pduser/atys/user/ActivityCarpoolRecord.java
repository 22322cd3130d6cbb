/*
 * Lists the user's carpool records with pull-to-refresh paging from NetGet_1024, and a long press
 * deletes one through NetSubmit_1092. Two parallel lists back the screen: mContents feeds a plain
 * ArrayAdapter, and mIds holds each row's record id at the same index, so the two are cleared and
 * appended together. A successful delete calls onRefresh, which reloads page 1 in place of the
 * current rows. Failures of both the list request and the delete go to the overridden showFail. It
 * uses whether any rows are shown to choose between the failure view and a toast.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetGet_1024;
import com.mq511.pduser.net.NetSubmit_1092;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拼车记录：the user's carpool records (1024, 30 a page, one content text a row); a long press
 * deletes one (1092 with its id).
 */
public class ActivityCarpoolRecord extends ActivityBase implements XListView.IXListViewListener {
	private XListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept at the same length and order as mIds. The ArrayAdapter reads this list directly, so
	 * each change needs notifyDataSetChanged.
	 */
	private ArrayList<String> mContents = new ArrayList<String>();
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	private int pageIndex = 1;
	private String date = "刚刚";
	private View loadingView, loadingFailedView;
	private TextView mLoadingFailedtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_carpool_record);
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mListView = (XListView) findViewById(R.id.aty_carpool_record_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mContents);
		mListView.setAdapter(mAdapter);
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
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the list's header.
				if (position < 1 || position > mIds.size()) {
					return false;
				}
				// The id is captured now, so the dialog deletes the record that was pressed even
				// if the lists change before the user confirms.
				final int recordId = mIds.get(position - 1);
				new AlertDialog.Builder(ActivityCarpoolRecord.this).setMessage("你确定要删除吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doDelete(recordId);
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		getDataFormNet(pageIndex, 0);
	}

	/** type 0 replaces the rows, 1 appends a page. */
	private void getDataFormNet(int page, final int type) {
		new NetGet_1024(page, new NetGet_1024.Callback() {
			@Override
			public void onSuccess(String aData) {
				loadingView.setVisibility(View.GONE);
				onLoad();
				try {
					JSONArray array = new JSONObject(aData).getJSONArray("list");
					// Only a refresh clears the old rows. A load-more appends after them, which
					// keeps mIds and mContents aligned.
					if (type == 0) {
						mContents.clear();
						mIds.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						mIds.add(obj.optInt("id"));
						mContents.add(obj.optString("content"));
					}
					mAdapter.notifyDataSetChanged();
					// Whether to end pull-up loading depends on this page being empty, but the
					// message depends on all rows. A refresh that returns nothing shows the
					// failure view, while an empty later page only shows a toast.
					if (array.length() == 0) {
						mListView.setPullLoadEnable(false);
						if (mContents.isEmpty()) {
							showFailView("暂无拼车记录");
						} else {
							showToast("没有数据了");
						}
					} else {
						loadingFailedView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showFailView("数据解析异常！");
				}
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				showFail(aResult, aMsg);
			}
		});
	}

	private void doDelete(int id) {
		LoadingDialog.show(this);
		new NetSubmit_1092(id, new NetSubmit_1092.Callback() {
			@Override
			public void onSuccess(String aJsonResponse) {
				LoadingDialog.dismiss();
				showToast("删除成功");
				// Reloads from page 1 so the deleted record drops out and pageIndex starts over.
				onRefresh();
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				showFail(aResult, aMsg);
			}
		});
	}

	/** As ActivityBase's, and the list's loading ends; with no rows the failure view shows instead of a toast. */
	@Override
	protected void showFail(final int aResult, final String aMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
				// Dismisses the delete's loading dialog as well, because doDelete's failures also
				// arrive here.
				LoadingDialog.dismiss();
				loadingView.setVisibility(View.GONE);
				onLoad();
				String text = StringUtils.isEmpty(aMsg) ? "操作失败! " + aResult : aMsg;
				if (mContents.isEmpty()) {
					showFailView(text);
				} else {
					showToast(text);
				}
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
		date = new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date());
		pageIndex = 1;
		mListView.setPullLoadEnable(true);
		getDataFormNet(pageIndex, 0);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getDataFormNet(pageIndex, 1);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}
}
