/*
 * An activity built on ShellActivityBase in which every lifecycle and callback override simply
 * calls the base method. The only behaviour it adds is restart, which schedules a relaunch of this
 * activity and then kills the running process.
 */
package com.weldefen.dragonattack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import weldefen.android.shell.ShellActivityBase;

public class ShellActivity extends ShellActivityBase {
	private static final String TAG = "ShellActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The alarm has to be registered before killProcess, because nothing after that call runs; the
	 * new process starts when the alarm fires.
	 */
	public void restart() {
		Intent restartIntent = new Intent(this, ShellActivity.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending restart with request code 0.
		// FLAG_IMMUTABLE states the mutability that Android 12 and later require for
		// PendingIntents.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake the device, so on a sleeping device the
		// relaunch waits until it wakes, rather than firing 500 ms later.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * This and the overrides below pass their Bundle unchanged to ShellActivityBase.
	 */
	@Override
	public void share(Bundle bundle) {
		super.share(bundle);
	}

	@Override
	public void openUserProfile(Bundle data) {
		super.openUserProfile(data);
	}

	@Override
	public void payCallBack(Bundle data) {
		super.payCallBack(data);
	}

	@Override
	public void openStore(Bundle data) {
		super.openStore(data);
	}

	@Override
	public void openFeedBack(Bundle data) {
		super.openFeedBack(data);
	}

	@Override
	public void loginCallBack(Bundle data) {
		super.loginCallBack(data);
	}

	@Override
	public void activeCD(Bundle data) {
		super.activeCD(data);
	}

	@Override
	public void logout(Bundle data) {
		super.logout(data);
	}

}
