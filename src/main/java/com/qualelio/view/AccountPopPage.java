/*
 * A confirmation dialog for deleting one saved login record, identified by seq. onCreate builds
 * the whole view tree in code: a background holding a panel with a tip image and cancel and delete
 * buttons. It then wires the two buttons. Cancel only closes the dialog. Delete closes it, removes
 * record seq through LoginFile and shows a newly built account page in the relativeLayout passed
 * in.
 */
package com.qualelio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonLayout;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginParams;

public class AccountPopPage extends Dialog {
	
	private CommonLayout layout;
	private Context context;
	private LoginFile loginFile;
	private RelativeLayout relativeLayout;
	private int seq;
	/**
	 * seq goes unchanged to LoginFile.delteLoginHistory, and loginFile and relativeLayout are
	 * reused for the MyAccountPage shown after a delete.
	 */
	public AccountPopPage(Context context, int theme,LoginFile loginFile,RelativeLayout relativeLayout,int seq) {
		super(context, theme);
		this.context = context;
		this.loginFile = loginFile;
		this.layout = new CommonLayout(context);
		this.relativeLayout = relativeLayout;
		this.seq = seq;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Styles and drawables are looked up by name in LoginParams.packageName; getIdentifier
        // returns 0 for a name it cannot find, so each of these names must exist in that package.
        context.setTheme(context.getResources().getIdentifier("dim","style",LoginParams.packageName));
        RelativeLayout bg = new RelativeLayout(context);
        bg.setBackgroundResource(context.getResources().getIdentifier("splice","drawable",LoginParams.packageName));
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bg.setLayoutParams(rLayoutParams);
        
        RelativeLayout middle = new RelativeLayout(context);
        layout.paddingLayout(middle,41, 50, 41, 41);
        // In these CommonLayout calls the last four arguments carry RelativeLayout rule constants
        // where a rule is wanted, and the negative numbers fill the slots other calls use for a
        // rule.
        layout.commonLayout(middle,458, 230,  0, 0, 0, 0, -1,-2, -3, -4);
        bg.addView(middle);
        
        ImageView imageViewTip =new ImageView(context);
        imageViewTip.setScaleType(ScaleType.FIT_CENTER);
        imageViewTip.setImageResource(context.getResources().getIdentifier("sure_delete_h","drawable",LoginParams.packageName));
        layout.commonLayout(imageViewTip, 346, 31,  0,  0, 0, 0,RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_TOP,  -3, -4);
        middle.addView(imageViewTip);
        
        ImageView imageViewCancelBtn =new ImageView(context);
        // The fixed ids 1 and 2 are how addListener_DelHistory finds the buttons again, so they
        // must stay distinct within bg.
        imageViewCancelBtn.setId(1);
        imageViewCancelBtn.setScaleType(ScaleType.FIT_CENTER);
        imageViewCancelBtn.setImageResource(context.getResources().getIdentifier("cancel_button_h","drawable",LoginParams.packageName));
        layout.commonLayout(imageViewCancelBtn, 145, 57,  0,  0, 0, 0,RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_BOTTOM,  -3, -4);
        middle.addView(imageViewCancelBtn);
        
        ImageView imageViewDelBtn =new ImageView(context);
        imageViewDelBtn.setId(2);
        imageViewDelBtn.setScaleType(ScaleType.FIT_CENTER);
        imageViewDelBtn.setImageResource(context.getResources().getIdentifier("delete_button_h","drawable",LoginParams.packageName));
        layout.commonLayout(imageViewDelBtn, 145, 57,  0,  0, 0, 0,RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM,  -3, -4);
        middle.addView(imageViewDelBtn);
        
    	this.addContentView(bg, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	// Runs last, after both buttons sit inside bg, because the listener setup finds them by
    	// searching bg's subtree by id.
    	addListener_DelHistory(bg);
	}
	private void addListener_DelHistory(RelativeLayout bg) {
		ImageView imgView_cancel = (ImageView)bg.findViewById(1);
		
        imgView_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView imgView_del = (ImageView)bg.findViewById(2);
        imgView_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The dialog closes before the record is removed. A new MyAccountPage is then
            	// built and shown in relativeLayout rather than updating an existing page.
            	dismiss();
            	loginFile.delteLoginHistory(seq);
            	MyAccountPage myAccountPage = new MyAccountPage(context, relativeLayout, loginFile);
        		myAccountPage.showMyaccount();
            }
        });
	}
}
