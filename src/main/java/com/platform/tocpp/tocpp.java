/*
 * Static bridge between the native C++ game code and the Java payment layer. Calls from C++ land
 * here and are forwarded to the shared mainActivity, most of them posted to the UI thread. The
 * host getters read fields of the Pay_Connection.Instance singleton. Login and payment results
 * travel back through the native methods at the end, which the channel listeners call when
 * Pay_Events fire.
 */
package com.platform.tocpp;

import android.content.Intent;

import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.PackageActivity;
import com.platform.base.BuyInfo;
import com.platform.base.OrderInfo;
import com.platform.base.PayActivityBase;
import com.platform.base.Pay_Connection;
import com.platform.base.UserInfo;

//此类为接口类，java与C++密切耦合
public class tocpp
{
	/**
	 * Every forwarding method dereferences this directly, so it must be assigned before C++ makes
	 * its first call.
	 */
	static public PayActivityBase mainActivity;
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	///下面的方法一般不作具体的方法实现，在各个渠道只需调用mainActivity对应的方法即可
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	//登陆
	static public void login_pay() 
	{
		// Unlike the methods below, this runs on the caller's thread and is not posted to the UI
		// thread.
		mainActivity.login_pay();
	}
	//获取游戏服务器的地址
	static public String getGameHostName()
	{
		// Reads Pay_Connection.Instance, so the channel connection has to be created before any of
		// these getters is called.
		return Pay_Connection.Instance.GameHostName ;
	}
	
	//获取支付平台的名称
	static public String getPayPlatform()
	{
		return Pay_Connection.Instance.PaySource;
	}
	
	//获取平台来源编号Source
	static public String getPlatformSource()
	{
		  return Pay_Connection.Instance.Source;          
	}
	
    //获取支付接口的链接地址
	static public String getPlatHostName()
	{
        return Pay_Connection.Instance.PayHostName;                 
	}
	
    //获取资源服务器的链接地址
	static public String getResHostName()
	{
		return Pay_Connection.Instance.ResHostName;                  
	}
	//结算
	static public void synPay(final BuyInfo buyinfo) 
	{
		// Posting to the UI thread lets the activity start its payment UI there. The call returns
		// at once, and the outcome reaches C++ later through the native callbacks.
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mainActivity.synPay(buyinfo);
			}
		});
	}

	
	/////////////////////////////////////////////////////////////////////////////////////////////
	///下面的方法在UI线程或后台线程中执行
	/////////////////////////////////////////////////////////////////////////////////////////////

	static public void openUserProfile(final String screenName, final String passwd, final String accessToken)
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mainActivity.opernUserProfile(screenName, passwd, accessToken);
			}
		});
	}
	
	static public void openFeedBack(final String screenName, final String passwd, final String accessToken)
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mainActivity.opernFeedBack(screenName, passwd, accessToken);
			}
		});
	}
	
	static public void activeCD(final String screenName, final String passwd, final String accessToken, int type)
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mainActivity.activeCD(screenName, passwd, accessToken);
			}
		});
	}
	
	static public void openStore(final String screenName, final String passwd, final String accessToken)
	{
		mainActivity.runOnUiThread(new Runnable()
							{
									public void run()
									{
										// The password is stored in UserService before the store
										// screen starts. The same three credentials also travel to
										// PackageActivity as intent extras.
										UserService.instance().setPassword(passwd);
										Intent i = new Intent(mainActivity, PackageActivity.class);
										i.putExtra("screenName", screenName);
										i.putExtra("passwd", passwd);
										i.putExtra("accessToken", accessToken);
										mainActivity.startActivity(i);
									}
							});
	}
	
	static public void share(final String path, final String screenName, final String passwd, final String accessToken, final int type) 
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The activity method takes its arguments in a different order from this method
				// (path, type, token, name, password), so keep that order if either signature
				// changes.
				mainActivity.share(path, type, accessToken, screenName, passwd);
			}
		});
	}
	
	static public void logout(final String screenName, final String passwd, final String accessToken) 
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mainActivity.logout(screenName, passwd, accessToken);
			}
		});
	}
	
	static public void loginCallBack(final String screenName, final String passwd, final String accessToken, String roleName, int roleId)
	{
		// The work runs on a fresh thread, so the caller returns at once. An exception from
		// storing the token or from the gold package request is printed and swallowed, and C++ is
		// not told about it.
		new Thread(){
			public void run(){
				try {
					UserService.instance().setAccessToken(accessToken);
					WeldeFenContext.instance().getPayProxy().getGoldPackage(screenName, accessToken);
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			}	
		}.start();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	///下面的方法由C++实现
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	static public native void loginSuccess(UserInfo userinfo);
	
	/**
	 * These methods have their bodies in the loaded C++ library. Calling one before that library
	 * is loaded throws UnsatisfiedLinkError.
	 */
	static public native void loginFail();
	
	static public native void synPaySuccess(OrderInfo orderinfo);
	
	static public native void synPayFail();
	
	/**
	 * Carries the order that was cancelled back to C++.
	 */
	static public native void synPayCancle(OrderInfo orderinfo);
}
