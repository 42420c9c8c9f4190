/*
 * Looks up the game user id for a Tencent Weibo account already held in ClassStore.accessToken,
 * then finishes the login on the UI thread. fetchUserid runs the request on a new thread and
 * passes the raw response to onComplete. onComplete moves to the Activity's UI thread and closes
 * the shared progress dialog. It then either shows a network-error toast and calls CommonErroDo,
 * or saves a login record and hands the user id and session to the host. The context given must be
 * both an Activity and a RedirectListener, since onComplete casts it to each.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.common.CommonHttpGet;
import com.qualelio.common.CommonJson;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.AccountParams;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.RedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TencentUserId implements RequestListener{
	
	private Context context;
	private LoginFile loginFile;
	private RelativeLayout relativeLayout;
	private String nick;
	public TencentUserId(Context context,RelativeLayout relativeLayout, String nick) {
		this.context = context;
		this.loginFile = new LoginFile(context);
		this.relativeLayout = relativeLayout;
		this.nick = nick;
	}
	
	public void fetchUserid(){
		// The request runs on its own thread so the network call stays off the UI thread;
		// onComplete later moves back to it.
		Thread thread = new Thread(){
			public void run(){
				String uid = ClassStore.accessToken.getUid();
				try{
					// An empty or null uid skips the request and reports "" to onComplete, which
					// then takes the error path.
					if ("".equals(uid)||uid == null){
						TencentUserId.this.onComplete("");
					}else{
						// The lookup key is the Tencent uid with "tencent" in front of it.
						String params = AccountParams.getLoginParams("tencent"+ClassStore.accessToken.getUid());
						CommonHttpGet httpGet = new CommonHttpGet();
						String resp = httpGet.sendGet(params);
						TencentUserId.this.onComplete(resp);
					}
                }catch(Exception e){
                    
                }
			}
		};
		thread.start();
	}
	
	
	@Override
	public void onComplete(final String response) {
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,relativeLayout);
				// Checking isShowing first lets this run whether or not the shared static dialog
				// was opened before the lookup.
				if (CommonProgressDialog.progressDialog.isShowing()){
					CommonProgressDialog.progressDialog.dismiss();
				}
				// "exp" and an empty string both count as a failed request; the empty case also
				// covers the missing-uid branch in fetchUserid.
				if("exp".equals(response)||"".equals(response)){
					Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					commonErroDo.doErro();
					return;
				}
				CommonJson commonJson = new CommonJson();
				String userid = commonJson.doJson(response, "user_id");
				String session = commonJson.doJson(response, "session");
				// Only an empty user_id counts as failure; session is not checked, so an empty
				// session still reaches the listener.
				if ("".equals(userid)){
					Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					commonErroDo.doErro();
				}else{
					// The record stores the nick given to the constructor, the new user id, and
					// the token, uid and expiry time taken from ClassStore.accessToken.
					loginFile.addLoginRecord("tencent", nick, userid, ClassStore.accessToken.getToken(),ClassStore.accessToken.getUid(),ClassStore.accessToken.getExpiresTime());
					loginFile.updataIsLogout();
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userid", userid);
					map.put("session", session);
					((RedirectListener)context).onComplete(map);
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
	}
	
	@Override
	public void onError(WeiboException e) {
		
	}
}
