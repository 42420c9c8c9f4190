/*
 * Declares the client calls to the account and payment server: each method takes the caller's
 * credentials and request values, returns the server's JSON reply, and throws ServiceException
 * when the call fails. The string constants are the form-field names these requests carry, so code
 * that sends them and the server that reads them must agree on each value. WebApiImpl in this
 * package builds one POST per method from these keys and passes it to a shared execute step.
 */
package com.weldefen.web;

import com.weldefen.billing.GoldPackage;
import com.weldefen.utils.Period;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * RESTful API
 */
public interface WebApi {
	/**
	 * Request parameter keys, whose string values are the field names sent on the wire, so
	 * changing a value means the server must read the new name.
	 */
	public static final String SCREENNAME = "screenName";
	public static final String PERIOD = "period";
	public static final String NUMBERNO = "numberNO";
	public static final String ORDERNO = "orderNO";
	public static final String CATEGORYID = "categoryId";
	public static final String VALUE = "value";
	public static final String MAC = "mac";
    public static final String AVATAR_URL = "avatarUrl";
	public static final String NICKNAME = "nickName";
	public static final String IP = "ip";
	public static final String EMAIL = "email";
	public static final String SIGNSTR = "sign";
	public static final String ADMIN_SIGNSTR = "adminSign";
	public static final String PASSWD = "passwd";
	public static final String TIMESTR = "time";
	public static final String ADMIN_SIGN_CODE = "ADMIN_SIGN_CODE_PLACEHOLDER";
	public static final String PACKAGE = "package";
	/**
	 * The constant name and its string differ, so match fields by the string when reading
	 * server-side data.
	 */
	public static final String OBJECTID= "doId";
	public static final String CURRENCY="currency";
	public static final String LOCALE = "locale";
	public static final String PAY_SOURCE = "paySource";
	public static final String SOURCE = "source";
	public static final String ACCESS_TOKEN = "accessToken";
	public static final String GAMECODE = "gameCode";
	public static final String USERID = "userId";
	public static final String FRIEND_LIST = "friendList";
	public static final String SID = "sid";
	public static final String ASSOCIATION_TYPE = "associationType";
	public static final String ACCOUNT_OBJECT = "accountObject";
	
	/**
	 * In WebApiImpl the first argument is not sent as a SCREENNAME field; it reaches the request
	 * only as the second argument of setRequestBody.
	 */
	public JSONObject createAccount(String screenName, String passwd, String avatarURL, String nickName, String email) throws ServiceException;
	
	/**
	 * Overload that also carries an access token; WebApiImpl posts it to the same gameLogin action
	 * as the two-argument form.
	 */
	public JSONObject login(String loginId, String password, String accessToken) throws ServiceException;
	
	public JSONObject login(String screenName, String passwd) throws ServiceException;
	
	public JSONObject getBalance(String accessToken,String screenName) throws ServiceException;
	
	public JSONObject getPackage(String accessToken ,String screenName) throws ServiceException;
	
	/**
	 * WebApiImpl sends the package id under the PACKAGE key.
	 */
	public JSONObject reqeustOrder(String accessToken, String screenName, String packageId,String paySource) throws ServiceException;
	
	public JSONObject cancelOrder(String accessToken, String screenName, String orderNO) throws ServiceException ;
	
	/**
	 * The receipt travels under the NUMBERNO key beside the order number.
	 */
	public JSONObject credit(String accessToken, String screenName, String orderNO, String receipt) throws ServiceException;
	
	public JSONObject getInvoiceList(String accessToken, String screenName, Period period) throws ServiceException ;
	
	public JSONObject transfer(String accessToken, String screenName, String pkgId) throws ServiceException; 
	/**
	 * WebApiImpl sends requestSn under ORDERNO and cardList under NUMBERNO, and reads pkg's id, so
	 * pkg must be non-null.
	 */
	public JSONObject chargeFromGame(GoldPackage pkg,String requestSn,String cardList,String accessToken, String screenName) throws ServiceException;
	
	public JSONObject activeCode(String screenName, String passwd, String accessToken, String code) throws ServiceException;
	/**
	 * Unlike the other calls, path is the full request URL and postParams are sent exactly as
	 * given.
	 */
	public JSONObject getUserInfoFromSdk(String path, List<NameValuePair> postParams)throws ServiceException ;

}
