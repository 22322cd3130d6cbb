/*
 * Shows a paged list of ad items from the server along with the user's point balance, and opens
 * either an item's detail screen or the publish screen. onResume and pull-to-refresh both request
 * page 1 with type 0, which replaces the adapter contents. The scroll listener requests the next
 * page with type 1, which appends. Each successful response also overwrites point and
 * one_ar_point, which the publish button later passes on. The isPullToRefresh flag decides whether
 * a loading dialog is shown, and tells either response handler to close the pull-to-refresh
 * header.
 */
package com.mq511.pduser.atys.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.PublishAdAdpater;
import com.mq511.pduser.model.AdItem;
import com.mq511.pduser.net.NetGet_1067;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshBase;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshConfig;
import com.mq511.pduser.view.pull_refresh_views.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPublishAdList extends ActivityBase
{
	private ListView mListView ;
	private PublishAdAdpater mAdapter;
	private ArrayList<AdItem> mList ;	
	/**
	 * Balance from the latest successful response; it is shown in mPoint and passed to
	 * ActivityPublishAd.
	 */
	private int point ;
	/**
	 * Read from the same response as point and forwarded unchanged to the publish screen.
	 */
	private int one_ar_point ;
	private TextView mPoint ;
	private PullToRefreshListView mPullToRefreshListView ;
	/**
	 * True while a pull-triggered request is in flight; both callbacks clear it after closing the
	 * refresh header.
	 */
	private boolean isPullToRefresh ;

	/**
	 * Checked by the scroll listener before it loads another page.
	 */
	private boolean isHasNextData = true ;
	/**
	 * Page to request: reset to 1 on refresh and resume, incremented before each load-more.
	 */
	private int page = 1 ;
	/**
	 * One past the last visible row position, updated on every scroll callback and compared with
	 * the adapter size to detect the bottom.
	 */
	private int visibleLastIndex = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_publish_ad_list);

		initView();

		initListener();
	}

	/**
	 * The refresh wrapper is configured and initialised before its inner ListView is fetched,
	 * styled and given the paging scroll listener.
	 */
	private void initView()
	{
		mPoint = (TextView) findViewById(R.id.aty_publish_ad_my_money);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.aty_publish_ad_listview);
		mPullToRefreshListView.setPullToRefreshConfig(PullToRefreshConfig.getInstance());
		mPullToRefreshListView.init();
		mListView = mPullToRefreshListView.getRefreshableView();
		configListView(mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnScrollListener(new MyOnScrollListener());

	}

	/**
	 * Styling only: no selection highlight or fading edge, a transparent background, and a
	 * drawable divider that is also drawn next to header and footer rows.
	 */
	protected void configListView(ListView aListView)
	{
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

	private void initListener()
	{
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		// A pull resets paging to page 1 with type 0, so the response replaces the list instead of
		// appending to it.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh() {
				isPullToRefresh = true ;
				page = 1 ;
				getDataFormNet(page,0) ;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				// Row positions are offset by one from the adapter list, so tapping position 3
				// opens list item 2, and position 0 opens nothing.
				if(pos>0)
				{
					Intent aIntent = new Intent(ActivityPublishAdList.this, ActivityAdDetail.class) ;
					aIntent.putExtra("item", mAdapter.getList().get(pos - 1));
					startActivity(aIntent);
				}
			}
		});
		findViewById(R.id.aty_publish_ad_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a negative balance blocks publishing; a balance of 0 still opens the
				// publish screen.
				if(point < 0){
					showToast("当前您的经验值为为0");
				}else{
					Intent aIntent = new Intent(ActivityPublishAdList.this, ActivityPublishAd.class) ;
					aIntent.putExtra("point", point);
					aIntent.putExtra("one_ar_point", one_ar_point);
					startActivity(aIntent);
					
				}
			}
		});
	}

	/**
	 * Type 0 replaces the adapter contents and type 1 appends to them; the page parameter hides
	 * the field of the same name.
	 */
	private void getDataFormNet(int page,final int type)
	{
		// A pull already shows the refresh header, so the blocking dialog is only shown for other
		// loads.
		if(!isPullToRefresh){
			LoadingDialog.show(this);
		}
		new NetGet_1067(page,new NetGet_1067.Callback()
		{
			@Override
			public void onSuccess(String aJsonResult)
			{
				if(isPullToRefresh){
					isPullToRefresh = false ;
					mPullToRefreshListView.onRefreshComplete(true);
				}

				LoadingDialog.dismiss();
				try 
				{
					JSONObject jsonObject = new JSONObject(aJsonResult) ;
					// optJSONArray returns null when "list" is absent, and the loop's length()
					// call then throws, which the catch below turns into a parse-error toast.
					JSONArray jsonArray = new JSONObject(aJsonResult).optJSONArray("list") ;
					// optInt yields 0 when the key is missing.
					point = jsonObject.optInt("point");
					mPoint.setText(point+"");
					one_ar_point = jsonObject.optInt("one_ar_point");
					// A fresh list holds only this response's page, which refresh or more then
					// merges into the adapter.
					mList = new ArrayList<AdItem>() ;
					for(int i=0;i<jsonArray.length();i++){
						JSONObject obj = (JSONObject) jsonArray.get(i);
						AdItem item = new AdItem() ;
						item.setId(obj.optInt("id"));
						item.setImg(obj.optString("img"));
						item.setContent(obj.optString("content"));
						item.setAllNumber(obj.optInt("all_number"));
						item.setRemainNumber(obj.optInt("remain_number"));
						item.setCrTime(obj.optString("cr_time"));
						mList.add(item) ;
					}
					// An empty page shows the "no more data" toast and leaves the adapter
					// untouched, on refresh as well as load-more.
					if (mList.size()> 0 && mList != null) 
					{

						// The first non-empty response creates the adapter from that page,
						// whatever its type.
						if (mAdapter == null) 
						{
							mAdapter = new PublishAdAdpater(ActivityPublishAdList.this,mList) ;
							mListView.setAdapter(mAdapter) ;
						}else {
							if(type == 0){
								mAdapter.refresh(mList);
							}else{
								mAdapter.more(mList) ;
							}
						}


					}
					else 
					{
						showToast("没有数据了");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showToast("数据解析异常！");
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg)
			{
				// Failure runs on the UI thread and repeats the success path's cleanup, then shows
				// the server message or, if that is empty, the numeric code.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						LoadingDialog.dismiss();
						if(isPullToRefresh){
							isPullToRefresh = false ;
							mPullToRefreshListView.onRefreshComplete(true);
						}
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if(StringUtils.isEmpty(aMsg))
						{
							showToast("操作失败! "+aResult);
						}
						else 
						{
							showToast(aMsg);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads page 1 and replaces the list, so paging starts over.
		page = 1 ;
		getDataFormNet(page,0) ;
	}

	private class MyOnScrollListener
	implements AbsListView.OnScrollListener
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// For example, if the first visible position is 10 and 8 rows are visible, this stores
			// 18.
			visibleLastIndex = firstVisibleItem+visibleItemCount ;					
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// nothing loaded yet
			if(mAdapter == null){
				return ;
			}
			// With 20 adapter items this is 21, so the next page loads when scrolling stops with
			// the visible rows reaching position 21.
			int lastIndex = mAdapter.getCount()+1 ;
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && isHasNextData){
				page++ ;
				getDataFormNet(page,1) ;
			}
		}
	}
}
