/*
 * Connects the generic Pay_Connection interface to the NdCommplatform SDK. init registers the app
 * id and key and then asks for a version check. The login paths ask the SDK to sign in, and on
 * success they record uid and publish a UserInfo through Pay_Events. synPay signs the user in
 * first when needed, then converts the BuyInfo into an NdBuyInfo and passes it to the Nd91_SynPay
 * singleton, which validates and submits it. The progressDialog field is shared by showLoading and
 * hideLoading, and each SDK callback calls hideLoading.
 */
package com.platform.nd.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.platform.RUtils;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;

public class Nd91_Connection extends Pay_Connection{

	/**
	 * The operation codes are consecutive offsets from Nd91_OT_LOGIN, so they run 0 to 9. For
	 * example, Nd91_OT_RECHARGE is 0 + 3 = 3 and Nd91_OT_VIRTUALBALANCE is 0 + 9 = 9.
	 */
	public static final int Nd91_OT_LOGIN = 0;
	public static final int Nd91_OT_GUESTLOGIN = Nd91_OT_LOGIN + 1;
	public static final int Nd91_OT_GUESTREGIST = Nd91_OT_LOGIN + 2;
	public static final int Nd91_OT_RECHARGE = Nd91_OT_LOGIN + 3;
	public static final int Nd91_OT_SYNPAY = Nd91_OT_LOGIN + 4;
	public static final int Nd91_OT_ASYNPAY = Nd91_OT_LOGIN + 5;
	public static final int Nd91_OT_CUSTOMVIRTUALRECHARGE = Nd91_OT_LOGIN + 6;
	public static final int Nd91_OT_VIRSTOREPLATFORMUI = Nd91_OT_LOGIN + 7;
	public static final int Nd91_OT_PURCHASEDGOODS = Nd91_OT_LOGIN + 8;
	public static final int Nd91_OT_VIRTUALBALANCE = Nd91_OT_LOGIN + 9;
	
	/**
	 * Overwritten by every successful login callback in login, guestLogin and synPay. Cancel and
	 * failure codes leave the previous value in place.
	 */
	public String uid;
	
	/**
	 * Building this listener registers it with Pay_Events, so creating the connection is what
	 * connects login and payment events to their forwarding. The field only keeps a reference to
	 * it.
	 */
	private Nd91_EventsListener nd91_EventsListener;
	
	/**
	 * Non-null only between showLoading and hideLoading.
	 */
	private ProgressDialog progressDialog;
	
	public Nd91_Connection(Activity mainActivity_) {
		super(mainActivity_);
		
		nd91_EventsListener = new Nd91_EventsListener(mainActivity_);
	}
	
	@Override
	public void init() {		
		// The SDK receives the app id and key before the version check is requested.
		initApp();
		updateVersion();
	}
	
	private void initApp() {
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(mainActivity); //设置上下文
		appInfo.setAppId(Constant.appID_91Bean); //设置appId
		appInfo.setAppKey(Constant.appKEY_91Bean); //设置appKey
		NdCommplatform.getInstance().initial(0, appInfo);
	}
	
	@Override
	public void login() {
		// Result code 0 publishes the user, and -12 (cancel) is only logged. Any other code fires
		// Pay_Events.onLoginFail.
		NdCommplatform.getInstance().ndLogin(mainActivity, new NdMiscCallbackListener.OnLoginProcessListener(){
			@Override
			public void finishLoginProcess(int code) {
				hideLoading();
				String tip;
				if(code == 0){
					tip = "登录成功";
					UserInfo userinfo = new UserInfo();
					uid = NdCommplatform.getInstance().getLoginUin();    //用户ID
					userinfo.uid = uid;
					UserService.instance().setUid(userinfo.uid);
					userinfo.nickName = NdCommplatform.getInstance().getLoginNickName();
					Pay_Events.onLoginSuccess(userinfo);
				}
				else if(code == -12){
					tip = "取消登录";
				}
				else {
					tip = "登录失败，错误代码：" + code;
					Pay_Events.onLoginFail();
				}
				Log.d("NDPay", tip);
			}
			
		});			
	}
	
	public void setEnvironment() {}
	
	public void updateVersion() {
		// A response code of 0 with a value of 5 closes the activity, and any other value is
		// ignored. A non-zero response code shows a long toast reporting a network or server
		// error.
		NdCallbackListener<Integer> callback=new NdCallbackListener<Integer>(){
			   @Override
			   public void callback(int responseCode, Integer t) {
			      hideLoading();
			      if(responseCode==0){
			         switch (t) {
			            // client version is outdated
			            case 5:
			               mainActivity.finish();
			               break;
			            default:
			               break;
	            		}
			         }else{
			            Toast.makeText(mainActivity, "网络异常或者服务端出错", Toast.LENGTH_LONG).show();
			         }
			   }          
	    };
	    NdCommplatform.getInstance().ndAppVersionUpdate(mainActivity, callback);
	}
	
	public void guestLogin() {
		showLoading();
		// This path uses ndLoginEx, which can end in either an account session or a guest session.
		// On code 0, ndGetLoginStatus picks the branch. A status that matches neither branch
		// publishes nothing and logs an empty tip.
		NdCommplatform.getInstance().ndLoginEx(mainActivity, new NdMiscCallbackListener.OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code) {
				String tip = "";
				hideLoading();
				if(code == 0){
					if(NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.AccountLogin){
						tip = "账号登录成功";
						
						UserInfo userinfo = new UserInfo();
						uid = NdCommplatform.getInstance().getLoginUin();    //用户ID
						userinfo.uid = uid;
						userinfo.nickName = NdCommplatform.getInstance().getLoginNickName();
						UserService.instance().setUid(userinfo.uid);
						Pay_Events.onLoginSuccess(userinfo);
					}
					else if(NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.GuestLogin){
						UserInfo userinfo = new UserInfo();
						uid = NdCommplatform.getInstance().getLoginUin();    //用户ID
						userinfo.uid = uid;
						userinfo.nickName = NdCommplatform.getInstance().getLoginNickName();
						Pay_Events.onLoginSuccess(userinfo);						
						tip = "游客登录成功";
					}
				}
				else if(code == -12){
					tip = "取消账号登录";
				}
				else {
					tip = "登录失败，错误代码：" + code;
				}
				Log.d("NDPay", tip);
			}
			
		});
	}
	
	public void guestRegist() {
		// Registration is offered only while the SDK reports a guest session, and any other state
		// just shows a short toast. In the callback, codes 0 and -31 are both logged as success.
		// The result is only logged and never reaches Pay_Events.
		if(NdCommplatform.getInstance().ndGetLoginStatus() != NdLoginStatus.GuestLogin){
			Toast.makeText(mainActivity,"非游客登陆状态 ",Toast.LENGTH_SHORT).show();
		}
		else{
			NdCommplatform.getInstance().ndGuestRegist(mainActivity, "游客注册", new NdMiscCallbackListener.OnLoginProcessListener() {
				
				@Override
				public void finishLoginProcess(int code) {
					String tip;
					hideLoading();
					switch(code){
					case 0:
						tip = "注册成功";
						break;
					case -12:
						tip = "取消注册";
						break;
					case -31:
						tip = "注册成功";
						break;
					default:
						tip = "注册失败，错误代码：" + code;
						break;
					}
					Log.d("NDPay", tip);
				}
			});
		}		
	}
	
	public void platformUI() {}
	public void ranking() {}
	public void achievement() {}
	public void rechargePayVirstore() {}
	
	@Override
	public void openUserProfile(final String screenName,final String passwd,final String accessToken) {	
		// The three credential parameters are not used here, and the SDK platform screen opens
		// with argument 0.
		NdCommplatform.getInstance().ndEnterPlatform(0, mainActivity); 
	}
	
	@Override
	public void openFeedBack(final String screenName,final String passwd,final String accessToken) {
		NdCommplatform.getInstance().ndUserFeedback(mainActivity);
	}
	
	@Override
	public void share(final String path,final int type ,final String accessToken,final String screenName,final String passwd) {
        // The credentials are stored on inherited fields before any early return, so they are kept
        // even when sharing stops.
        this.accessToken = accessToken;
	this.screenName = screenName;
	this.passwd = passwd;
        String conString = "";
        // The share type picks a string resource: 0 tujian, 1 petbox, 2 choujiang, 3 score, 4 team
        // and 5 petinfo. For example, type 3 resolves nd_share_score. Any other type leaves the
        // text empty.
        switch (type) {
        case 0:
        	conString = mainActivity.getResources().getString(RUtils.getStringId("nd_share_tujian"));
            break;
        case 1:
        	conString = mainActivity.getResources().getString(RUtils.getStringId("nd_share_petbox"));
            break;
        case 2:
        	conString = mainActivity.getResources().getString(RUtils.getStringId("nd_share_choujiang"));
            break;
        case 3:
        	conString = mainActivity.getResources().getString(RUtils.getStringId("nd_share_score"));
            break;
        case 4:
        	conString = mainActivity.getResources().getString(RUtils.getStringId("nd_share_team"));
            break;
        case 5:
        	conString = mainActivity.getResources().getString(RUtils.getStringId("nd_share_petinfo"));
            break;
        default:
        }
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // If the image file cannot be decoded, the method returns before sharing and before
        // sendShare.
        if(bmp == null){
        	Log.d("Share", "Faild to read file: " + path);
        	return;
        }
        NdCommplatform.getInstance().ndShareToThirdPlatform(mainActivity, conString, bmp);
        // This runs right after the SDK share call. It does not wait for the third-party share to
        // finish.
        sendShare("");
}
	
	public void recharge() {
		NdCommplatform.getInstance().ndEnterRecharge(0, null, mainActivity);
	}
	
	private void pay(BuyInfo buyinfo_) {
		NdBuyInfo ndbuyinfo = new NdBuyInfo();
		ndbuyinfo.setSerial(buyinfo_.getSerial());
		ndbuyinfo.setProductName(buyinfo_.getProductName());
		ndbuyinfo.setProductId(buyinfo_.getProductId());
		ndbuyinfo.setProductPrice(buyinfo_.getProductPrice());
		ndbuyinfo.setProductOrginalPrice(buyinfo_.getProductOriginalPrice());
		ndbuyinfo.setPayDescription(buyinfo_.getPayDescription());
		// A non-positive count becomes 1, so a count of 0 or -2 buys 1 and a count of 3 stays 3.
		// Nd91_SynPay.checkBuyInfo then applies the price and total limits.
		ndbuyinfo.setCount(buyinfo_.getCount()<=0?1:buyinfo_.getCount());
		
		Nd91_SynPay.Instance().pay(ndbuyinfo);
	}
	
	@Override
	public void synPay(final BuyInfo buyinfo_) {
		// The inherited buyInfo field is set first, so the login callback's cancel branch can read
		// the order serial from it.
		buyInfo = buyinfo_;
		// When the user is not signed in, payment waits for the login result. On success the user
		// is published and then pay runs. On -12 the order is cancelled through the pay proxy by
		// its serial. On any other code onLoginFail fires and nothing is paid.
		if(!NdCommplatform.getInstance().isLogined()){
			NdCommplatform.getInstance().ndLogin(mainActivity, new NdMiscCallbackListener.OnLoginProcessListener(){
				@Override
				public void finishLoginProcess(int code) {
					hideLoading();
					String tip;
					if(code == 0){
						tip = "登录成功";
						UserInfo userinfo = new UserInfo();
						uid = NdCommplatform.getInstance().getLoginUin();    //用户ID
						userinfo.uid = uid;
						userinfo.nickName = NdCommplatform.getInstance().getLoginNickName();
						UserService.instance().setUid(userinfo.uid);
						Pay_Events.onLoginSuccess(userinfo);

						pay(buyinfo_);
					}
					else if(code == -12){
						tip = "取消登录";
						WeldeFenContext.instance().getPayProxy().cancelOrder(buyInfo.getSerial());
					}
					else {
						tip = "登录失败，错误代码：" + code;
						Pay_Events.onLoginFail();
					}
					Log.d("NDPay", tip);
				}												
			});	
		}
		else{
			// With a session already open, the order goes straight to validation and payment.
			pay(buyinfo_);
		}
	}

	public void asynPay() {}
	public void customVirtualRecharge() {}
	public void virStorePlatformUI() {}
	public void purchasedGoods() {}
	public void virtualBalance() {}
	public void appPromotion() {}
	public void dynamicTemplate() {}
	public void virtualStoreTemplate() {}	
	@Override
	public void logout(String screenName,String passwd ,String accessToken)  {
		// The toast appears right after the logout request and does not depend on its outcome.
		NdCommplatform.getInstance().ndLogout(1, mainActivity);	
		Toast.makeText(mainActivity, "您已成功登出， 请重新登陆",Toast.LENGTH_SHORT).show();
		}
	
	protected void showLoading() {
		// Each call builds a new dialog. It is indeterminate and cannot be cancelled by the user,
		// so it stays up until hideLoading runs from an SDK callback. guestLogin is the only
		// caller here.
		progressDialog = new ProgressDialog(mainActivity);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();	
	}

	protected void hideLoading() {
		// Clearing the field means a second call, or a call without a prior showLoading, does
		// nothing.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
}
