/*
 * Shows a shop screen with an auto-advancing banner carousel above two swipeable product tabs,
 * each a pull-to-refresh list filled page by page from the server. The first tab can be filtered
 * by category and the second by province, both picked in a grid dialog built from one request that
 * returns both lists. Each tab keeps its own page counter and filter: refresh, retry, tab
 * selection and a filter pick reload page 1 and replace the rows, while load-more fetches the next
 * page and appends it. Network callbacks update the views directly or post toasts through the
 * shared handler, which also runs the carousel timer between onResume and onStop.
 */
package com.mq511.pduser.atys.commerce;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.ActivityWebView;
import com.mq511.pduser.atys.commerce.adapter.CommerceCaleAdapter;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.model.SearchTypeItem;
import com.mq511.pduser.net.NetGet_1045;
import com.mq511.pduser.net.NetGet_1046;
import com.mq511.pduser.net.NetGet_1078;
import com.mq511.pduser.net.NetGet_1079;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.FlowIndicator;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.MyListView.XListView;
import com.mq511.pduser.view.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCommerceList extends ActivityBase implements XListView.IXListViewListener {
    private static final int MSG_CHANGE_PHOTO = 1;
    /**
     * Delay in milliseconds between automatic carousel steps; each step moves the banner one page
     * forward.
     */
    private static final int PHOTO_CHANGE_TIME = 3000;
    /**
     * Filter dialog most recently built by showTypeDialog; its grid buttons dismiss it before
     * starting their load.
     */
    private Dialog dialog;
    private ViewPager mTabPager;// 页面滑动以调用这个LISTVIEW

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageView[] mImageViews;
    private View mTopViewOne;// 头标滑动条前半部分
    private View mTopViewTwo;// 头标滑动条后半部分
    private TextView mTxtTopViewOne;// 头标滑动条前半部分
    private TextView mTxtTopViewTwo;// 头标滑动条后半部分
    private XListView mCaleList;//海淘、杂牌
    private XListView mSpecialtyList;//特产
    private JazzyViewPager mViewPager = null;
    private FlowIndicator mFlowIndicatorView = null;
    private Button mBtnType;

    private List<ImgItem> mJazzItems = null;//轮播列表
    /**
     * Rows parsed from the latest successful response of each tab, replaced on every success and
     * handed to that tab's adapter, which either replaces or appends them.
     */
    private ArrayList<CommerceItem> mCaleAList;
    private ArrayList<CommerceItem> mLinesAList;
    private CommerceCaleAdapter mCaleAdapter;
    private CommerceCaleAdapter mSpecialtyAdapter;
    /**
     * Category and province choices, rebuilt on every getType success; category entries carry a
     * class id and a name, province entries only a name.
     */
    private ArrayList<SearchTypeItem> searchType;
    private ArrayList<SearchTypeItem> searchProvince;

    /**
     * Loading and failure views inside the first tab's page; the failure view's retry button
     * reloads page 1.
     */
    private View CaleloadingView;
    private View CaleloadingFailedView;
    private Button CalemLoadingFailedbtn;
    private TextView mCaleTxtNeterr;

    private View SpecialtyloadingView;
    private View SpecialtyloadingFailedView;
    private Button SpecialtyLoadingFailedbtn;
    private TextView mSpecialtyTxtNeterr;

    /**
     * Current page of each tab, 1-based; reset to 1 on refresh, retry, a new filter or a tab
     * selection, incremented by load-more and given back when that load-more fails.
     */
    private int page_one = 1;
    private int page_tow = 1;
    /**
     * 1 while the first tab is selected and 2 for the second; onLoad, onRefresh, onLoadMore and
     * the type button all branch on it.
     */
    private int tab = 1;//当前选择第几项
    /**
     * Category filter sent with first-tab requests; 0 until a category is picked, and onRefresh
     * puts it back to 0.
     */
    private int class_id = 0;
    /**
     * Brand ids sent with tab requests; nothing in this class assigns them, so they stay 0.
     */
    private int CBrandID = 0;
    private int LBrandID = 0;
    /**
     * Text shown as the lists' last refresh time; replaced with the current time on each
     * pull-to-refresh.
     */
    private String date = "刚刚";
    /**
     * Province filter for the second tab, matched by name against the dialog entries; empty until
     * one is picked and emptied again by onRefresh.
     */
    private String province = "";

    /**
     * Gates the carousel timer: true after onResume, false after onStop, and checked before each
     * reschedule.
     */
    private boolean play = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(msg.obj.toString());
                    break;
                case MSG_CHANGE_PHOTO:// 定时自动转化
                    // The carousel pager's count is Integer.MAX_VALUE, so index + 1 keeps moving
                    // forward, and the image shown is index modulo the item count.
                    int index = mViewPager.getCurrentItem();
                    mViewPager.setCurrentItem(index + 1);
                    // After onStop clears play, a message already queued still fires once and
                    // steps the carousel, but no new one is queued after it.
                    if (play) {
                        sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                    }
                    break;
                case 2://跳转详情页
                    int id = msg.arg1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ware_id", id);
                    startActivity(ActivityCommerceCaleDetails.class, bundle);
                    break;
            }
        }
    };

    /**
     * Views must be bound by initView before initListener, whose listeners use the lists and retry
     * buttons. The first tab's page 1 is requested here directly rather than through
     * onPageSelected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commerce);
        page_one = 1;
        initView();
        initListener();
        getOneDataFormNet(CBrandID, page_one, 0, class_id);
    }

    /**
     * Binds the carousel and starts its load, wires the two header labels to the tab pager, and
     * inflates the two tab pages, each with its own XListView plus loading and failure views.
     */
    private void initView() {
        mViewPager = (JazzyViewPager) findViewById(R.id.commerce_head_images);
        mFlowIndicatorView = (FlowIndicator) findViewById(R.id.commerce_header_indicator);
        // The request runs asynchronously; initPager builds the carousel only once items arrive.
        getCarouselData();//获取轮播图

        mTabPager = (ViewPager) findViewById(R.id.tabpager);
        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mBtnType = (Button) findViewById(R.id.type);
        mBtnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type button opens the category grid while the first tab is selected and the
                // province grid otherwise.
                if (tab == 1) {
                    getType(1);
                } else {
                    getType(2);
                }
            }
        });

        mTxtTopViewOne = (TextView) findViewById(R.id.txt_top_view_one);
        mTxtTopViewTwo = (TextView) findViewById(R.id.txt_top_view_two);
        mTopViewOne = findViewById(R.id.top_view_one);
        mTopViewTwo = findViewById(R.id.top_view_two);
        // Header labels switch the tab pager to page 0 or 1; the resulting page change restyles
        // the header and reloads the tab.
        mTxtTopViewOne.setOnClickListener(new MyOnClickListener(0));
        mTxtTopViewTwo.setOnClickListener(new MyOnClickListener(1));

        View view1 = LayoutInflater.from(this).inflate(R.layout.aty_commerce_cale_list, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.aty_commerce_lines_list, null);
        // Both page layouts use the same ids, so each view is looked up in its own inflated
        // layout, not through the activity.
        CaleloadingView = view1.findViewById(R.id.view_loading);
        CaleloadingFailedView = view1.findViewById(R.id.view_load_fail);
        mCaleTxtNeterr = (TextView) view1.findViewById(R.id.txt_neterr);
        CalemLoadingFailedbtn = (Button) view1.findViewById(R.id.bn_refresh);
        SpecialtyloadingView = view2.findViewById(R.id.view_loading);
        SpecialtyloadingFailedView = view2.findViewById(R.id.view_load_fail);
        mSpecialtyTxtNeterr = (TextView) view2.findViewById(R.id.txt_neterr);
        SpecialtyLoadingFailedbtn = (Button) view2.findViewById(R.id.bn_refresh);
        mCaleList = (XListView) view1.findViewById(R.id.cale_list);
        mCaleList.setXListViewListener(this);
        // Both lists start with pull-to-refresh and load-more on; an empty page later turns
        // load-more off until the next successful response turns it back on.
        mCaleList.setPullLoadEnable(true);
        mCaleList.setPullRefreshEnable(true);
        mSpecialtyList = (XListView) view2.findViewById(R.id.specialty_list);
        mSpecialtyList.setXListViewListener(this);
        mSpecialtyList.setPullLoadEnable(true);
        mSpecialtyList.setPullRefreshEnable(true);

        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mTabPager.setAdapter(mPagerAdapter);
    }

    /**
     * Builds the category grid: a vertical container of horizontal rows, with a new row started at
     * every fourth index. For 6 categories rows start at i = 0 and i = 4, giving 4 buttons then 2;
     * with width 0 and weight 1 the buttons share each row equally, so the two in the last row
     * each take half of it.
     */
    private View setContentTView(ArrayList<SearchTypeItem> List) {//类别
        LinearLayout dialogView = new LinearLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(param);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.setBackgroundColor(getResources().getColor(R.color.white));
        int padding = DensityTool.dipTopx(this, 10);
        dialogView.setPadding(padding, padding, padding, padding);
        dialogView.removeAllViews();
        LinearLayout layout = null;

        for (int i = 0; i < List.size(); i++) {
            // Only the TextView made at i = 0 gets the heading text and styling; the ones made for
            // later rows are added without text.
            TextView title = new TextView(this);
            if (i == 0) {
                LinearLayout.LayoutParams paramst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramst.bottomMargin = DensityTool.dipTopx(this, 10);
                paramst.topMargin = DensityTool.dipTopx(this, 10);
                paramst.leftMargin = DensityTool.dipTopx(this, 10);
                paramst.rightMargin = DensityTool.dipTopx(this, 10);
                title.setLayoutParams(paramst);
                title.setTextSize(16);
                title.setTextColor(getResources().getColor(R.color.black));
                title.setText("类别");
            }

            final Button button = new Button(this);
            button.setText(List.get(i).getName());
            button.setBackgroundResource(R.drawable.type_item_item);
            button.setTextSize(13);

            // Height is converted from 36 dip, while the 12 margins are raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    DensityTool.dipTopx(this, 36));
            params.leftMargin = 12;
            params.rightMargin = 12;
            params.topMargin = 12;
            params.bottomMargin = 12;
            params.weight = 1;

            button.setLayoutParams(params);

            // Class ids are read from searchType, the list showTypeDialog passes here for
            // categories, so index i matches the button's entry. The button whose id equals the
            // active class_id gets the selected background.
            final int classid = searchType.get(i).getType();
            if (class_id == classid) {
                button.setBackgroundResource(R.drawable.type_item_sel);
            }

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking a category restarts the first tab at page 1 and replaces its rows;
                    // the request sends brand 0 and the chosen class id.
                    dialog.dismiss();
                    page_one = 1;
                    class_id = classid;
                    getOneDataFormNet(0, page_one, 0, classid);
                }
            });

            if (i % 4 == 0) {
                layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                dialogView.addView(title);
                dialogView.addView(layout);
            }
            layout.addView(button);
        }
        return dialogView;
    }

    /**
     * Builds the province grid with the same row layout as setContentTView; the selected button is
     * found by province name instead of class id.
     */
    private View setContentPView(ArrayList<SearchTypeItem> List) {//省份
        LinearLayout dialogView = new LinearLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(param);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.setBackgroundColor(getResources().getColor(R.color.white));
        int padding = DensityTool.dipTopx(this, 10);
        dialogView.setPadding(padding, padding, padding, padding);
        dialogView.removeAllViews();
        LinearLayout layout = null;

        for (int i = 0; i < List.size(); i++) {
            TextView title = new TextView(this);
            if (i == 0) {
                LinearLayout.LayoutParams paramst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramst.bottomMargin = DensityTool.dipTopx(this, 10);
                paramst.topMargin = DensityTool.dipTopx(this, 10);
                paramst.leftMargin = DensityTool.dipTopx(this, 10);
                paramst.rightMargin = DensityTool.dipTopx(this, 10);
                title.setLayoutParams(paramst);
                title.setTextSize(16);
                title.setTextColor(getResources().getColor(R.color.black));
                title.setText("省份");
            }

            final Button button = new Button(this);
            button.setText(List.get(i).getName());
            button.setBackgroundResource(R.drawable.type_item_item);
            button.setTextSize(13);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    DensityTool.dipTopx(this, 36));
            params.leftMargin = 12;
            params.rightMargin = 12;
            params.topMargin = 12;
            params.bottomMargin = 12;
            params.weight = 1;

            button.setLayoutParams(params);

            // While province is empty, no button is marked unless an entry's name is empty too.
            final String mProvince = searchProvince.get(i).getName();
            if (mProvince.equals(province)) {
                button.setBackgroundResource(R.drawable.type_item_sel);
            }

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking a province restarts the second tab at page 1 with that province and
                    // replaces its rows.
                    dialog.dismiss();
                    page_tow = 1;
                    province = mProvince;
                    getTwoDataFormNet(page_tow, LBrandID, mProvince, 0);
                }
            });

            if (i % 4 == 0) {
                layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                dialogView.addView(title);
                dialogView.addView(layout);
            }
            layout.addView(button);
        }
        return dialogView;
    }

    /**
     * Fetches categories and provinces together under a loading dialog, then opens the grid for
     * mType: 1 for categories, any other value for provinces. Both lists are rebuilt on every
     * success, whichever one is shown.
     */
    private void getType(final int mType) {
        String info;
        if (mType == 1) {
            info = "正在获取类别...";
        } else {
            info = "正在获取省份...";
        }
        LoadingDialog.show(this, info);
        new NetGet_1079(new NetGet_1079.Callback() {

            @Override
            public void onSuccess(String aJsonResult) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(aJsonResult);
                    // optJSONArray gives null for a missing key; calling length on it then throws,
                    // and the catch below turns that into a toast.
                    JSONArray jsonPArray = jObj.optJSONArray("list_province");
                    LogUtils.e("pduser", "jsonPArray：" + jsonPArray);
                    searchProvince = new ArrayList<SearchTypeItem>();
                    int i = 0;
                    for (; i < jsonPArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonPArray.get(i);
                        SearchTypeItem item = new SearchTypeItem();
                        item.setName(obj.optString("province"));
                        searchProvince.add(item);
                    }

                    JSONArray jsonTArray = jObj.optJSONArray("list_class");
                    LogUtils.e("pduser", "jsonTArray：" + jsonTArray);
                    searchType = new ArrayList<SearchTypeItem>();
                    for (i = 0; i < jsonTArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonTArray.get(i);
                        SearchTypeItem item = new SearchTypeItem();
                        // optInt turns a missing class_id into 0.
                        item.setType(obj.optInt("class_id"));
                        item.setName(obj.optString("class_name"));
                        searchType.add(item);
                    }
                    if (mType == 1) {
                        showTypeDialog(1, searchType);
                    } else {
                        showTypeDialog(2, searchProvince);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据解析异常");
                }
            }

            @Override
            public void onFail(final int aResult, final String aMsg) {
                // Failure is handled on the UI thread through runOnUiThread; an empty message
                // falls back to a generic toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                        if (StringUtils.isEmpty(aMsg))
                            showToast("操作失败! ");
                        else
                            showToast(aMsg);
                    }
                });
            }
        });
    }

    /**
     * An empty list only shows a toast and leaves dialog as it was. Otherwise a new dialog is
     * built at the top of the window and can be closed with back or a touch outside it.
     */
    private void showTypeDialog(int mType, ArrayList<SearchTypeItem> List) {
        if (List.size() <= 0) {
            showToast("暂无数据~");
        } else {
            dialog = new Dialog(this, R.style.showDialog);
            if (mType == 1) {
                dialog.setContentView(setContentTView(List));
            } else {
                dialog.setContentView(setContentPView(List));
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);// 点击外部关闭窗口
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER);
            int[] location = new int[2];
            mBtnType.getLocationOnScreen(location);
            lp.x = 0; // 新位置X坐标
            // y aims to put the dialog's top 2 px below the type button, with the status bar
            // height taken off the on-screen position: a button at screen y 300, 100 px tall, with
            // a 60 px status bar gives 300 + 100 + 2 - 60 = 342.
            lp.y = location[1] + mBtnType.getHeight() + 2 - DensityTool.getSbarHeight(this); // 新位置Y坐标
            lp.width = DensityTool.getScreenWidth(this);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1f;
            // Width is the full screen width and dimAmount 0 asks for no dimming of the content
            // behind the dialog.
            lp.dimAmount = 0.0f;
            dialog.show();
        }
    }

    /**
     * Loads one page of the first tab. type 0 replaces the adapter rows (first load, refresh,
     * retry, tab or filter change) and 1 appends them (load-more); brand_id and classid are sent
     * as given. Callers advance page_one, and a failed append rolls it back in onFail.
     */
    private void getOneDataFormNet(final int brand_id, final int page, final int type, final int classid) {
        new NetGet_1046(brand_id, page, classid, new NetGet_1046.Callback() {

            @Override
            public void onSuccess(String aJsonResult) {
                // Load-more is turned back on for every successful response and turned off again
                // below if the page is empty.
                mCaleList.setPullLoadEnable(true);
                CaleloadingView.setVisibility(View.GONE);
                try {
                    mCaleAList = new ArrayList<CommerceItem>();
                    JSONObject jObj = new JSONObject(aJsonResult);
                    JSONArray jsonArray = jObj.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommerceItem item = new CommerceItem();
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        item.setWare_id(obj.optInt("ware_id"));
                        item.setName(obj.optString("name"));
                        item.setImg(obj.optString("img"));
                        item.setBrand_img(obj.optString("brand_img"));
                        item.setSale_number(obj.optInt("sale_number"));
                        item.setStock_number(obj.optInt("stock_number"));
                        mCaleAList.add(item);
                    }
                    // A non-empty page shows the list and hides the failure view, undoing an
                    // earlier failed or empty state.
                    if (mCaleAList.size() > 0 && mCaleAList != null) {
                        mCaleList.setVisibility(View.VISIBLE);
                        CaleloadingFailedView.setVisibility(View.GONE);
                        // The first non-empty page creates the adapter with this list; later pages
                        // go through refresh or more, and onLoad then stops the pull header and
                        // load-more footer.
                        if (mCaleAdapter == null) {
                            mCaleAdapter = new CommerceCaleAdapter(ActivityCommerceList.this,
                                    mCaleAList, handler, mImageLoader);
                            mCaleList.setAdapter(mCaleAdapter);
                        } else {
                            if (type == 0) {
                                mCaleAdapter.refresh(mCaleAList);
                            } else {
                                mCaleAdapter.more(mCaleAList);
                            }
                            onLoad();
                        }
                    } else {
                        // An empty page disables load-more and shows "no more data"; an empty
                        // page 1 also hides the list, so no rows of the previous filter stay.
                        mCaleList.setPullLoadEnable(false);
                        if (type == 0) {
                            mCaleList.setVisibility(View.GONE);
                        }
                        Message msg = new Message();
                        msg.obj = "没有数据了";
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A parse error, including a missing list array, only posts a toast; rows
                    // already shown stay in the list.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "出现异常请重试!";
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(final int aResult, final String aMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure view is shown for both replace and append requests; its text
                        // becomes the server message, or a generic one when that is empty.
                        CaleloadingFailedView.setVisibility(View.VISIBLE);
                        CaleloadingView.setVisibility(View.GONE);
                        // A failed load-more gives back its page, so the next one asks for it again.
                        if (type == 1) {
                            page_one--;
                        }
                        onLoad();
                        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                        if (StringUtils.isEmpty(aMsg))
                            mCaleTxtNeterr.setText("操作失败!");
                        else
                            mCaleTxtNeterr.setText(aMsg);
                    }
                });
            }
        });
    }

    /**
     * Second-tab counterpart of getOneDataFormNet with the parameters in another order: page,
     * brand, province, then type 0 to replace or 1 to append. Its items carry no brand image.
     */
    private void getTwoDataFormNet(final int page, final int brand_id, final String province, final int type) {
        new NetGet_1078(page, brand_id, province, new NetGet_1078.Callback() {

            @Override
            public void onSuccess(String aJsonResult) {
                mSpecialtyList.setPullLoadEnable(true);
                SpecialtyloadingView.setVisibility(View.GONE);
                try {
                    mLinesAList = new ArrayList<CommerceItem>();
                    JSONObject jObj = new JSONObject(aJsonResult);
                    JSONArray jsonArray = jObj.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommerceItem item = new CommerceItem();
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        item.setWare_id(obj.optInt("ware_id"));
                        item.setName(obj.optString("name"));
                        item.setSale_number(obj.optInt("sale_number"));
                        item.setStock_number(obj.optInt("stock_number"));
                        item.setImg(obj.optString("img"));
                        mLinesAList.add(item);
                    }
                    if (mLinesAList.size() > 0 && mLinesAList != null) {
                        mSpecialtyList.setVisibility(View.VISIBLE);
                        SpecialtyloadingFailedView.setVisibility(View.GONE);
                        if (mSpecialtyAdapter == null) {
                            mSpecialtyAdapter = new CommerceCaleAdapter(ActivityCommerceList.this,
                                    mLinesAList, handler, mImageLoader);
                            mSpecialtyList.setAdapter(mSpecialtyAdapter);
                        } else {
                            if (type == 0) {
                                mSpecialtyAdapter.refresh(mLinesAList);
                            } else {
                                mSpecialtyAdapter.more(mLinesAList);
                            }
                            onLoad();
                        }
                    } else {
                        // Placeholder text for the error view, which an empty page 1 shows in
                        // place of the list.
                        mSpecialtyTxtNeterr.setText("商品入驻中、请期待哦~");
                        if (type == 0) {
                            mSpecialtyList.setVisibility(View.GONE);
                            SpecialtyloadingFailedView.setVisibility(View.VISIBLE);
                        }
                        mSpecialtyList.setPullLoadEnable(false);
                        Message msg = new Message();
                        msg.obj = "没有数据";
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "出现异常请重试!";
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(final int aResult, final String aMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SpecialtyloadingFailedView.setVisibility(View.VISIBLE);
                        SpecialtyloadingView.setVisibility(View.GONE);
                        if (type == 1) {
                            page_tow--;
                        }
                        onLoad();
                        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                        if (StringUtils.isEmpty(aMsg))
                            mSpecialtyTxtNeterr.setText("操作失败!");
                        else
                            mSpecialtyTxtNeterr.setText(aMsg);
                    }
                });
            }
        });
    }

    /**
     * Loads the banner items, started once from initView. Each item keeps its ware id, ad id,
     * image path, link, brand id and type, and the type decides what a tap opens. An empty list
     * builds no carousel.
     */
    private void getCarouselData() {
        new NetGet_1045(new NetGet_1045.Callback() {

            @Override
            public void onSuccess(String aJsonResult) {
                try {
                    JSONObject jObj = new JSONObject(aJsonResult);
                    JSONArray jsonArray = jObj.optJSONArray("list");
                    mJazzItems = new ArrayList<ImgItem>();
                    mJazzItems.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImgItem item = new ImgItem();
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        item.setWare_id(obj.optInt("ware_id"));
                        item.setAd_id(obj.optInt("ad_id"));
                        item.setImg(obj.optString("img"));
                        item.setLink(obj.optString("link"));
                        item.setBrand_id(obj.optInt("brand_id"));
                        item.setType(obj.optInt("type"));
                        mJazzItems.add(item);
                    }
                    if (mJazzItems != null && mJazzItems.size() > 0) {
                        initPager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "出现异常，请重新打开！";
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(final int aResult, final String aMsg) {
                // This callback posts no Runnable to the UI thread; the toast still appears there
                // because it goes through handler.
                LoadingDialog.dismiss();
                Message msg = new Message();
                LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                if (StringUtils.isEmpty(aMsg))
                    msg.obj = "操作失败!";
                else
                    msg.obj = aMsg;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Wires the back button, row taps and both retry buttons; it relies on the views bound in
     * initView.
     */
    private void initListener() {
        findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mCaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long arg3) {
                Bundle bundle = new Bundle();
                // position counts the list's header row at 0, so the first data row at position 1
                // maps to adapter item 0.
                bundle.putInt("ware_id", mCaleAdapter.getList().get(position - 1).getWare_id());
                startActivity(ActivityCommerceCaleDetails.class, bundle);
            }
        });
        mSpecialtyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long arg3) {
                int ware_id = mSpecialtyAdapter.getList().get(position - 1).getWare_id();
                Bundle bundle = new Bundle();
                bundle.putInt("ware_id", ware_id);
                startActivity(ActivityCommerceCaleDetails.class, bundle);
            }
        });
        CalemLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry restarts the first tab at page 1, keeping class_id and sending brand 0.
                page_one = 1;
                getOneDataFormNet(0, page_one, 0, class_id);
            }
        });
        SpecialtyLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry restarts the second tab at page 1 with the current province.
                page_tow = 1;
                getTwoDataFormNet(page_tow, LBrandID, province, 0);
            }
        });
    }

    /**
     * Builds the carousel once items exist: sets the indicator's dot count, the transition effect,
     * the adapter and the page and touch listeners.
     */
    private void initPager() {
        int screenWidth = SysUtils.getScreenWidth(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                screenWidth - SysUtils.dip2px(this, 36) - 18,
                (screenWidth - SysUtils.dip2px(this, 36) - 18) * 300 / 640);

        mImageViews = new ImageView[mJazzItems.size()];

        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lp);
            mImageViews[i] = imageView;
        }

        // Indicator dots match the item count; JazzPagerChangeListener moves the highlighted dot.
        mFlowIndicatorView.setCount(mJazzItems.size());
        mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        mViewPager.setCurrentItem(0);
        mViewPager.setAdapter(new JazzPagerAdapter());
        mViewPager.setOnPageChangeListener(new JazzPagerChangeListener());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so with zero or one item the banner cannot be
                // swiped; with more items it returns false and the pager scrolls as usual.
                return mJazzItems.size() == 0 || mJazzItems.size() == 1;
            }
        });
    }

    /**
     * Header label listener that switches the tab pager to its fixed page index.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mTabPager.setCurrentItem(index);
        }
    }

    /**
     * Tab pager listener; only page selection is handled.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Selecting a tab restyles the header and always reloads it from page 1.
            switch (index) {
                case 0:
                    // tab is set before the request, so onLoad later stops this tab's list when
                    // the response arrives.
                    tab = 1;
                    resetStyle();
                    mTxtTopViewOne.setTextColor(getResources().getColor(R.color.header_bg_styles));
                    mTopViewOne.setBackgroundColor(getResources().getColor(R.color.header_bg_styles));
                    page_one = 1;
                    getOneDataFormNet(0, page_one, 0, class_id);
                    break;
                case 1:
                    tab = 2;
                    resetStyle();
                    mTxtTopViewTwo.setTextColor(getResources().getColor(R.color.header_bg_styles));
                    mTopViewTwo.setBackgroundColor(getResources().getColor(R.color.header_bg_styles));
                    page_tow = 1;
                    getTwoDataFormNet(page_tow, LBrandID, province, 0);
                    break;
            }
        }
    }

    /**
     * Resets both header labels and underline bars to white with the plain text color before
     * onPageSelected highlights the selected one.
     */
    private void resetStyle() {
        mTxtTopViewOne.setBackgroundColor(getResources().getColor(R.color.white));
        mTxtTopViewTwo.setBackgroundColor(getResources().getColor(R.color.white));
        mTxtTopViewOne.setTextColor(getResources().getColor(R.color.page_text_color));
        mTxtTopViewTwo.setTextColor(getResources().getColor(R.color.page_text_color));
        mTopViewOne.setBackgroundColor(getResources().getColor(R.color.white));
        mTopViewTwo.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Banner adapter. getCount is Integer.MAX_VALUE so the pager has no practical end, and each
     * position maps to item position modulo the item count: with 3 items, positions 4 and 7 both
     * show item 1. The options keep images in memory and disk caches, show shop_head_default while
     * loading, do not rescale, and decode as RGB_565 at 2 bytes per pixel.
     */
    private class JazzPagerAdapter extends PagerAdapter {
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.shop_head_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A page can be wrapped in an OutlineContainer; then its first child is the view this
            // adapter returned.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj ? true : false;
            } else {
                return view == obj ? true : false;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View view, final int position) {
            // Wrapped item index; every later lookup for this page, the tap handler included, uses
            // pos.
            final int pos = position % mJazzItems.size();

            int screenWidth = SysUtils.getScreenWidth(getApplicationContext());
            // Width is the screen width less 36 dip and 18 px, and height keeps a 640:300 ratio:
            // on a 1080 px screen at density 3 that is 1080 - 108 - 18 = 954 wide and 954 * 300 /
            // 640 = 447 high after integer division.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    screenWidth - SysUtils.dip2px(getApplicationContext(), 36) - 18,
                    (screenWidth - SysUtils.dip2px(getApplicationContext(), 36) - 18) * 300 / 640);

            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lp);
            // The item's img value is appended to a fixed base address to form the image URL.
            ImageLoader.getInstance().displayImage("http://img.example/" + mJazzItems.get(pos).getImg(),
                    imageView, options);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImgItem entity = mJazzItems.get(pos);
                    // Type 2 opens the item's details, 3 opens link in a web view titled
                    // "活动详情", and 4 opens ActivityCommerceLinesList. Other values do nothing.
                    if (entity.getType() == 1) {

                    } else if (entity.getType() == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ware_id", entity.getWare_id());
                        startActivity(ActivityCommerceCaleDetails.class, bundle);
                    } else if (entity.getType() == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "活动详情");
                        bundle.putString("url", entity.getLink());
                        startActivity(ActivityWebView.class, bundle);
                    } else if (entity.getType() == 4) {
                        startActivity(ActivityCommerceLinesList.class, null);
                    }
                }
            });
            ((ViewPager) view).addView(imageView, 0);
            // The view is registered with the pager under the wrapped index pos, not the raw
            // position.
            mViewPager.setObjectForPosition(imageView, pos);
            return imageView;
        }

    }

    /**
     * Keeps the indicator dot on the shown item, using the same modulo mapping as the adapter.
     */
    private class JazzPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            int pos = position % mJazzItems.size();
            mFlowIndicatorView.setSeletion(pos);
        }

    }

    /**
     * Ends the pull header and load-more footer of the list for the currently selected tab, chosen
     * by tab rather than by which request finished, and sets its refresh time label to date.
     */
    private void onLoad() {
        if (tab == 1) {
            mCaleList.stopRefresh();
            mCaleList.stopLoadMore();
            mCaleList.setRefreshTime(date);
        }
        if (tab == 2) {
            mSpecialtyList.stopRefresh();
            mSpecialtyList.stopLoadMore();
            mSpecialtyList.setRefreshTime(date);
        }
    }

    /**
     * Pull-to-refresh on the selected tab: stamps date with the current time, resets that tab to
     * page 1, clears its filter and replaces its rows.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onRefresh() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        date = format.format(new Date());
        if (tab == 1) {
            page_one = 1;
            // Refresh on the first tab clears the class filter and requests page 1 with class 0.
            class_id = 0;
            getOneDataFormNet(0, page_one, 0, 0);
        }
        if (tab == 2) {
            // The second tab likewise drops its province filter on refresh.
            page_tow = 1;
            province = "";
            getTwoDataFormNet(page_tow, LBrandID, province, 0);
        }
    }

    /**
     * Load-more on the selected tab: advances its page and appends with the current filter; the
     * load method rolls the page back if the request fails.
     */
    @Override
    public void onLoadMore() {
        if (tab == 1) {
            page_one += 1;
            getOneDataFormNet(0, page_one, 1, class_id);
        }
        if (tab == 2) {
            page_tow += 1;
            getTwoDataFormNet(page_tow, LBrandID, province, 1);
        }
    }

    /**
     * Stops carousel rescheduling while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        play = false;
    }

    /**
     * Restarts the carousel timer: pending steps are removed first so a repeated resume does not
     * start a second chain of messages, then one step is queued 3000 ms out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        play = true;
        if (handler != null) {
            handler.removeMessages(MSG_CHANGE_PHOTO);
            handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
        }
    }
}
