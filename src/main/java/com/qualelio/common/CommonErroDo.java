/*
 * Handles a failed login by dismissing the shared progress dialog, rebuilding a login page in the
 * given layout and reporting error code 1 to the context. Which page is built depends on whether
 * slot 1 of the saved login history is empty.
 */
package com.qualelio.common;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.RedirectListener;
import com.qualelio.view.FirstLoginGamePage;
import com.qualelio.view.LoginHistoryPage;

/**
 * 错误处理：返回登录页面并通知错误
 */
public class CommonErroDo {
	private Context context;
	private LoginFile loginFile;
	private RelativeLayout layout;
	public CommonErroDo(Context context,RelativeLayout layout){
		this.context=context;
		loginFile=new LoginFile(context);
		this.layout=layout;
	}
	public void doErro(){
	    CommonProgressDialog.progressDialog.dismiss();
	    if(loginFile.getIsFirstLogin()){
	    	FirstLoginGamePage firstLogin=new FirstLoginGamePage(context,layout,loginFile);			
			firstLogin.showFirstLoginGame();
		}else{
		    LoginHistoryPage historyPage=new LoginHistoryPage(context,layout,loginFile);
		    historyPage.showLoginHistory();
		}
	  // The context must implement RedirectListener, or this cast throws ClassCastException.
	  RedirectListener redirectListener=(RedirectListener)context;
      redirectListener.onErro(1);
	}
}
