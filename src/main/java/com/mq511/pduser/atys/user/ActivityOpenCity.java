/*
 * Lists the cities returned by NetGet_1073 in a pull-to-refresh list, with a loading view and a
 * failure view that has a retry button. getDataFormNet runs on create, on pull and on retry. The
 * isPullToRefresh flag decides whether the full loading view is shown; both callbacks clear the
 * flag and end the pull refresh. Each load builds a fresh list of "code,name" strings and a new
 * OpenCityAdapter, so old rows are replaced rather than appended.
 */
package com.mq511.pduser.atys.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.OpenCityAdapter;
import com.mq511.pduser.net.NetGet_1073;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshBase;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshConfig;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityOpenCity extends ActivityBase {

	private ArrayList<String> mList;
	private ListView mListView;
	private OpenCityAdapter mAdapter;
	private Button mLoadingFailedbtn;
	private TextView mLoadingFailedtv;
	private View loadingView,loadingFailedView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * True only while a load started by a pull gesture is in flight.
	 */
	private boolean isPullToRefresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_open_city);
		initView();
		initListener();
		getDataFormNet();
	}

	private void initView() {
		loadingView=findViewById(R.id.view_loading);
		loadingFailedView=findViewById(R.id.view_load_fail);
		mLoadingFailedbtn=(Button) findViewById(R.id.bn_refresh);
		mLoadingFailedtv=(TextView) loadingFailedView.findViewById(R.id.txt_neterr);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.aty_open_city_listview);
		mPullToRefreshListView.setPullToRefreshConfig(PullToRefreshConfig.getInstance());// 设置刷新模式
		mPullToRefreshListView.init();// 初始化上拉刷新设置
		// The adapter and the list styling go on the inner ListView returned here, not on the pull
		// wrapper.
		mListView = mPullToRefreshListView.getRefreshableView();
		configListView(mListView);
		mListView.setHeaderDividersEnabled(false);
		mListView.setVerticalScrollBarEnabled(false);// 去掉ListView右边默认总是显示的滚动条
	}

	/**
	 * Called once from initView on the inner list.
	 */
	protected void configListView(ListView aListView) {
		aListView.setScrollingCacheEnabled(false);
		aListView.setSelector(R.color.line_color);
		aListView.setFadingEdgeLength(0);
		aListView.setScrollBarStyle(200);
		aListView.setFastScrollEnabled(true);
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isPullToRefresh=true;
				getDataFormNet();
			}
		});
		mLoadingFailedbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry leaves isPullToRefresh false, so the full loading view is shown again.
				getDataFormNet();
			}
		});
	}

	private void getDataFormNet() {
		// On a pull the refresh header already shows progress, so the loading view is skipped.
		if(!isPullToRefresh){
			loadingView.setVisibility(View.VISIBLE);
		}
		new NetGet_1073(new NetGet_1073.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				if(isPullToRefresh){
					isPullToRefresh=false;
					mPullToRefreshListView.onRefreshComplete(true);
				}
				loadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					mList = new ArrayList<String>();
					// If "list" is absent, optJSONArray returns null and length() throws, so that
					// case ends in the parse-error branch. Each element such as city_code 7 with
					// city_name "Abc" becomes "7,Abc", and a missing city_code gives 0.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						mList.add(obj.optInt("city_code")+","+obj.optString("city_name"));
					}
					if (mList.size() > 0 && mList != null) {
						mListView.setVisibility(View.VISIBLE);
						loadingFailedView.setVisibility(View.GONE);
						mAdapter = new OpenCityAdapter(ActivityOpenCity.this, mList);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}else{
						// An empty result shows the failure view with a no-data message, which
						// keeps the retry button in reach.
						loadingFailedView.setVisibility(View.VISIBLE);
						mLoadingFailedtv.setText("没有数据！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mListView.setVisibility(View.GONE);
					loadingFailedView.setVisibility(View.VISIBLE);
					mLoadingFailedtv.setText("数据解析异常！");
				}
			}

			@Override
			public void onFail(int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isPullToRefresh){
							isPullToRefresh=false;
							mPullToRefreshListView.onRefreshComplete(true);
						}
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						// On a failed request the server message goes into the failure view rather
						// than a toast, next to the retry button.
						mLoadingFailedtv.setText(aMsg);
					}
				});
			}
		});
	}
}
