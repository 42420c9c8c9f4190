/*
 * Keeps a history of up to ten logged-in accounts in the "loginFile" shared preferences, one slot
 * per account under keys seq_1 to seq_10, plus a copy of the current account under nowUser keys.
 * Adding a login fills the first empty slot, or, when all slots are full, drops one entry and
 * moves later entries one slot lower to free slot 10. Deleting blanks a slot and moves entries the
 * same way, keeping occupied slots packed from slot 1. Missing strings read as UNKNOWN and missing
 * longs as 0, which is how empty slots are found.
 */
package com.qualelio.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginFile {
	private SharedPreferences preferences ;
	private Context context;
	private SharedPreferences.Editor editor;
	/**
	 * Format of the login time stored in each slot, to the minute.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
	/**
	 * Marker for an absent value; a slot whose userid equals it counts as empty.
	 */
	private final String UNKNOWN="未知";
	public LoginFile(Context context){
		this.context=context;
		preferences=context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		editor=preferences.edit();
	}
	//添加登录记录
	public void addLoginRecord(String plat,String screen_name,String userid,String access_token,String uid,Long expiresTime){
	    editor.putString("isFirstLogin", "no");
	    // An occupied slot 10 means the history is full, so this test chooses between appending
	    // and evicting.
	    String lastSlotUserid=preferences.getString("seq_10_userid", UNKNOWN);
	    if(UNKNOWN.equals(lastSlotUserid)){
	    	// Scans slots 1 to 10 in order; the first empty slot takes the new login unless an
	    	// earlier slot already holds this userid.
	    	for(int i=1;i<11;i++){
		    	String slotUserid=preferences.getString("seq_"+i+"_userid", UNKNOWN);
			    if(UNKNOWN.equals(slotUserid)){
			    	editor.putString("seq_"+i+"_plat", plat);
			    	editor.putString("seq_"+i+"_time", df.format(new Date()));
				    editor.putString("seq_"+i+"_name", screen_name);
				    editor.putString("seq_"+i+"_userid", userid+"");
				    editor.putString("seq_"+i+"_access_token", access_token);
				    editor.putLong("seq_"+i+"_expiresTime", expiresTime);
				    editor.putString("seq_"+i+"_uid", uid+"");
				    editor.putString("nowUserAccess_token", access_token);
				    editor.putLong("nowUserExpiresTime", expiresTime);
				    editor.putString("nowUserUid", uid);
				    editor.putString("nowUserPlat", plat);
				    editor.putString("nowUserNick", screen_name);
				    editor.putString("nowUserSeq", i+"");
				    editor.commit();
				    break;
			    }else{
			    	// A returning account is removed from its old slot, later entries move down
			    	// one, and the account is rewritten at the first empty slot from there, so it
			    	// ends up last; e.g. with A, B, C in slots 1-3, logging in B again leaves A,
			    	// C, B.
			    	if(userid.equals(preferences.getString("seq_"+i+"_userid", UNKNOWN))){
			    		this.delteLoginHistory(i);
			    		for(int j=i;j<11;j++){
			    			String candidateUserid=preferences.getString("seq_"+j+"_userid", UNKNOWN);
						    if(UNKNOWN.equals(candidateUserid)){
						    	editor.putString("seq_"+j+"_plat", plat);
						    	editor.putString("seq_"+j+"_time", df.format(new Date()));
							    editor.putString("seq_"+j+"_name", screen_name);
							    editor.putString("seq_"+j+"_userid", userid+"");
							    editor.putString("seq_"+j+"_access_token", access_token);
							    editor.putLong("seq_"+j+"_expiresTime", expiresTime);
							    editor.putString("seq_"+j+"_uid", uid+"");
							    editor.putString("nowUserAccess_token", access_token);
							    editor.putLong("nowUserExpiresTime", expiresTime);
							    editor.putString("nowUserUid", uid);
							    editor.putString("nowUserPlat", plat);
							    editor.putString("nowUserNick", screen_name);
							    editor.putString("nowUserSeq", j+"");
							    editor.commit();
							    break;
						    }
			    		}
			    		// Ends the outer scan so the account is not added a second time.
			    		break;
			    	}
			    }
		    }
	    }else{
	    	// When all ten slots are full the account's own slot (a returning account), else the
	    	// oldest, slot 1, is dropped and the rest shift up, freeing slot 10 for the account.
	    	int seq=1;
	    	// Example: with this userid in slot 4, slot 4 is blanked, slots 5-10 move to 4-9, and
	    	// the account is written to slot 10.
	    	for(int i=1;i<11;i++) if(userid.equals(getOtherUserid(i))) seq=i;
	    	this.delteLoginHistory(seq);
	    	editor.putString("seq_"+10+"_plat", plat);
	    	editor.putString("seq_"+10+"_time", df.format(new Date()));
		    editor.putString("seq_"+10+"_name", screen_name);
		    editor.putString("seq_"+10+"_userid", userid+"");
		    editor.putString("seq_"+10+"_access_token", access_token);
		    editor.putLong("seq_"+10+"_expiresTime", expiresTime);
		    editor.putString("seq_"+10+"_uid", uid+"");
		    editor.putString("nowUserAccess_token", access_token);
		    editor.putLong("nowUserExpiresTime", expiresTime);
		    editor.putString("nowUserUid", uid);
		    editor.putString("nowUserPlat", plat);
		    editor.putString("nowUserNick", screen_name);
		    editor.putString("nowUserSeq", 10+"");
	    	editor.commit();
	    }
	   
	    
	}
	/**
	 * Writes one entry into slot i and blanks the userid of slot i+1, which is how
	 * updateLoginHistory moves an entry down one slot; it also makes the entry the current user
	 * and stamps the present time.
	 */
	public void addLoginRecord(String plat,int i,String screen_name,String userid,String access_token,String uid,Long expiresTime){
    	editor.putString("seq_"+(i+1)+"_userid", UNKNOWN);
    	editor.putString("seq_"+i+"_plat", plat);
    	editor.putString("seq_"+i+"_time", df.format(new Date()));
	    editor.putString("seq_"+i+"_name", screen_name);
	    editor.putString("seq_"+i+"_userid", userid+"");
	    editor.putString("seq_"+i+"_access_token", access_token);
	    editor.putLong("seq_"+i+"_expiresTime", expiresTime);
	    editor.putString("seq_"+i+"_uid", uid+"");
	    editor.putString("nowUserAccess_token", access_token);
	    editor.putLong("nowUserExpiresTime", expiresTime);
	    editor.putString("nowUserUid", uid);
	    editor.putString("nowUserPlat", plat);
	    editor.putString("nowUserNick", screen_name);
	    editor.putString("nowUserSeq", i+"");
	    editor.commit();
	}
	//删除登陆记录
	public void delteLoginHistory(int seq){
		// Only userid, name, token and uid are blanked; plat, time and expiry stay until
		// overwritten, but the UNKNOWN userid alone makes the slot empty.
		editor.putString("seq_"+seq+"_access_token", UNKNOWN);
		editor.putString("seq_"+seq+"_uid", UNKNOWN);
		editor.putString("seq_"+seq+"_userid", UNKNOWN);
		editor.putString("seq_"+seq+"_name", UNKNOWN);
		editor.commit();
		// Moves later entries to lower slot numbers to close the gap.
		updateLoginHistory(seq);
	}
	//判断是否是第一次登陆
	public boolean getIsFirstLogin(){
		// Because entries are packed from slot 1, an empty slot 1 means no login is saved.
		String firstSlotUserid=preferences.getString("seq_1"+"_userid", UNKNOWN);
		return UNKNOWN.equals(firstSlotUserid)?true:false;
	}
	//获取uid
	public String getOtherUid(int seq){
		return preferences.getString("seq_"+seq+"_uid", UNKNOWN);
	}
	//获取userid
	public String getOtherUserid(int seq){
		return preferences.getString("seq_"+seq+"_userid", UNKNOWN);
	}
	//获取access_token
	public String getAccess_token(int seq){
		return preferences.getString("seq_"+seq+"_access_token", UNKNOWN);
	}
	//获取平台
		public String getPlat(int seq){
			return preferences.getString("seq_"+seq+"_plat", UNKNOWN);
		}
		
	//获取expiresTime
	public Long getExpiresTime(int seq){
		// Gives 0 when no expiry was stored for the slot.
		return preferences.getLong("seq_"+seq+"_expiresTime", 0);
	}
	//获取nick
		public String getNick(int seq){
			return preferences.getString("seq_"+seq+"_name", UNKNOWN);
		}
	//更新登陆历史记录
	public void updateLoginHistory(int seq){
		// Moves each entry after seq to the previous slot, stopping at the first empty one; e.g.
		// deleting slot 2 of A, B, C moves C to slot 2 and blanks slot 3.
		for(int i=seq+1;i<11;i++){
			   if(UNKNOWN.equals(getOtherUserid(i))){
				   break;
			   }
			   String plat=getPlat(i);
			   String screen_name=getNick(i);
			   String userid=getOtherUserid(i);
			   String access_token=getAccess_token(i);
			   String uid=getOtherUid(i);
			   Long expiresTime=getExpiresTime(i);
			   String time=preferences.getString("seq_"+i+"_time", UNKNOWN);
			   // This call also sets the moved entry as the current user, so after a plain delete
			   // the nowUser keys hold the last moved entry unless the caller overwrites them.
			   addLoginRecord(plat,i-1,screen_name, userid, access_token, uid, expiresTime);
			   // a shifted entry keeps the time of its login
			   editor.putString("seq_"+(i-1)+"_time", time).commit();
		   }
	}
	   //获取nowUserPlat
		public String getNowUserPlat(){
			 return preferences.getString("nowUserPlat", UNKNOWN);
		}
	   //获取nowUserNick
	   public String getNowUserNick(){
		 return preferences.getString("nowUserNick", UNKNOWN);
	   }
	   //获取nowUserAccess_token
	   public String getNowUserAccess_token(){
		 return preferences.getString("nowUserAccess_token", UNKNOWN);
	   }
	   //获取nowUserExpiresTime
	   public Long getNowUserExpiresTime(){
			 return preferences.getLong("nowUserExpiresTime", 0);
		}
	   //获取nowUserUid
	   public String getNowUserUid(){
		 return preferences.getString("nowUserUid", UNKNOWN);
	   }
	   //*********************分享到腾讯****************
	   //获取本地Tencent 
	   public String getLocalShareTencentToken(){
		   // Share tokens are kept apart from the login history and read as UNKNOWN and 0 until
		   // stored.
		   return preferences.getString("locTenToken", UNKNOWN);
	   }
	   //获取本地Tencent 到期时间
	   public Long getLocalShareTencentExpiresTime(){
		   return preferences.getLong("locTenExpiresTime", 0);
	   }
	   //本地存储Tencent
	   public void addLocalShareTencent(String token,Long expiresTime){
			editor.putString("locTenToken", token);
			editor.putLong("locTenExpiresTime", expiresTime);
			editor.commit();
		}
	   //*********************分享到新浪****************
	   //获取本地Sina 
	   public String getLocalShareSinaToken(){
		   return preferences.getString("locSinaToken", UNKNOWN);
	   }
	   //获取本地Sina 到期时间
	   public Long getLocalShareSinaExpiresTime(){
		   return preferences.getLong("locSinaExpiresTime", 0);
	   }
	   //本地存储Sina
	   public void addLocalShareSina(String token,Long expiresTime){
			editor.putString("locSinaToken", token);
			editor.putLong("locSinaExpiresTime", expiresTime);
			editor.commit();
		}
	   //添加是否登出
	   public void addLogout(){
		  // The logout and cached-login flags are stored as the strings yes or no and read with no
		  // as the default.
		  editor.putString("isLogout", "yes");
		  editor.commit();
	   }
	   //获取是否登出
	   public boolean getIsLogout(){
		   String isLogout=preferences.getString("isLogout", "no");
		   return "yes".equals(isLogout)?true:false;
	   }
	   //改回初值
	   public void updataIsLogout(){
		   editor.putString("isLogout", "no");
		   editor.commit();
	   }
	   //标记本地已有登录缓存
	   public void updataIsLocalLogined(){
		   editor.putString("isLocalLogined", "yes");
		   editor.commit();
	   }
	   //获取本地是否有登录缓存
	   public boolean getIsLocalLogined(){
		   String isLocalLogined=preferences.getString("isLocalLogined", "no");
		   return "yes".equals(isLocalLogined)?true:false;
	   }
}
