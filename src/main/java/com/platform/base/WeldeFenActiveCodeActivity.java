/*
 * Lets a player submit an activation code for an account. The typed code goes to the web API on a
 * background thread, together with the screen name, password and access token from the launching
 * intent. The worker posts the outcome to mHandler, which closes the progress dialog and then
 * either marks the input field with an error or shows a success dialog that ends the activity. The
 * click handler and mHandler share mProgress, so closeProgress runs before a new progress dialog
 * is assigned.
 */
package com.platform.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.weldefen.android.ActivityBase;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.utils.StringUtils;
import com.weldefen.web.ServiceException;
import com.weldefen.web.WebApi;
import com.platform.RUtils;

import org.json.JSONObject;

public class WeldeFenActiveCodeActivity extends ActivityBase{
	
	/**
	 * Progress dialog shown while a request is pending; it is null when none is showing, which
	 * closeProgress relies on.
	 */
	private ProgressDialog mProgress = null;
	
	/**
	 * Credentials copied from the launching intent's extras in onCreate and passed unchanged to
	 * api.activeCode; a missing extra stays null.
	 */
	String accessToken;
	String screenName;
	String passwd;
	WebApi api = 	WeldeFenContext.instance().getWebApi();
	
	/**
	 * Kept as a field so the positive button's listener can dismiss it before finishing the
	 * activity.
	 */
	AlertDialog successDialog;
	
	Button btnObtain;
	Button btnReturnGame;
	
	AutoCompleteTextView tvActiveCode;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getLayoutId("hl_active_code"));
		 this.screenName = super.getIntent().getStringExtra("screenName");
		 this.passwd = super.getIntent().getStringExtra("passwd");
		 this.accessToken = super.getIntent().getStringExtra("accessToken");
	}
	
	@Override
	public void initView() {
		tvActiveCode = (AutoCompleteTextView) findViewById(RUtils.getViewId("hl_active_code_input"));
		btnReturnGame = (Button) findViewById(RUtils.getViewId("hl_account_login"));
		btnObtain = (Button) findViewById(RUtils.getViewId("hl_account_register"));
	}
	
	/**
	 * Calling this twice does nothing more because the field is nulled after dismissing, and
	 * dismiss errors are only printed.
	 */
	void closeProgress()
	{
		try{
			if (mProgress != null) 
			{
				mProgress.dismiss();
				mProgress = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A what of 0 carries a ServiceException and a what of 1 carries the JSONObject returned by
	 * activeCode. Both paths close the progress dialog first, and other what values only reach
	 * super.handleMessage.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try{
				closeProgress();
				
				switch (msg.what) 
				{
					case 0:{
						ServiceException e = (ServiceException)msg.obj;
						// Each known error value picks its own message resource, e.g. 8803 shows
						// hl_active_code_already_used; any other value falls back to the generic
						// system error text.
						if(e.getValue()==8801){
							tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_active_code_limit")));
						}
						else if(e.getValue()==8802){
							tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_active_code_expired")));
						}
						else if(e.getValue()==8803){
							tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_active_code_already_used")));
						}
						else if(e.getValue()==8804){
							tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_active_code_not_open")));
						}
						else if(e.getValue()==8805){
							tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_active_code_not_exits")));
						} 
						else{
							tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_account_register_system_error")));
						}
						// Focus moves to the field so its error popup is visible.
						tvActiveCode.requestFocus();
						break;
					}
					case 1: {
						JSONObject obj = (JSONObject) msg.obj;
						String title = getResources().getString(RUtils.getStringId("hl_active_code_title"));
						String returnMsg = getResources().getString(RUtils.getStringId("hl_active_code_return"));
						String success = getResources().getString(RUtils.getStringId("hl_active_code_successed"));
						// Because the dialog cannot be cancelled, its single button is the only
						// way out, and that button dismisses the dialog and finishes the activity.
						successDialog = new AlertDialog.Builder(WeldeFenActiveCodeActivity.this)
								.setMessage(success)
								.setTitle(title)
								.setPositiveButton(returnMsg, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton){
										dialog.dismiss();
										if(successDialog!=null){
											try {
												successDialog.dismiss();
												WeldeFenActiveCodeActivity.this.finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}).create();
							
						// 设置不可取消
						successDialog.setCancelable(false);
						successDialog.show();
						break;
					}
				}
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}			
	};
	
	@Override
	public void initEvent() {
		btnReturnGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeldeFenActiveCodeActivity.this.finish();
			}
		});
		btnObtain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a code made only of spaces counts as empty and is
				// rejected without a network call.
				final String code = tvActiveCode.getEditableText().toString().trim();
				
    			if(StringUtils.isEmpty(code))
    			{
    				tvActiveCode.setError(getResources().getString(RUtils.getStringId("hl_active_code_input")));
    				tvActiveCode.requestFocus();
    				return;
    			}
    			
    			// Any earlier dialog is closed first so its reference is not overwritten while it
    			// is still showing.
    			closeProgress();
    			
				mProgress = showProgress(WeldeFenActiveCodeActivity.this, "", getResources().getString(RUtils.getStringId("hl_auto_obtain_tip")), false, true);
				
				// The web call runs off the UI thread, and results reach the views only through
				// mHandler messages.
				new Thread(new Runnable() 
	            {
	                @Override
	                public void run() 
	                {
	                	try {
							JSONObject props = api.activeCode(screenName,passwd,accessToken,code);
							
							Message msg = new Message();
	                		msg.what = 1;
	                		msg.obj = props;
	                		mHandler.sendMessage(msg);
						} catch (ServiceException e) {
							e.printStackTrace();
							
							Message msg = new Message();
	                		msg.what = 0;
	                		msg.obj = e;
	                		mHandler.sendMessage(msg);
						}
	                }
	            }).start();				
			}
		});
	}
	
	@Override
	public void release() {
		
	}
}
