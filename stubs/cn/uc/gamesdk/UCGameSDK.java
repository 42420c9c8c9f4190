// Stand-in for the UC game SDK's UCGameSDK: init, login, user centre and pay. Answers come on the
// main looper, as after a person's action on the SDK's screens. Tests: signInAs(sid) names the user
// whose session id login hands out (none named: login answers -200, failed); initFails = true makes
// init answer -100; paid = true makes pay succeed (else the person leaves the pay screen, -500);
// reset() forgets the session and the switches. params, payment and userCenterOpens show tests what
// init, pay and the user centre were given.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	private static final int OK = 0, NO_INIT = -10, NO_LOGIN = -11, INIT_FAIL = -100, LOGIN_FAIL = -200, PAY_EXIT = -500;
	public static boolean initFails, paid;
	private static String namedSid;
	private static UCGameSDK sdk = new UCGameSDK();

	public GameParamInfo params;
	public PaymentInfo payment;
	public int userCenterOpens;
	private boolean inited;
	private String sid;
	private int orders;

	public static UCGameSDK defaultSDK() { return sdk; }

	public static void signInAs(String sid) { namedSid = sid; }

	public static void reset() { namedSid = null; initFails = paid = false; sdk = new UCGameSDK(); }

	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

	private static void check(Object l) throws UCCallbackListenerNullException {
		if (l == null) throw new UCCallbackListenerNullException();
	}

	public void setUIStyle(UCUIStyle style) {}

	public void initSDK(Activity a, UCLogLevel level, boolean debug, GameParamInfo g, final UCCallbackListener<String> l) throws UCCallbackListenerNullException {
		check(l);
		params = g;
		final boolean fail = initFails;
		post(() -> {
			inited = !fail;
			l.callback(fail ? INIT_FAIL : OK, fail ? "init failed" : "init ok");
		});
	}

	public void login(Activity a, final UCCallbackListener<String> l) throws UCCallbackListenerNullException {
		check(l);
		post(() -> {
			if (!inited) l.callback(NO_INIT, null);
			else if (namedSid == null) l.callback(LOGIN_FAIL, null);
			else l.callback(OK, sid = namedSid);
		});
	}

	public String getSid() { return sid; }

	/** Calls back as the person leaves the user centre. */
	public void enterUserCenter(Activity a, final UCCallbackListener<String> l, ExInfo ex) throws UCCallbackListenerNullException {
		check(l);
		userCenterOpens++;
		post(() -> l.callback(!inited ? NO_INIT : sid == null ? NO_LOGIN : OK, null));
	}

	public void pay(Activity a, PaymentInfo p, final UCCallbackListener<OrderInfo> l) throws UCCallbackListenerNullException {
		check(l);
		payment = p;
		final boolean ok = paid;
		post(() -> {
			if (!inited) l.callback(NO_INIT, null);
			else if (sid == null) l.callback(NO_LOGIN, null);
			else if (ok) l.callback(OK, new OrderInfo(String.valueOf(++orders)));
			else l.callback(PAY_EXIT, null);
		});
	}
}
