/*
 * Runs the gfan channel: the game starts with the mobile_android_gfan source, account 1001 holds a
 * PayServer token, and tocpp calls start SDK screens for a result. answer builds the started
 * screen, takes the result set up through LoginActivity.signInAs or PaymentsActivity.paid, and
 * hands it back to the game. Tests then check NativeLog callbacks, UserService and PayServer order
 * states, including the store path through PackageActivity and OrderConfirmActivity. setUp resets
 * the server, the log, both SDK switches and the cached gold package so no state carries between
 * tests.
 */
package com.platform.gfan.lib;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gfan.sdk.account.LoginActivity;
import com.gfan.sdk.payment.PaymentInfo;
import com.gfan.sdk.payment.PaymentsActivity;
import com.platform.RUtils;
import com.platform.base.BuyInfo;
import com.platform.tocpp.tocpp;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.OrderConfirmActivity;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.view.billing.PayResultActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.NativeLog;
import standin.PayServer;
import standin.Servers;

/** The Gfan channel: the game activity started with the Gfan source, the game's calls through tocpp. */
@RunWith(RobolectricTestRunner.class)
public class GfanTest {
	private CaiZhuActivity game;
	private String token;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		PayServer.reset();
		NativeLog.clear();
		// With uid 0 and no name the sign-in ends in loginFail; tests that need success set a uid
		// and name.
		LoginActivity.signInAs(0, null);
		PaymentsActivity.paid = false;
		TestSupport.setSource("mobile_android_gfan");
		game = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		PayServer.addAccount("1001", "");
		token = PayServer.issueToken("1001");
		UserService.instance().setUid("1001");
		UserService.instance().setAccessToken(token);
		// Drops packages cached by an earlier test so the package list is read again.
		WeldeFenContext.instance().getPayProxy().resetCachedGoldPackage();
	}

	/** Runs the SDK screen the game started for a result and hands its answer to the game; gives the start intent. */
	private Intent answer() throws Exception {
		// peek leaves the intent queued so the next line can take it.
		waitFor("SDK screen", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
		// setup runs the named SDK screen through its start, after which its result code and
		// intent are read.
		Activity sdk = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup().get();
		// Delivers that result to the game's onActivityResult, as the system would after the
		// screen finished.
		shadowOf(game).receiveResult(r.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		return r.intent;
	}

	private static String text(View root, String id) {
		return ((TextView) root.findViewById(RUtils.getViewId(id))).getText().toString();
	}

	private static String status(String orderNO) {
		// null when PayServer holds no order with this number.
		PayServer.Order o = PayServer.ORDERS.get(orderNO);
		return o == null ? null : o.status;
	}

	@Test
	public void loginOkSetsUserAndGameReceivesLoginSuccess() throws Exception {
		LoginActivity.signInAs(77, "ann");
		tocpp.login_pay();
		// The login runs through the SDK's LoginActivity; uid 77 and name ann reach the game and
		// UserService.
		assertEquals(LoginActivity.class.getName(), answer().getComponent().getClassName());
		assertTrue(NativeLog.calls().contains("native: loginSuccess(uid=77, nickName=ann)"));
		assertEquals("77", UserService.instance().getUid());
	}

	@Test
	public void loginNotOkGivesLoginFail() throws Exception {
		tocpp.login_pay();
		answer();
		assertTrue(NativeLog.calls().contains("native: loginFail()"));
		assertFalse(NativeLog.calls().contains("loginSuccess"));
	}

	@Test
	public void synPayCancelledCancelsOrderOnServer() throws Exception {
		// Package 1 of the game's gold list becomes a server order; its serial is what the SDK
		// receives as orderID.
		BuyInfo order = WeldeFenContext.instance().getPayProxy().requestOrder(WeldeFenContext.instance().getPayProxy().getGoldPackage().get(1));
		tocpp.synPay(order);
		PaymentInfo p = (PaymentInfo) answer().getSerializableExtra("com.mappn.sdk.paymentinfo");
		assertEquals(order.getSerial(), p.orderID);
		// The payment info carries the order's money of 300 and the package name.
		assertEquals(300, p.money);
		assertEquals("300宝石", p.payname);
		// With paid false the SDK answer is a cancel; the order turns cancelled on the server some
		// time later, hence the wait.
		waitFor("cancel", () -> "cancelled".equals(status(order.getSerial())));
	}

	@Test
	public void gamePaidPurchaseChargesOrdersPackage() throws Exception {
		BuyInfo order = WeldeFenContext.instance().getPayProxy().requestOrder(WeldeFenContext.instance().getPayProxy().getGoldPackage().get(1));
		PaymentsActivity.paid = true;
		tocpp.synPay(order);
		answer();
		waitFor("charge", () -> "paid".equals(status(order.getSerial())));
		// A paid order credits account 1001; 600 gems are expected after buying package 1.
		assertEquals(600, PayServer.account("1001").gems);
	}

	/** Opens the store as the game does, taps the first package and gives the order screen. */
	private OrderConfirmActivity confirm(PackageActivity[] store) {
		tocpp.openStore("1001", "", token);
		// openStore started PackageActivity from the game; it is built from that intent.
		store[0] = Robolectric.buildActivity(PackageActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		ListView list = store[0].findViewById(RUtils.getViewId("hl_package_list"));
		// waitFor polls until the list's adapter holds at least one package row.
		waitFor("packages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("6元", text(row, "hl_package_price"));
		// Tapping the row starts OrderConfirmActivity from the store.
		row.performClick();
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(store[0]).getNextStartedActivity()).setup().get();
		// A filled cost field marks the order as ready.
		waitFor("order", () -> text(c.getWindow().getDecorView(), "hl_billing_cost").length() > 0);
		return c;
	}

	@Test
	public void storeShowsGfanPricesAndNoBalance() {
		OrderConfirmActivity c = confirm(new PackageActivity[1]);
		// The cost must end with 6.0 and the balance block must be hidden for this channel.
		assertTrue(text(c.getWindow().getDecorView(), "hl_billing_cost").endsWith("6.0"));
		assertEquals(View.GONE, c.findViewById(RUtils.getViewId("hl_billing_balance_layout")).getVisibility());
	}

	@Test
	public void topUpPaidChargesOrderAndTellsStore() throws Exception {
		PackageActivity[] store = new PackageActivity[1];
		OrderConfirmActivity c = confirm(store);
		PaymentsActivity.paid = true;
		// The pay button starts the SDK payment screen.
		c.findViewById(RUtils.getViewId("hl_billing_wanttopay")).performClick();
		assertEquals(PaymentsActivity.class.getName(), answer().getComponent().getClassName());
		// The only order on the server is the one just placed, since setUp reset PayServer.
		String orderNO = PayServer.ORDERS.keySet().iterator().next();
		waitFor("charge", () -> "paid".equals(status(orderNO)));
		// After the charge the store screen starts PayResultActivity; this polls its started
		// intents for that start.
		waitFor("result screen", () -> {
			Intent i = shadowOf(store[0]).getNextStartedActivity();
			return i != null && PayResultActivity.class.getName().equals(i.getComponent().getClassName());
		});
	}
}
