/*
 * Builds an account-management screen inside a RelativeLayout supplied by the caller. It clears
 * that container, inflates a layout found by name, and fills a scrolling list with one row per
 * remembered login read from the "loginFile" SharedPreferences, plus an optional row for a local
 * login. showMyaccount must run before setMyaccount, since setMyaccount looks up and sizes views
 * that exist only after the inflation. The back control and each delete button hand the same
 * container and LoginFile on to another page or popup, which then takes over the screen.
 */
package com.qualelio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginParams;

/**
 * Draws one screen into a shared container and then passes that container on. It keeps no state of
 * its own beyond the references it is given.
 */
public class MyAccountPage {
	private Context context;
	/**
	 * Container whose children are replaced whenever this page is shown. It is also passed to the
	 * next page or popup so that page draws into the same place.
	 */
	private RelativeLayout rLayout;
	private LoginFile loginFile;
	private CommonLayout commonLayout;
	/**
	 * Stores the references and creates one CommonLayout, which every sizing and positioning call
	 * below reuses.
	 */
	public  MyAccountPage(Context context,RelativeLayout rLayout,LoginFile loginFile) {
		this.context = context;
		this.rLayout = rLayout;
		this.loginFile = loginFile;
		commonLayout = new CommonLayout(context);
	}
	/**
	 * 管理账户页面
	 */
	public void showMyaccount() {
		// Clears the previous page first so the inflated layout is the container's only content.
		// Without this the old views would stay, and the findViewById lookups below could match
		// them instead of the new ones.
		rLayout.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is resolved by name in LoginParams.packageName at runtime. If that name is
		// missing, getIdentifier returns 0 and the inflate call fails.
		View myAccountPage = mInflater.inflate(context.getResources()
				.getIdentifier("accountmanager", "layout", LoginParams.packageName), null);
		LayoutParams lpMyAccount = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rLayout.addView(myAccountPage, lpMyAccount);
		// 返回按钮
		ImageView close_btn = (ImageView) rLayout.findViewById(context.getResources()
				.getIdentifier("back_h", "id", LoginParams.packageName));
		// The first-login flag is read when the button is clicked, not when the page is built. The
		// screen it leads to therefore follows the flag's value at click time.
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginFile.getIsFirstLogin()) {
					//是首次登陆,显示游戏选择界面
					new FirstLoginGamePage(context,rLayout,loginFile).showFirstLoginGame();
				} else {
					//显示登录历史界面
					new LoginHistoryPage(context,rLayout,loginFile).showLoginHistory();
				}
			}
		});
		// Inner list of the scroll view; each account row built below is appended here in order.
		LinearLayout login_history_ll = (LinearLayout)rLayout.findViewById(context.getResources()
				.getIdentifier("scrollL", "id", LoginParams.packageName));
		// Login history is read straight from preferences, using the keys seq_N_userid, seq_N_plat
		// and seq_N_name for slots N = 10 down to 1.
		SharedPreferences sp = context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		// The local-login row shows CommonUtil.model as its name and gets a delete button that is
		// never made visible.
		if(loginFile.getIsLocalLogined()){
			RelativeLayout grey_bg_history_rl = new RelativeLayout(context);
			commonLayout.linearLayout(grey_bg_history_rl, -1f, LinearLayout.LayoutParams.WRAP_CONTENT, 0f, 11f);
			grey_bg_history_rl.setBackgroundResource(context.getResources().getIdentifier("grey", "drawable", LoginParams.packageName));
			login_history_ll.addView(grey_bg_history_rl);
			// 登陆图标
			ImageView platView = new ImageView(context);
			// The fixed id lets the name label be placed RIGHT_OF the icon. Each row has its own
			// RelativeLayout, so the id only needs to be unique within a row.
			platView.setId(121);
			platView.setScaleType(ScaleType.FIT_CENTER);
			commonLayout.paddingLayout(platView, 0, 6, 0, 8);
			commonLayout.commonLayout(platView, 62, 62, 8, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.LayoutParams.WRAP_CONTENT,
					-3,-4);
			platView.setImageResource(context.getResources().getIdentifier("local", "drawable", LoginParams.packageName));
			grey_bg_history_rl.addView(platView);
			TextView login_name = new TextView(context);
			commonLayout.commonLayout(login_name, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 50, 0, -1f, 0, 0, RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.RIGHT_OF,platView.getId());
			login_name.setText(CommonUtil.model);
			login_name.setTextColor(Color.parseColor("#F59036"));
			commonLayout.setFontSize(login_name, 30);
			grey_bg_history_rl.addView(login_name);
			ImageView del_btn = new ImageView(context);
			//删除按钮
			del_btn.setPadding(0, 0, 0, 0);
			del_btn.setScaleType(ScaleType.FIT_CENTER);
			commonLayout.commonLayout(del_btn, 103, 51, 0, 0, 16, 0, RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.CENTER_VERTICAL,
					-3,-4);
			// GONE takes the button out of layout and touch handling, so the local row cannot be
			// deleted from this screen.
			del_btn.setVisibility(View.GONE);
			grey_bg_history_rl.addView(del_btn);
		}
		// The loop counts down, so slot 10 is added first and appears at the top, and slot 1
		// appears last.
		for (int user_serial = 10; user_serial > 0; user_serial--) {
			
			// A slot gets a row only when its userid key is stored and its platform is not
			// "local". For example, slot 7 with a userid and plat "sina" is shown, while slot 7
			// with no userid reads the default "未知" and is skipped.
			if(!("未知".equals(sp.getString("seq_"+user_serial+"_userid", "未知")))&&!("local".equals(sp.getString("seq_"+user_serial+"_plat", "未知")))){
				final RelativeLayout grey_bg_history_rl = new RelativeLayout(context);
				commonLayout.linearLayout(grey_bg_history_rl, -1f, LinearLayout.LayoutParams.WRAP_CONTENT, 0f, 11f);
				grey_bg_history_rl.setBackgroundResource(context.getResources().getIdentifier("grey", "drawable", LoginParams.packageName));
				login_history_ll.addView(grey_bg_history_rl);
				//登陆图标
				ImageView platView = new ImageView(context);
				platView.setId(121);
				platView.setScaleType(ScaleType.FIT_CENTER);
				commonLayout.paddingLayout(platView, 0, 6, 0, 8);
				commonLayout.commonLayout(platView, 62, 62, 8, 0, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.LayoutParams.WRAP_CONTENT,
						-3,-4);
				// The platform is read a second time to choose the icon. Any value other than
				// "local" or "sina", including the missing-key default, gets the tencent icon.
				String plat = sp.getString("seq_"+user_serial+"_plat", "未知");
				if("local".equals(plat)){
					platView.setImageResource(context.getResources().getIdentifier("local", "drawable", LoginParams.packageName));
				}else if("sina".equals(plat)){
					platView.setImageResource(context.getResources().getIdentifier("sina", "drawable", LoginParams.packageName));
				}else{
					platView.setImageResource(context.getResources().getIdentifier("tencent", "drawable", LoginParams.packageName));
				}
				grey_bg_history_rl.addView(platView);
				TextView login_name = new TextView(context);
				commonLayout.commonLayout(login_name, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 50, 0, -1f, 0, 0, RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.RIGHT_OF,platView.getId());
				// The name falls back to "未知" if the slot has no stored name.
				login_name.setText(sp.getString("seq_"+user_serial+"_name", "未知"));
				login_name.setTextColor(Color.parseColor("#F59036"));
				commonLayout.setFontSize(login_name, 30);
				grey_bg_history_rl.addView(login_name);
				ImageView del_btn = new ImageView(context);
				//删除按钮
				del_btn.setPadding(0, 0, 0, 0);
				del_btn.setScaleType(ScaleType.FIT_CENTER);
				commonLayout.commonLayout(del_btn, 103, 51, 0, 0, 16, 0, RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.CENTER_VERTICAL,
						-3,-4);
				// Unlike the local row, rows from history show their delete icon and get a click
				// handler below.
				del_btn.setImageResource(context.getResources().getIdentifier("delete_h", "drawable", LoginParams.packageName));
				grey_bg_history_rl.addView(del_btn);
				// Each branch fixes its own literal slot number, so a row's popup always refers to
				// the slot that row was read from. A slot outside 1 to 10 would get no listener,
				// but the loop produces only these values.
				if(user_serial == 10){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup is styled by the "Transparent" style resource, looked up
							// by name. It receives the container and LoginFile so it can work on
							// the same screen state.
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,10);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 9){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,9);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 8){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,8);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 7){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,7);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 6){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,6);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 5){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,5);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 4){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,4);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 3){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,3);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 2){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,2);
							accountPopPage.show();
						}
					});
				}else if(user_serial == 1){
					del_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountPopPage accountPopPage = new AccountPopPage(
									context, context.getResources().getIdentifier("Transparent", "style", LoginParams.packageName),loginFile,rLayout,1);
							accountPopPage.show();
						}
					});
				}
			}
		}
		// Sizing is applied only after the inflated layout and every row have been added, because
		// setMyaccount looks those views up by id.
		setMyaccount();
	}
	/**
	 * 设置控件
	 */
	public void setMyaccount() {
		// 背景
		ImageView imageViewBg = (ImageView) rLayout.findViewById(context.getResources()
				.getIdentifier("bg_h", "id", LoginParams.packageName));
		// The background is center-cropped and stretched to match its parent, so it covers the
		// whole page whatever the screen's aspect ratio.
		imageViewBg.setScaleType(ScaleType.CENTER_CROP);
		commonLayout.commonLayout(imageViewBg, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0,0,0,0,RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,-3,-4);
		
		// 最上面
		RelativeLayout relativeLayoutFirstPart = (RelativeLayout)rLayout.
				findViewById(context.getResources().getIdentifier("firstPart", "id", LoginParams.packageName));
		// firstPart is pinned to the top left. middlePart is later placed BELOW it by id, so both
		// must keep the id "firstPart".
		commonLayout.commonLayout(relativeLayoutFirstPart, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0,0,0,0,
				RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP,0,0);
		// 标志
		ImageView imageViewLogo = (ImageView) rLayout.findViewById(context.getResources()
				.getIdentifier("taomeemobile_h", "id", LoginParams.packageName));
		imageViewLogo.setScaleType(ScaleType.FIT_CENTER);
		commonLayout.commonLayout(imageViewLogo, 218, 73, 25,25,0,0,RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP,-3,-4);
		//返回按钮
		ImageView imageViewBack = (ImageView) rLayout.findViewById(context.getResources()
				.getIdentifier("back_h", "id", LoginParams.packageName));
		// Padding is zeroed next, so the FIT_END image sits flush at the end of its bounds while
		// the view is aligned to the parent's right edge.
		imageViewBack.setScaleType(ScaleType.FIT_END);
		commonLayout.paddingLayout(imageViewBack, 0, 0, 0, 0);
		// The back button is sized through commonImageLayout, while the other views here use
		// commonLayout.
		commonLayout.commonImageLayout(imageViewBack, 220,75, 0,36,0,0,RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_TOP,-3,-4);

		RelativeLayout rLayoutMiddlePart = (RelativeLayout) rLayout.findViewById(context.getResources()
				.getIdentifier("middlePart", "id", LoginParams.packageName));
		// The middle block is 631 by 511, centered horizontally and placed BELOW firstPart, whose
		// id is resolved again by name.
		commonLayout.commonLayout(rLayoutMiddlePart, 631, 511, 0,6,0,0,
				RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.BELOW,context.getResources()
				.getIdentifier("firstPart", "id", LoginParams.packageName));
		// 管理账户的标签
		ImageView imageViewTitle = (ImageView) rLayout.findViewById(context.getResources()
				.getIdentifier("management_account_a", "id", LoginParams.packageName));
		imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
		// The title image is aligned to the top of middlePart and centered. whitebox_c is then
		// placed below it by its id.
		commonLayout.commonLayout(imageViewTitle, 277, 62, 0,0,0,0,RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_TOP,-3,-4);
		
		//包裹着登陆历史的房子
		RelativeLayout scrollBg = (RelativeLayout) rLayout.findViewById(context.getResources()
				.getIdentifier("whitebox_c", "id", LoginParams.packageName));
		// The white box is 628 by 385 and sits below the title. The scroll view inside it is 552
		// by 339 and centered, leaving a border of 76 by 46 in the units CommonLayout uses.
		commonLayout.commonLayout(scrollBg, 628, 385, 0, 17, 0, 0, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.BELOW, context.getResources()
				.getIdentifier("management_account_a", "id", LoginParams.packageName));
		//登陆历史
		ScrollView scrollView = (ScrollView) rLayout.findViewById(context.getResources()
				.getIdentifier("scrollPart", "id", LoginParams.packageName));
		commonLayout.commonLayout(scrollView, 552, 339,0,0,0,0,RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,-3,-4);
		//“登录历史”标签
		ImageView imageViewHisTitle = (ImageView) rLayout.findViewById(context.getResources()
				.getIdentifier("login_history_h", "id", LoginParams.packageName));
		imageViewHisTitle.setScaleType(ScaleType.FIT_CENTER);
		// The "login history" label is placed at the top left of the white box. The list below is
		// positioned relative to this label's id.
		commonLayout.commonLayout(imageViewHisTitle, 126, 30, 0,0,0,0,RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP,-3,-4);
		LinearLayout linearLayout = (LinearLayout)rLayout.findViewById(context.getResources()
				.getIdentifier("scrollL", "id", LoginParams.packageName));
		// This is the same scrollL list that showMyaccount filled. Placing it BELOW the history
		// label makes the account rows start under that label.
		commonLayout.commonLayout(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,0,5,-1,-2,0,0,RelativeLayout.BELOW,context.getResources()
				.getIdentifier("login_history_h", "id", LoginParams.packageName));
	}
}
