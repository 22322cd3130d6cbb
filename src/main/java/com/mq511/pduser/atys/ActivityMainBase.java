/*
 * Abstract base activity whose onCreate removes the title bar, registers the activity with
 * MyApplication, sets the window background and bar colour, and initialises the push SDK through
 * PushManager. It also offers short-toast helpers that use mContext, and startActivity overloads
 * that all pass through the three-argument form.
 */
package com.mq511.pduser.atys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.tools.AppHelper;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.MyToast;

/**
 * activity基类
 * 
 */
public abstract class ActivityMainBase extends Activity implements SysConstants {
	protected Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so subclasses must call
		// super.onCreate before their setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.color.sys_bg));
		AppHelper.setBarColor(this, R.color.sys_bar);
		
		LogUtils.e("pduser", "getui initializing sdk...");
		// This runs in every subclass's onCreate and always uses the application context.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	/** Toast 文字提醒 */
	protected void showToast(String aText) {
		MyToast.showToast(mContext, aText, Toast.LENGTH_SHORT);
	}

	/** Toast 文字提醒 */
	protected void showToast(int aResId) {
		MyToast.showToast(mContext, aResId, Toast.LENGTH_SHORT);
	}

	/** 打开activity */
	protected void startActivity(Class<?> cls) {
		startActivity(cls, null, false);
	}

	/** 打开activity */
	protected void startActivity(Class<?> cls, Bundle mBundle) {
		startActivity(cls, mBundle, false);
	}

	/** 打开activity */
	protected void startActivity(Class<?> cls, Bundle mBundle, boolean isFinish) {
		Intent mIntent = new Intent(this, cls);
		if (mBundle != null) {
			mIntent.putExtras(mBundle);
		}
		startActivity(mIntent);
		if (isFinish)
			finish();
	}

}
