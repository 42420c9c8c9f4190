/*
 * Builds the signed query string for a login request from one device id; every other field is
 * fixed or empty.
 */
package com.qualelio.data;

import android.util.Log;

import com.qualelio.common.CommonUtil;
import com.qualelio.outInterface.LoginParams;

public class AccountParams {
    public static  String getLoginParams(String udid){
    	      String  service= "1012";
    	      int  channel = 90;
    	      String  sign_type =  "MD5";
    	      int  udid_type =  3;
    	      int  gameid = LoginParams.gameId;
    	      String  openudid =  "123";
    	      String game_version = "";
    	      String user_id = "";
    	      String region = "";
    	      String login_channel = "";
    	      String passwd = "";
    	      String extra_data = "";
    	      String key = "YOUR_LOGIN_KEY";
    	      // 此字段用MD5验证 其中 sign=
              // MD5(channel=%d&extra_data=%s&game_version=%s&gameid=%d&login_channel=%s&openudid=%s&passwd=%s&region=%s&service=%s&udid=%s&udid_type=%d&user_id=%s&key=%s)
    	      String query="";
    	      String sign="";
              // The udid that is sent is an MD5 of the given id joined with
              // CommonUtil.qualelioUDID(), and this hashed form is also what gets signed.
              udid = CommonUtil.MD5(udid+CommonUtil.qualelioUDID());
    	      // Fields are joined in alphabetical key order with the key last, and the sign is the
    	      // MD5 of this exact string, so any change to order or values changes the sign.
    	      query="channel="+channel+"&extra_data="+extra_data+"&game_version="+game_version+"&gameid="+gameid+"&login_channel="+login_channel+"&openudid="+openudid+"&passwd="+passwd+"&region="+region+"&service="+service+"&udid="+udid+"&udid_type="+udid_type+"&user_id="+user_id+"&key="+key;
    	      sign=CommonUtil.MD5(query);
    	      // The sent query leaves out the key and adds sign_type and sign at the end.
    	      query="channel="+channel+"&extra_data="+extra_data+"&game_version="+game_version+"&gameid="+gameid+"&login_channel="+login_channel+"&openudid="+openudid+"&passwd="+passwd+"&region="+region+"&service="+service+"&udid="+udid+"&udid_type="+udid_type+"&user_id="+user_id+"&sign_type="+sign_type+"&sign="+sign;
    	      Log.i("sign", sign);
    	      Log.i("temp", query);
    	 return query;	  
    }

}
