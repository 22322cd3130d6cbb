/*
 * Checks a VersionItem from the server against the installed app's version code and hands an
 * UpdateManager the update type, both version names and the download URL. The auto or manual mode
 * is kept in a shared flag, which initUpdate passes to the manager's Run. That flag must therefore
 * be set before initUpdate is called.
 */
package com.mq511.pduser.tools;

import android.app.Activity;
import android.content.Context;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.model.VersionItem;

public class ClassUpdate
{
	/**
	 * Read by initUpdate and passed to UpdateManager.Run; it is set by autoUpdate, manualUpdate or
	 * setAutoUpdate.
	 */
	private boolean isAutoUpdate;
	// 更新软件版本的工具类
	private UpdateManager updateManager;
	private Context mContext = null;

	public ClassUpdate(Context aContext)
	{
		super();
		mContext = aContext;
	}

	// 手动更新
	public void manualUpdate(Activity activity)
	{
		isAutoUpdate = false;
		_checkUpdate(activity);
	}

	// 自动更新
	public void autoUpdate(Activity activity)
	{
		isAutoUpdate = true;
		_checkUpdate(activity);
	}

	// 初始化更新的信息
	public void initUpdate(VersionItem version)
	{
		// The manager is created once on first use and reused by later calls.
		if (updateManager == null)
		{
			updateManager = new UpdateManager(mContext);
		}

		int mCurrentVersionCode = MyApplication.getInstance().getAppInfo().versionCode;// 当前APP版本号
		String mCurrentVersionName = MyApplication.getInstance().getAppInfo().versionName;
		if (version != null)
		{
			boolean isNowVersion = (mCurrentVersionCode >= version.getVersionCode());
			// 0 means up to date, 1 an optional update and 2 a forced one; with installed code 5
			// and server code 7, a forced version gives 2, otherwise 1, while installed code 7
			// gives 0.
			int updateType = !isNowVersion ? (version.isForce() ? 2 : 1) : 0;
			updateManager.setVersionInfo(updateType, mCurrentVersionName, version.getVersionName(), version.getDownUrl());
			updateManager.Run(isAutoUpdate);
		}
	}

	private void _checkUpdate(Activity activity)
	{
	}

	public void setAutoUpdate(boolean isAutoUpdate)
	{
		this.isAutoUpdate = isAutoUpdate;
	}

}
