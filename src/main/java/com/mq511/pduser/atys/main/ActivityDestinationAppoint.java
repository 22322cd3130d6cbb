/*
 * Lets the user pick either the start or the end of a trip, chosen by the "type" extra, from saved
 * history or live address suggestions. historySearchList is the single list the adapter shows and
 * that tap positions index. It is replaced by history when the input is empty and by suggestions
 * otherwise, while mCurrentItem carries the chosen address into the asynchronous callbacks. If the
 * caller passes the other end of the trip as the "item" extra, a tap starts a driving route search
 * between the two points. NetGet_1027 is then given the route distance, and its success returns
 * item, estimate_money and distance with RESULT_OK. Without a passed item, the tap returns the
 * choice at once with zero price and distance.
 */
package com.mq511.pduser.atys.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.db.DBHistorySearch;
import com.mq511.pduser.db.item.HistorySearchItem;
import com.mq511.pduser.net.NetGet_1027;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 输入目的地
 */
public class ActivityDestinationAppoint extends ActivityBase implements OnGetSuggestionResultListener, OnGetRoutePlanResultListener {
    private AutoCompleteTextView destinationEt;
    private SuggestionSearch mSuggestionSearch;
    private ListView mListView;
    /**
     * Route planner created in onCreate and released in onDestroy; its answers arrive in
     * onGetDrivingRouteResult.
     */
    private RoutePlanSearch mSearch = null;
    /**
     * Adapter data and click source at once; each refresh clears and refills it rather than
     * merging history with suggestions.
     */
    private ArrayList<HistorySearchItem> historySearchList;
    private MyListViewAdapter mAdapter;
    /**
     * Read later by the asynchronous price callback, so it must hold the tapped item before the
     * route search starts.
     */
    private HistorySearchItem mCurrentItem;     //记录当前用户选择的地址item
    /**
     * Other end of the trip supplied by the caller; when null, a tap returns the choice without
     * any routing.
     */
    private HistorySearchItem passedItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_destination);

        destinationEt = (AutoCompleteTextView) findViewById(R.id.aty_destination_autocomplete_textview);
        passedItem = (HistorySearchItem) getIntent().getSerializableExtra("item");
        // A missing "type" defaults to 1, the starting-place mode; any other value only sets the
        // title and keeps the layout's own hint.
        int type = getIntent().getIntExtra("type", 1);
        if(type == 1){
            destinationEt.setHint(R.string.starting_place);
            ((TextView) findViewById(R.id.aty_destination_title)).setText("出发地点");
        }else{
            ((TextView) findViewById(R.id.aty_destination_title)).setText("目的地");
        }

        // Filled before initView builds the adapter, whose getCount reads this list.
        historySearchList = new ArrayList<>();
        historySearchList.addAll(DBHistorySearch.getInstace().getAll());

        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        //初始化检索
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        initView();
        initListener();
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.aty_destination_listview);
        mAdapter = new MyListViewAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initListener(){
        findViewById(R.id.aty_user_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //ListView点击选中目的地
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes historySearchList, so history rows and suggestion rows both
                // resolve here.
                mCurrentItem = historySearchList.get(position);
                // Setting the text fires afterTextChanged, which requests suggestions for this
                // address and can later replace the list.
                destinationEt.setText(mCurrentItem.getAddress());
                boolean hasData = false;
                // An address already present in history, compared by string only, is not inserted
                // again.
                List<HistorySearchItem> datas = DBHistorySearch.getInstace().getAll();
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getAddress().equals(mCurrentItem.getAddress())) {
                        hasData = true;
                        break;
                    }
                }
                //保存进搜索历史记录，（已有同一条地址时，不保存）
                if (!hasData) {
                    DBHistorySearch.getInstace().insert(mCurrentItem);
                }

                LogUtils.e("pduser", "你选择了目的地：" + String.valueOf(mCurrentItem));

                if(passedItem == null){         //没有传入地址
                    // No route was computed, so the price and distance are put as int zeros and
                    // the screen closes at once.
                    Intent intent = new Intent();
                    intent.putExtra("item", mCurrentItem);
                    intent.putExtra("estimate_money", 0);
                    intent.putExtra("distance", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{      //传入了另一端的地址，规划驾车路线
                    // The passed item is always the route's start and the tapped item its end,
                    // whichever mode the screen is in; both coordinate strings are parsed with
                    // Double.valueOf.
                    PlanNode mStartPt = PlanNode.withLocation(new LatLng(Double.valueOf(passedItem.getLatitude())
                            , Double.valueOf(passedItem.getLongitude())));
                    PlanNode mEndPt = PlanNode.withLocation(new LatLng(Double.valueOf(mCurrentItem.getLatitude())
                            , Double.valueOf(mCurrentItem.getLongitude())));
                    // The dialog stays up until a route or price callback dismisses it.
                    LoadingDialog.show(ActivityDestinationAppoint.this);
                    //计算出来传入地址和所选地址之间的距离
                    mSearch.drivingSearch((new DrivingRoutePlanOption()).from(mStartPt).to(mEndPt));
                }
            }
        });
        //输入框监听
        destinationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box reloads every history row from the database; other text asks for
                // suggestions limited to the fixed city, answered in onGetSuggestionResult.
                if (s.length() <= 0) {
                    historySearchList.clear();
                    historySearchList.addAll(DBHistorySearch.getInstace().getAll());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(s.toString()).city("贵阳市"));
                }
            }
        });
    }

    /**
     * 添加数据显示到下拉列表中
     *
     * @param res
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null or empty answer returns early, so the rows already shown stay in place.
        if (res == null || res.getAllSuggestions() == null || res.getAllSuggestions().size() <= 0) {
            return;
        }
        historySearchList.clear();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            LogUtils.e("pduser", "地址列表：" + info.key + ", " + info.pt);
            // Entries missing a name or a point are skipped, since a tap needs coordinates to
            // route.
            if (info.key != null && info.pt != null) {
                HistorySearchItem item = new HistorySearchItem();
                // The millisecond clock cast to int keeps its low 32 bits and may be negative; the
                // close icon later deletes by this id.
                item.setSearchId((int) System.currentTimeMillis());
                item.setAddress(info.key);
                item.setLongitude(String.valueOf(info.pt.longitude));
                item.setLatitude(String.valueOf(info.pt.latitude));
                historySearchList.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both search objects created in onCreate.
        mSuggestionSearch.destroy();
        mSearch.destroy();
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Ambiguous start or end addresses are reported separately, before the general error
        // check.
        if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            LoadingDialog.dismiss();
            showToast("起终点或途经点地址有岐义");
            // 起终点或途经点地址岐义，通过以下接口获取建议查询信息
            result.getSuggestAddrInfo();
            return;
        }
        // A null result or any other error stops here, so later code sees a non-null result with
        // NO_ERROR.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            LoadingDialog.dismiss();
            showToast("抱歉，系统无法规划路线\n换个地址试试~");
            return;
        }

        // Only the first route line is used; its distance is both sent to NetGet_1027 and returned
        // to the caller.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteLine routeLine = result.getRouteLines().get(0);
            final int distance = routeLine.getDistance();
            new NetGet_1027(distance, new NetGet_1027.Callback() {
                @Override
                public void onSuccess(String aJsonResult) {
                    LogUtils.e("pduser", "aJsonResult = " + aJsonResult);
                    LoadingDialog.dismiss();
                    try {
                        JSONObject reposObj = new JSONObject(aJsonResult);
                        // optDouble yields NaN for a missing estimate_money rather than throwing;
                        // only text that is not a JSON object falls into the catch.
                        double mEstimatePrice = reposObj.optDouble("estimate_money");       //获取后台返回的推荐价格

                        Intent intent = new Intent();
                        intent.putExtra("item", mCurrentItem);                              //目的地
                        intent.putExtra("estimate_money", mEstimatePrice);                  //后台返回的推荐价格
                        intent.putExtra("distance", distance);                              //两地之间的距离
                        setResult(RESULT_OK, intent);
                        ActivityDestinationAppoint.this.finish();
                    } catch (Exception e) {
                        showToast("获取建议价格失败，请重新操作~");
                    }
                }

                @Override
                public void onFail(int aResult, String aMsg) {
                    // Failure handling is posted to the main thread before the dialog is dismissed
                    // and the message shown.
                    ActivityDestinationAppoint.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            showToast("获取建议价格失败，请重新操作~");
                        }
                    });
                }
            });
        }
    }
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }

    /**
     * Adapter over historySearchList; each row's child views are cached in a ViewHolder tag so
     * recycled rows skip the lookups.
     */
    private class MyListViewAdapter extends BaseAdapter {
        public MyListViewAdapter() {
        }

        @Override
        public int getCount() {
            return historySearchList.size();
        }

        @Override
        public Object getItem(int position) {
            return historySearchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dropdown_view, null);
                holder = new ViewHolder();
                holder.dropdownText = (TextView) convertView.findViewById(R.id.dropdown_view_text);
                holder.dropdownImg = (ImageView) convertView.findViewById(R.id.dropdown_view_close_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HistorySearchItem item = historySearchList.get(position);
            holder.dropdownText.setText(item.getAddress());
            // Rebound on every getView so it captures this row's position and item; a click
            // deletes the item from history by id, removes it from the list and redraws.
            holder.dropdownImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBHistorySearch.getInstace().deleteItem(item.getSearchId());
                    historySearchList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView dropdownText;
            ImageView dropdownImg;
        }
    }
}
