/*
 * Gives every screen a common base. onCreate hides the title bar, registers the activity with the
 * application object, paints the shared background and bar colours, and records itself in a static
 * context. Subclasses also get toast helpers, a failure reporter that switches to the UI thread,
 * startActivity shortcuts that can close the caller, and doAsync wrappers that hand work to
 * EMobileTask. Implementing SysConstants makes every constant visible unqualified in subclasses.
 */
package com.mq511.pduser.atys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.task.Callback;
import com.mq511.pduser.task.EMobileTask;
import com.mq511.pduser.tools.AppHelper;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.MyToast;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

import java.util.concurrent.Callable;

public abstract class ActivityBase extends FragmentActivity implements SysConstants {
    /**
     * Static and overwritten by each onCreate, so it points at the most recently created subclass
     * instance, not necessarily the caller.
     */
    protected static Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must also come before any setContentView. Subclasses meet this by calling
        // super.onCreate before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置成无标题栏，注意在super.onCreate 之后调用
        mContext = this;
        MyApplication.getInstance().addActivity(this);
        this.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.sys_bg));
        AppHelper.setBarColor(this,R.color.sys_bar);
    }

    protected void showToast(String aText) {
        MyToast.showToast(this, aText, Toast.LENGTH_SHORT);
    }

    protected void showToast(int aResId) {
        MyToast.showToast(this, aResId, Toast.LENGTH_SHORT);
    }

    /** A request's failure, on the UI thread: closes the loading dialog and toasts the message (or the code). */
    protected void showFail(final int aResult, final String aMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                // Example: result -101 with an empty message shows "操作失败! -101".
                showToast(StringUtils.isEmpty(aMsg) ? "操作失败! " + aResult : aMsg);
            }
        });
    }

    protected void startActivity(Class<?> cls) {
        startActivity(cls, null, false);
    }

    protected void startActivity(Class<?> cls, Bundle mBundle) {
        startActivity(cls, mBundle, false);
    }

    /**
     * Extras are copied only for a non-null bundle. With isFinish true this screen closes right
     * after launching, so back does not return to it.
     */
    protected void startActivity(Class<?> cls, Bundle mBundle, boolean isFinish) {
        Intent mIntent = new Intent(this, cls);
        if (mBundle != null) {
            mIntent.putExtras(mBundle);
        }
        startActivity(mIntent);
        if (isFinish) {
            this.finish();
        }
    }

    /**
     * 执行一个异步任务
     * @param pCallable 异步方法体
     * @param pCallback 回调方法
     */
    protected <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback) {
        EMobileTask.doAsync(pCallable, pCallback);
    }

    /**
     * 执行一个异步任务，任务执行过程为阻塞式，且提供了进度框
     * @param pTitleResID 进度框 标题文字，传null则不显示
     * @param pMessageResID 进度框 消息文字，传null则不显示
     * @param pCallable 异步方法体
     * @param pCallback 回调方法
     */
    protected <T> void doAsync(final CharSequence pTitleResID, final CharSequence pMessageResID, final Callable<T> pCallable, final Callback<T> pCallback,Boolean isCancel) {
        // Unlike the two-argument form, this passes the activity so EMobileTask can show its
        // progress dialog; isCancel is forwarded unchanged.
        EMobileTask.doAsync(this, pTitleResID, pMessageResID, pCallable, pCallback, isCancel);
    }

}
