/*
 * Downloads an update package in the background while showing its progress in a custom
 * notification, then opens the system installer on the saved file. A start intent supplies an
 * ApkInfo whose update path is passed to the DownloadFile singleton together with this service's
 * handler. The download thread posts progress, completion or failure messages back, and the
 * handler either rewrites the notification or cancels it and stops the service. The builder,
 * manager and RemoteViews fields are set up in createNotification before the download starts, and
 * the handler reuses them, so that order must hold.
 */
package com.mq511.pduser.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.mq511.pduser.R;
import com.mq511.pduser.model.ApkInfo;
import com.mq511.pduser.tools.DownloadFile;

import java.io.File;

/**
 * 下载更新APK的Service
 */
public class UpdateApkService extends Service {
	private final String TAG = "UpdateApkService";
	private Notification notification;
	private NotificationManager manager;
	private RemoteViews rView;
	private Notification.Builder builder;

	/**
	 * Package description taken from the start intent; only its update path is used here.
	 */
	private ApkInfo info;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		Log.d(TAG, "onBind--->");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand--->");
		// A restarted service can receive a null intent, in which case no notification is shown
		// and no download starts.
		if (intent != null) {
			info = (ApkInfo) intent.getSerializableExtra("apkInfo");
			createNotification();
			// getInstance also installs this handler on the shared downloader, so messages reach
			// this service even if the singleton already existed.
			DownloadFile.getInstance(mHandler).updateApk(info.getUpdatePath());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	private void createNotification() {
		builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.app_icon);
		rView = new RemoteViews(getPackageName(), R.layout.update_apk_notification);
		rView.setTextViewText(R.id.update_apk_notification_title, "\u62fc\u547d\u52a0\u8f7d\u4e2d...");
		// The bar runs from 0 to 100, the same scale as the percentage later sent in arg1.
		rView.setProgressBar(R.id.update_apk_notification_progressBar, 100, 0, false);
		builder.setContent(rView);
		notification = builder.build();
		notification.defaults = Notification.DEFAULT_SOUND;
		// Only-alert-once keeps the repeated updates under id 1 from replaying the default sound.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Id 1 is the slot that every later update replaces.
		manager.notify(1, notification);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy--->");
		manager.cancelAll();
		this.stopSelf();
		super.onDestroy();
	}

	/**
	 * Built with the no-argument constructor while the service is being created, so messages from
	 * the download thread are handled on that thread's looper, where the notification and activity
	 * calls run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DownloadFile.DOWN_UPDATE:
				// Each progress message builds a new RemoteViews that holds only this title and
				// bar value.
				rView = new RemoteViews(getPackageName(), R.layout.update_apk_notification);
				// From 81 upward the title becomes the same text that DOWN_OVER sets; below that
				// the percentage is appended, so arg1 = 40 shows the loading text followed by
				// "40%".
				if (msg.arg1 >= 81) {
					rView.setTextViewText(R.id.update_apk_notification_title, "\u4e0b\u8f7d\u6210\u529f");
				} else {
					rView.setTextViewText(R.id.update_apk_notification_title, "\u62fc\u547d\u52a0\u8f7d\u4e2d..." + msg.arg1 + "%");
				}
				rView.setProgressBar(R.id.update_apk_notification_progressBar, 100, msg.arg1, false);
				builder.setContent(rView);
				notification = builder.build();
				manager.notify(1, notification);
				break;
			case DownloadFile.DOWN_OVER:
				// Reuses the RemoteViews from the last progress message, so the bar keeps its last
				// value.
				rView.setTextViewText(R.id.update_apk_notification_title, "\u4e0b\u8f7d\u6210\u529f");
				builder.setContent(rView);
				notification = builder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				manager.notify(1, notification);
				// The completed notification is cancelled straight after it is posted.
				manager.cancelAll();

				// stopSelf only requests shutdown; the rest of this case still runs.
				UpdateApkService.this.stopSelf();

				File apkfile = new File(DownloadFile.APK_SAVE_PATH);
				if (apkfile.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A service has no task of its own, so starting an activity from it needs the
					// new-task flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
					startActivity(intent);
				}
				break;
			case DownloadFile.DOWN_FAIL:
				// On failure the notification is removed and the service stops without starting an
				// install.
				manager.cancelAll();
				UpdateApkService.this.stopSelf();
				break;
			}
		};
	};

}
