/*
 * Shows the local-account login screen inside the given RelativeLayout. showLocalLogin swaps in
 * the inflated "locallogin" view, sizes its parts with CommonLayout and then wires the two
 * buttons. Both steps find views by resource name after the view has been added. The login button
 * opens the shared progress dialog and asks LocalUserId for a user id. The back button hands
 * control to LoginModule.doLogin.
 */
package com.qualelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.url.LocalUserId;

public class LocalLoginPage {
	private CommonUtil commonUtil;
    private Context context;
    private RelativeLayout relativeLayout;
    private CommonLayout layout;
    public LocalLoginPage(Context context,RelativeLayout relativeLayout,LoginFile loginFile) {
		this.context = context;
    	this.relativeLayout = relativeLayout;
    	this.commonUtil = new CommonUtil(context);
    	this.layout = new CommonLayout(context);
	}
    
    public void showLocalLogin(){
    	// Clearing first removes the previous screen, which matters because FirstLoginGamePage
    	// uses the same id names, such as bg_h and middlePart, and a leftover view could be found
    	// instead.
    	relativeLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(context.getResources().getIdentifier("locallogin","layout",LoginParams.packageName), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(view, layoutParams);
        setLocalLogin();
        addListener_localLogin();
    }
    
	/**
	 * The logo and background get the same values as on FirstLoginGamePage, so they stay in place
	 * when the screens switch; only the middle part differs, at 644 by 416.
	 */
	public void setLocalLogin(){
		
		ImageView imageViewLogo = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("taomeemobile_h","id",LoginParams.packageName));
		imageViewLogo.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewLogo, 218, 73,  25, 25, 0,0, RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
		
		ImageView imageViewBg = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("bg_h","id",LoginParams.packageName));
		imageViewBg.setScaleType(ScaleType.CENTER_CROP);
		layout.commonLayout(imageViewBg, -1, -1,  0,  0, 0, 0,RelativeLayout.CENTER_IN_PARENT,-2, -3, -4);
		
		RelativeLayout rLayoutMiddlePart = (RelativeLayout)relativeLayout.findViewById(context.getResources().getIdentifier("middlePart","id",LoginParams.packageName));
		layout.commonLayout(rLayoutMiddlePart, 644, 416,  0,  33, 0, 0,RelativeLayout.CENTER_HORIZONTAL,-2,  RelativeLayout.BELOW, context.getResources().getIdentifier("taomeemobile_h","id",LoginParams.packageName));
		
		ImageView imageViewTitle = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("native_login","id",LoginParams.packageName));
		imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewTitle, 277, 62, 0, 0, 0, 0,RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
		
		RelativeLayout scrollBg = (RelativeLayout)relativeLayout.findViewById(context.getResources().getIdentifier("whitebox_a","id",LoginParams.packageName));
		// whitebox_a is anchored below native_login, and the button row below whitebox_a, so
		// title, box and buttons stack in that order.
		layout.commonLayout(scrollBg, 642, 285,  0, 17, 0, 0,RelativeLayout.CENTER_HORIZONTAL,-2,  RelativeLayout.BELOW, context.getResources().getIdentifier("native_login","id",LoginParams.packageName));
		TextView localTipTextView = (TextView)relativeLayout.findViewById(context.getResources().getIdentifier("localTip","id",LoginParams.packageName));
		layout.commonLayout(localTipTextView, 550, 250,  0, 30, 0, 0,RelativeLayout.CENTER_HORIZONTAL,-2,-3,-4);
		layout.setFontSize(localTipTextView, 36);
		
		RelativeLayout relativeLayoutBtnPart = (RelativeLayout)relativeLayout.findViewById(context.getResources().getIdentifier("btnPart","id",LoginParams.packageName));
		layout.commonLayout(relativeLayoutBtnPart, 558, 83, 0, -30, 0, 0,RelativeLayout.CENTER_HORIZONTAL,-2,  RelativeLayout.BELOW, context.getResources().getIdentifier("whitebox_a","id",LoginParams.packageName));
		ImageView imageViewBack = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("back_h","id",LoginParams.packageName));
		imageViewBack.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewBack, 191, 75,  0, 0, 0, 0,RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP,  -3, -4);
		// box_bh is the login button wired in addListener_localLogin and back_h the back button;
		// both share one size and are pinned to opposite ends of the row.
		ImageView imageViewLogin = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("box_bh","id",LoginParams.packageName));
		imageViewLogin.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewLogin, 191, 75,  0, 0, 0, 0,RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
	}
	public void addListener_localLogin(){
	    ImageView login_btn = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("box_bh","id",LoginParams.packageName));
	    login_btn.setOnClickListener(new View.OnClickListener() {
	    	
            public void onClick(View v) {
            	
            	// This is the same shared static dialog TencentUserId.onComplete dismisses; opened
            	// here before the lookup starts, it stays up until a later handler closes it.
            	CommonProgressDialog.progressDialog.show();
    			// Unlike the local branch in FirstLoginGamePage, nothing checks for a saved login
    			// here; each press starts a new lookup.
    			LocalUserId localUserId = new LocalUserId(context,relativeLayout);
    			localUserId.fetchUserid();
            }
        });
        ImageView cancel_btn = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("back_h","id",LoginParams.packageName));
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// Back does not rebuild FirstLoginGamePage directly but goes through
        		// LoginModule.doLogin, which decides what screen appears next.
        		LoginModule.doLogin();
            }
        });
	}
}
