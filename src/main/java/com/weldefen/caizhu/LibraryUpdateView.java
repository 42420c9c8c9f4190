package com.weldefen.caizhu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldefen.version.VersionInfo;
import com.platform.MetaData;
import com.platform.RUtils;
import com.weldefen.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows a checking and progress screen and decides whether to download a new native game library
 * before the game view starts. checkLibVersion works out the versions, then relies on the
 * VersionInfo to say whether an update is needed. If one is, a Timer task downloads the file into
 * the activity's staticLibPath, reports progress through mHandler, and stores the new version on
 * success; in both cases showGLView runs at the end. mHandler messages run synchronously on the
 * sending thread, and each UI method reposts its work to the activity's UI thread.
 */
public class LibraryUpdateView extends LinearLayoutViewBase<Object> {
	static final String TAG = "LibraryUpdateView"; //$NON-NLS-1$
	private TextView tvTitle;
	private ProgressBar pbProgress;
	protected float clientVersion = 0;
	public CaiZhuActivity mCaiZhuActivity;
	private LinearLayout mainBg;

	public LibraryUpdateView(Context context, int layoutId) {
		super(context, layoutId, false);
		mCaiZhuActivity = (CaiZhuActivity) context;
		super.init();
		ViewUtils.setLogoBG(mainBg);
	}

	@Override
	public void initView() {
		tvTitle = (TextView) this.findViewById(RUtils.getViewId("libtvTitle"));
		pbProgress = (ProgressBar) this.findViewById(RUtils.getViewId("libpbUpdate"));
		mainBg = (LinearLayout) this.findViewById(RUtils.getViewId("libmainlogo_bg"));
		ViewUtils.setLogoBG(mainBg);
	}

	@Override
	public void initEvent() {
	}

	/**
	 * Codes for mHandler. PROCESS carries a whole percent in arg1.
	 */
	protected static final int SHOWCHECKING = 0x00;
	protected static final int SHOWUPDATING = 0x01;
	protected static final int PROCESS = 0x02;
	protected static final int HIDE = 0x03;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWCHECKING:
				showChecking();
				break;
			case SHOWUPDATING:
				showUpdating();
				break;
			case PROCESS:
				process(msg.arg1);
				break;
			case HIDE:
				hide();
				break;
			default:
				break;
			}
		};
	};

	public void checkLibVersion(final VersionInfo version) {
		Message msg = new Message();
		msg.what = SHOWCHECKING;
		// dispatchMessage calls handleMessage directly on the current thread instead of queuing.
		// showChecking itself moves the view change to the UI thread.
		mHandler.dispatchMessage(msg);
		// Defaults to 1.0 when nothing is stored, then is raised to the package versionCode if
		// lower. For example, stored 1.0 with versionCode 3 gives 3.0. The branch below depends
		// only on isLibNeedUpdate.
		clientVersion = PreferenceUtils.instance().getFloat(MetaData.LIB_VERSION_KEY, 1.0f);
		String packageName = mCaiZhuActivity.getPackageName();

		PackageInfo pinfo = null;
		try {
			pinfo = mCaiZhuActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		int versionCode = pinfo.versionCode;

		if (clientVersion < versionCode) {
			clientVersion = versionCode;
		}


		float serVersion;
		// A null or empty server code becomes Integer.MIN_VALUE instead of being parsed.
		if (version.getLibVersionCode() != null && version.getLibVersionCode().length() != 0) {
			serVersion = Float.valueOf(version.getLibVersionCode());
		} else {
			// no server version given
			serVersion = Integer.MIN_VALUE;
		}


		Log.i(TAG, "version " + serVersion);

		if (version.isLibNeedUpdate()) {
			final float newLibVersion = serVersion;
			// The Timer runs the task on its own background thread after 100 ms, keeping the
			// network work off the UI thread. timer.cancel at the end stops that thread.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// The download overwrites the same file that showGLView loads first.
					String cachePath = mCaiZhuActivity.staticLibPath;
					Message msg = new Message();
					msg.what = SHOWUPDATING;
					mHandler.dispatchMessage(msg);
					boolean updated = false;
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(new URI(version.getLibUpdateURL()));
						InputStream is = null;
						FileOutputStream fileOutputStream = null;
						try {
							HttpResponse response = client.execute(get);
							HttpEntity entity = response.getEntity();
							// getContentLength returns -1 when the size is unknown, which makes
							// the reported progress stay at 0.
							long length = entity.getContentLength();
							is = entity.getContent();
							if (is != null) {
								File file = new File(cachePath);
								if (!file.exists()) {
									// mkdir creates only the last directory level.
									new File(mCaiZhuActivity.staticLibDir).mkdir();
									file.createNewFile();
								}
								fileOutputStream = new FileOutputStream(file);
								byte[] buffer = new byte[1024 * 4];
								int readCount = 0;
								int count = 0;
								while ((readCount = is.read(buffer)) != -1) {
									fileOutputStream.write(buffer, 0, readCount);
									count += readCount;
									// For example, count 8192 of length 32768 gives 25.0, sent as
									// arg1 25.
									double progress = length > 0 ? ((double) count / (double) length) * 100 : 0;
									Log.i(TAG, "Progress " + progress + "%");

									Message msg1 = new Message();
									msg1.what = PROCESS;
									msg1.arg1 = (int) progress;
									mHandler.dispatchMessage(msg1);
								}
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							// Reached only after the whole stream is written and closed, so a
							// failed read leaves updated false.
							updated = true;
						} catch (Exception e) {
							e.printStackTrace();
							// a partly written library is not loaded: the packaged one is, until the update is retried
							new File(cachePath).delete();
						} finally {
							if (fileOutputStream != null)
								fileOutputStream.close();
							if (is != null)
								is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The stored version changes only after a complete download; otherwise the
					// previous value stays.
					if (updated)
						PreferenceUtils.instance().putFloat(MetaData.LIB_VERSION_KEY, newLibVersion);
					// Runs whether or not the download worked. showGLView posts its own UI-thread
					// task, so it is called from the timer thread here.
					mCaiZhuActivity.showGLView();
					timer.cancel();
				}
			};
			timer.schedule(task, 100);

		} else {
			mCaiZhuActivity.showGLView();
		}
	}

	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			// exec starts the process without waiting for it, and its exit status is not read.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showChecking() {
		mCaiZhuActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(" 正在检测更新...");
				invalidate();

			}
		});
	}

	private void showUpdating() {

		// Called from the timer thread through dispatchMessage, so the view change must be posted
		// to the UI thread.
		mCaiZhuActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pbProgress.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(" 正在更新最新程序包，请稍等...");
				invalidate();

			}
		});
	}

	private void hide() {

		mCaiZhuActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvTitle.setVisibility(View.INVISIBLE);
				pbProgress.setVisibility(View.INVISIBLE);
				invalidate();

			}
		});
	}

	public void process(final double progress) {
		mCaiZhuActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The fraction is dropped. For example, 42.9 becomes 42.
				pbProgress.setProgress((int) progress);
				invalidate();
			}
		});
	}

}
