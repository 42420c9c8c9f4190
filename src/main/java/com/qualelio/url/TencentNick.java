/*
 * Tencent counterpart of SinaNick: fetchNick asks UserInfo for the profile with this object as
 * listener. On the UI thread, errcode 0 leads to reading data.nick and passing it to TencentUserId
 * for the account id. Any other errcode, an IO failure or an SDK error opens the tencent authorize
 * dialog with a TencentAuthDialogListener built from LoginModule.loginFile.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonJson;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.TencentWeibo;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 根据腾讯用户的数据获取昵称
 * 
 */
public class TencentNick implements RequestListener {
	private Context context;
	private RelativeLayout relativeLayout;

	public TencentNick(Context context, RelativeLayout relativeLayout) {
		this.context = context;
		this.relativeLayout = relativeLayout;
	}

	public void fetchNick() {
		UserInfo userInfo = new UserInfo(this, context);
		userInfo.fetchUserInfo();
	}

	@Override
	public void onComplete(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("res", response);
				CommonJson commonJson = new CommonJson();
				// Only an errcode read as 0 continues. Example: {"errcode":0,"data":{"nick":"n"}}
				// passes nick n on, while any nonzero value re-authorizes.
				int errcode = commonJson.doJsonInt(response, "errcode");
				if (errcode != 0) {
					TencentWeibo tencentWeibo = TencentWeibo.getInstance(
							LoginParams.tencentAppKey,
							LoginParams.tencentRedirectUrl);
					tencentWeibo.authorize(context,
							new TencentAuthDialogListener(context,
									relativeLayout, LoginModule.loginFile));
				} else {
					// data is taken out as a JSON string and parsed again for nick, because the
					// nickname sits one level down.
					String data = commonJson.doJson(response, "data");
					String nick = commonJson.doJson(data, "nick");
					TencentUserId tencentUserId = new TencentUserId(context,
							relativeLayout, nick);
					tencentUserId.fetchUserid();
				}
			}
		});
	}

	/**
	 * A network failure goes straight to re-authorization, as in SinaNick.
	 */
	@Override
	public void onIOException(IOException e) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TencentWeibo tencentWeibo = TencentWeibo.getInstance(
						LoginParams.tencentAppKey,
						LoginParams.tencentRedirectUrl);
				tencentWeibo.authorize(context,
						new TencentAuthDialogListener(context, relativeLayout,
								LoginModule.loginFile));
			}
		});
	}

	/**
	 * SDK errors recover the same way.
	 */
	@Override
	public void onError(WeiboException e) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TencentWeibo tencentWeibo = TencentWeibo.getInstance(
						LoginParams.tencentAppKey,
						LoginParams.tencentRedirectUrl);
				tencentWeibo.authorize(context,
						new TencentAuthDialogListener(context, relativeLayout,
								LoginModule.loginFile));
			}
		});

	}
}
