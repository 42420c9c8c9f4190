/*
 * Cocos2d-x activity that sets up the payment layer and exposes the entry points that tocpp calls.
 * onCreate registers the activity with tocpp, points RUtils at the app's R class, and initializes
 * MetaData and WeldeFenContext. Each entry point hands its work to Pay_Connection.Instance, mostly
 * posted to the UI thread with runOnUiThread, so that static must hold a connection before any of
 * them runs.
 */
package com.platform.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.weldefen.billing.GoldPackage;
import com.weldefen.utils.WeldeFenContext;
import com.platform.MetaData;
import com.platform.RUtils;
import com.platform.tocpp.tocpp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PayActivityBase extends Cocos2dxActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tocpp.mainActivity = this;
		// RUtils receives the fully qualified R class name. For example, package com.example.game
		// gives com.example.game.R, which Pay_Connection's getStringId lookups depend on.
		RUtils.init(getPackageName() + ".R");
		payABInit();
	}


	public  void payABInit()
	{
		
		// MetaData must be loaded before any Pay_Connection is built, because its constructor
		// copies host names, sources and the game code from MetaData.
		MetaData.init(this);
		
		WeldeFenContext.instance().init(this.getApplicationContext());
		
		
		
	}
	
	//登陆和支付部分
	public void login_pay(){
		// The work runs later on the UI thread, so login returns at once. Its result arrives
		// through Pay_Events login listeners, not a return value.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay_Connection.Instance.login();
			}
		});
	}
	
	
	
	public void opernUserProfile(final String screenName,final String passwd,final String accessToken){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay_Connection.Instance.openUserProfile(screenName, passwd, accessToken);
			}
		});
	}
	
	public void opernFeedBack(final String screenName,final String passwd,final String accessToken){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay_Connection.Instance.openFeedBack(screenName, passwd, accessToken);
			}
		});
	}
	
	public void activeCD(final String screenName,final String passwd,final String accessToken){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay_Connection.Instance.activeCD(screenName, passwd, accessToken);
			}
		});
	}
	
	
	public void synPay(final BuyInfo buyinfo){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The game's own order: the channel pays over this activity for the order's package.
				WeldeFenContext.instance().payActvity = PayActivityBase.this;
				// Only the product id is copied into the package. Price, count and descriptions
				// reach the channel solely through buyinfo.
				GoldPackage pack = new GoldPackage();
				pack.setId(buyinfo.getProductId());
				WeldeFenContext.instance().getPayProxy().setPack(pack);
				Pay_Connection.Instance.synPay(buyinfo);
			}
		});
	}
	
	public void share(final String path,final int type,final String accessToken,final String screenName,final String passwd){
		// called directly, not on the UI thread
		Pay_Connection.Instance.share(path,type,accessToken,screenName,passwd);
	}
	
	public void logout(final String screenName,final String passwd,final String accessToken){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Pay_Connection.Instance.logout(screenName, passwd, accessToken);
			}
		});
	}
	
	/**
	 * Every activity result goes to the current connection. The base onResult ignores it, so only
	 * subclasses that override it act on results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		Pay_Connection.Instance.onResult(requestCode, resultCode, data);
	};
	
	@Override
	public void finish(){
		super.finish();
	}
}
