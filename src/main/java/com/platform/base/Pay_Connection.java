/*
 * Abstract base for channel-specific payment and account connections. The constructor records the
 * activity in a static shared by all instances, copies host names and sources from MetaData into
 * statics, and registers a feedback listener. Default behaviour covers login from the stored SDK
 * user, profile and feedback screens, image sharing, and logout with a process restart. Only
 * synPay must be supplied by a subclass; empty hooks such as init and onResult may be overridden.
 * openFeedBack and share remember the screenName, passwd and accessToken fields, which the
 * feedback and share callbacks read later.
 */
package com.platform.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.weldefen.web.HttpConnection;
import com.weldefen.utils.MD5;
import com.weldefen.SharePostMethod;
import com.weldefen.android.ActivityBase;
import com.weldefen.caizhu.SplashActivity;
import com.weldefen.mobile.plat.error.WeldeFenDialogError;
import com.weldefen.mobile.plat.error.WeldeFenMobilePlatError;
import com.weldefen.mobile.plat.net.WeldeFenDialogListener;
import com.weldefen.mobile.plat.net.WeldeFenMobilePlat;
import com.weldefen.user.UserService;
import com.weldefen.view.billing.InvoiceActivity;
import com.weldefen.web.ServiceException;
import com.platform.MetaData;
import com.platform.RUtils;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class Pay_Connection{
	
	/**
	 * Static handle that PayActivityBase forwards every call to; it must refer to a connection
	 * before those forwards run.
	 */
	public static Pay_Connection Instance;
	
	/**
	 * Static, so constructing another connection replaces the activity that every instance uses
	 * for dialogs, toasts and resources.
	 */
	public static Activity mainActivity;
	
	public BuyInfo buyInfo = new BuyInfo();

	public static String PayHostName;
	public static String GameHostName;
	public static String ResHostName;
	public static String PaySource;
	public static String Source;

	private String SNS_PLAT = "com.weldefen.sns.plat";
	
	public Pay_Connection(Activity activity){
		Pay_Connection.mainActivity=activity;
		
		PaySource= MetaData.PaySource;
		PayHostName = MetaData.PayHostName;
		GameHostName = MetaData.GameHostName;
		ResHostName = MetaData.ResHostName;
		Source = MetaData.Source;
		
		// Replaces the field default with the game code inserted; for example, GameCode abc gives
		// com.weldefen.abc.sns.plat.
		SNS_PLAT = "com.weldefen."+MetaData.GameCode+".sns.plat";
		
		
		// feedBackListener is set by an instance field initializer, and Java runs those before the
		// constructor body, so it is already non-null here.
		UMFeedbackService.setFeedBackListener(feedBackListener);
	}
	
	
	public void init()
	{
		
	}
	public void preLogin()
	{
		
	}
	public void login()
	{
		// Fires success only when the SDK already holds a user. With none stored, no event is
		// raised at all, neither success nor failure.
		UserInfo userInfo = UserService.instance().getSdkUserInfo();
		if(userInfo!=null)
			Pay_Events.onLoginSuccess(userInfo);
	}
	public void openUserProfile(String screenName,String passwd,String accessToken)
	{
		try {
			// The password is set before the token login so the service has it during login. A
			// ServiceException skips the invoice screen and shows the network_error toast instead.
			UserService.instance().setPassword(passwd);
			UserService.instance().login(accessToken);
			ActivityBase.show(mainActivity, InvoiceActivity.class);
		} catch (ServiceException e) {
			e.printStackTrace();
			Toast.makeText(mainActivity,RUtils.getStringId("network_error"), Toast.LENGTH_SHORT).show();
		}
	}
	public void openFeedBack(String screenName,String passwd,String accessToken)
	{
		// Remembered so that feedBackListener.onSubmitFB can attach it to the submitted feedback.
		this.screenName = screenName;
		UMFeedbackService.openUmengFeedbackSDK(mainActivity);
	}
	public void openHelp()
	{
		
	}
	public void openForum()
	{
		
	}
	public void openEvent()
	{
		
	}
	public void activeCD(String screenName,String passwd,String accessToken)
	{
		NameValuePair accessTokenNV = new BasicNameValuePair("accessToken",
				accessToken);

		// Opens the platform dialog for /mobile/activeCD with only the access token. Every
		// listener callback is empty, so the outcome reaches neither the caller nor Pay_Events.
		plat.dialog(mainActivity, "/mobile/activeCD",
				new NameValuePair[] { accessTokenNV },
				new WeldeFenDialogListener() {

					@Override
					public void onWeldeFenError(WeldeFenMobilePlatError error) {
					}

					@Override
					public void onError(WeldeFenDialogError e) {
					}

					public void onDorrevikError(WeldeFenMobilePlatError error) {
					}

					@Override
					public void onCannel() {
					}

					@Override
					public void onComplete(
							com.weldefen.mobile.plat.UserInfo user) {
					}
				});
	}
	
	public void share(String path,int type,String accessToken,String screenName,String passwd)
	{
		// Kept for sendShare, which runs later from the share callback and reads these fields
		// rather than taking arguments.
		this.accessToken = accessToken;
		this.screenName = screenName;
		this.passwd = passwd;
		
		String shareContent="";
		// Types 0 to 5 each choose a resource string; any other type keeps the empty text, so the
		// image is shared without a caption.
		switch(type){
		case 0:
			shareContent = mainActivity.getResources().getString(RUtils.getStringId("share_tujian"));
			break;
		case 1:
			shareContent = mainActivity.getResources().getString(RUtils.getStringId("share_petbox"));
			break;
		case 2:
			shareContent = mainActivity.getResources().getString(RUtils.getStringId("share_choujiang"));
			break;
		case 3:
			shareContent = mainActivity.getResources().getString(RUtils.getStringId("share_score"));
			break;
		case 4:
			shareContent = mainActivity.getResources().getString(RUtils.getStringId("share_team"));
			break;
		case 5:
			shareContent = mainActivity.getResources().getString(RUtils.getStringId("share_petinfo"));
			break;
		}
		
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// A missing or undecodable file is only logged, and the method returns with no failure
		// signal to the caller.
		if (bmp == null) {
			Log.d("Share", "Faild to read file: " + path);
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is re-encoded as PNG into memory and recycled at once, so only the byte array
		// remains for the upload.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] picture = baos.toByteArray();
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

		UMSnsService.share(mainActivity, picture, shareContent,
				listener);

		return;
	}

	public void sendShare(String platformName) {
		// Reports the share to the pay host over HTTPS on MetaData.PayPort, tagged with the game
		// code.
		SharePostMethod post = new SharePostMethod("https://" + MetaData.PayHostName + ":" + MetaData.PayPort + "/share?gameCode=" + MetaData.GameCode);

		NameValuePair usernameNV = new BasicNameValuePair("screenName",this.screenName);
		NameValuePair passwdNV = new BasicNameValuePair("passwd",this.passwd);
		NameValuePair accessTokenNV = new BasicNameValuePair("accessToken",this.accessToken);
		String time = String.valueOf(System.currentTimeMillis());
		NameValuePair timeNV = new BasicNameValuePair("time", time);
		
		// The signature is the MD5 of the access token, a fixed string, the game code, an
		// underscore and the time. The signed time and the posted time field come from the same
		// currentTimeMillis call.
		String sign=MD5.encode(this.accessToken+"_SIGN_SALT_PLACEHOLDER_" + MetaData.GameCode + "_"+time);
		NameValuePair singNV = new BasicNameValuePair("sign",sign);
		post.setRequestBody(new NameValuePair[] {usernameNV,passwdNV,accessTokenNV,singNV,timeNV });

		// The request is synchronous, and any exception is only logged, so a failed report leaves
		// nothing beyond the log entry.
		try {
			HttpConnection.syncConnect(post.getUrl(),
					post.getRequestParamList());
		} catch (Exception e) {
			Log.e("Pay_Connection", e.getMessage(), e);
		}
	}
	
	protected WeldeFenMobilePlat plat = WeldeFenMobilePlat.instance();
	protected String accessToken;
	protected String passwd;
	protected String screenName;

	public void sendShare(UMSnsService.SHARE_TO userPlatform) {
		sendShare(String.valueOf(userPlatform));
	}

	/**
	 * UPDATED, REPEATED and SEND_TIME_EXTENDS_LIMIT all report the share to the server, and
	 * NETWORK_UNAVAILABLE shows a toast. Any other status, or a send that fails with an exception,
	 * is ignored.
	 */
	UMSnsService.DataSendCallbackListener listener = new UMSnsService.DataSendCallbackListener() {
		public void onDataSendFailedWithException(UMSNSException exception,
				UMSnsService.SHARE_TO userPlatform) {

		}

		public void onDataSendFinished(UMSnsService.RETURN_STATUS status,
				UMSnsService.SHARE_TO userPlatform) {
			switch (status) {
			case UPDATED: {
				Pay_Connection.this.sendShare(userPlatform);
			}
				break;
			case REPEATED: {
				Pay_Connection.this.sendShare(userPlatform);
			}
				break;
			case NETWORK_UNAVAILABLE: {
				Toast.makeText(
						mainActivity,
						mainActivity.getResources().getString(RUtils.getStringId("share_error_network_unavailable")),															
						Toast.LENGTH_SHORT).show();
			}
				break;
			case SEND_TIME_EXTENDS_LIMIT: {
				Pay_Connection.this.sendShare(userPlatform);
			}
				break;
			}
		}
	};

	FeedBackListener feedBackListener = new FeedBackListener() {
		@Override
		public void onResetFB(Activity activity, Map<String, String> contactMap,
				Map<String, String> remarkMap) {
			
		}
		@Override
		public void onSubmitFB(Activity activity) {
			// screenName comes from the latest openFeedBack or share call and is null if neither
			// has run; the source from MetaData is added alongside it.
			Map<String,String> remarkmap = new HashMap<String,String>();
			remarkmap.put("screenName",Pay_Connection.this.screenName);
			remarkmap.put("source", MetaData.Source);
			UMFeedbackService.setRemarkMap(remarkmap);
		}
	};
	

	
	
	public void onResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	public abstract void synPay(BuyInfo buyinfo);
	public void logout(String screenName,String passwd, String accessToken)
	{
		// Stored user preferences are cleared before the restart, so the relaunched app does not
		// carry the previous session.
		UserService.instance().cleanPreference();

		restart();
	}
	/**
	 * Schedules SplashActivity 500 ms ahead on the wall clock, then kills this process. The alarm
	 * is held by the system, so the app relaunches after the process dies. The alarm must be set
	 * first, because nothing after killProcess runs.
	 */
	protected void restart() {
		Intent intent = new Intent(mainActivity, SplashActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(
				mainActivity.getApplicationContext(), 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager mgr = (AlarmManager) mainActivity
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
				restartIntent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
