package com.mq511.pduser.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ActivityUser.onCreate with no extras. Nothing in the app binds to it, sends it work
 * or reads from it, so it has no job here: each start stops it again.
 */
public class landDivideServeice extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
