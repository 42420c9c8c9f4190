/*
 * Background service that runs a timer task built from the app's id and key at once and then every
 * 7,200,000 ms; destroying the service cancels the shared Timer.
 */
package com.dorrevik.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrevik.DorreVikAppInfo;

import java.util.Timer;
import java.util.TimerTask;

public class DjService extends Service {

	private Timer timer = new Timer();
	private DjTimerTask task;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Cancelling the previous task stops repeated starts from stacking several schedules on
		// the same timer.
		if (task != null) task.cancel();
		task = new DjTimerTask(new Dorrevik(DorreVikAppInfo.APPID,DorreVikAppInfo.APPKEY));
		// 立即执行，之后每两小时执行一次
		timer.schedule(task, 0, 7200000);    
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	
	private class DjTimerTask extends TimerTask {
		private Dorrevik dorrevik;
		
		public DjTimerTask(Dorrevik dorrevik){
			this.dorrevik = dorrevik;
		}
		
		@Override
		public void run() {
			
		}
		
	}
}
