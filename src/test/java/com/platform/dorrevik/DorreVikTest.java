/*
 * Drives the mobile_android_dorrevik channel as the native game calls it: tocpp opens DjDialog web
 * dialogs, and the test plays the WebView by fetching the page's redirect from DcnServer and
 * handing it to the dialog's WebViewClient. It then checks the native callbacks in NativeLog, the
 * member data saved in shared preferences, and DcnServer's tokens and orders. Servers start once
 * per class; setUp resets DcnServer, adds one member, and waits for nativeInit before clearing the
 * log, so each test's log holds only its own calls.
 */
package com.platform.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.webkit.WebView;

import com.alipay.android.app.AlixPayService;
import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.DjDialog;
import com.dorrevik.net.Dorrevik;
import com.dorrevik.net.ServiceListener;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.tocpp.tocpp;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.mobile.plat.util.Util;
import com.weldefen.utils.MD5;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.DcnServer;
import standin.NativeLog;
import standin.Servers;

/** The d.cn channel: its login web dialog, web cashier, Alipay path and logout, as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class DorreVikTest {
	private CaiZhuActivity game;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		DcnServer.reset();
		// The space in the member name is why the login forms send ann+lee.
		DcnServer.addMember("ann lee", "pw", "小安");
		TestSupport.setSource("mobile_android_dorrevik");
		// the manifest's permission, granted at install
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		game = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		TestSupport.waitFor("game view", () -> NativeLog.calls().contains("nativeInit"));
		NativeLog.clear();
	}

	/** The last web dialog shown (a progress dialog may show over it). */
	private static DjDialog dialog() {
		DjDialog last = null;
		// Later entries are newer, so the last DjDialog wins over earlier login or cashier
		// dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DjDialog) last = (DjDialog) d;
		return last;
	}

	private static WebView web() {
		assertTrue(dialog().isShowing());
		// webView is a private field of DjDialog, read by reflection.
		return ReflectionHelpers.getField(dialog(), "webView");
	}

	/** Where the server sends the WebView after a GET (form null) or a form POST of its page. */
	private static String redirect(String url, String form) throws IOException {
		HttpURLConnection c = TestSupport.request(url, form, false);
		// Reading the response code completes the exchange before the Location header is taken.
		c.getResponseCode();
		return c.getHeaderField("Location");
	}

	/** Hands the WebView's client the URL the page leads to, as the WebView would. */
	private static void follow(WebView web, String url) {
		web.getWebViewClient().shouldOverrideUrlLoading(web, url);
		// Each URL given here must end the dialog, or this wait fails.
		TestSupport.waitFor("dialog closed", () -> !dialog().isShowing());
	}

	private WebView openLogin() {
		tocpp.login_pay();
		TestSupport.waitFor("login dialog", () -> dialog() != null && dialog().isShowing());
		return web();
	}

	private void login() throws IOException {
		WebView web = openLogin();
		// Signs ann in through the page's form so later steps run as a member.
		follow(web, redirect(shadowOf(web).getLastLoadedUrl(), "username=ann+lee&password=pw"));
	}

	private static BuyInfo order(String serial) {
		BuyInfo b = new BuyInfo();
		b.setSerial(serial);
		b.setProductName("60 宝石");
		b.setPayDescription("宝石");
		// This price comes back as the order amount "6" in the pay-service test.
		b.setProductPrice(6);
		return b;
	}

	@Test
	public void loginDialogSavesMemberAndTellsGame() throws IOException {
		WebView web = openLogin();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://connect.d.cn/open/login.html?"));
		Bundle q = Util.parseUrl(url);
		assertEquals("dragonattack", q.getString("servername"));
		assertEquals("YOUR_APP_ID", q.getString("app_id"));
		assertEquals("djconnect://success", q.getString("redirect_uri"));
		follow(web, redirect(url, "username=ann+lee&password=pw"));
		// 20001 is the uid DcnServer gives ann lee; the game gets the login name as nickName,
		// while the saved nickname is the member's display name.
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("loginSuccess(uid=20001, nickName=ann lee)"));
		assertEquals("小安", Util.getValueFromSharedPreferencesSave("dj_prefix_nickname", game));
		// The saved token must be one DcnServer issued.
		assertTrue(DcnServer.TOKENS.containsKey(Util.getValueFromSharedPreferencesSave("dj_prefix_token", game)));
	}

	@Test
	public void loginEndsAsTheRedirectSays() throws IOException {
		// A cancel redirect and a success redirect with an error code both close the dialog with
		// no login callback at all, not even loginFail.
		follow(openLogin(), "djconnect://cancel");
		follow(openLogin(), "djconnect://success?error_code=100");
		assertFalse(NativeLog.calls().contains("login"));
		WebView web = openLogin();
		String wrong = redirect(shadowOf(web).getLastLoadedUrl(), "username=ann+lee&password=no");
		// A wrong password makes the server redirect with error_code 200.
		assertEquals("200", Util.parseUrl(wrong).getString("error_code"));
		follow(web, wrong);
		web = openLogin();
		// A page load error also closes the dialog.
		web.getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
		assertFalse(dialog().isShowing());
		// Drops every native line not starting with login and the prefixes, so exactly two
		// loginFail calls must remain: one from error 200, one from the load error.
		assertEquals("loginFail()loginFail()", NativeLog.calls().replaceAll("(?m)^native: (?!login).*\n", "").replace("native: ", "").replace("\n", ""));
		// No member id is saved after these failures.
		assertNull(Util.getValueFromSharedPreferencesSave("dj_prefix_mid", game));
	}

	@Test
	public void cashierPaysSignedOrder() throws IOException {
		login();
		// With paid set, the cashier's redirect leads to synPaySuccess.
		DcnServer.paid = true;
		tocpp.synPay(order("S-1"));
		TestSupport.waitFor("cashier", () -> dialog().isShowing());
		WebView web = web();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://zf.d.cn/189pay2/wap2paylist.do?mid=YOUR_MERCHANT_ID&gid=1&sid=1&uif=20001&utp=0&eif=S-1&bakurl=djpayment%3A%2F%2Fsuccess&timestamp="));
		Bundle q = Util.parseUrl(url);
		// The signed text is the query up to verstring with the back URL decoded; the signature is
		// the lowercase MD5 of it followed by the merchant key parameter.
		String signed = url.substring(url.indexOf('?') + 1, url.indexOf("&verstring=")).replace("djpayment%3A%2F%2Fsuccess", "djpayment://success");
		assertEquals(MD5.encode(signed + "&merchantkey=YOUR_MERCHANT_KEY").toLowerCase(), q.getString("verstring"));
		follow(web, redirect(url, null));
		assertTrue(NativeLog.calls(), NativeLog.calls().contains("synPaySuccess(orderNo=S-1, "));
	}

	@Test
	public void cashierErrorTellsGameFail() throws IOException {
		login();
		tocpp.synPay(order("S-2"));
		TestSupport.waitFor("cashier", () -> dialog().isShowing());
		WebView web = web();
		// Clearing first leaves only this error's callbacks in the log.
		NativeLog.clear();
		web.getWebViewClient().onReceivedError(web, -6, "connection refused", shadowOf(web).getLastLoadedUrl());
		assertTrue(NativeLog.calls(), NativeLog.calls().startsWith("native: synPayFail()"));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void alipayOrderFromServerThenUnpaidAnswerFails() throws IOException {
		login();
		// the installed secure-pay service, as binding it reaches it on a device
		AlixPayService svc = Robolectric.buildService(AlixPayService.class).create().get();
		// Binding that component now hands back the service's binder, so the connection's bind
		// reaches it.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, AlixPayService.class), svc.onBind(null));
		((DorreVikConnection) Pay_Connection.Instance).synPayAlipay(order("S-3"));
		// The pay answer is unpaid, so the game gets synPayFail.
		TestSupport.waitFor("pay answer", () -> NativeLog.calls().contains("synPayFail"));
		// The connection first placed one order on DcnServer with the serial and the price.
		assertEquals(1, DcnServer.ORDERS.size());
		assertEquals("S-3", DcnServer.ORDERS.get(0).get("eif"));
		assertEquals("6", DcnServer.ORDERS.get(0).get("amount"));
		// The alert shows the raw result status of the pay answer.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("resultStatus={6001}"));
	}

	@Test
	public void logoutTokenSignsAndClearsMember() throws IOException {
		login();
		String token = Util.getValueFromSharedPreferencesSave("dj_prefix_token", game);
		Bundle[] done = new Bundle[1];
		// A second client with the app id and key logs the saved token out; the error callbacks
		// rethrow so any error fails the test.
		new Dorrevik("YOUR_APP_ID", "YOUR_APP_KEY").logoutToken(game, new ServiceListener() {
			public void onComplete(Bundle values) { done[0] = values; }
			public void onDorrevikError(DorrevikError error) { throw error; }
			public void onError(Error e) { throw e; }
		});
		// The listener must have run by the time logoutToken returns.
		assertTrue(done[0] != null);
		assertFalse(DcnServer.TOKENS.containsKey(token));
		// Logout leaves the saved token and member id as empty strings rather than removing them.
		assertEquals("", Util.getValueFromSharedPreferencesSave("dj_prefix_token", game));
		assertEquals("", Util.getValueFromSharedPreferencesSave("dj_prefix_mid", game));
		// Logging out with the old token then shows the logout toast.
		tocpp.logout("ann lee", "", token);
		TestSupport.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已经成功注销，请重新登录游戏！", ShadowToast.getTextOfLatestToast());
	}
}
