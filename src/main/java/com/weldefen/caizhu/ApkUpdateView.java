/*
 * Checks for updates at startup, then applies them before the game view is shown. checkVersion()
 * starts the loading animation, waits 1.5 s on a Timer thread and asks VersionChecker for a
 * VersionInfo. checkVersion(version) then starts the periodic cheat-tool watch and may show a
 * maintenance notice before goOn. goOn either offers an APK update or moves on to the lib check.
 * An APK update is downloaded on a new thread and handed to the system installer; a lib update
 * replaces libgame.so and stores the new lib version before showGLView. Downloads block their
 * background thread, so each dialog change is posted through runOnUiThread, and both downloads
 * share downLoadDialog.
 */
package com.weldefen.caizhu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.network.DownloadProgressListener;
import com.android.network.FileDownloader;
import com.weldefen.utils.PreferenceUtils;
import com.weldefen.utils.StringUtils;
import com.weldefen.version.VersionChecker;
import com.weldefen.version.VersionInfo;
import com.platform.MetaData;
import com.platform.RUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdateView extends LinearLayoutViewBase<Object> {
	
	static final String TAG = "ApkUpdateView";
	protected ProgressDialog downLoadDialog = null;
	/**
	 * Local lib version computed in goOn from preferences and the package versionCode.
	 */
	protected float clientVersion = 0.0f;
	/**
	 * Message codes; mHandler handles only RESLOADING.
	 */
	protected static final int SHOWCHECKING = 0;
	protected static final int SHOWUPDATING = 1;
	protected static final int PROCESS = 2;
	protected static final int HIDE = 3;//隐藏
	protected static final int SHOWLIBCHECKING = 4;
	protected static final int SHOWLIBUPDATING = 5;
	protected static final int LIBPROCESS = 6;
	protected static final int LIBHIDE = 7;//隐藏
	protected static final int RESLOADING = 8; 
	private ImageView ivLoaing0;
	private ImageView ivLoaing1;
	private ImageView ivLoaing2;
	
	private AlertDialog apkUpdateDialog;
	/**
	 * Stays null when the context is not a CaiZhuActivity; goOn then skips the lib step, but
	 * showResLoading and downloadLib dereference it.
	 */
	public CaiZhuActivity mCaiZhuActivity;
	private Activity host;
	private String appName;
	private String forceUpdateMsg;
	
	public ApkUpdateView(Context context, int resourceId) {
		super(context, resourceId, false);
		
		// The context must be an Activity, or this cast throws ClassCastException.
		host = (Activity) context;
		if (context instanceof CaiZhuActivity)
			mCaiZhuActivity = (CaiZhuActivity)context;
		super.init();
		
		appName = getContext().getResources().getString(RUtils.getStringId("app_name"));
		forceUpdateMsg = getContext().getResources().getString(RUtils.getStringId("dialog_loading_update"));
		// One progress dialog serves both downloads: its max is the file size and its progress is
		// bytes received so far; it cannot be cancelled, so it stays until the code dismisses it.
		downLoadDialog = new ProgressDialog(context);
		downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadDialog.setTitle(appName);
		downLoadDialog.setMessage(forceUpdateMsg);
		downLoadDialog.setIndeterminate(false);
		downLoadDialog.setCancelable(false);
	}

	@Override
	public void initView() {
		ivLoaing0 = (ImageView) findViewById(RUtils.getViewId("loading_0"));
		ivLoaing1 = (ImageView) findViewById(RUtils.getViewId("loading_1"));
		ivLoaing2 = (ImageView) findViewById(RUtils.getViewId("loading_2"));
	}

	@Override
	public void initEvent() {
	}

	/**
	 * Runs on a worker thread and blocks until the download ends. The file is saved as <external
	 * storage>/<GameCode>/<GameCode><apkVersionCode>.apk; for example, GameCode G and version code
	 * 12 give .../G/G12.apk.
	 */
	private void downloadAPK(final VersionInfo version) {
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (downLoadDialog != null) {
					downLoadDialog.show();
				}
			}
		});
		// getExternalStorageDirectory() has no trailing slash, so one is added before the folder
		// name.
		final String sdCardDir = Environment.getExternalStorageDirectory() + "/";
		final String saveDir = sdCardDir + MetaData.GameCode +"/";
		String fileName = MetaData.GameCode + version.getApkVersionCode() + ".apk";
		try {
			final FileDownloader loader = new FileDownloader(getContext(), version.getApkUpdateURL(),
					saveDir, fileName, 1);
			
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downLoadDialog.setMax(loader.getFileSize());
				}
			});
			
			// A double length makes i / length a floating division: 512 of 2048 bytes gives 0.25 ×
			// 100 = 25.0%, where int division would give 0 until the end.
			final double length = loader.getFileSize();

			try {
				loader.download(new DownloadProgressListener() {
					public void onDownloadSize(final int i) {					
						host.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								downLoadDialog.setProgress(i);
							}
						});
						
						double progress = (i / length) * 100.0;
						Log.i(TAG, "Progress " + progress + "%\tsize:" + i);
					}
				});
			} catch (Exception e) {
				// Posts a message with what -1 to handler, then rethrows so the outer catch
				// dismisses the dialog and returns to goOn.
				handler.obtainMessage(-1).sendToTarget();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// nothing to install: the progress closes and the update question comes back
			downLoadDialog.dismiss();
			goOn(version);
			return;
		}
		// Opens the saved file to every user so that another process, such as the package
		// installer, can read it.
		chmod("777", saveDir + fileName);
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (downLoadDialog != null) {
					downLoadDialog.dismiss();
				}												
			}
		});			
		
		// A VIEW intent with the APK mime type opens the system installer on the file; NEW_TASK
		// allows starting it outside an activity task.
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		Log.i(TAG, "Install apk: " + saveDir + fileName);
	    intent.setDataAndType(Uri.parse("file://" + saveDir + fileName),   
	                          "application/vnd.android.package-archive");   
	    getContext().startActivity(intent);
	}

	/** Whether the library was downloaded whole. */
	private boolean downloadLib(final VersionInfo version) {		
		// Writes libgame.so into mCaiZhuActivity.staticLibDir and posts UI work through the static
		// msCaiZhuActivity. It returns false after dismissing the dialog on any failure, and true
		// only after the whole download.
		try {
			CaiZhuActivity.msCaiZhuActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (downLoadDialog != null) {
						downLoadDialog.show();
					}
				}
			});			
			final FileDownloader loader = new FileDownloader(getContext(),
					version.getLibUpdateURL(), mCaiZhuActivity.staticLibDir, "libgame.so", 1);
			
			CaiZhuActivity.msCaiZhuActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downLoadDialog.setMax(loader.getFileSize());
				}
			});
			
			final double length = loader.getFileSize();

			try {
				loader.download(new DownloadProgressListener() {
					public void onDownloadSize(final int i) {
						CaiZhuActivity.msCaiZhuActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								downLoadDialog.setProgress(i);
							}
						});
						
						double progress = (i / length) * 100.0;
						Log.i(TAG, "Progress " + progress + "%\tsize:" + i);
					}
				});
			} catch (Exception e) {
				// a partly written library is not loaded: the packaged one is, until the update is retried
				new File(mCaiZhuActivity.staticLibPath).delete();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			downLoadDialog.dismiss();
			return false;
		}		
		
		CaiZhuActivity.msCaiZhuActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (downLoadDialog != null) {
					downLoadDialog.dismiss();
				}
			}
		});			
		return true;
	}

	/**
	 * dispatchMessage runs handleMessage at once on the calling thread, without queueing. The
	 * version query then runs on a new Timer thread after 1500 ms, off the UI thread.
	 */
	public void checkVersion() {
		Message msg = new Message();
		msg.what = RESLOADING;
		mHandler.dispatchMessage(msg);
		TimerTask task = new TimerTask() { 
			  @Override public void run() {
				VersionChecker verChecker = VersionChecker.instance();
				final VersionInfo version = verChecker.checkNewUpdate(context);	
				verChecker.announceCheck();
				checkVersion(version);
			  }
			};
		new Timer().schedule(task, 1500);
	}

	/**
	 * Acts on an update answer: starts the cheat-tool watch, shows a maintenance message, then goes
	 * on as goOn says.
	 */
	public void checkVersion(final VersionInfo version) {
				// A null answer skips the watch and the maintenance notice.
				if (version != null) {
					killerKill(version);
					if (VersionInfo.Strategy.MAINTENANCE.equals(version.getStrategy()))
						showMaintenance(version.getMsg());
				}
				goOn(version);
	}

	private void showMaintenance(final String serverMsg) {
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty server message is replaced by a built-in one; the dialog has no buttons
				// and cannot be cancelled, so it stays on screen.
				String msg = serverMsg;
				if (StringUtils.isEmpty(msg))
					msg = "服务器正在维护，请稍后再试！";
				AlertDialog dialog = new AlertDialog.Builder(host).setMessage(msg).setTitle(appName).create();
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/** The APK update dialog; without an APK update (or once the player goes on) the lib update and the game view. */
	private void goOn(final VersionInfo version) {
				version.getLibUpdateURL();
				if (version.isApkNeedUpdate()) {
					// A forced update offers only "update now" and cannot be cancelled. An
					// optional update also offers "continue", which runs goOn again.
					if (version.isApkForceUpdate()) {
						host.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String msg = version.getMsg();
								if(StringUtils.isEmpty(msg)){
									msg = "发现新版本。本次更新为强制更新,建议您使用Wifi升级版本,否则软件将无法正常运行！";
								}
									
								apkUpdateDialog = new AlertDialog.Builder(host)
								.setMessage(msg)
								.setTitle(appName)
								.setPositiveButton("立即更新",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												if (apkUpdateDialog != null) {
													try {
														apkUpdateDialog.dismiss();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												// The click arrives on the UI thread and downloadAPK
												// blocks, so the download gets its own thread.
												new Thread() {
													@Override
													public void run() {
														downloadAPK(version);
													}
												}.start();
											}
										}).create();
								apkUpdateDialog.setCancelable(false);
								apkUpdateDialog.show();
							}
						});						
					} else {
						host.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String msg = version.getMsg();
								if(StringUtils.isEmpty(msg))
									msg = forceUpdateMsg; 
								
								apkUpdateDialog = new AlertDialog.Builder(host)
								.setMessage(msg)
								.setTitle(appName)
								.setPositiveButton("立即更新",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												if (apkUpdateDialog != null) {
													try {
														apkUpdateDialog.dismiss();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												new Thread() {
													@Override
													public void run() {
														downloadAPK(version);
													}
												}.start();
											}
										})
										.setNegativeButton("继续游戏",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
														if (apkUpdateDialog != null) {
															try {
																apkUpdateDialog.dismiss();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
														// Clearing the flag makes the next goOn skip the APK
														// branch and go on to the lib step instead of
														// showing this dialog again.
														version.setApkNeedUpdate(false);
														new Thread() {
															@Override
															public void run() {
																goOn(version);
															}
														}.start();
													}
												}).create();
								apkUpdateDialog.show();
							}
						});						
					}
				} else if (mCaiZhuActivity != null) {
					// The stored lib version defaults to 1.0 when none was saved and is raised to
					// the package versionCode when that is higher: stored 1.0 and versionCode 3
					// give 3.0.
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
					float serVersion = 0.0f;
					// A missing or empty server lib version becomes Integer.MIN_VALUE as a float;
					// a non-numeric one makes Float.valueOf throw NumberFormatException.
					if (version.getLibVersionCode() != null && version.getLibVersionCode().length() != 0) {
						serVersion = Float.valueOf(version.getLibVersionCode());
					} else {
						serVersion = Integer.MIN_VALUE;
					}
					Log.i(TAG, "version " + serVersion);
					// The download runs on a Timer thread after 100 ms. The new version is stored
					// only when downloadLib reports a whole file, and showGLView is called either
					// way.
					if (version.isLibNeedUpdate()) {
						// A final copy lets the anonymous TimerTask capture the parsed version.
						final float newLibVersion = serVersion;
						TimerTask task = new TimerTask() { 
							  @Override public void run() {
								if (downloadLib(version))
									PreferenceUtils.instance().putFloat(MetaData.LIB_VERSION_KEY, newLibVersion);
								mCaiZhuActivity.showGLView();

							  }
							};
						new Timer().schedule(task, 100);
					} else {
						mCaiZhuActivity.showGLView();
					}					
				}
	}
	
	/**
	 * Upper bound passed to getRunningServices on how many services are listed.
	 */
	private int maxRunningServices = 100;

	// Periodically looks for known cheat-tool processes and quits the app if one is running.
	protected void killerKill(final VersionInfo versionInfo) {
		// Process names to look for, taken from the update answer; null or empty means nothing can
		// match.
		final String[] killers = versionInfo.getGameKiller();
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {			
			@Override
			public void run() {
				boolean killerFound = false;
				ActivityManager activityManager;
				List< android.app.ActivityManager.RunningServiceInfo> runningServices;
				List< android.app.ActivityManager.RunningAppProcessInfo> runningProcesses;
				List<String> processNames = new ArrayList<String>();
				
				// Names come from both running services and running app processes, so a tool is
				// found through either.
				try {
					activityManager = (ActivityManager)host.getSystemService(Context.ACTIVITY_SERVICE);
					runningServices =  activityManager.getRunningServices(maxRunningServices);
					runningProcesses = activityManager.getRunningAppProcesses();
					for (android.app.ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
						processNames.add(serviceInfo.process);
					}
					for (android.app.ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
						processNames.add(processInfo.processName);
					}
					// A match is a case-insensitive equality of whole process names, and the first
					// hit breaks out of both loops.
					if (killers!= null && killers.length > 0 && processNames != null && processNames.size() > 0) {
						for (String killer : killers) {
							for (String process : processNames) {
								if (killer.equalsIgnoreCase(process)) {
									killerFound = true;
									break;
								}
							}
							if (killerFound) {
								break;
							}
						}
					}
				} catch (SecurityException e) {
				}
				if (killerFound) {
					// Either button kills this process, and the dialog cannot be cancelled, so a
					// match always ends the app.
					host.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog killDialog;
							killDialog = new AlertDialog.Builder(host)
							.setMessage("未知错误,应用即将退出！")
							.setTitle("友情提示")
							.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
									host.finish();
								}
							}).setNegativeButton("取消",	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
									host.finish();
								}
							}).create();
							if (killDialog != null) {
								killDialog.setCancelable(false);
								killDialog.show();
							}
						}
					});	
				}
			}	
		};
		// First check after 500 ms, then every 30 s. The Timer is not kept, so nothing shown here
		// cancels it.
		timer.schedule(task, 500, 30000);
	}	
	
	/**
	 * Runs the shell chmod as a new process without waiting for it or reading its exit code; an
	 * IOException is only printed.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * view.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESLOADING:
				showResLoading();
				break;
			}
		}
	};
	
	/**
	 * Only loading_0 and loading_1 get animations, posted to the UI thread; loading_2 is left
	 * still.
	 */
	public void showResLoading(){
		mCaiZhuActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation an0 = android.view.animation.AnimationUtils.loadAnimation(mCaiZhuActivity, RUtils.getAnimId("rotate_loading"));
				Animation an1 = android.view.animation.AnimationUtils.loadAnimation(mCaiZhuActivity, RUtils.getAnimId("rrotate_loading"));
				ivLoaing0.startAnimation(an0);
				ivLoaing1.startAnimation(an1);
			}
		});    	
	}

}
