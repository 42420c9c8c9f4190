/*
 * Tests the UC channel through tocpp, with the UCGameSDK statics set to choose the SDK's answers
 * and a pay server started once for the class. Each test resets the pay server, the SDK and the
 * native log, then start() selects the UC source and launches CaiZhuActivity. The tests cover SDK
 * setup with the game's fixed ids, a retry when setup fails, delayed and failed sign-ins, and
 * payment. In a payment test the first synPay only signs the user in and a second synPay opens the
 * SDK payment, whose answer decides the order's status on the pay server.
 */
package com.platform.uc;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.platform.base.BuyInfo;
import com.platform.tocpp.tocpp;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NativeLog;
import standin.PayServer;
import standin.Servers;

/** The UC channel: the game activity started with the UC source, the game's calls through tocpp. */
@RunWith(RobolectricTestRunner.class)
public class UCTest {
	/**
	 * The backing servers are started once for the whole class, and setUp only resets their data
	 * between tests.
	 */
	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		PayServer.reset();
		UCGameSDK.reset();
		NativeLog.clear();
	}

	private static void start() {
		// The source is set inside start(), so a test can set up UCGameSDK first and have those
		// settings in place when the activity starts.
		TestSupport.setSource("mobile_android_uc");
		Robolectric.buildActivity(CaiZhuActivity.class).setup();
		// Drains the main looper so the SDK setup posted during startup has run before start()
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The native log is read as text, so this is a substring check: the prefix
	 * "loginSuccess(uid=u5" matches whatever follows in the call.
	 */
	private static boolean received(String call) {
		return NativeLog.calls().contains(call);
	}

	/** An order of the second package made on the pay server for the account "u1". */
	private static BuyInfo order() throws Exception {
		PayServer.addAccount("u1", "");
		UserService.instance().setAccessToken(PayServer.issueToken("u1"));
		UserService.instance().setUid("u1");
		WeldeFenContext.instance().getPayProxy().resetCachedGoldPackage();
		return WeldeFenContext.instance().getPayProxy().requestOrder(WeldeFenContext.instance().getPayProxy().getGoldPackage().get(1));
	}

	@Test
	public void startSetsUpSdkAndFailedSetUpIsRetriedAtNextCall() {
		// Startup setup is made to fail. The activity must still record the game's cp, game and
		// server ids in the SDK parameters.
		UCGameSDK.initFails = true;
		start();
		GameParamInfo g = UCGameSDK.defaultSDK().params;
		assertEquals(20075, g.cpId);
		assertEquals(118537, g.gameId);
		assertEquals(1320, g.serverId);
		UCGameSDK.initFails = false;
		UCGameSDK.signInAs("u5");
		// Once setup can succeed, this next call is expected to redo it and then sign u5 in.
		tocpp.synPay(new BuyInfo());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(received("loginSuccess(uid=u5"));
	}

	@Test
	public void loginPaySignsInAfterDelay() {
		UCGameSDK.signInAs("u7");
		start();
		tocpp.login_pay();
		// Even after the main looper is drained, no loginSuccess has arrived yet, which shows the
		// sign-in is delayed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(received("loginSuccess"));
		// The later call appears in the log with a "native: " prefix. It also has to set the uid
		// in UserService.
		waitFor("loginSuccess", () -> received("native: loginSuccess(uid=u7"));
		assertEquals("u7", UserService.instance().getUid());
	}

	@Test
	public void loginFailureCodeGivesLoginFail() {
		start();
		// No account was signed in through UCGameSDK, so the SDK answers with a failure that must
		// reach the game as loginFail().
		tocpp.login_pay();
		waitFor("loginFail", () -> received("native: loginFail()"));
		assertFalse(received("loginSuccess"));
	}

	@Test
	public void loginNotInitialisedInitsAndSignsInAgain() {
		// Startup setup fails, so the login below first meets an SDK that is not set up. It is
		// expected to set it up and sign in again.
		UCGameSDK.initFails = true;
		start();
		UCGameSDK.initFails = false;
		UCGameSDK.signInAs("u8");
		tocpp.login_pay();
		waitFor("loginSuccess", () -> received("native: loginSuccess(uid=u8"));
	}

	@Test
	public void synPaySignsInFirstThenPaysAndUnpaidCancelsOrder() throws Exception {
		start();
		UCGameSDK.signInAs("u1");
		BuyInfo order = order();
		tocpp.synPay(order);
		// The first synPay only signs the user in, so no SDK payment has been opened yet.
		waitFor("sign-in", () -> received("loginSuccess(uid=u1"));
		assertNull(UCGameSDK.defaultSDK().payment);
		// The second synPay opens the payment. With no paid answer set up, the pay server is
		// expected to mark the order cancelled.
		tocpp.synPay(order);
		waitFor("cancel", () -> "cancelled".equals(PayServer.ORDERS.get(order.getSerial()).status));
		PaymentInfo p = UCGameSDK.defaultSDK().payment;
		// The SDK payment carries the order serial as custom info, and the test expects the second
		// package to cost 30 on server 1320.
		assertEquals(order.getSerial(), p.customInfo);
		assertEquals(30f, p.amount, 0);
		assertEquals(1320, p.serverId);
	}

	@Test
	public void paidAnswerLeavesOrderPending() throws Exception {
		start();
		UCGameSDK.signInAs("u1");
		// The SDK answers paid, so the channel must leave the order for the pay server to settle
		// and must not cancel it.
		UCGameSDK.paid = true;
		BuyInfo order = order();
		tocpp.synPay(order);
		waitFor("sign-in", () -> received("loginSuccess(uid=u1"));
		tocpp.synPay(order);
		waitFor("payment", () -> UCGameSDK.defaultSDK().payment != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Gives any background update that might still be running 300 ms to reach the server
		// before the test asserts the status is still pending.
		Thread.sleep(300);
		assertEquals("pending", PayServer.ORDERS.get(order.getSerial()).status);
	}

	@Test
	public void openUserProfileOpensUserCentre() {
		start();
		tocpp.openUserProfile("u1", "pw", "token");
		// Opening the user profile on this channel is expected to open the SDK's user centre
		// exactly once.
		waitFor("user centre", () -> UCGameSDK.defaultSDK().userCenterOpens == 1);
	}
}
