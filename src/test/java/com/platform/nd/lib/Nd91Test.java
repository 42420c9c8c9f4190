/*
 * Drives the 91 channel under Robolectric the way the native game would, by calling tocpp or the
 * Nd91 classes on a running CaiZhuActivity. Each test first resets the NdCommplatform statics and
 * the native call log and selects the 91 source, then sets NdCommplatform knobs such as signInAs,
 * loginError, unpaidCode, paid and versionResult to choose how the SDK will answer. Results are
 * read from three places: NativeLog's record of calls back into native code, toasts captured by
 * ShadowToast, and NdCommplatform fields such as opened.
 */
package com.platform.nd.lib;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.platform.RUtils;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.tocpp.tocpp;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.NativeLog;
import standin.PayServer;

/** The 91 channel: the game activity started with the 91 source, the game's calls made through tocpp. */
@RunWith(RobolectricTestRunner.class)
public class Nd91Test {
	/**
	 * Access token for the account ann on the pay server. Only the tests that send orders or share
	 * reports to that server use it.
	 */
	private String token;

	@Before
	public void setUp() {
		token = TestSupport.annOnPayServer();
		// SDK answers and the native call log live in static state, so each is cleared here to
		// keep one test's settings out of the next.
		NdCommplatform.reset();
		NativeLog.clear();
		// Every test calls start() after this, so each activity is launched with the 91 source
		// already chosen.
		TestSupport.setSource("mobile_android_91");
	}

	private static CaiZhuActivity start() {
		// setup() takes the activity through create, start and resume.
		CaiZhuActivity a = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		// Runs the work posted to the main looper during startup, so the SDK's startup answers are
		// handled before the test goes on.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Builds a game order with the given serial and price. The count is left at its default.
	 */
	private static BuyInfo order(String serial, double price) {
		BuyInfo b = new BuyInfo();
		b.setSerial(serial);
		b.setProductName("60宝石");
		b.setProductPrice(price);
		return b;
	}

	private static void settle() {
		// The condition is already true, so any pause here comes only from waitFor itself. It
		// gives queued SDK answers a chance to run before the asserts.
		waitFor("sdk answers", () -> true);
	}

	@Test
	public void startRegistersAndChecksVersion() {
		// With a version result of 5 the activity finishes during start.
		NdCommplatform.versionResult = 5;
		assertTrue(start().isFinishing());
		// versionResult is still 5 here. The extra versionCode of -2 keeps the activity open and
		// shows the network-error toast.
		NdCommplatform.versionCode = -2;
		assertFalse(start().isFinishing());
		assertTrue(ShadowToast.showedToast("网络异常或者服务端出错"));
	}

	@Test
	public void loginSetsUserAndTellsGame() {
		start();
		NdCommplatform.signInAs("91001", "Ann");
		tocpp.login_pay();
		// NativeLog.calls() is used as text, so contains is a substring match. The test waits
		// until the uid and nickname pair appears in the log.
		waitFor("login", () -> NativeLog.calls().contains("loginSuccess(uid=91001, nickName=Ann)"));
		assertEquals("91001", UserService.instance().getUid());
	}

	@Test
	public void loginCancelOnlyLogsAndFailureTellsGame() {
		start();
		// No account is signed in, so the SDK reports a cancelled login.
		tocpp.login_pay();
		settle();
		// The substring "login" matches both loginSuccess and loginFail, so a cancel must send no
		// login call at all to native code.
		assertFalse(NativeLog.calls().contains("login"));
		// An error code of -1 makes the next login fail, and that failure is expected to reach the
		// game as loginFail().
		NdCommplatform.loginError = -1;
		tocpp.login_pay();
		waitFor("fail", () -> NativeLog.calls().contains("loginFail()"));
	}

	@Test
	public void guestLoginAndRegist() {
		start();
		Nd91_Connection c = (Nd91_Connection) Pay_Connection.Instance;
		// Called before any guest sign-in. It only shows a toast and leaves the login state
		// unchanged.
		c.guestRegist();
		assertTrue(ShadowToast.showedToast("非游客登陆状态 "));
		NdCommplatform.signInAsGuest("g7", "Guest");
		c.guestLogin();
		waitFor("guest", () -> NativeLog.calls().contains("loginSuccess(uid=g7, nickName=Guest)"));
		// After the guest login, guestRegist is expected to end with an account login, which the
		// final assert reads back from the SDK.
		c.guestRegist();
		settle();
		assertEquals(NdLoginStatus.AccountLogin, NdCommplatform.getInstance().ndGetLoginStatus());
	}

	@Test
	public void synPaySignsInFirstThenUnpaidReachesGameAndQueryShowsIt() {
		start();
		NdCommplatform.signInAs("91001", "Ann");
		// The user is not signed in yet, so synPay signs in first. With no payment set up the
		// order then comes back unpaid and is sent to the game as a cancel with the same order and
		// serial number.
		tocpp.synPay(order("S1", 6));
		waitFor("cancel", () -> NativeLog.calls().contains("synPayCancle(orderNo=S1, serialNo=S1)"));
		assertTrue(NativeLog.calls().contains("loginSuccess(uid=91001"));
		// Querying the result of that unpaid order is expected to end with the order-failed toast.
		Nd91_SynPay.Instance().checkResult();
		settle();
		assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void synPayLoginCancelCancelsOrderOnPayServer() throws Exception {
		start();
		UserService.instance().setUid("ann");
		UserService.instance().setAccessToken(token);
		// Creates a real order on the pay server for ann, so the server can record it as
		// cancelled. reqeustOrder is the API's own spelling.
		String no = WeldeFenContext.instance().getWebApi().reqeustOrder(token, "ann", "1", "91").getString("orderNO");
		tocpp.synPay(order(no, 6));
		waitFor("cancelled", () -> PayServer.ORDERS.get(no).status.equals("cancelled"));
		// A cancelled login must not send any synPay-prefixed call (success, fail or cancel) to
		// the game.
		assertFalse(NativeLog.calls().contains("synPay"));
	}

	@Test
	public void orderChecksRefuseBadOrders() {
		start();
		NdCommplatform.signInAs("91001", "Ann");
		tocpp.login_pay();
		settle();
		// Each row holds a serial, a unit price, a count and the toast that is expected. The rows
		// cover a blank serial, a price of 0.009 (below 0.01), a count of 0, and 1000 × 1001 =
		// 1,001,000 in one payment (above 1,000,000).
		String[][] cases = { { " ", "6", "1", "订单号不能为空" }, { "S", "0.009", "1", "商品单价不能小于0.01个91豆" },
				{ "S", "6", "0", "商品单价不能为空" }, { "S", "1000", "1001", "单笔交易额不能大于1000000个91豆" } };
		for (String[] c : cases) {
			NdBuyInfo b = new NdBuyInfo();
			b.setSerial(c[0]);
			b.setProductPrice(Double.parseDouble(c[1]));
			b.setCount(Integer.parseInt(c[2]));
			// Goes straight to Nd91_SynPay.pay with an NdBuyInfo and skips tocpp, so that only the
			// order checks are exercised.
			Nd91_SynPay.Instance().pay(b);
			settle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(NativeLog.calls().contains("synPay"));
	}

	@Test
	public void payResultCodesMapToGameCalls() {
		start();
		NdCommplatform.signInAs("91001", "Ann");
		// For these two unpaid codes the test expects nothing to be sent to the game, which the
		// assert after the loop checks.
		int[] silent = { -6004, -4004 };
		for (int code : silent) {
			NdCommplatform.unpaidCode = code;
			tocpp.synPay(order("Q" + code, 6));
			settle();
		}
		assertFalse(NativeLog.calls().contains("synPay"));
		// These codes must each produce synPayFail(). The log is cleared on each pass so that
		// every code has to produce its own call.
		for (int code : new int[] { -18003, -1 }) {
			NativeLog.clear();
			NdCommplatform.unpaidCode = code;
			tocpp.synPay(order("F" + code, 6));
			waitFor("fail", () -> NativeLog.calls().contains("synPayFail()"));
		}
		// With paid set, the query that follows ends with the success toast that names the product
		// and a synPaySuccess call to the game.
		NdCommplatform.paid = true;
		tocpp.synPay(order("P", 6));
		Nd91_SynPay.Instance().checkResult();
		settle();
		assertEquals("订单支付成功,商品名称为：60宝石", ShadowToast.getTextOfLatestToast());
		assertTrue(NativeLog.calls().contains("synPaySuccess"));
	}

	@Test
	public void profileFeedbackShareAndLogoutUse91Calls() throws Exception {
		CaiZhuActivity a = start();
		tocpp.openUserProfile("ann", "pw", token);
		assertEquals("platform", NdCommplatform.opened);
		tocpp.openFeedBack("ann", "pw", token);
		assertEquals("feedback", NdCommplatform.opened);
		// Writes a real 4×4 PNG into the cache directory so share has a readable picture file.
		File png = new File(a.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tocpp.share(png.getPath(), "ann", "pw", token, 3);
		// For score type 3 the share dialog is opened with the text from the nd_share_score string
		// resource.
		assertEquals("share:" + a.getString(RUtils.getStringId("nd_share_score")), NdCommplatform.opened);
		// The share report reaches the pay server asynchronously, so the test waits for exactly
		// one recorded share.
		waitFor("share report", () -> PayServer.SHARES.size() == 1);
		NdCommplatform.signInAs("91001", "Ann");
		tocpp.login_pay();
		settle();
		// The account has to be signed in first so that logout has a session to end. The SDK is
		// then expected to be logged out and a toast asks the user to log in again.
		tocpp.logout("ann", "pw", token);
		assertFalse(NdCommplatform.getInstance().isLogined());
		assertEquals("您已成功登出， 请重新登陆", ShadowToast.getTextOfLatestToast());
	}
}
