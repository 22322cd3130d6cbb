/*
 * Lists booking records from NetGet_1061 in an XListView with pull-to-refresh and load-more.
 * Opening the screen, pulling down and pressing the retry button each request page 1 with type 0,
 * which replaces the rows; load-more raises pageIndex and requests with type 1, which appends.
 * Each reply's "list" array becomes OrderSucItem objects holding content and phone, and an empty
 * page turns load-more off. Tapping a row opens the dialer with that row's phone.
 */
package com.mq511.pduser.atys.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.AppointCarAdapter;
import com.mq511.pduser.model.OrderSucItem;
import com.mq511.pduser.net.NetGet_1061;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约记录
 */
public class ActivityAppointCar extends ActivityBase implements XListView.IXListViewListener{

	private XListView mListView;
	private AppointCarAdapter mAdapter;
	/**
	 * The page number starts at 1. It goes back to 1 on refresh or retry and goes up by one on
	 * load-more, and down again when that load-more fails.
	 */
	private int pageIndex = 1;
	/**
	 * Passed to setRefreshTime; it keeps its initial text until the first pull-to-refresh replaces
	 * it with the current date and time.
	 */
	private String date = "刚刚";
	private View loadingView,loadingFailedView;
	private Button mLoadingFailedbtn;
	private TextView mLoadingFailedtv;
	private ArrayList<OrderSucItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_appoint_car);
		initView();
		initListener();
		getDataFormNet(pageIndex,0);
	}

	private void initView() {
		loadingView = findViewById(R.id.view_loading);
		loadingFailedView = findViewById(R.id.view_load_fail);
		mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
		mLoadingFailedtv = (TextView) findViewById(R.id.txt_neterr);
		mListView = (XListView) findViewById(R.id.aty_appoint_record_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}
	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry starts again from page 1 with type 0, so a good reply replaces the list
				// instead of adding to it.
				pageIndex = 1;
				getDataFormNet(pageIndex,0);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions count the list's header row, so position 0 is skipped and position
				// 3 reads item 2 of the adapter's list.
				if(position > 0){
					String phone = mAdapter.getList().get(position - 1).getPhone().trim();
					// A phone that is empty after trimming does nothing; otherwise ACTION_DIAL
					// opens the dialer with the number filled in, without placing the call.
					if(!"".equals(phone)){
						Toast.makeText(getApplicationContext(), "呼叫司机："+phone, Toast.LENGTH_SHORT).show();
						Intent intent_tel = new Intent();
						intent_tel.setAction(Intent.ACTION_DIAL);
						intent_tel.setData(Uri.parse("tel:"+phone));
						startActivity(intent_tel);
					}
				}
			}
		});
	}

	/**
	 * 网络获取页面数据
	 */

	private void getDataFormNet(int pageIndex, final int type) {
		// The pageIndex parameter hides the field of the same name, which is why onFail writes
		// ActivityAppointCar.this.pageIndex.
		new NetGet_1061(pageIndex, new NetGet_1061.Callback() {
			
			@Override
			public void onSuccess(String aJsonResult) {
				loadingView.setVisibility(View.GONE);
				// This stops both the refresh and the load-more indicators and stamps the header
				// with the time of the last pull-to-refresh, whatever the reply holds.
				onLoad();
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					// optJSONArray gives null when "list" is absent, so length() then throws and
					// the catch below shows the failure view.
					JSONArray jsonArray = jsonObject.optJSONArray("list");
						mList = new ArrayList<OrderSucItem>();
						for(int i = 0; i<jsonArray.length(); i++){
							OrderSucItem bean = new OrderSucItem();
							JSONObject obj = (JSONObject)jsonArray.get(i); 
							bean.setContent(obj.optString("content"));
							bean.setPhone(obj.optString("phone"));
							mList.add(bean);
						}
						//如果数据不为空则将数据加到集合中去
						if(mList.size()>0 && mList != null){
							mListView.setVisibility(View.VISIBLE);
							loadingFailedView.setVisibility(View.GONE);
							// The first non-empty reply builds the adapter whatever its type;
							// later replies replace the rows on type 0 and append them on type 1.
							if (mAdapter == null) {
								mAdapter = new AppointCarAdapter(ActivityAppointCar.this, mList);
								mListView.setAdapter(mAdapter);
							} else {
								if (type == 0) {
									mAdapter.refresh(mList);
								} else {
									mAdapter.more(mList);
								}
							}
						}else {
							//如果没有更多数据
							mListView.setPullLoadEnable(false);
							showToast("没有数据了");
						}
					} catch (Exception e) {
						e.printStackTrace();
					// A parse failure shows the failure view with its message but leaves any rows
					// already shown.
					loadingFailedView.setVisibility(View.VISIBLE);
					mLoadingFailedtv.setText("数据解析异常！");
					}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						loadingView.setVisibility(View.GONE);
						loadingFailedView.setVisibility(View.VISIBLE);
						onLoad();
						// A failed load-more leaves the page to be asked for again.
						if (type == 1) {
							ActivityAppointCar.this.pageIndex--;
						}
						// An empty message falls back to a generic text followed by the numeric
						// result code.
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		// Saved so that the next onLoad stamps the header with the time this pull started.
		date = format.format(new Date());
		pageIndex = 1;
		getDataFormNet(pageIndex,0);
	}


	@Override
	public void onLoadMore() {
		// The page is raised before it is requested, and onFail lowers it again for type 1, so a
		// load-more from page 1 that fails twice still leaves pageIndex at 1.
		pageIndex++;
		getDataFormNet(pageIndex,1);
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}
}
