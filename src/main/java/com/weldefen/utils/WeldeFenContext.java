/*
 * Holds one process-wide set of services that callers reach through instance(). init must run
 * first with a Context: it sets up preferences and the user session, reads the AppKey manifest
 * meta-data, creates the web API and user service, then picks the payment provider for source and
 * builds the pay proxy. Until init runs, every getter returns null.
 */
package com.weldefen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.weldefen.billing.payproxy.PayProxyBase;
import com.weldefen.billing.payproxy.PaymentProvider;
import com.weldefen.user.UserService;
import com.weldefen.user.UserSession;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.web.Site;
import com.weldefen.web.WebApi;
import com.weldefen.web.WebApiImpl;

public class WeldeFenContext {
	private static final String tag = "WeldeFenContext";
	
	/**
	 * Created eagerly when the class loads, so instance() needs no locking.
	 */
	private static WeldeFenContext instance = new WeldeFenContext();
	
	private Site source;
	private String appKey;
	private PaymentProvider paymentProvider;
	private PayProxyBase payProxy;
	private WebApi webApi;
	private UserService userService;
	private UserSession userSession;
	public android.app.Activity payActvity;
	
	private WeldeFenContext() {
	}
	
	public static WeldeFenContext instance() {
		return instance;
	}
	
	public void init(Context ctx) {
		PreferenceUtils.instance(ctx);
		userSession = new UserSession(ctx);
		
		ApplicationInfo ai;
		// If getApplicationInfo throws NameNotFoundException, appKey, webApi and userService stay
		// null, but the payment provider and pay proxy are still set up below.
		try {
			ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			appKey = metaData.getString("AppKey");

			webApi = new WebApiImpl();
			userService = UserService.instance();
		} catch (NameNotFoundException e) {
		}

		paymentProvider = PaymentProvider.getBySite(source);
		payProxy = new PayProxyBase(ctx);
	}
	
	public WebApi getWebApi() {
		return webApi;
	}
	
	public UserService getUserService() {
		return userService;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public String getAppKey() {
		return appKey;
	}

	public PaymentProvider getPaymentProvider() {
		return paymentProvider;
	}
	
	public PayProxyBase getPayProxy() {
		return payProxy;
	}
}
