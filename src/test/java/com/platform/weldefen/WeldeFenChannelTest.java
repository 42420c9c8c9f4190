/*
 * Drives the WeldeFen channel, in which CaiZhuActivity runs and tocpp is the only way into Java.
 * Login goes through a platform web dialog and payment goes through a channel dialog that offers
 * Yeepay phone cards or Alipay. The pay and platform servers are started once for the class and
 * reset before each test, and YeepayPlugin.paid decides whether the plug-in reports a payment.
 * Some tests follow the store path, from PackageActivity to OrderConfirmActivity to the channel
 * dialog and on to PayResultActivity. Others check the channel's pieces on their own: the Alipay
 * order string and RSA signing, result checking, the secure-pay handler, the Yeepay HMAC check and
 * the Pay_Events listener bus.
 */
package com.platform.weldefen;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.android.app.AlixPayService;
import com.platform.RUtils;
import com.platform.alixpay.lib.AlixPay;
import com.platform.alixpay.lib.MobileSecurePayer;
import com.platform.alixpay.lib.ResultChecker;
import com.platform.alixpay.lib.Rsa;
import com.platform.base.BuyInfo;
import com.platform.base.OrderInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;
import com.platform.yeepay.lib.YeepayUtils;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.mobile.plat.error.WeldeFenMobilePlatError;
import com.weldefen.mobile.plat.net.WeldeFenDialog;
import com.weldefen.mobile.plat.net.WeldeFenMobilePlat;
import com.weldefen.mobile.plat.net.WeldeFenService;
import com.weldefen.mobile.plat.net.WeldeFenServiceListener;
import com.weldefen.mobile.plat.util.Util;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.OrderConfirmActivity;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.view.billing.PayResultActivity;
import com.yeepay.android.plugin.YeepayPlugin;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NativeLog;
import standin.PayServer;
import standin.PlatformServer;
import standin.Servers;

/** The WeldeFen channel as the native game reaches it through tocpp from the game activity. */
@RunWith(RobolectricTestRunner.class)
public class WeldeFenChannelTest {
	/**
	 * Game activity started in setUp. Dialogs and results of game-initiated payments attach to it.
	 */
	private CaiZhuActivity game;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		PayServer.reset();
		PlatformServer.reset();
		TestSupport.setSource("mobile_weldefen");
		game = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		// Cleared after the activity starts, so calls logged during startup do not count in the
		// asserts.
		NativeLog.clear();
	}

	@After
	public void tearDown() {
		// YeepayPlugin.paid is a static, so it is set back to unpaid after each test.
		YeepayPlugin.paid = false;
	}

	/** Opens the platform dialog through tocpp.login_pay and follows the redirect to url. */
	private Dialog login(String url) {
		shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
		tocpp.login_pay();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof WeldeFenDialog) d = x;
		WebView web = TestSupport.webView(d.getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(WeldeFenMobilePlat.DIALOG_BASE_URL + "/mobile/login?"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return d;
	}

	@Test
	public void loginPayThroughPlatformDialogTellsGame() {
		PlatformServer.Member m = PlatformServer.addMember("bob", "pw", "Bob");
		String token = PlatformServer.issueToken("bob");
		// An hlconnect success URL carrying the token, ids and names finishes login: the dialog
		// closes, the token is saved, WeldeFenService is started and the game receives
		// loginSuccess.
		Dialog d = login("hlconnect://success?accessToken=" + token + "&userId=" + m.userId + "&nickName=Bob&screenName=bob&objId=" + m.userId);
		assertFalse(d.isShowing());
		assertEquals(token, Util.getValueFromSharedPreferencesSave("hl_prefix_accessToken", game));
		assertEquals(WeldeFenService.class.getName(), shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("bob", UserService.instance().getUid());
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("loginSuccess(uid=bob"));
	}

	@Test
	public void loginCancelAndErrorTellGameNothing() {
		// Sets a known saved token first, so the test can show that cancel and error redirects
		// leave it as it was.
		Util.sharedPreferencesSave(bundle("hl_prefix_accessToken", ""), game);
		assertFalse(login("hlconnect://cancel").isShowing());
		// Both error-code redirects must close the dialog without telling the game anything.
		assertFalse(login("hlconnect://success?errorCode=100").isShowing());
		assertFalse(login("hlconnect://success?errorCode=200&errorMsg=wrong").isShowing());
		assertEquals("", Util.getValueFromSharedPreferencesSave("hl_prefix_accessToken", game));
		// The substring "login" would match any loginSuccess or loginFail call.
		assertFalse(NativeLog.calls(), NativeLog.calls().contains("login"));
	}

	private static android.os.Bundle bundle(String k, String v) {
		android.os.Bundle b = new android.os.Bundle();
		b.putString(k, v);
		return b;
	}

	@Test
	public void tokenServiceRefreshesMember() {
		PlatformServer.Member m = PlatformServer.addMember("bob", "pw", "Bob");
		Util.sharedPreferencesSave(bundle("hl_prefix_accessToken", PlatformServer.issueToken("bob")), game);
		m.nickName = "Bobby";
		// Starting the service with a stored token is expected to fetch the member again and
		// overwrite the saved nickname and user id.
		Robolectric.buildService(WeldeFenService.class).create().startCommand(0, 1);
		waitFor("refresh", () -> "Bobby".equals(Util.getValueFromSharedPreferencesSave("hl_prefix_nickName", game)));
		assertEquals(m.userId, Util.getValueFromSharedPreferencesSave("hl_prefix_userId", game));
	}

	@Test
	public void refreshWithUnknownTokenReportsServerError() {
		Util.sharedPreferencesSave(bundle("hl_prefix_accessToken", "stale"), game);
		final List<String> got = new ArrayList<String>();
		// A token the platform server does not know must produce only onWeldeFenError. Because the
		// assert follows the call directly, the callback has to run before refreshToken returns.
		WeldeFenMobilePlat.instance().refreshToken(game, new WeldeFenServiceListener() {
			public void onComplete(com.weldefen.mobile.plat.UserInfo u) { got.add("complete"); }
			public void onWeldeFenError(WeldeFenMobilePlatError e) { got.add("error"); }
			public void onError(Error e) { got.add("io"); }
		});
		assertEquals("[error]", got.toString());
	}

	/**
	 * Game order of 6 with the same name and description, used for the synPay and Alipay string
	 * tests.
	 */
	private static BuyInfo buy(String serial) {
		BuyInfo b = new BuyInfo();
		b.setSerial(serial);
		b.setProductName("60宝石");
		b.setPayDescription("60宝石");
		b.setProductPrice(6);
		return b;
	}

	/** Picks the Yeepay phone-card channel in the open channel dialog and answers with the plug-in. */
	private void payByPhoneCard(Activity on) {
		ShadowDialog.getLatestDialog().findViewById(RUtils.getViewId("hl_pay_channle_phonecard")).performClick();
		Intent req = shadowOf(on).getNextStartedActivityForResult().intent;
		assertEquals(YeepayPlugin.class.getName(), req.getComponent().getClassName());
		YeepayPlugin plugin = Robolectric.buildActivity(YeepayPlugin.class, req).setup().get();
		shadowOf(on).receiveResult(req, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void synPayUnpaidPhoneCardTellsGameFail() {
		tocpp.synPay(buy("O1"));
		shadowOf(Looper.getMainLooper()).idle();
		// synPay on this channel shows the channel dialog instead of paying straight away.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PayChannelDialog);
		payByPhoneCard(game);
		// With YeepayPlugin.paid left false, the plug-in's answer makes the game receive
		// synPayFail().
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("synPayFail()"));
	}

	@Test
	public void synPayAlipayWithPlaceholderKeyShowsFailure() {
		tocpp.synPay(buy("O1"));
		shadowOf(Looper.getMainLooper()).idle();
		// The Alipay path with the key as configured here is expected to end in the
		// remote_call_failed toast.
		ShadowDialog.getLatestDialog().findViewById(RUtils.getViewId("hl_pay_channle_alipay")).performClick();
		assertEquals(game.getString(RUtils.getStringId("remote_call_failed")), ShadowToast.getTextOfLatestToast());
	}

	/** Signs ann in, opens the store and taps its first package (60宝石); gives the store. */
	private PackageActivity storeWithFirstPackageTapped() {
		PayServer.addAccount("ann", "pw");
		String token = PayServer.issueToken("ann");
		UserService.instance().setUid("ann");
		UserService.instance().setAccessToken(token);
		WeldeFenContext.instance().getPayProxy().resetCachedGoldPackage();
		Intent i = new Intent().putExtra("screenName", "ann").putExtra("passwd", "pw").putExtra("accessToken", token);
		PackageActivity store = Robolectric.buildActivity(PackageActivity.class, i).setup().get();
		ListView list = store.findViewById(RUtils.getViewId("hl_package_list"));
		// Packages are loaded in the background, so the test polls until the adapter has at least
		// one row.
		waitFor("packages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		return store;
	}

	@Test
	public void storeTopUpPaidByPhoneCardChargesOrderAndShowsResult() {
		PackageActivity store = storeWithFirstPackageTapped();
		// Builds the confirm screen from the intent the store started.
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		c.findViewById(RUtils.getViewId("hl_billing_wanttopay")).performClick();
		waitFor("channel dialog", () -> ShadowDialog.getLatestDialog() instanceof PayChannelDialog);
		// The confirm screen closes itself once the channel dialog is up, so the Yeepay result is
		// delivered to the store.
		assertTrue(c.isFinishing());
		YeepayPlugin.paid = true;
		payByPhoneCard(store);
		PayServer.Order o = PayServer.ORDERS.values().iterator().next();
		assertEquals("paid", o.status);
		// The test expects the first package's order, once paid, to leave ann with 120 gems.
		assertEquals(120, PayServer.account("ann").gems);
		assertEquals(PayResultActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gamePaidPurchaseAfterStoreVisitChargesOrdersOwnPackage() throws Exception {
		// The visit leaves ann signed in and the package cache filled. The game then orders the
		// package at index 1.
		storeWithFirstPackageTapped().finish();
		BuyInfo order = WeldeFenContext.instance().getPayProxy().requestOrder(WeldeFenContext.instance().getPayProxy().getGoldPackage().get(1));
		tocpp.synPay(order);
		shadowOf(Looper.getMainLooper()).idle();
		YeepayPlugin.paid = true;
		payByPhoneCard(game);
		assertEquals("paid", PayServer.ORDERS.get(order.getSerial()).status);
		// The 600 gems are expected to come from that order's own package and not from the package
		// tapped in the store.
		assertEquals(600, PayServer.account("ann").gems);
	}

	@Test
	public void orderStringAndRsaSignature() throws Exception {
		// The cast works only because this channel's Pay_Connection.Instance is AlixPay. The order
		// string must quote each field and put the notify URL last.
		String order = ((AlixPay) Pay_Connection.Instance).getOrderInfo(buy("O7"));
		assertTrue(order, order.contains("&out_trade_no=\"O7\"&subject=\"60宝石\"&body=\"60宝石\"&total_fee=\"6.0\"&notify_url=\"http://127.0.0.1:8888/aliPayCallBack\""));
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair k = g.generateKeyPair();
		// Signs with the private key of a freshly generated 1024-bit pair, which is passed
		// Base64-encoded. The public key is then used to check both the exact string and a string
		// with one character added.
		String sign = Rsa.sign(order, android.util.Base64.encodeToString(k.getPrivate().getEncoded(), 0));
		String pub = android.util.Base64.encodeToString(k.getPublic().getEncoded(), 0);
		assertTrue(Rsa.doCheck(order, sign, pub));
		assertFalse(Rsa.doCheck(order + "x", sign, pub));
		// sign gives null when the key text is not a usable key.
		assertNull(Rsa.sign(order, "RSA_PRIVATE_KEY_PLACEHOLDER"));
		String result = "resultStatus={9000};memo={};result={" + order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"}";
		// A signature from the throwaway key must be rejected by ResultChecker, even with status
		// 9000.
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(result).checkSign());
		// Status 6001 with an empty result is reported as an invalid parameter and not as a failed
		// signature.
		assertEquals(ResultChecker.RESULT_INVALID_PARAM, new ResultChecker("resultStatus={6001};memo={};result={}").checkSign());
	}

	@Test
	public void securePayAnswersReachGame() throws Exception {
		// Binding to AlixPayService now returns that service's own binder, so MobileSecurePayer
		// can complete a bind.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, AlixPayService.class),
				Robolectric.buildService(AlixPayService.class).create().get().onBind(null));
		// Reads AlixPay's private mHandler through reflection, so answers can be fed to the same
		// handler the channel uses.
		Field f = AlixPay.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(Pay_Connection.Instance);
		// Message code 1 is the one this handler maps to pay answers. The service's answer is
		// expected to reach the game as synPayFail().
		assertTrue(new MobileSecurePayer().pay("out_trade_no=\"O1\"", h, 1, game));
		waitFor("unpaid answer", () -> NativeLog.calls().contains("synPayFail()"));
		NativeLog.clear();
		// A status of 4000 sent straight to the handler must reach the game as synPayCancle.
		h.sendMessage(h.obtainMessage(1, "resultStatus={4000};memo={};result={}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("synPayCancle("));
	}

	@Test
	public void yeepayHmacMustMatch() {
		// Holds the same values as the result extras below, joined by $: return code 0, an empty
		// customer number, request O1, amount 6.0, app YP1, an empty error message, and time 123.
		String data = "0$$O1$6.0$YP1$$123";
		String mac = YeepayUtils.hmacSign(data, "");
		assertEquals(32, mac.length());
		// The key changes the 32-character mac, so a mac made with one key does not pass for
		// another.
		assertFalse(mac.equals(YeepayUtils.hmacSign(data, "k")));
		Intent r = new Intent().putExtra("requestId", "O1").putExtra("returnCode", "0").putExtra("customerNumber", "")
				.putExtra("amount", "6.0").putExtra("appId", "YP1").putExtra("errMsg", "").putExtra("time", "123");
		// Delivers request code 200 with a mac in which every copy of its first character is
		// replaced by 'z'. A mac that does not match must be answered with synPayFail().
		Pay_Connection.Instance.onResult(200, Activity.RESULT_OK, r.putExtra("hmac", mac.replace(mac.charAt(0), 'z')));
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("synPayFail()"));
	}

	@Test
	public void eventBusReachesEveryListenerUntilRemoved() {
		final List<String> got = new ArrayList<String>();
		Pay_Events.SynPayListener l = new Pay_Events.SynPayListener() {
			public void onSynPaySuccess(OrderInfo o) { got.add("ok"); }
			public void onSynPayFail() { got.add("fail"); }
			public void onSynPayCancel(OrderInfo o) { got.add("cancel"); }
		};
		// A listener gets events only while it is registered, so the fail raised after removal
		// must not reach it.
		Pay_Events.addSynPayListener(l);
		Pay_Events.onSynPaySuccess(new OrderInfo());
		Pay_Events.onSynPayCancle(new OrderInfo());
		Pay_Events.removeSynPayListener(l);
		Pay_Events.onSynPayFail();
		assertEquals("[ok, cancel]", got.toString());
		NativeLog.clear();
		// Constructing EventsListeners with the game registers listeners that pass login events on
		// to the native game, as the log check below shows.
		new com.platform.base.EventsListeners(game);
		UserInfo u = new UserInfo();
		u.uid = "cat";
		Pay_Events.onLoginSuccess(u);
		Pay_Events.onLoginFail();
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("loginSuccess(uid=cat") && NativeLog.calls().contains("loginFail()"));
	}
}
