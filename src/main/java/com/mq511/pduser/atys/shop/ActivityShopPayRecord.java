/*
 * Shows one shop's consumption records as a paged pull-to-refresh list of text lines. onCreate
 * checks shop_id, wires the views and loads page 1. getDataFormNet fetches a page through
 * NetGet_1039 and takes each record's "content" string. PayAdapter then replaces its rows (type 0,
 * refresh) or appends to them (type 1, load-more). pageIndex is shared by these paths: refresh and
 * retry reset it to 1, load-more raises it, and a failed load-more lowers it again.
 */
package com.mq511.pduser.atys.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.shop.adapter.PayAdapter;
import com.mq511.pduser.net.NetGet_1039;
import com.mq511.pduser.view.MyListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**消费记录*/
public class ActivityShopPayRecord extends ActivityBase implements XListView.IXListViewListener{

    private ArrayList<String> mList;
    private XListView  mListView;
    private View loadingView,loadingFailedView;
    private TextView mLoadingFailedtv;
    private Button mLoadingFailedbtn;
    private PayAdapter mAdapter;
    /**
     * Page last requested; starts at 1 and is used by both refresh and load-more.
     */
    private int pageIndex=1;
    /**
     * Last refresh time shown on the list header; onRefresh replaces the initial text.
     */
    private String date="刚刚";
    /**
     * Shop whose records are requested; 0 means the extra was missing.
     */
    private int shop_id=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_shop_pay_record);
        shop_id=this.getIntent().getIntExtra("shop_id", 0);
        if(shop_id==0){
            showToast("数据出错~");
            // Without a shop id nothing can be loaded, so the screen closes at once.
            finish();
        }else {
            initView();
            initListener();
            getDataFormNet(pageIndex,0);
        }
    }
    
    
    private void initView() {
        loadingView=findViewById(R.id.view_loading);
        loadingFailedView=findViewById(R.id.view_load_fail);
        mLoadingFailedtv=(TextView) findViewById(R.id.txt_neterr);
        mLoadingFailedbtn=(Button) findViewById(R.id.bn_refresh);
        mListView=(XListView)findViewById(R.id.aty_shop_pay_record_listview);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }
    private void initListener() {
        findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityShopPayRecord.this.finish();
            }
        });
        mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex=1;
                getDataFormNet(pageIndex,0);
            }
        });
    }
    
    

    /**
     * Fetches page `page`; type 0 replaces the adapter's rows and type 1 appends them.
     */
    private void getDataFormNet(int page,final int type) {
        new NetGet_1039(shop_id, page, new NetGet_1039.Callback() {
            
            @Override
            public void onSuccess(String aJsonResult) {
                loadingView.setVisibility(View.GONE);
                mListView.setPullLoadEnable(true);
                onLoad();
                try {
                    JSONObject jsonObject = new JSONObject(aJsonResult);
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // Only the record text is kept from each entry; optString gives an empty
                    // string when "content" is missing.
                    mList = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        String content=obj.optString("content");
                        mList.add(content);
                    }
                    if (mList.size() > 0&&mList!=null) {
                        mListView.setVisibility(View.VISIBLE);
                        loadingFailedView.setVisibility(View.GONE);
                        // The adapter is created by the first non-empty reply and reused
                        // afterwards.
                        if (mAdapter==null) {
                            mAdapter = new PayAdapter(ActivityShopPayRecord.this,mList);
                            mListView.setAdapter(mAdapter);
                        } else {
                            if(type==0){
                                mAdapter.refresh(mList);
                            }else {
                                mAdapter.more(mList);
                            }
                        }
                    } else {
                        // An empty refresh empties the list: the adapter's refresh ignores an
                        // empty page.
                        if (type == 0) {
                            mAdapter = new PayAdapter(ActivityShopPayRecord.this,mList);
                            mListView.setAdapter(mAdapter);
                        }
                        // An empty page disables load-more without stepping pageIndex back; the
                        // next refresh sets it to 1 again.
                        mListView.setPullLoadEnable(false);
                        showToast("没有数据了");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure on load-more returns the page number, so the next pull asks
                    // for that page again.
                    if (type == 1) {
                        pageIndex--;
                    }
                    loadingFailedView.setVisibility(View.VISIBLE);
                    mLoadingFailedtv.setText("数据解析异常！");
                }
            }
            @Override
            public void onFail(final int aResult, final String aMsg) {
                // A failure swaps the loading view for the failure view and shows the server
                // message in it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        loadingFailedView.setVisibility(View.VISIBLE);
                        // Here the server message goes into the failure view's text rather than a
                        // toast; it is shown as received, even if empty.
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
    public void onRefresh() {//刷新
        // The formatted time is saved in date and shown by onLoad when the reply arrives.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        date = dateFormat.format(new java.util.Date());
        pageIndex=1;
        getDataFormNet(pageIndex,0);
    }

    @Override
    public void onLoadMore() {//加载更多
        // The page number advances before the request (and steps back if it fails). Type 1 appends
        // the result.
        pageIndex++;
        getDataFormNet(pageIndex,1);
    }
    /**
     * Ends whichever pull gesture started the request and updates the refresh-time label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(date);
    }
}
