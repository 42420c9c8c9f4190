/*
 * Builds the login-history screen inside a shared RelativeLayout container. showLoginHistory is
 * the entry point. It inflates the "loginhistory" layout and adds one tappable row for each filled
 * slot from 10 down to 1 of the "loginFile" preferences. It then calls setLoginHistory to size the
 * fixed parts and addListener_loginHistory to wire the buttons. Both of those look up views that
 * exist only after that inflate, so neither can run first. A local row fetches the user id again,
 * while a sina or tencent row rebuilds an access token from its saved slot into the static
 * ClassStore.accessToken; it then fetches the nick when the token is valid, or otherwise starts a
 * new authorization.
 */
package com.qualelio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;
import com.qualelio.url.LocalUserId;
import com.qualelio.url.SinaNick;
import com.qualelio.url.TencentNick;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to create the histroy login window.
 */
public class LoginHistoryPage {
    /**
     * Used to inflate views, resolve resource ids by name and read preferences. In a debuggable
     * build the test sign-in casts it to RedirectListener, so there it must implement that
     * interface.
     */
    private Context context;
    /**
     * Container passed in by the caller and handed on to every page or listener this page opens.
     * showLoginHistory clears it, and every findViewById here searches it, so it must hold this
     * page's inflated layout while the lookups run.
     */
    private RelativeLayout relativeLayout;
    /**
     * Source of the saved access token, expiry time and uid for each slot number, and of the
     * local-login flag. It is passed unchanged to the auth listeners and MyAccountPage.
     * LocalLoginPage gets a new instance instead.
     */
    private LoginFile loginFile;
    /**
     * Layout helper built once per page from the same Context. Every size, margin and placement
     * below is passed to it as given, so how those numbers end up on screen is decided there, not
     * in this class.
     */
    private CommonLayout layout;

    /**
     * Only stores references and builds the layout helper. Nothing is drawn and the container is
     * not touched until showLoginHistory is called.
     */
    public LoginHistoryPage(Context context, RelativeLayout relativeLayout, LoginFile loginFile) {
        super();
        this.context = context;
        this.relativeLayout = relativeLayout;
        this.loginFile = loginFile;
        layout = new CommonLayout(context);
    }

    /**
     * This method is used to place all elements in this page.
     */
    public void showLoginHistory() {
        // Clears whatever page the shared container held before. Without this, findViewById could
        // match a view with the same id left over from another page.
        relativeLayout.removeAllViews();
        // The inflater is fetched from the Context on each call. No view is kept between calls, so
        // every call rebuilds the page from scratch.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout name is resolved at run time through getIdentifier against
        // LoginParams.packageName rather than a compiled id. A name missing from that package
        // yields 0, and inflating id 0 fails, so a renamed layout must be renamed in this string
        // too.
        View view = inflater.inflate(context.getResources().getIdentifier("loginhistory", "layout", LoginParams.packageName), null);
        // Inflating with a null root drops the layout parameters written on the XML root, which is
        // why WRAP_CONTENT parameters are supplied when the view is added.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(view, layoutParams);
        // History rows are appended to this LinearLayout. It must exist in "loginhistory" under
        // the id "scrollL", or the first row added throws.
        LinearLayout login_history_ll = (LinearLayout) relativeLayout.findViewById(context.getResources().getIdentifier("scrollL", "id", LoginParams.packageName));

        // After the loop this holds the last row built, which is the filled slot with the lowest
        // number, or null when no slot is filled. That value is then passed to setLoginHistory.
        RelativeLayout grey_bg_history_rl = null;
        // Reads the history slots straight from the private "loginFile" preferences. Slot i uses
        // the keys "seq_" + i + "_userid", "_plat" and "_name", so slot 3, for example, reads
        // seq_3_userid, seq_3_plat and seq_3_name.
        SharedPreferences preferences = context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
        // Walks the slots from 10 down to 1, so the highest slot is added first and sits at the
        // top of the list. For example, with only slots 7 and 3 filled, the row for 7 is added,
        // then the row for 3. Slots above 10 are never shown.
        for (int i = 10; i > 0; i--) {
			// The fallback string returned for a missing key marks an empty slot. The same string
			// is the default for plat and name below.
			String userid = preferences.getString("seq_"+i+"_userid", "未知");
			// Logs each slot's number, plat and user id under the tags seq, plat and userid,
			// whether or not the slot is filled.
			Log.i("seq", i+"");
			Log.i("plat", preferences.getString("seq_"+i+"_plat", "未知"));
			Log.i("userid", userid);
            // A slot counts as filled only when its user id key exists with a value other than the
            // fallback string. Plat and name are not checked. A filled slot with no plat therefore
            // gets the tencent image below and matches no click branch.
            if (!"未知".equals(preferences.getString("seq_"+i+"_userid", "未知"))) {
                // Each row is its own RelativeLayout so that the label can be placed relative to
                // the icon inside it.
                grey_bg_history_rl = new RelativeLayout(context);
                layout.linearLayout(grey_bg_history_rl, -1f, -2f, 0f, 11f);
                grey_bg_history_rl.setBackgroundResource(context.getResources().getIdentifier("grey", "drawable", LoginParams.packageName));
                // Rows are appended as they are built, so the order in which the loop visits slots
                // is the order on screen.
                login_history_ll.addView(grey_bg_history_rl);

                ImageView platView = new ImageView(context);
                // The label below is placed RIGHT_OF id 121, so this literal and that one must
                // stay equal. Every row reuses 121, which works because RelativeLayout resolves
                // the rule only among the children of the same row.
                platView.setId(121);
                platView.setScaleType(ScaleType.FIT_CENTER);
                layout.paddingLayout(platView, 0f, 6f, 0f, 8f);
                // The icon is aligned to the left edge of its row. Its size, margin and padding
                // values are passed to CommonLayout unchanged.
                layout.commonLayout(platView, 62f, 62f, 8f, 0f, 0f, 0f, RelativeLayout.ALIGN_PARENT_LEFT, -2, -3, -4);

                // plat selects the icon. local and sina get their own drawables, and every other
                // value, including the fallback string, gets the tencent drawable.
                String plat = preferences.getString("seq_"+i+"_plat", "未知");
                if ("local".equals(plat))
                    platView.setImageResource(context.getResources().getIdentifier("local", "drawable", LoginParams.packageName));
                else if ("sina".equals(plat))
                    platView.setImageResource(context.getResources().getIdentifier("sina", "drawable", LoginParams.packageName));
                else
                    platView.setImageResource(context.getResources().getIdentifier("tencent", "drawable", LoginParams.packageName));

                // The icon must be added before the label's RIGHT_OF rule can find it as a sibling
                // in this row.
                grey_bg_history_rl.addView(platView);
                TextView login_name = new TextView(context);
                layout.commonLayout(login_name, -2f, -2f, 50f, 0f, -1f, 0f, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF, 121);
                // Shows the saved display name for this slot, or the fallback string when
                // seq_i_name is missing.
                login_name.setText(preferences.getString("seq_"+i+"_name", "未知"));
                login_name.setTextColor(Color.parseColor("#F59036"));
                layout.setFontSize(login_name, 30);

                grey_bg_history_rl.addView(login_name);
                // The click action depends on plat. A local row ignores the slot number: it shows
                // the progress dialog and starts LocalUserId.fetchUserid with only the context and
                // the container, no saved token.
                if ("local".equals(plat)) {
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The progress dialog is shown before any work starts and is left
                            // showing. Nothing in this class dismisses it.
                            CommonProgressDialog.progressDialog.show();
                            LocalUserId localUserId = new LocalUserId(context, relativeLayout);
                            localUserId.fetchUserid();
                        }
                    });
                }
                else if(i==1 && "sina".equals(plat)){
                    // The loop counter is reassigned by i--, so an anonymous listener cannot
                    // capture it. Each sina and tencent branch therefore hard-codes its own slot
                    // number, and this one reads slot 1's token, expiry and uid.
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            // Token, expiry and uid are read through loginFile for the same slot
                            // whose name and plat came from the preferences above. Both must use
                            // the same slot numbering, or a row would log in with another row's
                            // token.
                            String accessToken=loginFile.getAccess_token(1);
                            Long expiresTime=loginFile.getExpiresTime(1);
                            String uid=loginFile.getOtherUid(1);
                            // The rebuilt token replaces whatever the static
                            // ClassStore.accessToken held before. It therefore outlives this page
                            // and is overwritten by the next row tapped.
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            // Expiry and plat are set on the token before isSessionValid is
                            // called, so the check runs on the values read from the slot.
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            // A valid saved token skips the login dialog and goes straight to
                            // SinaNick.fetchNick. Otherwise a fresh authorization starts, and
                            // SinaAuthDialogListener receives its result with the same container
                            // and loginFile.
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                // The sina app key and redirect URL are read from LoginParams when
                                // the row is tapped, not when the page is built.
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==2 && "sina".equals(plat)){
                    // Slots 2 to 10 repeat the slot 1 steps with their own literal slot number. A
                    // change to one sina branch has to be copied to all ten.
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(2);
                            Long expiresTime=loginFile.getExpiresTime(2);
                            String uid=loginFile.getOtherUid(2);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==3 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(3);
                            Long expiresTime=loginFile.getExpiresTime(3);
                            String uid=loginFile.getOtherUid(3);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==4 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(4);
                            Long expiresTime=loginFile.getExpiresTime(4);
                            String uid=loginFile.getOtherUid(4);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==5 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(5);
                            Long expiresTime=loginFile.getExpiresTime(5);
                            String uid=loginFile.getOtherUid(5);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==6 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(6);
                            Long expiresTime=loginFile.getExpiresTime(6);
                            String uid=loginFile.getOtherUid(6);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==7 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(7);
                            Long expiresTime=loginFile.getExpiresTime(7);
                            String uid=loginFile.getOtherUid(7);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==8 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(8);
                            Long expiresTime=loginFile.getExpiresTime(8);
                            String uid=loginFile.getOtherUid(8);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==9 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(9);
                            Long expiresTime=loginFile.getExpiresTime(9);
                            String uid=loginFile.getOtherUid(9);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==10 && "sina".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(10);
                            Long expiresTime=loginFile.getExpiresTime(10);
                            String uid=loginFile.getOtherUid(10);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("sina");
                            ClassStore.accessToken.setPlat("sina");
                            if (ClassStore.accessToken.isSessionValid()) {
                                SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
                                sinaNickListener.fetchNick();
                            } else {
                                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==1 && "tencent".equals(plat)){
                    // Tencent rows follow the same path as sina rows, but they tag the token with
                    // plat tencent, fetch the nick through TencentNick and reauthorize through
                    // TencentWeibo with TencentAuthDialogListener. Slots 2 to 10 again differ only
                    // in the literal slot number.
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(1);
                            Long expiresTime=loginFile.getExpiresTime(1);
                            String uid=loginFile.getOtherUid(1);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                // The tencent app key and redirect URL come from LoginParams and
                                // are read at tap time.
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==2 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(2);
                            Long expiresTime=loginFile.getExpiresTime(2);
                            String uid=loginFile.getOtherUid(2);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==3 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(3);
                            Long expiresTime=loginFile.getExpiresTime(3);
                            String uid=loginFile.getOtherUid(3);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==4 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(4);
                            Long expiresTime=loginFile.getExpiresTime(4);
                            String uid=loginFile.getOtherUid(4);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==5 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(5);
                            Long expiresTime=loginFile.getExpiresTime(5);
                            String uid=loginFile.getOtherUid(5);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==6 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(6);
                            Long expiresTime=loginFile.getExpiresTime(6);
                            String uid=loginFile.getOtherUid(6);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==7 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(7);
                            Long expiresTime=loginFile.getExpiresTime(7);
                            String uid=loginFile.getOtherUid(7);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==8 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(8);
                            Long expiresTime=loginFile.getExpiresTime(8);
                            String uid=loginFile.getOtherUid(8);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==9 && "tencent".equals(plat)){
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(9);
                            Long expiresTime=loginFile.getExpiresTime(9);
                            String uid=loginFile.getOtherUid(9);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
                else if(i==10 && "tencent".equals(plat)){
                    // Slot 10, the top row, ends the chain. A row whose plat is not local, sina or
                    // tencent reaches no branch and stays without a click listener.
                    grey_bg_history_rl.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CommonProgressDialog.progressDialog.show();
                            String accessToken=loginFile.getAccess_token(10);
                            Long expiresTime=loginFile.getExpiresTime(10);
                            String uid=loginFile.getOtherUid(10);
                            ClassStore.accessToken = new Oauth2AccessToken(accessToken, "0",uid);
                            ClassStore.accessToken.setExpiresTime(expiresTime);
                            ClassStore.accessToken.setPlat("tencent");
                            if (ClassStore.accessToken.isSessionValid()) {
                                TencentNick tencentNick=new TencentNick(context,relativeLayout);
                                tencentNick.fetchNick();
                            } else {
                                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
                            }
                        }
                    });
                }
            }
        }
        // Sizing runs after the rows are added and before the listeners are attached. Both steps
        // search relativeLayout for views of the layout inflated above, so they depend on that
        // inflate.
        setLoginHistory(grey_bg_history_rl);
        addListener_loginHistory();
    }

    /**
     * Places the fixed parts of the inflated layout: background, top bar with logo and manage
     * button, middle panel with title, white box, scroll view, history title and row list, and the
     * three login icons. Each view is found by resource name, so each name must exist in
     * "loginhistory"; otherwise the first call on the null result throws.
     */
    public void setLoginHistory(View grey_bg_history_rl) {
        ImageView imageViewBg = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("bg_h", "id", LoginParams.packageName));
        // CENTER_CROP scales the background uniformly until it covers its whole box and crops the
        // overflow. The other images use FIT_CENTER so that they are shown whole.
        imageViewBg.setScaleType(ScaleType.CENTER_CROP);
        layout.commonLayout(imageViewBg, -1f, -1f, 0f, 0f, 0f, 0f, RelativeLayout.CENTER_IN_PARENT, -2, -3, -4);

        RelativeLayout relativeLayoutFirstPart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("firstPart", "id", LoginParams.packageName));
        // firstPart is anchored to the top left. middlePart is later placed BELOW it, so the two
        // must stay children of the same RelativeLayout.
        layout.commonLayout(relativeLayoutFirstPart, -1f, -2f, 0f, 0f, 0f, 0f, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, 0, 0);

        ImageView imageViewLogo = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("taomeemobile_h", "id", LoginParams.packageName));
        // The logo is pinned to the top left of its parent and scaled to fit whole inside its box.
        imageViewLogo.setScaleType(ScaleType.FIT_CENTER);
        layout.commonLayout(imageViewLogo, 218f, 73f, 25f, 25f, 0f, 0f, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

        // Unlike the other views, the manage button goes through commonImageLayout and has its
        // padding reset to zero first. FIT_END scales the image to fit and aligns it to the end of
        // its box.
        ImageView imageViewManage = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("management_account", "id", LoginParams.packageName));
        imageViewManage.setScaleType(ScaleType.FIT_END);
        layout.paddingLayout(imageViewManage, 0f, 0f, 0f, 0f);
        layout.commonImageLayout(imageViewManage, 220f, 75f, 0f, 36f, 0f, 0f, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

        RelativeLayout rLayoutMiddlePart = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("middlePart", "id", LoginParams.packageName));
        // The BELOW rule uses the id resolved from "firstPart". RelativeLayout ignores a rule
        // whose anchor is not a sibling, so moving either view to another parent silently drops
        // this placement.
        layout.commonLayout(rLayoutMiddlePart, 631f, 511f, 0f, 6f, 0f, 0f, RelativeLayout.CENTER_HORIZONTAL, -2, RelativeLayout.BELOW, context.getResources().getIdentifier("firstPart", "id", LoginParams.packageName));

        ImageView imageViewTitle = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("login_game_h", "id", LoginParams.packageName));
        // The title image is centered at the top of its parent. The white box and the sina icon
        // name it as their BELOW anchor.
        imageViewTitle.setScaleType(ScaleType.FIT_CENTER);
        layout.commonLayout(imageViewTitle, 277f, 62f, 0f, 0f, 0f, 0f, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

        RelativeLayout scrollBg = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("whitebox_c", "id", LoginParams.packageName));
        // The white box is placed BELOW the title found under "login_game_h", whose id is resolved
        // again by name here.
        layout.commonLayout(scrollBg, 628f, 303f, 0f, 17f, 0f, 0f, RelativeLayout.CENTER_HORIZONTAL, -2, RelativeLayout.BELOW,
            context.getResources().getIdentifier("login_game_h", "id", LoginParams.packageName));

        ScrollView scrollView = (ScrollView) relativeLayout.findViewById(context.getResources().getIdentifier("scrollPart", "id", LoginParams.packageName));
        // The scroll view is centered in its parent and given a fixed size through CommonLayout.
        layout.commonLayout(scrollView, 552f, 256f, 0f, 0f, 0f, 0f, RelativeLayout.CENTER_IN_PARENT, -2, -3, -4);

        ImageView imageViewHisTitle = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("login_history_h", "id", LoginParams.packageName));
        // The history title sits at the top left of its parent and is the anchor for the row list
        // placed under it.
        imageViewHisTitle.setScaleType(ScaleType.FIT_CENTER);
        layout.commonLayout(imageViewHisTitle, 126f, 30f, 0f, 0f, 0f, 0f, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, -3, -4);

        LinearLayout linearLayout = (LinearLayout) relativeLayout.findViewById(context.getResources().getIdentifier("scrollL", "id", LoginParams.packageName));
        // The row list is placed BELOW the history title. Its rows were added before this call,
        // and replacing its layout parameters does not remove them.
        layout.commonLayout(linearLayout, -1f, -2f, 0f, 5f, -1f, -2f, 0, 0, RelativeLayout.BELOW, context.getResources().getIdentifier("login_history_h", "id", LoginParams.packageName));

        RelativeLayout relativeLayoutIcon = (RelativeLayout) relativeLayout.findViewById(context.getResources().getIdentifier("iconPart", "id", LoginParams.packageName));
        // The icon strip is centered horizontally and aligned to the bottom of its parent.
        layout.commonLayout(relativeLayoutIcon, 324f, 123f, 0f, 13f, 0f, 0f, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM, -3, -4);

        ImageView imageViewSina = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("sina_h", "id", LoginParams.packageName));
        imageViewSina.setScaleType(ScaleType.FIT_CENTER);
        // The three login icons share one size and are aligned left, centered and right, in the
        // order sina, tencent, local. The sina icon also carries a BELOW rule on the title, which
        // takes effect only if the title is its sibling.
        layout.commonLayout(imageViewSina, 92f, 123f, 0f, 0f, 0f, 0f, RelativeLayout.ALIGN_PARENT_LEFT, -2, RelativeLayout.BELOW,
            context.getResources().getIdentifier("login_game_h", "id", LoginParams.packageName));

        ImageView imageViewTencent = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("tencent_h", "id", LoginParams.packageName));
        imageViewTencent.setScaleType(ScaleType.FIT_CENTER);
        layout.commonLayout(imageViewTencent, 92f, 123f, 0f, 0f, 0f, 0f, RelativeLayout.CENTER_IN_PARENT, -2, -3, -4);

        ImageView imageViewLocal = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("local_h", "id", LoginParams.packageName));
        imageViewLocal.setScaleType(ScaleType.FIT_CENTER);
        layout.commonLayout(imageViewLocal, 92f, 123f, 0f, 0f, 0f, 0f, RelativeLayout.ALIGN_PARENT_RIGHT, -2, -3, -4);
    }

    /**
     * Wires the four image buttons and the test button of the inflated layout. Every lookup is by
     * resource name, so this must run after showLoginHistory's inflate, which calls it last.
     */
    public void addListener_loginHistory() {
        // The local icon depends on loginFile's local-login flag. When it is set, the icon shows
        // the progress dialog and fetches the user id. Otherwise it opens LocalLoginPage in the
        // same container.
        ImageView icon_phone = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("local_h", "id", LoginParams.packageName));
        icon_phone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (loginFile.getIsLocalLogined()) {
                    CommonProgressDialog.progressDialog.show();
                    LocalUserId localUserId = new LocalUserId(context, relativeLayout);
                    localUserId.fetchUserid();
				} else {
					// LocalLoginPage receives a new LoginFile built from the context, not this
					// page's loginFile.
					new LocalLoginPage(context, relativeLayout, new LoginFile(context)).showLocalLogin();
				}
            }
        });

        ImageView icon_sina = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("sina_h", "id", LoginParams.packageName));
        // The sina and tencent icons always start a new authorization, unlike history rows, which
        // try the saved token first. Each auth listener gets the shared container and this page's
        // loginFile.
        icon_sina.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, loginFile));
            }
        });

        ImageView icon_tencent = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("tencent_h", "id", LoginParams.packageName));
        icon_tencent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same flow as the sina icon, using the tencent key, redirect URL and listener
                // from LoginParams.
                TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                tencentWeibo.authorize(context, new TencentAuthDialogListener(context, relativeLayout, loginFile));
            }
        });

        ImageView mngAcc = (ImageView) relativeLayout.findViewById(context.getResources().getIdentifier("management_account", "id", LoginParams.packageName));
        // MyAccountPage gets the same container and loginFile. This page keeps no state of its own
        // beyond those references, so showing it again only takes another call to
        // showLoginHistory.
        mngAcc.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                new MyAccountPage(context, relativeLayout, loginFile).showMyaccount();
            }
        });

        // The button must exist in "loginhistory" under the id "test", since both the hiding and
        // the listener call on it.
        Button testButton=(Button) relativeLayout.findViewById(context.getResources().getIdentifier("test", "id", LoginParams.packageName));
        // The test sign-in takes any typed user id unchecked, so only a debuggable build has it.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) testButton.setVisibility(View.GONE);
        else testButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Replaces the whole page with the "test" layout. The history rows and icons are
                // discarded.
                relativeLayout.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The "test" layout is resolved by name like the others. FILL_PARENT parameters
                // make it cover the container, unlike the WRAP_CONTENT used for the history
                // layout.
                View view = inflater.inflate(context.getResources().getIdentifier("test", "layout", LoginParams.packageName), null);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                relativeLayout.addView(view, layoutParams);
                // The ok button and edit field are looked up in the newly inflated layout and are
                // final so that the inner listener can use them.
                final Button okButton=(Button) relativeLayout.findViewById(context.getResources().getIdentifier("ok", "id", LoginParams.packageName));
                final EditText editText=(EditText) relativeLayout.findViewById(context.getResources().getIdentifier("edit", "id", LoginParams.packageName));
                okButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String info=editText.getText().toString();
                        // The typed text goes into the map under the key userid exactly as
                        // entered, with no trimming or check.
                        Map<String,Object> map=new HashMap<String,Object>();
                        map.put("userid", info);
                        // Input is shut off, focus is cleared and the soft keyboard is hidden
                        // through the edit field's window token before control is handed on.
                        editText.setInputType(InputType.TYPE_NULL);
                        editText.clearFocus();
                        // The map is then passed to onComplete on the context cast to
                        // RedirectListener. A context that does not implement that interface
                        // throws ClassCastException at this point.
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        ((RedirectListener)context).onComplete(map);
                    }
                });
            }
        });
    }
}
