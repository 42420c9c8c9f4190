// Stand-in for the 91 platform SDK's NdCommplatform: app registration, sign-in (account and guest),
// guest register, pay and pay-result query, version check, user centre, feedback, recharge, share
// and logout. Answers come on the main looper, as after a person's action on the SDK's screens.
// Tests: signInAs(uin, name) names the user (none named: sign-in answers cancelled, -12);
// signInAsGuest(uin, name) makes ndLoginEx sign in a guest; loginError != 0 makes sign-in fail with it;
// paid = true makes pay succeed (else it answers unpaidCode, default -18004: the person cancels);
// versionCode/versionResult set the version check answer (default 0/0: no new version; result 5 means
// the client is outdated; before initial() it fails, -1); opened holds the last screen opened.
package com.nd.commplatform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdPayResultInfo;

import java.util.HashMap;
import java.util.Map;

public class NdCommplatform {
	private static final int OK = 0, FAIL = -1, CANCEL = -12, PAY_CANCEL = -18004, NO_ORDER = -19032;
	public static int versionCode, versionResult, loginError, unpaidCode = PAY_CANCEL;
	public static boolean paid;
	public static String opened;
	private static String namedUin, namedNick;
	private static boolean namedGuest;
	private static NdCommplatform instance = new NdCommplatform();

	private NdAppInfo appInfo;
	private String uin, nick;
	private NdLoginStatus status = NdLoginStatus.NotLogin;
	private final Map<String, NdPayResultInfo> orders = new HashMap<String, NdPayResultInfo>();

	public static NdCommplatform getInstance() { return instance; }

	public static void signInAs(String uin, String nickName) { namedUin = uin; namedNick = nickName; namedGuest = false; }

	public static void signInAsGuest(String uin, String nickName) { signInAs(uin, nickName); namedGuest = true; }

	/** Forgets the named user, the session, the orders and the test switches. */
	public static void reset() { signInAs(null, null); paid = false; versionCode = versionResult = loginError = 0; unpaidCode = PAY_CANCEL; opened = null; instance = new NdCommplatform(); }

	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

	public void initial(int mode, NdAppInfo info) { appInfo = info; }

	public void ndLogin(Activity a, OnLoginProcessListener l) { login(l, false); }

	public void ndLoginEx(Activity a, OnLoginProcessListener l) { login(l, true); }

	private void login(final OnLoginProcessListener l, final boolean guestAllowed) {
		post(() -> {
			if (loginError != 0 || namedUin == null) { l.finishLoginProcess(loginError != 0 ? loginError : CANCEL); return; }
			uin = namedUin; nick = namedNick;
			status = guestAllowed && namedGuest ? NdLoginStatus.GuestLogin : NdLoginStatus.AccountLogin;
			l.finishLoginProcess(OK);
		});
	}

	/** Turns the guest session into an account with the same uin. */
	public void ndGuestRegist(Activity a, String hint, final OnLoginProcessListener l) {
		post(() -> {
			if (status != NdLoginStatus.GuestLogin) { l.finishLoginProcess(FAIL); return; }
			status = NdLoginStatus.AccountLogin;
			l.finishLoginProcess(OK);
		});
	}

	public String getLoginUin() { return uin; }

	public String getLoginNickName() { return nick; }

	public NdLoginStatus ndGetLoginStatus() { return status; }

	public boolean isLogined() { return status != NdLoginStatus.NotLogin; }

	public void ndAppVersionUpdate(Activity a, final NdCallbackListener<Integer> l) {
		final int code = appInfo == null ? FAIL : versionCode, result = versionResult;
		post(() -> l.callback(code, result));
	}

	public void ndEnterPlatform(int mode, Activity a) { opened = "platform"; }

	public void ndUserFeedback(Activity a) { opened = "feedback"; }

	public void ndEnterRecharge(int mode, String message, Activity a) { opened = "recharge"; }

	public void ndShareToThirdPlatform(Activity a, String text, Bitmap image) { opened = "share:" + text; }

	public void ndLogout(int mode, Activity a) { uin = nick = null; status = NdLoginStatus.NotLogin; }

	/** Returns FAIL at once when nobody is signed in; otherwise the outcome comes to l. */
	public int ndUniPayAsyn(final NdBuyInfo b, Activity a, final NdMiscCallbackListener.OnPayProcessListener l) {
		if (!isLogined()) return FAIL;
		final boolean ok = paid;
		post(() -> {
			orders.put(b.getSerial(), new NdPayResultInfo(ok, b.getProductName()));
			l.finishPayProcess(ok ? OK : unpaidCode);
		});
		return OK;
	}

	public void ndSearchPayResultInfo(final String serial, Activity a, final NdCallbackListener<NdPayResultInfo> l) {
		post(() -> {
			NdPayResultInfo r = orders.get(serial);
			l.callback(r == null ? NO_ORDER : OK, r);
		});
	}
}
