/*
 * Hosts the game screen and starts its update and payment setup. onCreate builds staticLibPath
 * from the app's data directory and puts an ApkUpdateView splash in the frame layout. It then
 * creates the pay connection, starts the version check, and sets up the analytics, feedback and
 * update agents on the UI thread. Later, LibraryUpdateView.checkLibVersion calls showGLView, which
 * loads the native library and adds the Cocos2dx GL view under the splash. closeLibUpdateView then
 * hides the splash, and the lifecycle callbacks pass pause and resume to the GL view once it
 * exists.
 */
package com.weldefen.caizhu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.platform.RUtils;
import com.platform.base.PayActivityBase;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Factory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class CaiZhuActivity extends PayActivityBase {
	private Cocos2dxGLSurfaceView mGLView = null;
	public ApkUpdateView mApkUpdateView = null;
	private static SystemConfig mSystemConfig;
	public String staticLibPath = "";
	public String staticLibDir = "";
	private boolean shouldUpdate = false;
	public FrameLayout framelayout;
	/**
	 * Static handle to the latest created activity, set at the start of onCreate and replaced each
	 * time onCreate runs.
	 */
	public static CaiZhuActivity msCaiZhuActivity;
	public ImageView topLogView;
	public static final String SHARED_PREFERENCES_NAME = "com.weldefen.caizhu.caizhu";
	/**
	 * Set to true in showGLView once the GL view and text field have been built.
	 */
	public static final String SHARED_PREFERENCES_CHECKEDKEY = "com.weldefen.caizhu.checked.key";
	public static final String SHARED_PREFERENCES_HASSTART = "com.weldefen.caizhu.has.start";
	public static final int SHARED_PREFERENCES_MODE = Context.MODE_PRIVATE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msCaiZhuActivity = this;
		String packageName = getApplication().getPackageName();

		PackageManager packMgr = getApplication().getPackageManager();

		ApplicationInfo info = null;
		try {
			info = packMgr.getApplicationInfo(packageName, 2);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// LibraryUpdateView writes a downloaded library to staticLibPath, and showGLView loads
		// that file first. staticLibDir is the folder it creates if the file is absent.
		staticLibPath = info.dataDir + "/libgame.so";
		staticLibDir = info.dataDir;
		setContentView(RUtils.getLayoutId("main_game"));
		framelayout = (FrameLayout) findViewById(RUtils.getViewId("game_view_id"));
		mApkUpdateView = new ApkUpdateView(this, RUtils.getLayoutId("splash"));
		// Index 0 puts the view at the bottom of the drawing order. The GL view and edit text are
		// also added at index 0 later, so they end up under the splash (edit text, GL view,
		// splash) until it is hidden.
		framelayout.addView(mApkUpdateView, 0);
		// Must follow the creation of mApkUpdateView, because initData calls checkVersion on it.
		initData();
		new NetConnect(this);
		PackageInfo packaginfo = null;
		try {
			packaginfo = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		NetConnect.setVersionName(packaginfo.versionName);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MobclickAgent.onError(CaiZhuActivity.this);
				MobclickAgent.updateOnlineConfig(CaiZhuActivity.this);
				UMFeedbackService.setGoBackButtonVisible();
				UMFeedbackService.enableNewReplyNotification(
						CaiZhuActivity.this, NotificationType.AlertDialog);
				// With auto popup on, the agent shows its own dialog. updateListener only records
				// whether an update exists.
				UmengUpdateAgent.setUpdateAutoPopup(true);
				UmengUpdateAgent.setUpdateListener(updateListener);
				UmengDownloadListener downloadListener = new UmengDownloadListener() {

					@Override
					public void OnDownloadEnd(int result) {
					}
				};
				UmengUpdateAgent.setOnDownloadListener(downloadListener);
				UmengUpdateAgent.update(CaiZhuActivity.this);
			}
		});
	}

	protected void initData() {
		// Sets the shared static Pay_Connection.Instance before init, so other code can reach the
		// same payment object.
		Pay_Connection.Instance = Pay_Factory.factory(this);
		Pay_Connection.Instance.init();
		mApkUpdateView.checkVersion();
	}

	public void showGLView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A downloaded library at staticLibPath takes priority. Otherwise the packaged
				// "game" library is loaded by name.
				File file = new File(staticLibPath);
				if (file.exists()) {
					System.load(staticLibPath);
				} else {
					System.loadLibrary("game");
				}
				String packageName = getApplication().getPackageName();
				setPackageName(packageName);
				// 초기화가 끝까나면, 메인 ViewISP를 처리하는 준비작업
				ViewGroup.LayoutParams edittext_layout_params = 
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT);
				Cocos2dxEditText edittext = new Cocos2dxEditText(CaiZhuActivity.this);
				edittext.setLayoutParams(edittext_layout_params);
				mGLView = new Cocos2dxGLSurfaceView(CaiZhuActivity.this);
				// Added after the library is loaded, since this whole block runs in one UI-thread
				// task.
				framelayout.addView(mGLView, 0);
				framelayout.addView(edittext, 0);
				mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
				mGLView.setTextField(edittext);
				mSystemConfig = new SystemConfig();
				// commit writes synchronously, so the flag is stored before the task ends.
				getSharedPreferences(SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_MODE).edit().putBoolean(SHARED_PREFERENCES_CHECKEDKEY, true).commit();
			}
		});
	}

	
	public void closeLibUpdateView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clearing the field after hiding makes a second call do nothing.
				if (mApkUpdateView != null) {
					mApkUpdateView.setVisibility(View.GONE);
					mApkUpdateView = null;
				}

			}
		});

	}

	/**
	 * shouldUpdate only ever goes from false to true here. Other statuses leave it unchanged.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {

			switch (updateStatus) {
			case 0: // has update
				shouldUpdate = true;
				break;
			default:
				break;
			}

		}
	};

	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	protected String readShortcutPreferences(String key) {
		// Uses the "WeldeFen" file, separate from SHARED_PREFERENCES_NAME. Returns null when the
		// key is absent.
		SharedPreferences preferences = getSharedPreferences("WeldeFen", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	protected void writeShortcutPreferences(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("WeldeFen", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit blocks until written, and its boolean result is ignored.
		editor.commit();
	}

	
	

	@Override 
	protected void onPause() { 
		super.onPause();
		// mGLView is null until showGLView's task has run, so a pause or resume before then only
		// reaches the analytics agent.
		if (mGLView != null) {
			mGLView.onPause();
		}
		MobclickAgent.onPause(this);
		Log.d("caizhuactivity", " void onPause()");
	}

	@Override 
	protected void onResume() { 
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}
		MobclickAgent.onResume(this);      //统计时长
		Log.d("caizhuactivity", " void onResume()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("caizhuactivity", " void onDestroy()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("caizhuactivity", " void onStart()");
	}  

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("caizhuactivity", " void onStop()");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("caizhuactivity", " void onRestart()");
	}
}
