/*
 * Shows one shop's appointment orders in a paged pull-to-refresh list and lets the shop act on
 * each order. onCreate checks the shop id, wires the views and loads page 1. getDataFormNet
 * fetches a page through NetGet_1037, turns it into OrderItem rows and hands them to OrderAdapter,
 * replacing the list on type 0 and appending on type 1. Row actions come back through mHandler,
 * where the message's what picks the action and arg1 the row. They send a status change through
 * NetGet_1038, open the dialer, or open a confirm-code dialog that submits through NetSubmit_1090.
 * Every server reply to an action resets pageIndex to 1 and reloads the first page.
 */
package com.mq511.pduser.atys.shop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.user.adapter.OrderAdapter;
import com.mq511.pduser.model.OrderItem;
import com.mq511.pduser.net.NetGet_1037;
import com.mq511.pduser.net.NetGet_1038;
import com.mq511.pduser.net.NetSubmit_1090;
import com.mq511.pduser.tools.DensityTool;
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
 * 预约订单
 */
public class ActivityShopOrder extends ActivityBase implements XListView.IXListViewListener {

    private XListView  mListView;
    private OrderAdapter mAdapter;
    private ArrayList<OrderItem> mList;
    private View loadingView,loadingFailedView;
    private TextView mLoadingFailedtv;
    private Button mLoadingFailedbtn;
    /**
     * Confirm-code dialog, kept in a field so the submit callback and the cancel button can close
     * it; replaced each time showAppointDialog runs.
     */
    private Dialog dialog;
    /**
     * Reassigned every time the dialog view is inflated, so they always refer to the dialog
     * currently open.
     */
    private EditText feedbackET,contactET,mUseCode;
    /**
     * Number of the page last requested: 1 after a refresh, raised by load-more and lowered again
     * when a load-more fails.
     */
    private int pageIndex=1;
    /**
     * Text passed to the list header as the last refresh time; onRefresh overwrites it with the
     * current time.
     */
    private String date="刚刚";
    /**
     * Shop whose orders are listed and acted on; it is sent with every request.
     */
    private int shopId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_shop_appoint_order);
        // The default of 0 marks a missing extra, and the screen then closes without loading
        // anything.
        shopId=this.getIntent().getIntExtra("shop_id", 0);
        if(shopId==0){
            showToast("数据异常~");
            finish();
        }else {
            initView();
            initListener();
            getDataFormNet(pageIndex,0);
        }
    }
    

    /**
     * Loads page `page`; type 0 means a refresh that replaces the rows, and type 1 means
     * load-more, which appends them.
     */
    private void getDataFormNet(int page,final int type) {
        new NetGet_1037(shopId, page, new NetGet_1037.Callback() {
            
            @Override
            public void onSuccess(String aJsonResult) {
                // The loading view and the pull indicators are reset before parsing, so even a
                // reply that fails to parse leaves the list idle.
                loadingView.setVisibility(View.GONE);
                mListView.setPullLoadEnable(true);
                onLoad();
                try {
                    JSONObject jsonObject = new JSONObject(aJsonResult);
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // A new list holding only this page's rows; whether they replace or extend
                    // what is shown is decided below by type.
                    mList = new ArrayList<OrderItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        OrderItem item=new OrderItem();
                        // optInt and optString turn missing keys into 0 and an empty string
                        // instead of throwing.
                        item.setOrderId(obj.optInt("order_id"));
                        item.setBespeakContent(obj.optString("bespeak_content"));
                        item.setUserPhone(obj.optString("bespeak_phone"));
                        item.setCrTime(obj.optString("cr_time"));
                        item.setState(obj.optInt("state"));
                        mList.add(item);
                    }
                    if (mList.size() > 0&&mList!=null) {
                        mListView.setVisibility(View.VISIBLE);
                        loadingFailedView.setVisibility(View.GONE);
                        // The first non-empty reply creates the adapter, whatever its type; later
                        // replies reuse that adapter.
                        if (mAdapter==null) {
                            mAdapter = new OrderAdapter(ActivityShopOrder.this,mList,mHandler);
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
                            mAdapter = new OrderAdapter(ActivityShopOrder.this,mList,mHandler);
                            mListView.setAdapter(mAdapter);
                        }
                        // After an empty page, pull-to-load is turned off and pageIndex is not
                        // stepped back. For example, a load-more that moves to page 3 and gets
                        // nothing leaves pageIndex at 3 until a refresh sets it to 1.
                        mListView.setPullLoadEnable(false);
                        showToast("没有数据了");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load-more gives its page number back, so the next pull asks for the
                    // same page again: 2 goes to 3, the parse fails, it returns to 2, and the next
                    // pull asks for 3 again.
                    if (type == 1) {
                        pageIndex--;
                    }
                    loadingFailedView.setVisibility(View.VISIBLE);
                    mLoadingFailedtv.setText("数据解析异常！");
                }
            }
            @Override
            public void onFail(final int aResult, final String aMsg) {
                // A failure shows the retry view and toasts the message. A blank message falls back
                // to a generic text.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        loadingFailedView.setVisibility(View.VISIBLE);
                        onLoad();
                        if (type == 1) {
                            pageIndex--;
                        }
                        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                        if (StringUtils.isEmpty(aMsg)) {
                            showToast("操作失败! ");
                        } else {
                            showToast(aMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Has to run before the first getDataFormNet, because the callbacks use these views.
     */
    private void initView() {
        loadingView=findViewById(R.id.view_loading);
        loadingFailedView=findViewById(R.id.view_load_fail);
        mLoadingFailedtv=(TextView) findViewById(R.id.txt_neterr);
        mLoadingFailedbtn=(Button) findViewById(R.id.bn_refresh);
        mListView=(XListView)findViewById(R.id.aty_shop_order_listview);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    private void initListener() {
        findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActivityShopOrder.this.finish();
            }
        });
        // Retrying always starts over from page 1 as a refresh, even if the failure was on a later
        // page.
        mLoadingFailedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex=1;
                getDataFormNet(pageIndex,0);
            }
        });
        
    }
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onRefresh() {//刷新
        // The time is only saved here; onLoad puts it on the list header once the reply arrives.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        date = dateFormat.format(new java.util.Date());
        pageIndex=1;
        getDataFormNet(pageIndex,0);
    }

    @Override
    public void onLoadMore() {//加载更多
        // The page number advances before the request is sent (and steps back if it fails). Type 1
        // makes the result append to the list.
        pageIndex++;
        getDataFormNet(pageIndex,1);
    }
    /**
     * Stops both the refresh and the load-more indicator, since the same callback serves both
     * gestures.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(date);
    }
    /**
     * Changes an order's state. Going by its toasts, type 1 accepts, 2 refuses and any other value
     * cancels. The exact reply "1" counts as success, and any other reply text is shown as a
     * toast. Either way page 1 is reloaded to show the new state.
     */
    private void SubmitDataToNet_1038(final int order_id, final int type) {
        new NetGet_1038(shopId,order_id, type, new NetGet_1038.Callback() {
            public void onSuccess(String aJsonResult) {
                try {
                    if (aJsonResult.equals("1")||aJsonResult=="1") {
                        if(type==1){
                            showToast("接受成功！");
                        }else if(type==2){
                            showToast("拒绝成功！");
                        }else {
                            showToast("取消成功！");
                        }
                    } else {
                        showToast(aJsonResult);
                    }
                    pageIndex=1;
                    getDataFormNet(pageIndex,0);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据解析异常！");
                }
            }
            @Override
            public void onFail(final int aResult, final String aMsg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Closes any blocking progress dialog before the error is reported.
                        LoadingDialog.dismiss();
                        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                        if (StringUtils.isEmpty(aMsg)) {
                            showToast("操作失败! ");
                        } else {
                            showToast(aMsg);
                        }
                    }
                });
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int position=msg.arg1;
            // arg1 must be a valid index into the adapter's current list; the row is looked up
            // before the switch, so every action uses it.
            OrderItem entity=mAdapter.getList().get(position);
            switch (msg.what) {
            case 1:
                    SubmitDataToNet_1038(entity.getOrderId(), 1);
                break;
            case 2:
                SubmitDataToNet_1038(entity.getOrderId(), 2);
                break;
            case 3://拨打电话
                Intent intent_tel = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the call is not
                // placed.
                intent_tel.setAction(Intent.ACTION_DIAL); 
                intent_tel.setData(Uri.parse("tel:"+entity.getUserPhone()));
                startActivity(intent_tel);
                break;
            case 4:
                showAppointDialog(entity.getOrderId());
                break;
            case 5:
                // Case 5 sends the same type 2 request as case 2.
                SubmitDataToNet_1038(entity.getOrderId(), 2);
                break;
            }
        };
    };
    /**
     * Builds a new dialog for this order on each call and sizes it relative to the screen.
     */
    private void showAppointDialog(int orderid) {
        dialog = new Dialog(this, R.style.showDialog);
        dialog.setContentView(getDialogView(orderid));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 85% of the screen, using integer maths: 1080 * 85 / 100 gives 918, and 720
        // gives 612.
        lp.width = (DensityTool.getScreenWidth(this) * 85) / 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        dialog.show();
    }

    private View getDialogView(final int orderid) {
        View dialogView = getLayoutInflater().inflate(R.layout.appoint_dialog_view, null);
        TextView nameTV=(TextView) dialogView.findViewById(R.id.appoint_dialog_name);
        nameTV.setText("信息提示");
        feedbackET=(EditText) dialogView.findViewById(R.id.appoint_dialog_feedback);
        contactET=(EditText) dialogView.findViewById(R.id.appoint_dialog_contact);
        mUseCode=(EditText) dialogView.findViewById(R.id.use_code);
        // The dialog layout has more fields than are needed here; feedback and contact are hidden
        // and only the confirm-code field is shown.
        feedbackET.setVisibility(View.GONE);
        contactET.setVisibility(View.GONE);
        mUseCode.setVisibility(View.VISIBLE);
        mUseCode.setHint("请输入确认码！");
        Button submitBtn=(Button) dialogView.findViewById(R.id.appoint_dialog_submit);
        Button cancelBtn=(Button) dialogView.findViewById(R.id.appoint_dialog_cancel);
        submitBtn.setText("确认");
        
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, and a blank one is rejected with a toast before any request
                // goes out.
                String code = mUseCode.getText().toString().trim();
                if(StringUtils.isEmpty(code)){
                    showToast("请输入确认码~");
                }else {
                    // A blocking progress dialog covers the request and is dismissed in both
                    // callbacks.
                    LoadingDialog.show(ActivityShopOrder.this);
                    new NetSubmit_1090(orderid,shopId,code,
                            new NetSubmit_1090.Callback() {

                                @Override
                                public void onSuccess(String aJsonResult) {
                                    LoadingDialog.dismiss();
                                    // The confirm dialog closes on any server reply, before the
                                    // reply is checked, so a rejected code means opening the
                                    // dialog again.
                                    dialog.cancel();
                                    try {
                                        if (aJsonResult.equals("1")||aJsonResult=="1") {
                                            showToast("确认成功！");
                                        } else {
                                            showToast(aJsonResult);
                                        }
                                        pageIndex=1;
                                        getDataFormNet(pageIndex,0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showToast("数据解析异常！");
                                    }
                                }

                                @Override
                                public void onFail(final int aResult, final String aMsg) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            LoadingDialog.dismiss();
                                            LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                                            if (StringUtils.isEmpty(aMsg)) {
                                                showToast("操作失败! ");
                                            } else {
                                                showToast(aMsg);
                                            }
                                        }
                                    });
                                }
                            });
                    
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialogView;
    }
}
