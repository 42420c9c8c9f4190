/*
 * Service that marks itself foreground and posts a notification opening CaiZhuActivity when
 * created. Bound clients get a LocalBinder whose getService returns this instance directly.
 * onStartCommand only logs the request.
 */
package com.weldefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.weldefen.caizhu.CaiZhuActivity;
import com.platform.RUtils;

public class WeldeFenService extends Service {
	private NotificationManager mNM;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Clients in the same process cast the binder from onBind to this type and call getService.
	 */
	public class LocalBinder extends Binder {
		public WeldeFenService getService() {
			return WeldeFenService.this;
		}
	}
	@Override
	public void onCreate() {
		// mNM must be set before showNotification, which posts through it.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
		super.setForeground(true);
		showNotification();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("WeldeFenService", "Received start id " + startId + ": " + intent);
		return START_STICKY; // run until explicitly stopped.
	}
	@Override
	public void onDestroy() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	private void showNotification() {
		CharSequence text = getApplicationContext().getResources().getText(RUtils.getStringId("app_name"));		
		Notification notification = new Notification(RUtils.getDrawableId("icon"), text, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, CaiZhuActivity.class), 0);
		notification.setLatestEventInfo(WeldeFenService.this, text, text, contentIntent);
		// The string resource id doubles as the notification id, so posting again replaces the
		// same notification.
		mNM.notify(RUtils.getStringId("app_name"), notification);
	}
}
