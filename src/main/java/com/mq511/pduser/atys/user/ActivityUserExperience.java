/*
 * Shows a paged, pull-to-refresh list of text entries loaded through NetGet_1054. onCreate binds
 * the views and listeners, then asks for page 1. Pull-to-refresh resets pageIndex to 1, and
 * pull-to-load increments it; both call getDataFormNet with a type flag. On success each item's
 * "content" string is collected. The adapter is created on the first non-empty page, and later
 * pages go to its refresh (type 0) or more (type 1). An empty page turns pull-to-load off with a
 * toast, and a parse error or failed request shows the failure view with a message.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.ExperienceAdapter;
import com.mq511.pduser.net.NetGet_1054;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户体验
 */
public class ActivityUserExperience extends ActivityBase implements XListView.IXListViewListener
{
	private TextView mLoadingFailedtv;
	private Button mLoadingFailedbtn;
	private View loadingView;
	private View loadingFailedView;
	private ExperienceAdapter mAdapter;
	private ArrayList<String> mList;
	private XListView mListView;
	/**
	 * Page sent with the next request: onRefresh sets it to 1, onLoadMore raises it before asking,
	 * and the retry button reuses it unchanged.
	 */
	private int pageIndex = 1;
	/**
	 * Label passed to setRefreshTime in onLoad; it keeps its initial text until the first
	 * pull-to-refresh stores the formatted time.
	 */
	private String date = "刚刚";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_user_experience);
		initView();
		initListener();
		getDataFormNet(pageIndex, 0);
	}

	private void initView()
	{
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mListView = (XListView) findViewById(R.id.aty_user_experience_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	private void initListener()
	{
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUserExperience.this.finish();
			}
		});
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry sends type 0, so a retried page 3 reaches an existing adapter through
				// refresh, not more.
				getDataFormNet(pageIndex, 0);
			}
		});
	}

	/**
	 * The type only picks the adapter method once an adapter exists; 0 is the first load, a
	 * refresh or a retry, and 1 is load-more.
	 */
	private void getDataFormNet(int page, final int type)
	{
		new NetGet_1054(page, new NetGet_1054.Callback()
		{
			@Override
			public void onSuccess(String aJsonResult)
			{
				loadingView.setVisibility(View.GONE);
				// Stops both pull indicators before parsing, so they end even when parsing throws.
				onLoad();
				// Re-enabled on every success, which undoes an earlier empty page that switched it
				// off.
				mListView.setPullLoadEnable(true);
				try
				{
					// If "list" is absent, optJSONArray gives null and length() throws, and the
					// catch below reports that as a parse error.
					JSONArray jsonArray = new JSONObject(aJsonResult).optJSONArray("list");
					mList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject obj = (JSONObject) jsonArray.get(i);
						mList.add(obj.optString("content"));
					}

					// An empty page keeps the adapter's current rows and only disables
					// pull-to-load.
					if (mList.size() > 0 && mList != null)
					{
						mListView.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						if (mAdapter == null)
						{
							mAdapter = new ExperienceAdapter(ActivityUserExperience.this, mList);
							mListView.setAdapter(mAdapter);
						} else
						{
							if (type == 0)
							{
								mAdapter.refresh(mList);
							} else
							{
								mAdapter.more(mList);
							}
						}
					} else
					{
						mListView.setPullLoadEnable(false);
						showToast("没有数据了");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					loadingFailedView.setVisibility(View.VISIBLE);
					mLoadingFailedtv.setText("数据解析异常！");
				}
			}

			@Override
			public void onFail(int aResult, final String aMsg)
			{
				// The failure view's updates are posted to the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						mLoadingFailedtv.setText(aMsg);
						onLoad();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
					}
				});
			}
		});
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onRefresh()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		date = format.format(curDate);
		pageIndex = 1;
		getDataFormNet(pageIndex, 0);
	}

	@Override
	public void onLoadMore()
	{
		// After the first page this moves 1 to 2 and asks with type 1.
		pageIndex++;
		getDataFormNet(pageIndex, 1);
	}

	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}
}
