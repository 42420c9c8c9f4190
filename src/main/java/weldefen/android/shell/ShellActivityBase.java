/*
 * Bootstraps a game that ships as a zip package, then hands control to game code loaded at run
 * time, and answers the calls that game makes back into the host. onCreate waits briefly on a
 * background thread, then start() sets up analytics, login and payment on the UI thread. On first
 * launch it unpacks the bundled asset into workDir, then logs in through the payment connection.
 * After login it downloads and unpacks any patch archives and copies the game's native library and
 * jar into the app data directory. Finally it loads the game class with a DexClassLoader and
 * forwards lifecycle calls to it by reflection. Worker threads report progress through mHandler,
 * and every show method moves its view work onto the UI thread itself. Preference flags record
 * which one-time steps have finished so that later launches skip them.
 */
package weldefen.android.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import dalvik.system.DexClassLoader;

import com.weldefen.utils.WeldeFenContext;
import com.android.network.DownloadProgressListener;
import com.android.network.FileDownloader;
import com.weldefen.web.HttpConnection;
import com.weldefen.SharePostMethod;
import com.platform.base.WeldeFenActiveCodeActivity;
import com.platform.base.LoginEvent;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Factory;
import com.platform.base.UserInfo;
import com.weldefen.user.LoginInfo;
import com.weldefen.user.UserService;
import com.weldefen.user.UserSession;
import com.weldefen.utils.CollectionUtils;
import com.weldefen.utils.FileUtils;
import com.weldefen.utils.MD5;
import com.weldefen.utils.PreferenceUtils;
import com.platform.MetaData;
import com.platform.RUtils;
import com.weldefen.utils.StringUtils;
import com.weldefen.caizhu.ApkUpdateView;
import com.weldefen.version.GameVersionInfo;
import com.weldefen.version.VersionInfo;
import com.weldefen.android.ActivityBase;
import com.weldefen.view.billing.InvoiceActivity;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.web.Site;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Abstract base for the launcher activity: subclasses only supply restart(). The public
 * non-lifecycle methods are the entry points the loaded game calls back into, such as store,
 * share, logout and payment callbacks.
 */
public abstract class ShellActivityBase extends Activity {
    private static final String TAG          = "ShellActivity";
    /**
     * Message codes for mHandler, each mapped in handleMessage to one loading-screen action.
     * PROCESS also carries a percentage in arg1, and CLOSE hides the loading container.
     */
    protected static final int    INIT_SDK     = 5;
    protected static final int    INSTALL_PATCH   = 4;
    protected static final int    PROCESS         = 3;
    protected static final int    DOWNLOAD_PATCH  = 2;
    protected static final int    UNZIP_LOCAL_PROCESS = 1;
    protected static final int    CLOSE           = 0;
    /**
     * Built in start() once external storage is mounted, and asked to check the APK version after
     * login.
     */
    protected ApkUpdateView      mApkUpdateView = null;
    /**
     * Set by LoadAPK to the class loaded from the game jar. It stays null until then, so
     * invokeGame does nothing before the game is loaded.
     */
    protected Class              mActivityClass;
    /**
     * Game object built by LoadAPK's no-arg constructor, the target of every reflective lifecycle
     * call.
     */
    protected Object             mActivityInstance;
    /**
     * Callback given to UMSnsService.share. The UPDATED, REPEATED and SEND_TIME_EXTENDS_LIMIT
     * statuses each report the share to the server through sendShare, other statuses are ignored,
     * and a failure with an exception does nothing.
     */
    protected UMSnsService.DataSendCallbackListener listener = new UMSnsService.DataSendCallbackListener() {
        @Override
        public void onDataSendFinished(UMSnsService.RETURN_STATUS status, UMSnsService.SHARE_TO platform) {
            switch (status) {
                case UPDATED:
                    sendShare(platform);
                    break;
                case REPEATED:
                    sendShare(platform);
                    break;
                case SEND_TIME_EXTENDS_LIMIT:
                    sendShare(platform);
                    break;
            }
        }
    
        @Override
        public void onDataSendFailedWithException(UMSNSException exception, UMSnsService.SHARE_TO platform) {
        }
    };
    /**
     * Loading-screen views, looked up lazily by the show and close methods on the UI thread and
     * cached here after the first lookup.
     */
    private TextView             resLoadingTxt;
    private LinearLayout         llLoadingContainer;
    private ImageView            ivLoaing0, ivTips;
    /**
     * Root for unpacked game files, of the form filesDir/weldefen/<Source>/. Entry paths and patch
     * file names are appended to it directly, so it must end with a slash.
     */
    protected String             workDir;
    /**
     * Maps progress codes to loading-screen updates. Callers use dispatchMessage, which runs
     * handleMessage at once on the calling thread instead of queuing it. That is why each show
     * method wraps its view work in runOnUiThread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case INIT_SDK:
                    showInitSdkLoading();
                    break;
                case UNZIP_LOCAL_PROCESS:
                    showUnZipLocalLoading();
                    break;
                case DOWNLOAD_PATCH:
                    showDownPatchLoading();
                    break;
                case INSTALL_PATCH:
                    showInstallPatchLoading();
                    break;
                case PROCESS:
                    showProcess(msg.arg1);
                    break;
                case CLOSE:
                    closeResLoading();
                    break;
            }
        };
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceUtils is given the application context here, before any preference read in
        // start(), loadZip() or postLogin().
        super.onCreate(savedInstanceState);
        PreferenceUtils.instance(getApplicationContext());
        // RUtils resolves layout, view, drawable, string and anim ids by name from the app's own
        // generated R class, so it must be set up before setContentView below.
        String rPackage = getApplication().getPackageName() + ".R";
        RUtils.init(rPackage);
        
        // MetaData must be loaded before workDir is built, since the path includes
        // MetaData.Source.
        MetaData.init(this);
        // the game's code is copied and loaded from here: only this app may write to it
        workDir = getFilesDir().getAbsolutePath()
                + "/weldefen/" + MetaData.Source + "/";
        Log.d(TAG, "workDir : " + workDir);
        
        setContentView(RUtils.getLayoutId("main"));
        
        // start() runs on a short-lived thread after a 500 ms pause, so onCreate returns and the
        // main layout can be drawn first. start() then posts its work back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
    }
    
    /**
     * Startup sequence, run on the UI thread. Without mounted external storage it shows a blocking
     * exit dialog and goes no further. Otherwise it initialises analytics, user session, context
     * and payment, then either unpacks the game first or goes straight to login.
     */
    protected void start() {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Without mounted external storage, a dialog that cannot be cancelled offers only
                // an exit button, which kills the process.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    AlertDialog sdCardDialog = new AlertDialog.Builder(ShellActivityBase.this).setMessage("SD卡不可用，请检查！")
                            .setTitle("龙之逆袭").setPositiveButton("退出游戏",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(0);
                                        }
                                    }).create();
                    sdCardDialog.setCancelable(false);
                    sdCardDialog.show();
                } else {
                    // The order matters here: the payment connection is built from the factory
                    // only after UserSession and WeldeFenContext are initialised, and preLogin
                    // later depends on Pay_Connection.Instance.
                    mApkUpdateView = new ApkUpdateView(ShellActivityBase.this,
                            RUtils.getLayoutId("hl_update"));
                    initUmeng();
                    // 初始化登陆模块
                    UserSession.instance().init(getApplicationContext());
                    WeldeFenContext.instance().init(getApplicationContext());
                    
                    Pay_Connection.Instance = Pay_Factory.factory(ShellActivityBase.this);
                    Pay_Connection.Instance.init();
                    
                    // First launch, when the "gameVersion.loaded" flag is still false: unpacking
                    // runs on a Timer thread 100 ms later, so the UI thread is not blocked, and
                    // login follows on that same thread. Later launches go to login directly on
                    // the UI thread.
                    if (!loadZip()) {
                        // initPlatform 资源文件解压及对游戏客户端的初始化
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    initPlatform();
                                    preLogin();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        
                        new Timer().schedule(task, 100);
                    } else {
                        preLogin();
                    }
                }
            }
        });
    }
    
    /**
     * Each lifecycle callback is forwarded by name to the loaded game object through invokeGame.
     * Calls made before LoadAPK succeeds are skipped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        invokeGame("onStart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        invokeGame("onResume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        invokeGame("onPause");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        invokeGame("onStop");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        invokeGame("onDestroy");
    }
    
    /**
     * Looks the method up by name with no parameters using getDeclaredMethod, so only methods
     * declared on the game class itself are found. Any lookup or invocation error is printed and
     * swallowed.
     */
    private void invokeGame(String methodName) {
        if (mActivityClass != null) {
            try {
                Method gameMethod = mActivityClass.getDeclaredMethod(methodName);
                gameMethod.setAccessible(true);
                gameMethod.invoke(mActivityInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * True once initPlatform has unpacked the bundled game asset and read its version.
     */
    protected boolean loadZip() {
        return PreferenceUtils.instance().getBoolean("gameVersion.loaded", false);
    }
    
    /**
     * Unpacks the bundled game asset into workDir. The flag is written only after unpacking and
     * the version read both return. If readByZipInputStream throws, the flag stays false and the
     * next launch unpacks again.
     */
    protected void initPlatform() {
        if (!loadZip()) {
            
            try {
                Message msg = new Message();
                msg.what = UNZIP_LOCAL_PROCESS;
                // Switches the loading screen to the local-unzip state before any progress
                // arrives.
                mHandler.dispatchMessage(msg);
                
                readByZipInputStream(MetaData.GameApkName, workDir);
                
                readGameVersion();
                PreferenceUtils.instance().putBoolean("gameVersion.loaded", true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the first line of the unpacked version file, trims it and parses it as a float, e.g.
     * "1.25" becomes 1.25f. The result is stored in MetaData.GameVersion and in the "gameVersion"
     * preference. A missing file, an empty file or a non-numeric line is caught and printed, and
     * both values keep what they had.
     */
    private void readGameVersion() {
        Log.d(TAG, "read game version from version file");
        try {
            File f = new File(workDir + "/dragoncounterattack/res/version");
            BufferedReader br = new BufferedReader(new FileReader(f));
            try {
                MetaData.GameVersion = Float.parseFloat(br.readLine().trim());
                PreferenceUtils.instance().putFloat("gameVersion", MetaData.GameVersion);
                Log.d(TAG, "GameVersion: " + MetaData.GameVersion);
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 功能简述:ServiceSDK初始化
     */
    private void initUmeng() {
        // Error reporting and online config are set up first. Automatic update popups are then
        // enabled and update(this) starts the check. The status and download listeners registered
        // here take no action.
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);
        UMFeedbackService.setGoBackButtonVisible();
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        break;
                    case 1: // has no update
                        break;
                    case 2: // none wifi
                        break;
                    case 3: // time out
                        break;
                }
            }
        });
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadEnd(int result) {
            }
        });
        UmengUpdateAgent.update(this);
    }
    
    /**
     * All activity results go to the payment connection. The super method is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pay_Connection.Instance.onResult(requestCode, resultCode, data);
    }
    
    /**
     * Replaces any earlier login listeners with one that decides, once login succeeds, whether the
     * game may continue to patching. It then starts login through the payment connection, so the
     * listener must be registered before Pay_Connection.Instance.preLogin() is called.
     */
    private void preLogin() {
        LoginEvent.clear();
        LoginEvent.add(new LoginEvent.LoginListener() {
            
            @Override
            public void onSuccessed(final LoginInfo loginInfo) {
                
                // The update view is always shown the server's version info first. The two checks
                // below then stop the flow for maintenance or for a forced APK update, leaving the
                // player in the update UI.
                mApkUpdateView.checkVersion(loginInfo.versionInfo);
                
                if (VersionInfo.Strategy.MAINTENANCE.equals(loginInfo.versionInfo.getStrategy()))
                    return;
                
                // An optional APK update still continues to the game patch step. Only a needed
                // update that is also forced returns here.
                if (loginInfo.versionInfo.isApkNeedUpdate())
                    if (loginInfo.versionInfo.isApkForceUpdate())
                        return;
                
                // Patch download and unpacking run on a Timer thread after 100 ms, keeping file
                // and network work off whatever thread delivered the login result.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            checkGameVersion(loginInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                
                new Timer().schedule(task, 100);
                
            }
            
            // A failed login takes no action here, so the loading flow stops at this point.
            @Override
            public void onFailed(JSONObject props) {
                
            }
        });
        
        Pay_Connection.Instance.preLogin();
        
    }
    
    /**
     * Runs in three phases: download every patch in list order, unpack every patch in list order,
     * then hide the loading screen. postLogin sits outside the try, so the game is still launched
     * after any patch failure. Gold packages are synced on a separate thread afterwards, using the
     * credentials from this login.
     */
    private void checkGameVersion(final LoginInfo loginInfo) {
        try {
            Message msg = new Message();
            msg.what = DOWNLOAD_PATCH;
            mHandler.dispatchMessage(msg);
            
            // Each download receives its 1-based position and the list size, so one shared
            // progress bar spans all downloads.
            if (!CollectionUtils.isEmpty(loginInfo.gameVersionList)) {
                int number = CollectionUtils.size(loginInfo.gameVersionList);
                
                int idx = 0;
                
                for (GameVersionInfo verInfo : loginInfo.gameVersionList) {
                    idx++;
                    Log.d(TAG, "downloadGamePatch: " + verInfo.getFileName());
                    downloadGamePatch(verInfo, workDir, number, idx);
                }
            }
            
            Message msg1 = new Message();
            msg1.what = INSTALL_PATCH;
            mHandler.dispatchMessage(msg1);
            
            // The total entry count across all patches is taken from their file names, so unpack
            // progress runs from 0 to 100 over every patch together, not per patch.
            int totalFiles = 0;
            for (GameVersionInfo verInfo : loginInfo.gameVersionList) {
                totalFiles += getFileNumbers(verInfo.getFileName());
            }
            
            int loadedFiles = 0;
            for (GameVersionInfo verInfo : loginInfo.gameVersionList) {
                Log.d(TAG, "unPackPatch: " + verInfo.getFileName());
                try {
                    // loadedFiles advances only after a patch unpacks without error. A failed
                    // patch is printed and skipped, and the remaining patches are still unpacked.
                    unPackPatch(verInfo.getFileName(), workDir, totalFiles, loadedFiles);
                    loadedFiles += getFileNumbers(verInfo.getFileName());
                    
                    // The version file is re-read after each patch. The "gameVersion" preference
                    // is then overwritten with the version the server gave for this patch, while
                    // MetaData.GameVersion keeps the value read from the file.
                    readGameVersion();
                    PreferenceUtils.instance().putFloat("gameVersion",
                            verInfo.getVersion());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Hides the loading screen once all patches have been handled.
            Message msg2 = new Message();
            msg2.what = CLOSE;
            mHandler.dispatchMessage(msg2);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        postLogin(loginInfo);
        
        // 同步新增的金币包到游戏中
        // 异步处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches the user's gold packages with this login's screen name and access
                    // token. Errors are printed only.
                    WeldeFenContext.instance().getPayProxy()
                            .getGoldPackage(loginInfo.userInfo.getScreenName(),
                                    loginInfo.userInfo.getAccessToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * 功能简述:下载游戏升级包
     */
    public void downloadGamePatch(GameVersionInfo version,
            final String workDir,
            final int number,
            final int idx) {
        // Downloads one patch archive into workDir under its own file name. Download failures
        // delete the partial file and return early, and constructor or size-lookup failures return
        // early too, so chmod is reached only after a download that finished.
        final String fileName = version.getFileName();
        try {
            final FileDownloader loader = new FileDownloader(getApplicationContext(),
                    version.getZipUrl(), workDir, fileName, 1);
            Log.d(TAG, "WorkDir:" + workDir + "\tfileName:" + fileName);
            // Total size of the archive, used below to scale the reported bytes into an overall
            // fraction.
            final double length = loader.getFileSize();
            try {
                
                loader.download(new DownloadProgressListener() {
                    @Override
                    public void onDownloadSize(int size) {
                        // 层层递进的效果就是靠size占扩充后的length的百分比来体现的
                        double progress = size / length / number;
                        // Each patch fills an equal 1/number slice of the bar, starting after the
                        // slices of earlier patches. Example: with number=3, idx=2 and size at
                        // half of length, the result is 0.5/3 + 1/3 = 0.5, sent as 50.
                        progress += (double) (idx - 1) / (double) number;
                        Log.i(TAG, "post Progress " + progress + "%\tsize:" + size);
                        Message msg = new Message();
                        msg.what = PROCESS;
                        // arg1 carries the whole percentage, truncated toward zero by the int
                        // cast.
                        msg.arg1 = (int) (100 * progress);
                        mHandler.dispatchMessage(msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // a partly downloaded patch is not unpacked
                new File(workDir, fileName).delete();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // chmod 777
        ApkUpdateView.chmod("777", fileName);
    }
    
    /**
     * Copies the native library and game jar from workDir into the app data directory, each once,
     * guarded by its own preference flag. It then bundles the user, host and version settings the
     * game reads and loads the game on the UI thread.
     */
    public void postLogin(LoginInfo loginInfo) {
        
        try {
            // A flag is set only after its copy returns. If copyfile throws, the flag stays false
            // and the copy is tried again on the next launch. unPackPatch copies both files again
            // whenever a patch is installed.
            boolean copysofor = PreferenceUtils.instance().getBoolean("gameVersion.copysofor", false);
            Log.d(TAG, "copysofor: " + copysofor);
            if (!copysofor) {
                FileUtils.copyfile(new File(workDir + MetaData.GameCode + "/libs/libgame.so"),
                        new File(getApplicationInfo().dataDir + "/libgame.so"), true);
                PreferenceUtils.instance().putBoolean("gameVersion.copysofor", true);
            }
            boolean copydexfor = PreferenceUtils.instance().getBoolean("gameVersion.copydexfor", false);
            Log.d(TAG, "copydexfor: " + copydexfor);
            if (!copydexfor) {
                FileUtils.copyfile(new File(workDir + MetaData.GameCode + "/dragonattack.jar"),
                        new File(getApplicationInfo().dataDir + "/dragonattack.jar"), true);
                PreferenceUtils.instance().putBoolean("gameVersion.copydexfor", true);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // These keys are the arguments handed to the game's onCreate in LoadAPK. workDir here
        // points at the game's own subfolder, <workDir><GameCode>/.
        final Bundle params = new Bundle();
        params.putString("screenName", loginInfo.userInfo.getScreenName());
        params.putString("nickName", loginInfo.userInfo.getNickName());
        params.putString("password", loginInfo.userInfo.getPassword());
        params.putString("accessToken", loginInfo.userInfo.getAccessToken());
        params.putBoolean("newUser", loginInfo.userInfo.isNewUser());
        params.putString("source", MetaData.Source);
        params.putString("gameHost", MetaData.GameHostName);
        params.putString("platHost", MetaData.PayHostName);
        params.putString("workDir", workDir + MetaData.GameCode + "/");
        params.putString("gameVersion", String.valueOf(MetaData.GameVersion));
        params.putString("apkVerionName", String.valueOf(MetaData.VerionName));
        params.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
        // LoadAPK runs on the UI thread, so the game object's setActivity and onCreate are called
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dexpath = getApplicationInfo().dataDir + "/dragonattack.jar";
                LoadAPK(params, dexpath, getApplicationInfo().dataDir + "/");
            }
        });
        
    }
    
    /**
     * 功能简述:反射加载APK
     */
    public void LoadAPK(Bundle params, String dexpath, String dexoutputpath) {
        // Loads the game jar with a DexClassLoader whose parent is the system class loader, with
        // optimized output going to dexoutputpath and no native library path. It builds the fixed
        // game activity class with its no-arg constructor. The host activity must be handed over
        // through setActivity before onCreate(params) is called. Any reflection failure is printed
        // and swallowed.
        Log.d(TAG, "Load Apk from dexpath: " + dexpath + ", dexoutputpath: " + dexoutputpath);
        ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
        DexClassLoader loader = new DexClassLoader(dexpath, dexoutputpath, null, systemLoader);
        try {
            // mActivityClass is set as soon as the class loads, so lifecycle forwarding through
            // invokeGame begins from this point.
            Class<?> activityClass = loader.loadClass("com.weldefen.dragonattack.CaiZhuActivity");
            mActivityClass = activityClass;
            Constructor<?> constructor = activityClass.getConstructor();
            Object instance = constructor.newInstance();
            Log.d(TAG, "instance = " + instance);
            mActivityInstance = instance;
            
            Method setActivityMethod = activityClass.getDeclaredMethod("setActivity", Activity.class);
            setActivityMethod.setAccessible(true);
            setActivityMethod.invoke(instance, this);
            
            Method onCreateMethod = activityClass.getDeclaredMethod("onCreate", Bundle.class);
            onCreateMethod.setAccessible(true);
            onCreateMethod.invoke(instance, params);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads an entry count encoded in an archive file name: the part after the last underscore,
     * cut at ".hl" by substringBefore and parsed as an int. Example: "pack_120.hl" gives "120.hl",
     * then "120", then 120. Any parse failure returns 1, which also keeps the later division by
     * the count from dividing by zero.
     */
    private int getFileNumbers(String fileName) {
        int number = 1;
        try {
            int idx = fileName.lastIndexOf("_");
            String countPart = fileName.substring(idx + 1);
            number = Integer.parseInt(StringUtils.substringBefore(countPart, ".hl"));
        } catch (Exception e) {
        }
        return number;
    }
    
    /**
     * 
     * 功能简述:解压压缩文件到指定的路径
     * @param zipFileName
     * @param decompressDir
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void readByZipInputStream(String zipFileName,
            String decompressDir) throws FileNotFoundException, IOException {
        
        // Unpacks a zip stored in the app assets into decompressDir, creating directory entries
        // and writing each file entry in turn. The expected entry count comes from the asset's
        // name. This idx, filename and filenameNoExt are not used later in this method.
        int idx = zipFileName.lastIndexOf("_");
        String filename = zipFileName.substring(idx + 1);
        String filenameNoExt = StringUtils.substringBefore(filename, ".hl");// 不带扩展名的文件名
        
        int files = 0;
        int totalFiles = getFileNumbers(zipFileName);
        
        // Reads through a CRC32 checksum stream, a zip stream and a buffer. File data is read from
        // the buffered wrapper, while getNextEntry is called on the zip stream underneath it.
        InputStream inputStream = this.getAssets().open(zipFileName);
        
        CheckedInputStream checkedinputStream = new CheckedInputStream(inputStream, new CRC32());
        ZipInputStream zipinputStream = new ZipInputStream(checkedinputStream);
        BufferedInputStream bufferinputStream = new BufferedInputStream(
                zipinputStream);
        
        ZipEntry ze;
        String entryName;
        try {
            // Directory entries only create folders. Each file entry is copied in 8 KB chunks and
            // then advances the progress count.
            while ((ze = zipinputStream.getNextEntry()) != null) {
            
                entryName = ze.getName();
                if (ze.isDirectory()) {
                    File decompressDirFile = new File(decompressDir + "/" + entryName);
                    if (!decompressDirFile.exists()) {
                        decompressDirFile.mkdirs();
                    }
                } else {
                
                    Log.d(TAG, "zip to :" + decompressDir + "/" + entryName);
                    BufferedOutputStream bufferoutputStream = new BufferedOutputStream(new FileOutputStream(
                            decompressDir + "/" + entryName));
                    try {
                        byte[] buffer = new byte[8192];
                        int readCount = bufferinputStream.read(buffer);
                        while (readCount != -1) {
                            bufferoutputStream.write(buffer, 0, readCount);
                            readCount = bufferinputStream.read(buffer);
                        }
                    } finally {
                        bufferoutputStream.close();
                    }
                    files++;
                
                    Message msg = new Message();
                    msg.what = PROCESS;
                    Log.d(TAG, "files: " + files + ", totalFile: " + totalFiles + ", process=" + (files / totalFiles));
                    // Progress is computed in floating point, e.g. 3 of 12 files gives 0.25, sent
                    // as 25.
                    msg.arg1 = (int) (((double) files / (double) totalFiles) * 100);
                    mHandler.dispatchMessage(msg);
                
                }
            
            }
        } finally {
            bufferinputStream.close();
        }
        
        // The loading screen is hidden once the whole archive is unpacked. That is before
        // initPlatform reads the version.
        Message msg = new Message();
        msg.what = CLOSE;
        mHandler.dispatchMessage(msg);
        
        // The checksum covers every byte read from the asset, and it is only logged.
        Log.d(TAG, "Checksum: " + checkedinputStream.getChecksum().getValue());
    }
    
    /**
     * 功能简述:解压升级包到工作目录
     * @param fileName
     * @param workDir
     * @param totalFiles
     * @param loadedFiles
     * @throws FileNotFoundException
     * @throws Exception
     */
    public void unPackPatch(String fileName,
            String workDir,
            int totalFiles,
            int loadedFiles) throws FileNotFoundException,
            Exception {
        // Unpacks one downloaded patch from workDir+fileName into workDir. Progress continues from
        // loadedFiles out of totalFiles across all patches: e.g. loadedFiles=10 and totalFiles=30,
        // after 5 entries, gives 15/30, sent as 50. The native library and game jar are then
        // copied into the app data directory again.
        int files = loadedFiles;
        File f = new File(workDir + fileName);
        InputStream inputStream = new FileInputStream(f);
        
        CheckedInputStream checkedinputStream = new CheckedInputStream(inputStream, new CRC32());
        ZipInputStream zipinputStream = new ZipInputStream(checkedinputStream);
        BufferedInputStream bufferinputStream = new BufferedInputStream(
                zipinputStream);
        
        // The canonical base ends with a separator, so a sibling folder whose name merely starts
        // with the same text does not pass the prefix test.
        String baseDir = new File(workDir).getCanonicalPath() + File.separator;
        ZipEntry ze;
        String entryName;
        try {
            while ((ze = zipinputStream.getNextEntry()) != null) {
            
                entryName = ze.getName();
                // skip entries that would be written outside the work directory
                if (!new File(workDir + entryName).getCanonicalPath().startsWith(baseDir)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    File decompressDirFile = new File(workDir + entryName);
                    if (!decompressDirFile.exists()) {
                        decompressDirFile.mkdirs();
                    }
                } else {
                
                    Log.d(TAG, "zip to :" + workDir + entryName);
                    BufferedOutputStream bufferoutputStream = new BufferedOutputStream(new FileOutputStream(
                            workDir + entryName));
                    try {
                        byte[] buffer = new byte[1024];
                        int readCount = bufferinputStream.read(buffer);
                        while (readCount != -1) {
                            bufferoutputStream.write(buffer, 0, readCount);
                            readCount = bufferinputStream.read(buffer);
                        }
                    } finally {
                        bufferoutputStream.close();
                    }
                    files++;
                
                    Message msg = new Message();
                    msg.what = PROCESS;
                    Log.d(TAG, "files: " + files + ", totalFile: " + totalFiles + ", process=" + (files / totalFiles));
                    msg.arg1 = (int) (((double) files / (double) totalFiles) * 100);
                    mHandler.dispatchMessage(msg);
                
                }
            
            }
        } finally {
            bufferinputStream.close();
        }
        
        // Failures here are only printed: a patch that carries neither file still counts as
        // installed.
        try {
            FileUtils.copyfile(new File(workDir + MetaData.GameCode + "/libs/libgame.so"),
                    new File(getApplicationInfo().dataDir + "/libgame.so"), true);
            FileUtils.copyfile(new File(workDir + MetaData.GameCode + "/dragonattack.jar"),
                    new File(getApplicationInfo().dataDir + "/dragonattack.jar"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /******************************************************
     *
     * 与游戏的交互 * START
     *
     *****************************************************/
    /**
     * 功能简述:跳转用户信息页
     * @param bundle
     */
    public void openUserProfile(Bundle bundle) {
        // Called by the game. The bundle is ignored, and the invoice screen is opened.
        ActivityBase.show(this, InvoiceActivity.class);
    }
    
    /**
     * 功能简述:完成支付回调
     * @param bundle
     */
    public void payCallBack(Bundle bundle) {
        // 同步新增的金币包到游戏中
        
        // 异步处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After a payment, the cached gold package is dropped and then fetched again
                    // for the current cached user, on a background thread.
                    WeldeFenContext.instance().getPayProxy().resetCachedGoldPackage();
                    WeldeFenContext.instance().getPayProxy()
                            .getGoldPackage(UserSession.instance().buildCachedUserInfoForce().getScreenName(),
                                    UserSession.instance().buildCachedUserInfoForce().getAccessToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Supplied by the concrete activity. logout calls it after clearing the saved login.
     */
    public abstract void restart();
    
    /**
     * 功能简述:商店
     * @param bundle
     */
    public void openStore(Bundle bundle) {
        // Opens the store on the UI thread, because the game may call this from another thread.
        // The cached user's credentials are passed as extras.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ShellActivityBase.this, PackageActivity.class);
                startActivity(withUser(intent));
            }
        });
    }
    
    /** The signed-in user, in the extras that the store and the activation form read. */
    private Intent withUser(Intent intent) {
        // Builds the cached user once and adds its screen name, original password and access token
        // as the "screenName", "passwd" and "accessToken" extras.
        UserInfo user = UserSession.instance().buildCachedUserInfoForce();
        return intent.putExtra("screenName", user.getScreenName()).putExtra("passwd", user.getOrigPassWord())
                .putExtra("accessToken", user.getAccessToken());
    }
    
    /**
     * 功能简述:跳转用户反馈页
     * @param bundle
     */
    public void openFeedBack(Bundle bundle) {
        // Opens the feedback screen. The bundle is ignored.
        UMFeedbackService.openUmengFeedbackSDK(this);
    }
    
    /**
     * 功能简述:完成游戏登录回调
     * @param bundle
     */
    public void loginCallBack(Bundle bundle) {
        // The role name and role ID sent by the game after it logs in are only logged.
        String roleName = bundle.getString("roleName"); // 玩家进入游戏后的角色名字
        int roleId = bundle.getInt("roleID"); // 角色ID
        Log.d(TAG, "RoleName: " + roleName + ", RoleId: " + roleId);
    }
    
    /**
     * 功能简述:激活码
     */
    public void activeCD() {
        // The form without a bundle forwards null. The bundle is not read by either form.
        activeCD(null);
    }
    
    /**
     * 功能简述:激活码
     * @param bundle
     */
    public void activeCD(Bundle bundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ShellActivityBase.this,
                        WeldeFenActiveCodeActivity.class);
                startActivity(withUser(intent));
            }
        });
    }
    
    /**
     * 功能简述:注销
     * @param bundle
     */
    public void logout(Bundle bundle) {
        // Clears the saved login preferences before restart(), so the next start begins with a
        // fresh login.
        UserService.instance().cleanPreference();
        
        // 重启所有
        restart();
    }
    
    public void share(Bundle bundle) {
        String picPath = bundle.getString("picPath");
        int sharetype = bundle.getInt("type");
        String keyPrefix = "hl_";
        // MetaData.Source is compared, ignoring case, with the name of one Site value. A match
        // switches the string-resource prefix, so the share text comes from a different set of
        // strings.
        if (Site.MOBILE_ANDROID_360.getName().equalsIgnoreCase(MetaData.Source)) {
            keyPrefix = "hl_qihoo_";
        }
        String shareTips = "";
        // Types 0 to 5 each pick one share-text string resource. Any other type shares the picture
        // with empty text.
        switch (sharetype) {
            case 0:// 图鉴
                shareTips = getResources().getString(RUtils.getStringId(keyPrefix + "share_tujian"));
                break;
            case 1:// 宠物收藏界面
                shareTips = getResources().getString(RUtils.getStringId(keyPrefix + "share_petbox"));
                break;
            case 2:// 抽奖
                shareTips = getResources().getString(RUtils.getStringId(keyPrefix + "share_choujiang"));
                break;
            case 3:// 排行榜
                shareTips = getResources().getString(RUtils.getStringId(keyPrefix + "share_score"));
                break;
            case 4:// 阵营界面
                shareTips = getResources().getString(RUtils.getStringId(keyPrefix + "share_team"));
                break;
            case 5:// 宠物信息界面
                shareTips = getResources().getString(RUtils.getStringId(keyPrefix + "share_petinfo"));
                break;
            default:
                break;
        }
        // A picture that cannot be decoded from picPath is logged and the share is abandoned.
        Bitmap bmp = BitmapFactory.decodeFile(picPath);
        if (bmp == null) {
            Log.d("Share", "Faild to read file: " + picPath);
            return;
        }
        // The bitmap is re-encoded as PNG bytes for the share call and then recycled. Only the
        // byte array is kept for the share.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        final byte[] picture = stream.toByteArray();
        // 释放位图内存
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        final String content = shareTips;
        // The share UI is opened on the UI thread. The result comes back through the listener
        // field, which reports a successful share with sendShare.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMSnsService.share(ShellActivityBase.this, picture, content, listener);
            }
        });
    }
    
    public void sendShare(String platform) {
        // Reports a share to the pay host with the cached user's credentials, a timestamp and a
        // signature. The platform argument does not appear in the request. Connection errors are
        // logged and the response is not read.
        SharePostMethod post = new SharePostMethod("https://" + MetaData.PayHostName + ":"
                + MetaData.PayPort + "/share?gameCode=" + MetaData.GameCode);
        
        NameValuePair usernameNV = new BasicNameValuePair("screenName",
                UserSession.instance().buildCachedUserInfoForce().getScreenName());
        NameValuePair passwdNV = new BasicNameValuePair("passwd",
                UserSession.instance().buildCachedUserInfoForce().getPassword());
        NameValuePair accessTokenNV = new BasicNameValuePair("accessToken",
                UserSession.instance().buildCachedUserInfoForce().getAccessToken());
        // The same millisecond timestamp goes into both the "time" parameter and the signed
        // string, so the receiver can rebuild the signature from the request alone.
        String time = String.valueOf(System.currentTimeMillis());
        NameValuePair timeNV = new BasicNameValuePair("time", time);
        // The signature is the MD5 of accessToken + "_greategame_" + GameCode + "_" + time, e.g.
        // token "t1", code "g" and time "100" give MD5("t1_greategame_g_100").
        String sign = MD5.encode(UserSession.instance().buildCachedUserInfoForce().getAccessToken()
                + "_greategame_" + MetaData.GameCode + "_" + time);
        NameValuePair singNV = new BasicNameValuePair("sign", sign);
        post.setRequestBody(new NameValuePair[] { usernameNV,
                passwdNV, accessTokenNV, singNV, timeNV });
        
        try {
            // 发送请求
            HttpConnection.syncConnect(post.getUrl(),
                    post.getRequestParamList());
        } catch (Exception e) {
            Log.e("Pay_Connection", e.getMessage(), e);
        }
    }
    
    public void sendShare(UMSnsService.SHARE_TO platform) {
        // Turns the platform enum into its string form and delegates to the string overload.
        sendShare(String.valueOf(platform));
    }
    
    /******************************************************
     *
     * 与游戏的交互 * END
     *
     *****************************************************/
    /**
     * 功能简述:关闭资源加载进度条
     */
    public void closeResLoading() {
        // Hides the whole loading container on the UI thread, looking it up first if no show
        // method has cached it yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (llLoadingContainer == null) {
                    llLoadingContainer = (LinearLayout) findViewById(RUtils.getViewId("hl_loading_container"));
                }
                llLoadingContainer.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Makes the container visible, sets the tip image and starts the rotating animation on the
     * spinner. This uses the same tip image as showUnZipLocalLoading.
     */
    public void showInitSdkLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                if (ivLoaing0 == null) {
                    ivLoaing0 = (ImageView) findViewById(RUtils.getViewId("hl_loading"));
                }
                
                if (ivTips == null) {
                    ivTips = (ImageView) findViewById(RUtils.getViewId("hl_res_loading_image"));
                }
                ivTips.setImageResource(RUtils.getDrawableId("hl_unzip_local_patch"));
                if (llLoadingContainer == null) {
                    llLoadingContainer = (LinearLayout) findViewById(RUtils.getViewId("hl_loading_container"));
                }
                llLoadingContainer.setVisibility(View.VISIBLE);
                
                // 连续旋转,耗性能
                Animation anim0 = AnimationUtils.loadAnimation(ShellActivityBase.this,
                        RUtils.getAnimId("rotate_loading"));
                ivLoaing0.startAnimation(anim0);
            }
        });
    }
    
    /**
     * Shows the loading container with the local-unpack tip image and restarts the spinner
     * animation. Views are looked up only once and then reused from the fields.
     */
    public void showUnZipLocalLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                if (ivLoaing0 == null) {
                    ivLoaing0 = (ImageView) findViewById(RUtils.getViewId("hl_loading"));
                }
                
                if (ivTips == null) {
                    ivTips = (ImageView) findViewById(RUtils.getViewId("hl_res_loading_image"));
                }
                ivTips.setImageResource(RUtils.getDrawableId("hl_unzip_local_patch"));
                if (llLoadingContainer == null) {
                    llLoadingContainer = (LinearLayout) findViewById(RUtils.getViewId("hl_loading_container"));
                }
                llLoadingContainer.setVisibility(View.VISIBLE);
                
                // 连续旋转,耗性能
                Animation anim0 = AnimationUtils.loadAnimation(ShellActivityBase.this,
                        RUtils.getAnimId("rotate_loading"));
                ivLoaing0.startAnimation(anim0);
            }
        });
    }
    
    /**
     * Same steps as the other show methods, with the patch-download tip image.
     */
    public void showDownPatchLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                if (ivLoaing0 == null) {
                    ivLoaing0 = (ImageView) findViewById(RUtils.getViewId("hl_loading"));
                }
                if (ivTips == null) {
                    ivTips = (ImageView) findViewById(RUtils.getViewId("hl_res_loading_image"));
                }
                ivTips.setImageResource(RUtils.getDrawableId("hl_download_patch"));
                if (llLoadingContainer == null) {
                    llLoadingContainer = (LinearLayout) findViewById(RUtils.getViewId("hl_loading_container"));
                }
                llLoadingContainer.setVisibility(View.VISIBLE);
                
                // 连续旋转,耗性能
                Animation anim0 = AnimationUtils.loadAnimation(ShellActivityBase.this,
                        RUtils.getAnimId("rotate_loading"));
                ivLoaing0.startAnimation(anim0);
            }
        });
    }
    
    /**
     * Same steps as the other show methods, with the patch-unpack tip image. It is shown between
     * the download and unpack phases.
     */
    public void showInstallPatchLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                if (ivLoaing0 == null) {
                    ivLoaing0 = (ImageView) findViewById(RUtils.getViewId("hl_loading"));
                }
                if (ivTips == null) {
                    ivTips = (ImageView) findViewById(RUtils.getViewId("hl_res_loading_image"));
                }
                ivTips.setImageResource(RUtils.getDrawableId("hl_unzip_patch"));
                if (llLoadingContainer == null) {
                    llLoadingContainer = (LinearLayout) findViewById(RUtils.getViewId("hl_loading_container"));
                }
                llLoadingContainer.setVisibility(View.VISIBLE);
                
                // 连续旋转,耗性能
                Animation anim0 = AnimationUtils.loadAnimation(ShellActivityBase.this,
                        RUtils.getAnimId("rotate_loading"));
                ivLoaing0.startAnimation(anim0);
            }
        });
    }
    
    /**
     * 功能简述:显示加载进度
     * @param progress
     */
    public void showProcess(final int progress) {
        // Writes the percentage as text, e.g. 42 becomes "42%". It runs on the UI thread because
        // the downloaders and unpackers call it from worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resLoadingTxt == null) {
                    resLoadingTxt = (TextView) findViewById(RUtils.getViewId("hl_res_loading_txt"));
                }
                
                Log.d(TAG, progress + "");
                resLoadingTxt.setText(progress + "%");
            }
        });
    }
}
