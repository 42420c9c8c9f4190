/*
 * Exercises the gold store screens against PayServer: the start screen's billing button, the
 * package list, order confirmation, paying from balance, the result screen and invoices. setUp
 * gives every test a reset pay server holding account ann and its token; openStore builds
 * PackageActivity for that account and waits on its list, and confirm() clicks a package row and
 * builds the confirmation screen from the intent the store started. Server data arrives after
 * setup, so each step polls with waitFor before reading views.
 */
package com.weldefen;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MetaData;
import com.platform.RUtils;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.InvoiceActivity;
import com.weldefen.view.billing.OrderConfirmActivity;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.view.billing.PayResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

/** The gold store screens, started as WeldeFenActivity and tocpp.openStore start them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * The token issued for ann in setUp, put into intents and UserService as a valid access token.
	 */
	private String token;

	@Before
	public void setUp() {
		token = TestSupport.annOnPayServer();
		Robolectric.buildActivity(WeldeFenActivity.class).setup();
	}

	private static String text(View root, String id) {
		// Views are found by id name through RUtils rather than by generated id constants.
		return ((TextView) root.findViewById(RUtils.getViewId(id))).getText().toString();
	}

	private PackageActivity openStore() {
		Intent i = new Intent().putExtra("screenName", "ann").putExtra("passwd", "pw").putExtra("accessToken", token);
		PackageActivity store = Robolectric.buildActivity(PackageActivity.class, i).setup().get();
		ListView list = store.findViewById(RUtils.getViewId("hl_package_list"));
		// Packages load from the server after setup, so the list is polled until its adapter has
		// at least one row.
		waitFor("packages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return store;
	}

	@Test
	public void startScreenButtonOpensStore() {
		ActivityController<WeldeFenActivity> controller = Robolectric.buildActivity(WeldeFenActivity.class).setup();
		WeldeFenActivity start = controller.get();
		start.findViewById(RUtils.getViewId("hl_billing_item")).performClick();
		// The billing button starts the store and finishes the start screen; one gold balance
		// listener is registered, and destroying the activity leaves none.
		assertEquals(PackageActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
		assertEquals(1, WeldeFenContext.instance().getPayProxy().getGoldBalanceListener().size());
		controller.destroy();
		assertTrue(WeldeFenContext.instance().getPayProxy().getGoldBalanceListener().isEmpty());
	}

	@Test
	public void storeListsServerPackages() {
		// Marks package 4 as already charged for ann before the store loads.
		PayServer.account("ann").chargedPackages.add("4");
		PackageActivity store = openStore();
		ListView list = store.findViewById(RUtils.getViewId("hl_package_list"));
		assertEquals(PayServer.PACKAGES.size(), list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The first row shows price 6元, 60 gems and the tip 首充双倍 (first charge doubled); row 3 is
		// an event package whose time-left text starts with 剩 (remaining).
		assertEquals("6元", text(first, "hl_package_price"));
		assertEquals("60", text(first, "hl_package_gem"));
		assertEquals("首充双倍", text(first, "hl_bouns_tip"));
		View event = list.getAdapter().getView(3, null, list);
		assertTrue(text(event, "hl_event_left").startsWith("剩"));
	}

	@Test
	public void unreachableServerShowsToast() {
		String host = MetaData.PayHostName;
		MetaData.PayHostName = "127.0.0.2";
		try {
			WeldeFenContext.instance().init(RuntimeEnvironment.getApplication());
			Intent i = new Intent().putExtra("screenName", "ann").putExtra("accessToken", token);
			Robolectric.buildActivity(PackageActivity.class, i).setup();
			waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		} finally {
			MetaData.PayHostName = host;
		}
	}

	private OrderConfirmActivity confirm(double balance, int row) {
		PayServer.setBalance("ann", balance);
		// The cached packages are dropped so the store fetches them again with the new balance in
		// place.
		WeldeFenContext.instance().getPayProxy().resetCachedGoldPackage();
		PackageActivity store = openStore();
		ListView list = store.findViewById(RUtils.getViewId("hl_package_list"));
		// Clicking a row starts OrderConfirmActivity, built from that intent; its cost field is
		// filled once the order details arrive.
		list.getAdapter().getView(row, null, list).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, next).setup().get();
		waitFor("order", () -> text(c.getWindow().getDecorView(), "hl_billing_cost").length() > 0);
		return c;
	}

	@Test
	public void confirmHidesPayButtonWhenBalanceTooLow() {
		OrderConfirmActivity c = confirm(1, 0);
		// A balance of 1 is below row 0's price, so the pay button is hidden and the balance text
		// says 余额不足 (insufficient balance).
		assertEquals(View.GONE, c.findViewById(RUtils.getViewId("hl_billing_confirm_pay")).getVisibility());
		assertTrue(text(c.getWindow().getDecorView(), "hl_billing_balance").contains("余额不足"));
	}

	@Test
	public void payFromBalanceMovesBalanceAndShowsResultThenInvoices() {
		// UserService carries the uid and token the pay call uses.
		UserService.instance().setUid("ann");
		UserService.instance().setAccessToken(token);
		OrderConfirmActivity c = confirm(100, 1);
		assertEquals(View.VISIBLE, c.findViewById(RUtils.getViewId("hl_billing_confirm_pay")).getVisibility());
		c.findViewById(RUtils.getViewId("hl_billing_confirm_pay")).performClick();
		waitFor("result", () -> shadowOf(c).peekNextStartedActivity() != null);
		// The balance drops from 100 to 70, so row 1 costs 30 when paid from balance.
		assertEquals(70.0, PayServer.account("ann").balance, 0.001);
		PayResultActivity r = Robolectric.buildActivity(PayResultActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		// 购买成功 means purchase successful; the invoice button opens InvoiceActivity listing this
		// one purchase with type 消费 (spending).
		assertTrue(text(r.getWindow().getDecorView(), "hl_pay_result_msg").startsWith("购买成功"));
		r.findViewById(RUtils.getViewId("hl_billing_view_invoice")).performClick();
		InvoiceActivity inv = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		ListView list = inv.findViewById(RUtils.getViewId("hl_invoice_list"));
		waitFor("invoices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("消费", text(list.getAdapter().getView(0, null, list), "hl_pay_invoice_type"));
	}

	@Test
	public void payFailureShowsFailureText() {
		UserService.instance().setUid("ann");
		// With a stale token the pay call fails and the result screen shows 购买失败，余额不足 (purchase
		// failed, insufficient balance), though the balance is 100.
		UserService.instance().setAccessToken("stale");
		OrderConfirmActivity c = confirm(100, 1);
		c.findViewById(RUtils.getViewId("hl_billing_confirm_pay")).performClick();
		waitFor("result", () -> shadowOf(c).peekNextStartedActivity() != null);
		PayResultActivity r = Robolectric.buildActivity(PayResultActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("购买失败，余额不足", text(r.getWindow().getDecorView(), "hl_pay_result_msg"));
	}

	@Test
	public void invoicesForTodayWeekAndAll() {
		long day = 86400000L, now = System.currentTimeMillis();
		// Invoices one second, three days and twenty days old: the default list shows two (the
		// week), today shows one and all shows three.
		PayServer.addInvoice("ann", 1, 6, now - 1000);
		PayServer.addInvoice("ann", 2, 30, now - 3 * day);
		PayServer.addInvoice("ann", 1, 98, now - 20 * day);
		UserService.instance().setUid("ann");
		UserService.instance().setAccessToken(token);
		InvoiceActivity inv = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
		ListView list = inv.findViewById(RUtils.getViewId("hl_invoice_list"));
		waitFor("week", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		inv.findViewById(RUtils.getViewId("hi_pay_type_today_btn")).performClick();
		waitFor("day", () -> list.getAdapter().getCount() == 1);
		inv.findViewById(RUtils.getViewId("hi_pay_type_all_btn")).performClick();
		waitFor("all", () -> list.getAdapter().getCount() == 3);
	}
}
