/*
 * Loads pages of text entries through NetGet_1063 into a list with pull-to-refresh and
 * pull-to-load. The first load and every refresh ask for page 1 with type 0, while load-more
 * advances pageIndex and asks with type 1. A successful response collects each item's "content".
 * The first non-empty page creates the adapter, and later pages go to its refresh or more by type.
 * An empty page disables pull-to-load with a toast; a parse error or failed request shows the
 * failure view, and its retry button starts again from page 1.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.WalletBillAdapter;
import com.mq511.pduser.net.NetGet_1063;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子钱包流水
 */
public class ActivityWalletBill extends ActivityBase implements XListView.IXListViewListener
{
	private TextView mLoadingFailedtv;
	private Button mLoadingFailedbtn;
	private View loadingView;
	private View loadingFailedView;
	private WalletBillAdapter mAdapter;
	private ArrayList<String> mList;
	private XListView mListView;
	/**
	 * Last page asked for; it falls back by one when a load-more fails, so a failed request for
	 * page 3 leaves it at 2.
	 */
	private int pageIndex = 1;
	private String date = "刚刚";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_wallet_bill);
		initView();
		initListener();
		// Passes the literal 1, which matches pageIndex's starting value.
		getDataFormNet(1, 0);
	}

	private void initView()
	{
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mListView = (XListView) findViewById(R.id.aty_wallet_bill_listview);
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
				ActivityWalletBill.this.finish();
			}
		});
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry restarts from page 1 with type 0, so an existing adapter gets the first
				// page again through refresh.
				pageIndex = 1;
				getDataFormNet(pageIndex, 0);
			}
		});
	}

	private void getDataFormNet(int aPage, final int aType)
	{
		new NetGet_1063(aPage, new NetGet_1063.Callback()
		{
			@Override
			public void onSuccess(String aJsonResult)
			{
				loadingView.setVisibility(View.GONE);
				// Stops both indicators first, so they end even if the parsing below throws.
				onLoad();
				// Re-enabled on every success, undoing an earlier empty page.
				mListView.setPullLoadEnable(true);
				try
				{
					// A missing "list" gives null here, so length() throws and the catch shows the
					// parse-error text.
					JSONArray jsonArray = new JSONObject(aJsonResult).optJSONArray("list");
					mList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// A non-object element throws ClassCastException, and a missing "content"
						// adds an empty string through optString.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						mList.add(obj.optString("content"));
					}

					if (mList.size() > 0 && mList != null)
					{
						mListView.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						if (mAdapter == null)
						{
							mAdapter = new WalletBillAdapter(ActivityWalletBill.this, mList);
							mListView.setAdapter(mAdapter);
						} else
						{
							if (aType == 0)
							{
								mAdapter.refresh(mList);
							} else
							{
								mAdapter.more(mList);
							}
						}
					} else
					{
						// Existing rows stay; only further pull-to-load is switched off.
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
			public void onFail(int result, final String msg)
			{
				// View changes for a failure are posted to the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						mLoadingFailedtv.setText(msg);
						onLoad();
						// A failed load-more leaves the page to be asked for again.
						if (aType == 1)
						{
							pageIndex--;
						}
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
		// The page is advanced before the request; a failed load-more steps it back.
		pageIndex++;
		getDataFormNet(pageIndex, 1);
	}

	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Shows date, which holds either the time of the last pull-to-refresh or its initial text.
		mListView.setRefreshTime(date);
	}
}
