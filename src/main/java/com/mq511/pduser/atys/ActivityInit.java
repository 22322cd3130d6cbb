/*
 * Runs the launch splash: the welcome image fades in, and only when the fade ends does
 * continueStart decide the next step. With no stored token id, it shows a loading row and
 * registers through NetSubmit_1001. It sends the saved token or, if none is saved, the value from
 * AppHelper.getIMEI, then stores the returned t_id. Either way it routes to the guide on first
 * run, otherwise to login when no user id is set or to the main screen, and then finishes itself.
 * A registration failure is passed through mHandler to a dialog whose only button releases the
 * application.
 */
package com.mq511.pduser.atys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.net.NetSubmit_1001;
import com.mq511.pduser.tools.AppHelper;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInit extends Activity {
    private LinearLayout mLoading;
    private TextView mInfo;
    /**
     * Message code that mHandler turns into the quit dialog.
     */
    private static final int MSG_QUIT_SYSTEM = 1;//退出系统

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View startView = View.inflate(this, R.layout.aty_init, null);
        setContentView(startView);
        initView();
    }

    /**
     * 初始化布局
     */
    public void initView() {
        ImageView mView = (ImageView) findViewById(R.id.welcome_img);
        //显示渐显动画，结束后继续启动流程
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        // continueStart runs only when this 2000 ms fade from 30% to full opacity ends.
        alphaAnimation.setDuration(2000);
        mView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                continueStart();
            }
        });
    }

    private void continueStart() {

        // These views are looked up here, before doRegister uses them to show progress.
        mLoading = ((LinearLayout) findViewById(R.id.loading));
        mInfo = ((TextView) findViewById(R.id.info));

        //尚未取得t_id时先注册
        if (MyApplication.getInstance().getTokenId() == 0) {


            //读取已保存的token，没有则用IMEI
            String token = MyApplication.getInstance().getToken();

            // AppHelper.getIMEI supplies the token only when none is saved. The result is saved at
            // once, so later launches send the same value.
            if (StringUtils.isEmpty(token)) {
                token = AppHelper.getIMEI(this);
                MyApplication.getInstance().setToken(token);
            }

            LogUtils.d("pduser", "手机token = " + token);
            //发送Token接口
            doRegister(token);

        } else {

            //当前应用第一次启动，导航进入
            if (MyApplication.getInstance().isLoadGuide()) {
                // This guide/login/main choice is repeated in doRegister's success path; change
                // both together.
                startActivity(new Intent(ActivityInit.this, ActivityGuide.class));
            } else {
                if (MyApplication.getInstance().getUserId() == 0) {
                    startActivity(new Intent(ActivityInit.this, ActivityLogin.class));
                } else {
                    startActivity(new Intent(ActivityInit.this, ActivityMain.class));
                }

            }

            // Finishing keeps the splash off the back stack.
            finish();
        }
    }

    /**
     * 手机的Token上传服务器获取验证
     *
     * @param token 手机token
     */
    private void doRegister(String token) {

        mLoading.setVisibility(View.VISIBLE);
        mInfo.setText("检测是否注册...");
        // onSuccess updates views directly, while onFail first switches to the UI thread itself.
        new NetSubmit_1001(token, new NetSubmit_1001.Callback() {

            @Override
            public void onSuccess(String aJsonResult) {


                mLoading.setVisibility(View.GONE);
                LogUtils.e("pduser","aJsonResult.toString() = " + aJsonResult.toString());

                try {
                    JSONObject object = new JSONObject(aJsonResult);
                    // optInt yields 0 when t_id is missing or not numeric. That leaves the token
                    // id at 0, so the next launch registers again. A parse error only prints a
                    // stack trace, and routing still continues.
                    MyApplication.getInstance().setTokenId(object.optInt(SysConstants.KEY_TOKEN_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                //当前应用第一次启动，导航进入
                if (MyApplication.getInstance().isLoadGuide()) {
                    startActivity(new Intent(ActivityInit.this, ActivityGuide.class));
                } else {
                    if (MyApplication.getInstance().getUserId() == 0) {
                        startActivity(new Intent(ActivityInit.this, ActivityLogin.class));
                    } else {
                        startActivity(new Intent(ActivityInit.this, ActivityMain.class));
                    }

                }

                finish();
            }

            @Override
            public void onFail(final int aResult, final String aMsg) {
                ActivityInit.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.setVisibility(View.GONE);
                        LogUtils.e("pduser","错误码：" + aResult + ",错误信息：" + aMsg);
                        // The dialog is raised through mHandler, and an empty message is replaced
                        // by a default prompt.
                        Message msg = new Message();
                        msg.what = MSG_QUIT_SYSTEM;

                        if (StringUtils.isEmpty(aMsg)) {
                            msg.obj = "检测失败，重新试试~";
                        } else {
                            msg.obj = aMsg;
                        }
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });


    }

    /**
     * Created during construction on the main thread, so handleMessage, and with it the dialog,
     * runs there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUIT_SYSTEM:
                    // msg.obj is always a String here, set by onFail.
                    showQuitDialog((String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * 退出系统提示框
     */
    private void showQuitDialog(String msg) {

        // Only the positive button quits; it releases the application and finishes this screen.
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //结束应用
                MyApplication.getInstance().release();
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Backing out of the splash also releases the application rather than only closing this
        // screen.
        super.onBackPressed();
        //结束应用
        MyApplication.getInstance().release();
        finish();
    }
}
