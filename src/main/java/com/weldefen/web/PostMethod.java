/*
 * Builds the form parameters for a signed POST to a given URL. setRequestBody assembles ten fixed
 * fields from MetaData and the current time (source, game code, category, time, sign, currency,
 * locale, screen name, MAC, version), then passes the caller's params to
 * CollectionUtils.addToList. getRequestParamList returns that list, which stays null until
 * setRequestBody has run.
 */
package com.weldefen.web;

import com.weldefen.billing.Currency;
import com.weldefen.user.Category;
import com.weldefen.utils.CollectionUtils;
import com.weldefen.utils.DateUtil;
import com.weldefen.utils.MD5;
import com.platform.MetaData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostMethod {
	private String url;
	private List<NameValuePair> list;
	public PostMethod(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The current time is formatted in GMT+8 with a pattern that carries nothing below seconds and
	 * then parsed back; the resulting epoch milliseconds are sent as a string.
	 */
	private  NameValuePair getTime(){
		Date date = new Date();
		String curDateString = DateUtil.formatDateToString(date, TimeZone.getTimeZone("GMT+8:00"), "MM-dd-yyyy HH:mm:ss");
		date = DateUtil.parseStringToDate(curDateString, TimeZone.getTimeZone("GMT+8:00"), "MM-dd-yyyy HH:mm:ss");
		return new BasicNameValuePair("time", String.valueOf(date.getTime()));
	}
	
	private  NameValuePair getSign(String screenName, String time){
		// The signature is the MD5 of screenName, time and MetaData.getSign() joined by
		// underscores.
		String sign = MD5.encode(screenName +"_"+ time + "_" + MetaData.getSign());
		return new BasicNameValuePair("sign", sign);
	}

	
	
	private  NameValuePair getSource(String Source) throws ServiceException{
		Site site = Site.getByString(MetaData.Source);
		if(site == null){
			throw new ServiceException(ServiceException.INVALID_ARGUMENT,  "Invalid MetaData.Source: " + MetaData.Source);
		}
		return new BasicNameValuePair("source", MetaData.Source);
	}
	
	public void setRequestBody(NameValuePair[] params, String screenName) {
		 this.list = new ArrayList<NameValuePair>();
		 // The time field must be built first because the sign embeds its exact value, so both
		 // fields carry the same timestamp.
		 NameValuePair timeNV = getTime();
		 NameValuePair gameCodeNV = new BasicNameValuePair("gameCode", MetaData.GameCode);
		 NameValuePair sourceNV = new BasicNameValuePair("source", MetaData.Source);
		 NameValuePair signNV = getSign(screenName, timeNV.getValue());
		 NameValuePair usernameNV =  new BasicNameValuePair("screenName", screenName); 
		 NameValuePair localeNV = new BasicNameValuePair("locale",  "zh_CN");
		 NameValuePair macNV = new BasicNameValuePair("mac", MetaData.mac);
		 // Currency and category are both looked up from the Site matching MetaData.Source, and
		 // the returned Currency and Category are used directly, so both must be found for the
		 // current source.
		 NameValuePair currencyNV = new BasicNameValuePair("currency",  String.valueOf(Currency.getBySite(Site.getByString( MetaData.Source)).getName()));
		 NameValuePair verNV = new BasicNameValuePair("ver", String.valueOf(MetaData.VerionCode));
		 Category category = Category.getBySite(Site.getByString( MetaData.Source));
		 NameValuePair categoryNV = new BasicNameValuePair("categoryId",String.valueOf(category.getId()));

		 list.add(sourceNV);
		 list.add(gameCodeNV);
		 list.add(categoryNV);
		 list.add(timeNV);
		 list.add(signNV);
		 list.add(currencyNV);
		 list.add(localeNV);
		 list.add(usernameNV);
		 list.add(macNV);
		 list.add(verNV);
		 // Caller params are handed over only after the ten fixed fields are in the list.
		 CollectionUtils.addToList(params , list);
	}
 
	public List<NameValuePair> getRequestParamList() {
		return list;
	}

}
