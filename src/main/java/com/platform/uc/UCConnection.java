/*
 * Payment connection for the UC game SDK. The constructor fills a GameParamInfo with fixed ids and
 * starts SDK initialization, and its callback sets isInitSDK. login runs the SDK login after a two
 * second delay. A success stores the session id and raises Pay_Events.onLoginSuccess, which the
 * UCEventsListener created here passes on to C++. synPay starts a login when no session exists and
 * otherwise calls pay. pay records the order and asks the server to cancel it when the SDK reports
 * -500.
 */
package com.platform.uc;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class UCConnection extends Pay_Connection 
{

	/**
	 * Set to true only by the init callback on code 0, and never set back to false.
	 */
	private boolean isInitSDK = false;
	/**
	 * Constructing this listener registers it with Pay_Events for login and payment events.
	 */
	private UCEventsListener ucEventsListener;
	private GameParamInfo gpi;
	
	public UCConnection(Activity activity)
	{
		super(activity);
		
		ucEventsListener = new UCEventsListener();
		gpi = new GameParamInfo();
		gpi.setCpId(20075);	//渠道提供CPID
		gpi.setGameId(118537);	//渠道提供游戏编号
		gpi.setServerId(1320);	//必填参数
		// Must come after the gpi setters, because initSdk hands gpi to the SDK.
		initSdk();
	}
	
	@Override
	public void login() 
	{
		// 延迟2秒后登录
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				p_login();
			}
		};
		// p_login runs on the Timer's background thread, not on the UI thread.
		new Timer().schedule(task, 2000L);
	}
	
	@Override
	public void logout(String username, String password, String token) 
	{

	}
	
	public void openUserProfile(String screenName, String passwd, String accessToken)
	{
		try 
		{
			// The status codes below are only printed. Nothing here re-initializes or logs in, and
			// other codes are ignored.
			UCGameSDK.defaultSDK().enterUserCenter(mainActivity,
					new UCCallbackListener<String>() 
					{
						public void callback(int statuscode, String data) 
						{
							if (statuscode == -10)
							{
								// 没有初始化
								System.out.println("没有初始化,需要进行初始化操作");
							}
							else if (statuscode == -11) 
							{
								// 没有登录
								System.out.println("没有登录,需要先登录");
							} 
							else if (statuscode == 0) 
							{
								// 用户管理界面正常关闭
								System.out.println("用户管理界面正常关闭,返回游戏的界面逻辑");
							}
						}
					}, new ExInfo());

		} 
		catch (UCCallbackListenerNullException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void initSdk() 
	{
		
		try 
		{
			UCGameSDK.defaultSDK().setUIStyle(UCUIStyle.STANDARD);
			// isInitSDK becomes true only when this callback reports code 0. Any exception thrown
			// while setting up is swallowed without a log.
			UCGameSDK.defaultSDK().initSDK(mainActivity, UCLogLevel.DEBUG, false,
					gpi,
					new UCCallbackListener<String>() 
					{
						@Override
						public void callback(int code, String msg)
						{
							System.out.println("msg:"+msg);
							switch (code) 
							{
							case 0:
								isInitSDK = true;
								Log.d("UCConnection", "initSdk ok");
								break;
							// There is no break here, so -100 falls into default. It only logs,
							// and the flag stays false.
							case -100:// 初始化失败
								Log.d("UCConnection", "initSdk fail");
							default:
								break;
							}
						}
					});
		} 
		catch (Exception ex)
		{
			
		}

	}
	
	
	private void p_login()
	{
		Log.d("UCConnection", "p_login");
		try
		{
			UCGameSDK.defaultSDK().login(Pay_Connection.mainActivity,
					new UCCallbackListener<String>()
					{
						@Override
						public void callback(int code, String msg)
						{
							if (code == 0)
							{
								// The SDK session id from getSid is used as the user's uid, both
								// in UserInfo and in UserService.
								String uid = UCGameSDK.defaultSDK().getSid();
								UserInfo userinfo = new UserInfo();
								userinfo.uid = uid;
								UserService.instance().setUid(userinfo.uid);
								Pay_Events.onLoginSuccess(userinfo);
							}
							if (code == -10)
							{
								// A -10 result re-initializes and then calls login, which
								// schedules another attempt two seconds later. Repeated -10
								// results keep retrying with no limit.
								initSdk();
								login();
							}
							if (code == -200)
							{
								// Only codes 0, -10 and -200 are handled. Any other code raises no
								// event, so C++ is not told.
								Pay_Events.onLoginFail();
							}
						}
					});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	
	private void pay(final BuyInfo buyinfo_)
	{
		// The -500 branch reads this inherited field rather than the parameter, so it cancels
		// whichever order was set here most recently.
		buyInfo = buyinfo_;

		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setAllowContinuousPay(false);
		// 设置自定义参数
		pInfo.setCustomInfo(buyinfo_.getSerial());
		// 设置充值金额
		pInfo.setAmount((float)buyinfo_.getProductPrice());
		// 设置游戏服务器ID
		pInfo.setServerId(gpi.getServerId());
		try 
		{
			UCGameSDK.defaultSDK().pay(Pay_Connection.mainActivity, pInfo,
					new UCCallbackListener<OrderInfo>() 
					{
						public void callback(int statusCode, OrderInfo orderInfo)
						{
							// A -10 result only re-initializes. The payment is not retried.
							if (statusCode == -10)// 游戏没有初始化，需要进行初始化操作
							{
								initSdk();
							}
							// A success only logs the UC order id. No Pay_Events call is made from
							// this callback.
							if (statusCode ==	 0) //支付成功
							{
								if(orderInfo != null)
								{
									String orderId = orderInfo.getOrderId();
									Log.d("UCConnection", " send wantToChargeFrom request orderNO: " + buyinfo_.getSerial() + ", number: " + orderId);
								}
							}
							if (statusCode ==	 -500) //取消订单
							{
					   			WeldeFenContext.instance().getPayProxy().cancelOrder(buyInfo.getSerial());
							}
		
						}
					});
		}
		catch (UCCallbackListenerNullException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public void synPay(final BuyInfo buyinfo_)
	{		
		if(!isInitSDK)
		{
			// This starts initialization but does not wait for its callback before going on.
			initSdk();
		}
		String uid = UCGameSDK.defaultSDK().getSid();
		// A null or empty session id means the user is not logged in. In that case p_login runs
		// right away, without the two second delay, and the order is not kept, so synPay must be
		// called again after login.
		if(uid == null || uid.length() == 0)
		{
			p_login();
		}
		else
		{
			pay(buyinfo_);
		}
	}
}
