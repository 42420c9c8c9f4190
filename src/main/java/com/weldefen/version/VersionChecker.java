package com.weldefen.version;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.platform.MetaData;
import com.weldefen.utils.JSONUtils;
import com.weldefen.utils.PreferenceUtils;
import com.weldefen.web.HttpConnection;
import com.weldefen.web.PostMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the pay server whether the APK or the game library has an update, and shows its
 * announcement.
 */
public class VersionChecker {
	private static final String TAG = "VersionChecker";
	private static final VersionChecker instance = new VersionChecker();
	private Context context;
	private VersionInfo info;

	public static VersionChecker instance() {
		return instance;
	}

	/** The server's answer; with no answer, an info that asks for no update. */
	public VersionInfo checkNewUpdate(Context ctx) {
		context = ctx.getApplicationContext();
		PostMethod request = new PostMethod("https://" + MetaData.PayHostName + ":" + MetaData.PayPort + "/version?actionType=check");
		float libVer = PreferenceUtils.instance().getFloat(MetaData.LIB_VERSION_KEY, 1.0f);
		request.setRequestBody(new NameValuePair[] { new BasicNameValuePair("libVer", String.valueOf(libVer)) }, "");
		try {
			info = new VersionInfo(JSONUtils.build(HttpConnection.syncConnect(request.getUrl(), request.getRequestParamList())));
		} catch (Exception e) {
			Log.e(TAG, "version check failed", e);
			info = new VersionInfo();
		}
		return info;
	}

	/** Shows the message of an ANNOUNCE answer. */
	public void announceCheck() {
		final VersionInfo last = info;
		if (last != null && last.getStrategy() == VersionInfo.Strategy.ANNOUNCE && last.getMsg() != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, last.getMsg(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
