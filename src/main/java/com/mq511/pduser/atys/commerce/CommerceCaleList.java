/*
 * Shows a paged, pull-to-refresh list of products for one brand, whose id must arrive as the
 * intent extra brand_id. onCreate loads page 1 through getOneDataFormNet. onRefresh and the retry
 * button reset the page to 1, while onLoadMore advances it; each calls the same method with a flag
 * that decides whether the adapter's rows are replaced or appended. Both network callbacks stop
 * the list's animations through onLoad and report through handler, which shows a toast for what 0
 * and opens product details for what 2. The page field is shared by all these paths and is stepped
 * back when a load-more request fails.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.adapter.CommerceCaleAdapter;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.net.NetGet_1046;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.MyListView.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 值产品
 */
public class CommerceCaleList extends ActivityBase implements XListView.IXListViewListener {
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    private View loadingView;//加载view
    private View loadingFailedView;//加载失败view
    private Button mLoadingFailedbtn;//刷新按钮
    private XListView mCaleList;
    /**
     * Rebuilt from each response; the adapter keeps the first such list and copies later ones into
     * it, so the two are never the same object when refresh clears.
     */
    private ArrayList<CommerceItem> mCaleAList;//对象Item
    private CommerceCaleAdapter mCaleAdapter;

    /**
     * Zero means the extra was missing, and onCreate closes the screen in that case.
     */
    private int brand_id = 0;//品牌ID
    /**
     * Next page to request, starting at 1; onLoadMore raises it and the load-more failure paths in
     * getOneDataFormNet lower it again.
     */
    private int page = 1;//页数
    /**
     * Label handed to the list as its last refresh time; onRefresh replaces it with the current
     * date and time.
     */
    private String date = "刚刚";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_commerce_cale_list);
        brand_id = getIntent().getIntExtra("brand_id", 0);
        // A missing extra reads as 0, so the screen shows an error toast and closes before any
        // view or request is set up.
        if (brand_id == 0) {
            showToast("数据出错了~");
            finish();
            return;
        } else {
            page = 1;
            // Views must be looked up before the request, since both callbacks touch loadingView,
            // loadingFailedView and mCaleList.
            initView();
            getOneDataFormNet(page, 0);
            initListener();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loadingView = findViewById(R.id.view_loading);
        loadingFailedView = findViewById(R.id.view_load_fail);
        mLoadingFailedbtn = (Button) findViewById(R.id.bn_refresh);
        mCaleList = (XListView) findViewById(R.id.cale_list);

        // The activity itself receives pull-down refresh and pull-up load-more through onRefresh
        // and onLoadMore.
        mCaleList.setXListViewListener(this);//下拉上拉刷新接口
        mCaleList.setPullLoadEnable(true);
        mCaleList.setPullRefreshEnable(true);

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
                // Retry starts over from page 1 as a refresh, so the returned rows replace any
                // rows already shown.
                page = 1;
                getOneDataFormNet(page, 0);
            }
        });

        mCaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The reported position is shifted down by one before indexing the adapter's list,
                // so a click reported at position 1 opens the first product.
                bundle.putInt("ware_id", mCaleAdapter.getList().get(position - 1).getWare_id());
                startActivity(ActivityCommerceCaleDetails.class, bundle);
            }
        });
    }

    /**
     * 请求数据
     *
     * @param page 页数
     * @param mPd  0 刷新，其他为加载更多
     */
    private void getOneDataFormNet(int page, final int mPd) {
        // The page parameter shadows the field; the callbacks read the parameter and write the
        // field only when undoing a load-more.
        new NetGet_1046(brand_id, page, 0, new NetGet_1046.Callback() {
            @Override
            public void onSuccess(String jsonResult) {
                // Re-enables pull-up loading, which an earlier empty page may have turned off, and
                // stops the animations before parsing starts.
                mCaleList.setPullLoadEnable(true);
                loadingView.setVisibility(View.GONE);
                onLoad();
                try {
                    JSONObject jobj = new JSONObject(jsonResult);
                    JSONArray jsonArray = jobj.optJSONArray("list");
                    // optInt and optString turn missing fields into 0 or empty text; a missing
                    // list array leaves jsonArray null, which throws inside the try and ends in
                    // the catch below.
                    mCaleAList = new ArrayList<CommerceItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommerceItem item = new CommerceItem();
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        item.setWare_id(obj.optInt("ware_id"));//	产品ID
                        item.setName(obj.optString("name"));//		产品名称
                        item.setImg(obj.optString("img"));//		产品图片
                        item.setSale_number(obj.optInt("sale_number"));//		当前已销售数量
                        item.setStock_number(obj.optInt("stock_number"));//		达到该数量（stock_number）即为销售完毕
                        mCaleAList.add(item);
                    }
                    if (mCaleAList.size() > 0 && mCaleAList != null) {
                        mCaleList.setVisibility(View.VISIBLE);
                        loadingFailedView.setVisibility(View.GONE);
                        // The first non-empty page creates the adapter around this list; later
                        // pages go through refresh when mPd is 0 and through more otherwise.
                        if (mCaleAdapter == null) {
                            mCaleAdapter = new CommerceCaleAdapter(CommerceCaleList.this, mCaleAList, handler, mImageLoader);
                            mCaleList.setAdapter(mCaleAdapter);
                        } else {
                            if (mPd == 0) {
                                mCaleAdapter.refresh(mCaleAList);
                            } else {
                                mCaleAdapter.more(mCaleAList);
                            }
                        }
                    } else {
                        // An empty page turns pull-up loading off and shows a toast while the rows
                        // already shown stay; the page field is not stepped back here.
                        mCaleList.setPullLoadEnable(false);
                        Message msg = new Message();
                        msg.obj = "没有更多数据了";
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Undoes the advance made by onLoadMore: if page 3 was requested and parsing
                    // failed, the field returns to 2, so the next pull asks for page 3 again.
                    if (mPd != 0) {
                        CommerceCaleList.this.page = page - 1;
                    }
                    Message msg = new Message();
                    msg.obj = "出现异常请重试!";
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(int resultCode, String errorMsg) {
                onLoad();
                if (mPd != 0) {
                    CommerceCaleList.this.page = page - 1;
                }
                loadingView.setVisibility(View.GONE);
                // The failure view appears whichever page was requested; its button restarts at
                // page 1.
                loadingFailedView.setVisibility(View.VISIBLE);
                Message msg = new Message();
                LogUtils.e("pduser",
                        "错误码：" + resultCode + ",错误信息：" + errorMsg);
                // Falls back to a generic text when the server sends no message.
                if (StringUtils.isEmpty(errorMsg)) {
                    msg.obj = "操作失败!";
                } else {
                    msg.obj = errorMsg;
                }
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(msg.obj.toString());
                    break;
                case 2:
                    int id = msg.arg1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ware_id", id);
                    startActivity(ActivityCommerceCaleDetails.class, bundle);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onRefresh() {
        //刷新刚刚的时间格式 yyyy年MM月dd日  HH:mm
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        // Stamped before the request so that onLoad, called from either callback, shows this time.
        date = simpleDateFormat.format(new Date());
        page = 1;
        getOneDataFormNet(page, 0);
    }

    @Override
    public void onLoadMore() {
        // The page moves forward before the request, and a failed request steps it back.
        page = page + 1;
        getOneDataFormNet(page, 1);
    }

    /**
     * Called first in both callbacks so the header and footer animations stop even when parsing or
     * the request fails.
     */
    private void onLoad() {
        mCaleList.stopRefresh();
        mCaleList.stopLoadMore();
        mCaleList.setRefreshTime(date);
    }

}
