/*
 * Builds the first login screen inside the given RelativeLayout and wires its sign-in choices.
 * showFirstLoginGame replaces whatever the layout held with the inflated "firstlogin" view, then
 * attaches listeners and sizes the views. Both steps find views by resource name, so the view must
 * be added first. The local icon either fetches a user id at once, when LoginFile reports a local
 * login, or moves to LocalLoginPage. The Sina and Tencent icons start the matching Weibo
 * authorisation. In debuggable builds a test button swaps in a form whose typed text goes to the
 * RedirectListener as the user id.
 */
package com.qualelio.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;
import com.qualelio.url.LocalUserId;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

import java.util.HashMap;
import java.util.Map;

public class FirstLoginGamePage {
    private Context context;
    private RelativeLayout relativeLayout;
    private LoginFile loginFile;
    private CommonLayout layout;
    private CommonUtil commonUtil;
    
	/**
	 * The test form later casts context to RedirectListener, so context must implement that
	 * interface whenever that path is used.
	 */
	public FirstLoginGamePage(Context context, RelativeLayout relativeLayout,LoginFile loginFile) {
		
		this.context = context;
    	this.loginFile = loginFile;
    	this.relativeLayout = relativeLayout;
    	this.commonUtil = new CommonUtil(context);
    	this.layout = new CommonLayout(context);
    }
    
    public void showFirstLoginGame(){
		// Clearing first leaves only this screen's views in relativeLayout, so the id lookups
		// below find them and not a previous screen's views with the same names.
		relativeLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(context.getResources().getIdentifier("firstlogin","layout",LoginParams.packageName), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(view, layoutParams);
        // Both calls below look views up by id inside relativeLayout, so they must follow addView.
        addListener_loginGame();
        setLoginGameLayout();
	}

	public void addListener_loginGame(){
	    ImageView icon_phone = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("local_h","id",LoginParams.packageName));
	    icon_phone.setOnClickListener(new View.OnClickListener() {
	    	
            public void onClick(View v) {
            	// With a saved local login the local page is skipped: the shared progress dialog
            	// opens and LocalUserId fetches the id directly, as the login button on
            	// LocalLoginPage also does.
            	if (loginFile.getIsLocalLogined()){
            			CommonProgressDialog.progressDialog.show();
            			LocalUserId localUserId = new LocalUserId(context,relativeLayout);
            			localUserId.fetchUserid();	
            	}else{
            		// LocalLoginPage clears relativeLayout itself and puts its own screen in place
            		// of this one.
            		LocalLoginPage localLoginPage = new LocalLoginPage(context,relativeLayout,new LoginFile(context));
            		localLoginPage.showLocalLogin();
            	}
            }
        });
	    ImageView icon_sina = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("sina_h","id",LoginParams.packageName));
	    icon_sina.setOnClickListener(new View.OnClickListener(){
	    	
			public void onClick(View v) {
		    	// The Weibo SDK runs the authorisation, and its outcome arrives in
		    	// SinaAuthDialogListener, which gets this page's context, layout and LoginFile.
		    	Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
		    	weibo.authorize(context, new SinaAuthDialogListener(context,relativeLayout,loginFile));
			}
	    });
	    ImageView icon_tencent = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("tencent_h","id",LoginParams.packageName));
	    icon_tencent.setOnClickListener(new View.OnClickListener(){
	    	
			public void onClick(View v) {
				// The same flow applies for Tencent, using its own app key and redirect URL, with
				// TencentAuthDialogListener receiving the outcome.
				TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
		    	tencentWeibo.authorize(context, new TencentAuthDialogListener(context,relativeLayout,loginFile));
			}
	    });
	    Button testButton = (Button)relativeLayout.findViewById(context.getResources().getIdentifier("test","id",LoginParams.packageName));
	    // The test sign-in takes any typed user id unchecked, so only a debuggable build has it.
	    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) testButton.setVisibility(View.GONE);
	    else testButton.setOnClickListener(new View.OnClickListener(){
	    	
			public void onClick(View v) {
				// The test form replaces the whole screen; MATCH_PARENT with CENTER_IN_PARENT
				// makes it fill relativeLayout.
				relativeLayout.removeAllViews();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(context.getResources().getIdentifier("test","layout",LoginParams.packageName), null);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT,
		                ViewGroup.LayoutParams.MATCH_PARENT);
		        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayout.addView(view, layoutParams);
				
				
				Button okButton = (Button)relativeLayout.findViewById(context.getResources().getIdentifier("ok","id",LoginParams.packageName));
			    final EditText editText = (EditText)relativeLayout.findViewById(context.getResources().getIdentifier("edit","id",LoginParams.packageName));
			    okButton.setOnClickListener(new View.OnClickListener(){
			    	
					public void onClick(View v) {
						// An empty field gives an empty user id. Unlike the map TencentUserId
						// sends, this one has no "session" entry, so map.get("session") on it
						// returns null.
						String info = editText.getText().toString();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userid", info);
						// Input is disabled, focus cleared and the soft keyboard hidden before the
						// hand-off, so the keyboard does not stay open over whatever the listener
						// shows next.
						editText.setInputType(InputType.TYPE_NULL);
						editText.clearFocus();
						InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
						inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
						((RedirectListener)context).onComplete(map);
					}
			    });
			}
	    });
	}
   

	/**
	 * Sizes and places each part of the inflated screen through CommonLayout. Every view is found
	 * by resource name, so each name must exist both in LoginParams.packageName and in the
	 * inflated layout.
	 */
	public void setLoginGameLayout(){
		
		ImageView imageViewLogo = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("taomeemobile_h","id",LoginParams.packageName));
		imageViewLogo.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewLogo, 218, 73,  25, 25, 0,0, RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
		
		ImageView imageViewBg = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("bg_h","id",LoginParams.packageName));
		imageViewBg.setScaleType(ScaleType.CENTER_CROP);
		layout.commonLayout(imageViewBg, -1, -1,  0,  0, 0, 0,RelativeLayout.CENTER_IN_PARENT,-2, -3, -4);
		
		RelativeLayout rLayoutMiddlePart = (RelativeLayout)relativeLayout.findViewById(context.getResources().getIdentifier("middlePart","id",LoginParams.packageName));
		// RelativeLayout.BELOW is followed by the anchor's id, here the logo's, which places the
		// middle part under the logo.
		layout.commonLayout(rLayoutMiddlePart, 646, 407,  0,  33, 0, 0,RelativeLayout.CENTER_HORIZONTAL,-2,  RelativeLayout.BELOW, context.getResources().getIdentifier("taomeemobile_h","id",LoginParams.packageName));

		ImageView imageViewTitle = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("login_game_h","id",LoginParams.packageName));
		imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewTitle, 277, 62, 0, 0, 0, 0,RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_TOP, -3, -4);
		RelativeLayout relativeLayoutIcon = (RelativeLayout)relativeLayout.findViewById(context.getResources().getIdentifier("iconPart","id",LoginParams.packageName));
		// The icon row gets -1 in the width slot, as the background does for both sizes, and is
		// anchored below the title.
		layout.commonLayout(relativeLayoutIcon, -1, 212,  0, 39, 0, 0,RelativeLayout.CENTER_HORIZONTAL,-2,  RelativeLayout.BELOW, context.getResources().getIdentifier("login_game_h","id",LoginParams.packageName));
		ImageView imageViewSina = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("sina_h","id",LoginParams.packageName));
		imageViewSina.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewSina, 159, 212,  0, 0, 0, 0,RelativeLayout.ALIGN_PARENT_LEFT,-2,  RelativeLayout.BELOW, context.getResources().getIdentifier("login_game_h","id",LoginParams.packageName));
		ImageView imageViewTencent = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("tencent_h","id",LoginParams.packageName));
		imageViewTencent.setScaleType(ScaleType.FIT_CENTER);
		// The three icons share one size: Sina is pinned left, local right, and Tencent centred
		// between them.
		layout.commonLayout(imageViewTencent, 159, 212,  83, 0, 0, 0,RelativeLayout.CENTER_IN_PARENT,-2,  -3, -4);
		ImageView imageViewLocal = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("local_h","id",LoginParams.packageName));
		imageViewLocal.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewLocal, 159, 212,  0, 0, 0, 0,RelativeLayout.ALIGN_PARENT_RIGHT,-2,  -3, -4);
		ImageView imageViewWelcome = (ImageView)relativeLayout.findViewById(context.getResources().getIdentifier("welcom","id",LoginParams.packageName));
		imageViewWelcome.setScaleType(ScaleType.FIT_CENTER);
		layout.commonLayout(imageViewWelcome, 472, 34, 0,0, 0, 0,RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_BOTTOM, -3, -4);
	}
}
