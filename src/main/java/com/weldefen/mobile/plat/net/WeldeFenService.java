/*
 * Refreshes the platform token on a repeating timer for as long as this Android service runs. Each
 * onStart cancels the previous task and schedules a new one bound to the shared WeldeFenMobilePlat
 * instance, and onDestroy cancels the whole timer. The task skips the refresh when no network is
 * available and logs any exception, so a failed refresh does not end the timer thread.
 */
package com.weldefen.mobile.plat.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldefen.mobile.plat.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class WeldeFenService extends Service{
	private Timer timer = new Timer();
	private DjTimerTask task;
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind and the service only runs through start requests.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		if (task != null) task.cancel();
		task = new DjTimerTask(WeldeFenMobilePlat.instance());
		// Runs the refresh at once, then every 2 * 60 * 60 * 1000 = 7,200,000 ms (two hours); a
		// later onStart replaces the earlier task.
		timer.schedule(task, 0, 2 * 60 * 60 * 1000);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	private class DjTimerTask extends TimerTask{
		private WeldeFenMobilePlat weldeFen;
		
		public DjTimerTask(WeldeFenMobilePlat dorrevik){
			weldeFen = dorrevik;
		}
		@Override
		public void run() {
			Context context = getApplicationContext();
			if (Util.isNetworkAvailable(context)) {
			    try{
			        weldeFen.refreshToken(getApplicationContext(), null);
			    }catch(Exception e){
			        Log.d("djservice", String.valueOf(e.getMessage()));
			    }
		    }
		}
		
	}
}
