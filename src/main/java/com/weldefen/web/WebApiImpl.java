/*
 * Sends each WebApi call as a POST to one base URL and turns the reply into a JSONObject. Every
 * public method builds a PostMethod for an endpoint path with an actionType query, attaches its
 * name/value pairs plus the screen name through setRequestBody, and passes it to execute. execute
 * runs the request through HttpConnection.syncConnect, URL-decodes and parses the reply, and turns
 * both transport failures and non-OK replies into ServiceException. The base URL is the only
 * per-instance state and is set by whichever constructor ran.
 */
package com.weldefen.web;

import android.util.Log;

import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.payproxy.PaymentProvider;
import com.weldefen.utils.JSONUtils;
import com.weldefen.utils.Period;
import com.platform.MetaData;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * RESTful API 默认实现
 */
public class WebApiImpl implements WebApi {
	/**
	 * Log tag for the raw responses written in execute.
	 */
	private static String tag ="WebApi"; 
	private String HOST="";
	private int PORT=8888;
	/**
	 * Both constructors assign URL again, so the request methods never use the value built by this
	 * initializer.
	 */
	private String URL = HOST+":"+PORT;
	
	private static WebApiImpl instance;
	
	/**
	 * Returns one shared instance, built with the default constructor on the first call, so it
	 * always targets the MetaData host and port.
	 */
	public static WebApiImpl instance() {
		if (instance == null) {
			instance = new WebApiImpl();
		}
		return instance;
	}
	
	public WebApiImpl() {
		URL="https://"+MetaData.PayHostName+":"+MetaData.PayPort;
	}
	
	public WebApiImpl(String host,int port){
		this.HOST  = host;
		this.PORT  = port;
		this.URL = HOST+":"+PORT;
		
	}

	/**
	 * Sends the pairs the request collected through setRequestBody.
	 */
	private JSONObject execute(PostMethod request) throws ServiceException {
		return execute(request, request.getRequestParamList());
	}

	/**
	 * params are the fields actually sent; the request supplies only its URL.
	 */
	private JSONObject execute(PostMethod request, List<NameValuePair> params)
			throws ServiceException {
		String retValue;
		try {
			retValue = HttpConnection.syncConnect(request.getUrl(), params);
			// The raw reply body is logged at debug level before it is decoded.
			Log.d(tag, retValue);
		} catch (UnknownHostException e) {
			throw ServiceException.CONNECT;
		} catch (IOException e) {
			throw ServiceException.CONNECT;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage());
		}
		// The whole reply is URL-decoded before parsing, so a plus sign in the body becomes a
		// space and a percent escape becomes its character before JSONUtils.build sees the text.
		JSONObject retObj = JSONUtils.build(URLDecoder.decode(retValue));
		// A reply that JSONUtils.isOK does not accept becomes a ServiceException carrying the
		// reply's errorCode and errorMessage fields, so callers receive only accepted replies.
		if (!JSONUtils.isOK(retObj)) {
			throw new ServiceException(JSONUtils.getInt(retObj, "errorCode"),
					JSONUtils.getString(retObj, "errorMessage"));
		}
		return retObj;
	}
	
	@Override
	public JSONObject createAccount(String loginId, String password, String avatarURL, String nickName, String email) throws ServiceException {
		// The login id is not among the pairs and reaches the request only as setRequestBody's
		// second argument; the literal "passwd" equals PASSWD.
		PostMethod request = new PostMethod(URL + "/account?actionType=create");
		NameValuePair aPassword = new BasicNameValuePair("passwd", password);
		NameValuePair aAvatarURL = new BasicNameValuePair(AVATAR_URL, avatarURL);
		NameValuePair aNickName = new BasicNameValuePair(NICKNAME, nickName);
		NameValuePair anEmail = new BasicNameValuePair(EMAIL, email);
		request.setRequestBody(new NameValuePair[] { aPassword, aAvatarURL,aNickName, anEmail }, loginId);
		return execute(request);
	}

	
	@Override
	public JSONObject login(String screenName, String passwd, String accessToken) throws ServiceException {
		// The screen name goes both into a SCREENNAME field and into setRequestBody's second
		// argument, along with the password and access token.
		PostMethod request = new PostMethod(URL + "/gameLogin?actionType=gameLogin");
		NameValuePair aLoginName = new BasicNameValuePair(SCREENNAME, screenName);
		NameValuePair aPassword = new BasicNameValuePair(PASSWD, passwd);
		NameValuePair aAccessToken = new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		request.setRequestBody(new NameValuePair[] {aLoginName, aPassword,aAccessToken},screenName);
		return execute(request);
	}
	
	@Override
	public JSONObject login(String screenName, String passwd) throws ServiceException {
		// Same gameLogin action as the three-argument login, without an ACCESS_TOKEN field.
		PostMethod request = new PostMethod(URL + "/gameLogin?actionType=gameLogin");
		NameValuePair aLoginName = new BasicNameValuePair(SCREENNAME, screenName);
		NameValuePair aPassword = new BasicNameValuePair(PASSWD, passwd);
		request.setRequestBody(new NameValuePair[] {aLoginName, aPassword},screenName);
		return execute(request);
	}
	
	@Override
	public JSONObject getBalance(String accessToken,String screenName) throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=balance");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// The screen name is sent here under the NICKNAME key rather than SCREENNAME.
		NameValuePair screenNameN= new BasicNameValuePair(NICKNAME,screenName);
		request.setRequestBody(new NameValuePair[]{accessTokenN,screenNameN},screenName);
		return execute(request);
	}

	@Override
	public JSONObject getPackage(String accessToken,String screenName) throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=package");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// Only the access token is sent as a field; the screen name goes as setRequestBody's
		// second argument.
		request.setRequestBody(new NameValuePair[] { accessTokenN}, screenName);
		return execute(request);
	}

	@Override
	public JSONObject reqeustOrder(String accessToken, String screenName, String thePackage,String paySource)
			throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=requestOrder");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// The package id travels under the PACKAGE key.
		NameValuePair packageN=new BasicNameValuePair(PACKAGE,thePackage);
		request.setRequestBody(new NameValuePair[] {accessTokenN,packageN},screenName);
		return execute(request);
	}

	@Override
	public JSONObject cancelOrder(String accessToken,String screenName, String orderNO) throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=cancelOrder");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		NameValuePair orderNONameValuePair = new BasicNameValuePair(ORDERNO, orderNO);
		request.setRequestBody(new NameValuePair[] {accessTokenN,orderNONameValuePair},screenName);
		return execute(request);
	}

	@Override
	public JSONObject credit(String accessToken, String screenName, String orderNO,String receipt)
			throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=credit");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		NameValuePair orderNONameValuePair = new BasicNameValuePair(ORDERNO, orderNO);
		// The receipt is sent under NUMBERNO beside the order number, so the server receives it as
		// numberNO.
		NameValuePair numberNONameValuePair= new BasicNameValuePair(NUMBERNO, receipt);
		request.setRequestBody(new NameValuePair[] {accessTokenN, orderNONameValuePair,numberNONameValuePair},screenName);
		return execute(request);
	}
	
	
	@Override
	public JSONObject getInvoiceList(String accessToken, String screenName,
			Period period) throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=listInvoice");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// The period is sent as its numeric code in decimal text; a code of 3 becomes "3". period
		// must be non-null, because getCode is called on it.
		NameValuePair aPeriodNameValuePair = new BasicNameValuePair(PERIOD,String.valueOf(period.getCode()));
		request.setRequestBody(new NameValuePair[] {accessTokenN,aPeriodNameValuePair},screenName);
		return execute(request);
	}

	@Override
	public JSONObject transfer(String accessToken, String screenName,String packageId)
			throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=transfer");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// transfer and reqeustOrder both send the package id under PACKAGE but use different
		// actionType values.
		NameValuePair aPackageNameValuePair = new BasicNameValuePair(PACKAGE,packageId);
		
		request.setRequestBody(new NameValuePair[] {accessTokenN,aPackageNameValuePair},screenName);
		return execute(request);
	}
	@Override
	public JSONObject chargeFromGame(GoldPackage pkg,String requestSn,String cardList,String accessToken, String screenName)
			throws ServiceException {
		PostMethod request = new PostMethod(URL + "/payProxy?actionType=chargeFromGame");
		NameValuePair accessTokenN= new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// Only pkg's id is sent, so pkg must be non-null; requestSn reuses the ORDERNO key and
		// cardList reuses NUMBERNO.
		NameValuePair aPackageN = new BasicNameValuePair(PACKAGE,pkg.getId());
		NameValuePair requestSnN=new BasicNameValuePair(ORDERNO,requestSn);
		NameValuePair cardListN=new BasicNameValuePair(NUMBERNO,cardList);
		request.setRequestBody(new NameValuePair[] {accessTokenN,aPackageN,requestSnN,cardListN},screenName);
		return execute(request);
	}

	@Override
	public JSONObject activeCode(String screenName, String passwd, String accessToken, String code) throws ServiceException {
		PostMethod request = new PostMethod(URL + "/activeCode?actionType=activeCode");
		NameValuePair aPassword = new BasicNameValuePair(PASSWD, passwd);
		NameValuePair aAccessToken = new BasicNameValuePair(ACCESS_TOKEN, accessToken);
		// The activation code's key is the literal "code", which has no constant in WebApi.
		NameValuePair aCode = new BasicNameValuePair("code", code);
		request.setRequestBody(new NameValuePair[] {aPassword, aAccessToken, aCode}, screenName);
		return execute(request);
	}

	@Override
	public JSONObject getUserInfoFromSdk(String path,
			List<NameValuePair> postParams) throws ServiceException {
		// path is used as the whole URL without the base URL prefix, and postParams skip
		// setRequestBody, so no screen name is added to this request.
		PostMethod request = new PostMethod(path);
		return execute(request,postParams);
	}
	
	private PaymentProvider convertPaymentProvider(String siteName) throws ServiceException {
		Site siteDefinition = Site.getByString(siteName);
		if(siteDefinition==null){
			throw ServiceException.INVALID_ARGUMENT;
		}
        if (Site.MOBILE_IPHONE.equals(siteDefinition) || Site.MOBILE_IPAD.equals(siteDefinition)) {  
            return PaymentProvider.APPSTORE;  
        } else if (Site.MOBILE_ANDROID_91.equals(siteDefinition)) {  
            return PaymentProvider.PAY_91;  
        } else if (Site.MOBILE_ANDROID_GOOGLE.equals(siteDefinition)) {  
            return PaymentProvider.GOOGLE_PLAY;  
        } else if (Site.MOBILE_ANDROID_UC.equals(siteDefinition)) {
            return PaymentProvider.UC;  
        } else if (Site.MOBILE_ANDROID_DORREVIK.equals(siteDefinition)) {
            return PaymentProvider.DORREVIK;
        } else if (Site.MOBILE_ANDROID_HIAPK.equals(siteDefinition)) {
            return PaymentProvider.HIAPK;  
        } else if (Site.MOBILE_ANDROID_ANZHI.equals(siteDefinition)) {
            return PaymentProvider.ANZHI;  
        } else if (Site.MOBILE_ANDROID_WANDOUJIA.equals(siteDefinition)) {
            return PaymentProvider.WANDOUJIA; 
        } else if (Site.MOBILE_ANDROID_360.equals(siteDefinition)) {
            return PaymentProvider.PAY_360;  
        } else {  
            return PaymentProvider.ALIPAY;  
        }  
    } 
}
