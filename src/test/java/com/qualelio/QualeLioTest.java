/*
 * Drives the QualeLio login channel end to end under Robolectric: each test builds the game
 * activity with the QualeLio source, has tocpp ask for login_pay or logout, then builds
 * QualeLioActivity from the intent the game started and clicks through its pages. Results are read
 * back from three places: the uid in the next loginSuccess call logged by NativeLog, the account
 * map kept by QualeLioServer, and the views found in LoginModule.layout. The sina and tencent
 * clients are told which user to sign in as just before a platform button is clicked, and setUp
 * signs them out, so every test starts with a reset server, no posts and no signed-in user.
 */
package com.qualelio;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.platform.qualelio.QualeLioActivity;
import com.platform.tocpp.tocpp;
import com.qualelio.common.CommonHttpGet;
import com.qualelio.common.CommonJson;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.AccountParams;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginInfo;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;
import com.qualelio.outInterface.ShareWeibo;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NativeLog;
import standin.QualeLioServer;
import standin.Servers;

/** The QualeLio channel: the game activity with the QualeLio source, its login screen opened through tocpp. */
@RunWith(RobolectricTestRunner.class)
public class QualeLioTest {
	/**
	 * Built in setUp; tocpp calls start their screens from it, so openScreen reads the next
	 * started intent from its shadow.
	 */
	private CaiZhuActivity game;
	/**
	 * The login screen built by the latest openScreen call, replaced each time loginPay or logout
	 * runs.
	 */
	private QualeLioActivity screen;

	@BeforeClass
	public static void servers() {
		// Started once for the whole class; setUp only resets their state.
		Servers.start();
	}

	@Before
	public void setUp() {
		QualeLioServer.reset();
		// Set again before every test because one test changes it to make sign-ins fail.
		QualeLioServer.KEY = "YOUR_LOGIN_KEY";
		AsyncWeiboRunner.posts.clear();
		// With no user set, an authorisation attempt ends as a cancel ("Auth cancel"), which one
		// test relies on; tests name a user right before clicking a platform button.
		Weibo.signInAs(null, null);
		TencentWeibo.signInAs(null, null);
		NativeLog.clear();
		// Set before the activity is built so the game starts on the QualeLio channel.
		TestSupport.setSource("mobile_android_qualelio");
		game = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		// Runs whatever the activity queued on the main looper during setup.
		idle();
	}

	static void idle() {
		// Runs every task queued on the main looper; until it runs, a queued startActivity or view
		// change has not happened yet when the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the game asked for (login_pay or logout). */
	private void openScreen() {
		// Drained first so a startActivity still queued by the tocpp call has run;
		// getNextStartedActivity also removes the intent, so a later call sees only newer ones.
		idle();
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(QualeLioActivity.class.getName(), i.getComponent().getClassName());
		// Building from that exact intent hands the screen whatever extras the game put on it.
		screen = Robolectric.buildActivity(QualeLioActivity.class, i).setup().get();
		idle();
	}

	private void loginPay() {
		tocpp.login_pay();
		openScreen();
	}

	private void logout() {
		tocpp.logout("", "", "");
		openScreen();
	}

	private View view(String name) {
		// The id is looked up by name at run time and searched in the layout LoginModule holds,
		// not in the activity's window; a name absent from that layout yields null, which page()
		// relies on.
		return LoginModule.layout.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	private void click(String name) {
		view(name).performClick();
		// Drained so the click's effects, such as a page change, have happened before the test
		// goes on.
		idle();
	}

	/** Which page the screen shows. */
	private String page() {
		// The first marker view found decides the page, checked in this order; if none of the four
		// ids is present the result is "none".
		return view("welcom") != null ? "first" : view("management_account") != null ? "history"
				: view("localTip") != null ? "local" : view("management_account_a") != null ? "accounts" : "none";
	}

	/** Waits for the game's next loginSuccess and returns its uid. */
	private String signedIn() {
		// Captures everything after "uid=" up to the next comma or closing parenthesis, so a
		// logged call beginning "loginSuccess(uid=17, ..." yields "17".
		Pattern p = Pattern.compile("loginSuccess\\(uid=([^,)]*)");
		waitFor("loginSuccess", () -> p.matcher(NativeLog.calls()).find());
		// The matcher used inside waitFor is not kept, so the log is matched again; find() must
		// run before group() can be read.
		Matcher m = p.matcher(NativeLog.calls());
		m.find();
		// Clearing the log makes the next signedIn wait for a new loginSuccess instead of finding
		// this one again.
		NativeLog.clear();
		return m.group(1);
	}

	/** History rows, newest first. */
	private ViewGroup rows() {
		return (ViewGroup) view("scrollL");
	}

	private static String rowName(ViewGroup rows, int i) {
		ViewGroup row = (ViewGroup) rows.getChildAt(i);
		// In each history row the second child is the TextView holding the account's name.
		return ((TextView) row.getChildAt(1)).getText().toString();
	}

	@Test
	public void loginPayShowsFirstLoginPageThenSavedAccountSignsInByItself() {
		loginPay();
		assertEquals("first", page());
		Weibo.signInAs("s1", "Ann");
		click("sina_h");
		String uid = signedIn();
		assertTrue(screen.isFinishing());
		// The second login_pay needs no click: the saved account signs in by itself with the same
		// uid, and the server still holds one account.
		loginPay();
		assertEquals(uid, signedIn());
		assertEquals(1, QualeLioServer.ACCOUNTS.size());
	}

	@Test
	public void sinaTencentAndLocalSignInsGetTheirOwnGameUsers() {
		loginPay();
		TencentWeibo.signInAs("t1", "Bob");
		click("tencent_h");
		String tencent = signedIn();
		// Logout reopens the screen on the history page, from which the next platform button is
		// clicked.
		logout();
		Weibo.signInAs("s1", "Ann");
		click("sina_h");
		String sina = signedIn();
		logout();
		// From the history page the local button opens the local page, and box_bh there completes
		// a local sign-in.
		click("local_h");
		assertEquals("local", page());
		click("box_bh");
		String local = signedIn();
		assertEquals(3, QualeLioServer.ACCOUNTS.size());
		// Three sign-ins on three platforms give three server accounts, and each uid handed to the
		// game is one of them.
		assertTrue(QualeLioServer.ACCOUNTS.values().containsAll(Arrays.asList(tencent, sina, local)));
		assertFalse(CommonProgressDialog.progressDialog.isShowing());
	}

	@Test
	public void cancelErrorAndNetworkFailureRedrawThePageAndReport() {
		loginPay();
		// Weibo is signed in as nobody here, so the attempt ends as a cancel: the first page is
		// drawn again and the "Auth cancel" toast shows.
		click("sina_h");
		assertEquals("first", page());
		assertTrue(ShadowToast.showedToast("Auth cancel"));
		// With a different key the sign-in fails; the screen reports it with the network-error
		// toast ("network error, please check your network"), stays on the first page and sends no
		// loginSuccess.
		QualeLioServer.KEY = "another key";
		TencentWeibo.signInAs("t1", "Bob");
		click("tencent_h");
		waitFor("the error", () -> ShadowToast.showedToast("网络异常，请检查您的网络"));
		assertEquals("first", page());
		assertFalse(NativeLog.calls().contains("loginSuccess"));
		QualeLioServer.KEY = "YOUR_LOGIN_KEY";
		click("tencent_h");
		signedIn();
		logout();
		// Setting seq_1's expiry to 1 in the loginFile preferences marks the only saved account as
		// long expired; with tencent signed out, clicking its row leaves the history page up with
		// the progress dialog closed.
		game.getSharedPreferences("loginFile", 0).edit().putLong("seq_1_expiresTime", 1).commit();
		TencentWeibo.signInAs(null, null);
		rows().getChildAt(0).performClick();
		idle();
		assertFalse(CommonProgressDialog.progressDialog.isShowing());
		assertEquals("history", page());
		// Port 1 on the loopback address refuses connections, so the local sign-in request fails.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
				.putString("QualeLioHost", "http://127.0.0.1:1");
		// Clears the earlier error toast so the wait below can only be met by a new one.
		ShadowToast.reset();
		click("local_h");
		click("box_bh");
		waitFor("the error", () -> ShadowToast.showedToast("网络异常，请检查您的网络"));
		assertEquals("history", page());
		assertFalse(NativeLog.calls().contains("loginSuccess"));
	}

	@Test
	public void historyRowSignsInThatAccountAndAccountCanBeDeleted() {
		loginPay();
		Weibo.signInAs("s1", "Ann");
		click("sina_h");
		String ann = signedIn();
		logout();
		TencentWeibo.signInAs("t1", "Bob");
		click("tencent_h");
		signedIn();
		logout();
		assertEquals("history", page());
		// History lists the newest sign-in first: Bob (tencent) above Ann (sina).
		assertEquals("Bob", rowName(rows(), 0));
		assertEquals("Ann", rowName(rows(), 1));
		// Clicking Ann's row signs her in again with her first uid, and after logout she moves to
		// the top.
		rows().getChildAt(1).performClick();
		assertEquals(ann, signedIn());
		logout();
		assertEquals("Ann", rowName(rows(), 0));
		// The accounts page lists the same rows, each with a delete control as its last child.
		click("management_account");
		assertEquals("accounts", page());
		ViewGroup bobRow = (ViewGroup) rows().getChildAt(1);
		// Index 1 is Bob here, since Ann is now the newest.
		bobRow.getChildAt(bobRow.getChildCount() - 1).performClick();
		idle();
		// Clicking the view with id 2 in the dialog that opened completes the delete, leaving one
		// row.
		ShadowDialog.getLatestDialog().findViewById(2).performClick();
		idle();
		assertEquals(1, rows().getChildCount());
		assertEquals("Ann", rowName(rows(), 0));
	}

	@Test
	public void typedUserIdSignsInAsThatUserOnlyInDebuggableBuild() {
		loginPay();
		// Without FLAG_DEBUGGABLE the test button is hidden and clicking it opens no edit field.
		assertEquals(View.GONE, view("test").getVisibility());
		click("test");
		assertNull(view("edit"));
		// After the flag is set on the screen's application info and the screen is opened again,
		// the typed text becomes the uid passed to loginSuccess.
		screen.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		loginPay();
		click("test");
		((EditText) view("edit")).setText("u42");
		click("ok");
		assertEquals("u42", signedIn());
	}

	@Test
	public void currentUserPlatformNickAndAvatar() {
		// A one-slot array lets the anonymous listener hand a result back to the test.
		final String[] head = new String[1];
		RedirectListener l = new RedirectListener() {
			public void onComplete(Map<String, Object> data) { head[0] = (String) data.get("headUrl"); }
			// An error delivered off the main looper gets a different prefix, so the "error 1"
			// assertion also proves the callback arrives on the UI thread.
			public void onErro(int code) { head[0] = (Looper.myLooper() == Looper.getMainLooper() ? "error " : "off the UI thread: error ") + code; }
		};
		loginPay();
		TencentWeibo.signInAs("t7", "Bob");
		click("tencent_h");
		signedIn();
		assertEquals("tencent", LoginInfo.getPlat());
		assertEquals("Bob", LoginInfo.getNick());
		LoginInfo.getHeadUrl(game, l);
		waitFor("the avatar", () -> head[0] != null);
		assertEquals("http://open.t.qq.com/head/t7", head[0]);
		logout();
		Weibo.signInAs("s7", "Ann");
		click("sina_h");
		signedIn();
		assertEquals("sina", LoginInfo.getPlat());
		assertEquals("Ann", LoginInfo.getNick());
		head[0] = null;
		LoginInfo.getHeadUrl(game, l);
		waitFor("the avatar", () -> head[0] != null);
		assertEquals("http://api.weibo.com/avatar/s7/large", head[0]);
		// The signed-in token is saved, swapped for a revoked sina token so the avatar request
		// fails with code 1, then put back for the steps that follow.
		Oauth2AccessToken signedIn = ClassStore.accessToken;
		ClassStore.accessToken = new Oauth2AccessToken("revoked", "3600", "s7");
		ClassStore.accessToken.setPlat("sina");
		head[0] = null;
		LoginInfo.getHeadUrl(game, l);
		waitFor("the answer", () -> head[0] != null);
		assertEquals("error 1", head[0]);
		ClassStore.accessToken = signedIn;
		logout();
		click("local_h");
		click("box_bh");
		signedIn();
		assertEquals("local", LoginInfo.getPlat());
		head[0] = null;
		LoginInfo.getHeadUrl(game, l);
		// Sleeping then idling gives any request time to call back; head staying null shows the
		// listener is never called for a local account.
		try { Thread.sleep(300); } catch (InterruptedException e) { throw new AssertionError(e); }
		idle();
		assertNull("a local account sends no head request", head[0]);
	}

	@Test
	public void localUserSharesToSinaAndTencentWithCounter() {
		// Counts completed posts; an error sets -100 so the wait for done == n can never be met
		// and the test times out.
		final int[] done = new int[1];
		RelativeLayout host = new RelativeLayout(game);
		// Created before any sign-in with host as its parent; each share call below places its
		// views in host.
		new ShareWeibo(new RedirectListener() {
			public void onComplete(Map<String, Object> data) { done[0]++; }
			public void onErro(int code) { done[0] = -100; }
		}, host);
		loginPay();
		click("local_h");
		click("box_bh");
		signedIn();
		String[] plats = {"sina", "tencent"};
		for (int i = 0; i < 2; i++) {
			Weibo.signInAs("s1", "Ann");
			TencentWeibo.signInAs("t1", "Bob");
			ShareWeibo.share(plats[i], "hello", "");
			idle();
			TextView counter = (TextView) host.findViewById(id("weibosdk_tv_text_limit"));
			// The counter is consistent with a 140-character limit: "hello" leaves 140 − 5 = 135,
			// and 150 characters, 10 over, show 10 with send disabled.
			assertEquals("135", counter.getText().toString());
			EditText edit = (EditText) host.findViewById(id("weibosdk_etEdit"));
			View send = host.findViewById(id("weibosdk_btnSend"));
			edit.setText(new String(new char[150]).replace('\0', 'x'));
			assertEquals("10", counter.getText().toString());
			assertFalse(send.isEnabled());
			// A short text enables send again.
			edit.setText("post " + i);
			assertTrue(send.isEnabled());
			send.performClick();
			final int n = i + 1;
			waitFor("the post", () -> done[0] == n);
			// Once the post completes, the share views are gone from host.
			assertEquals(0, host.getChildCount());
			// AsyncWeiboRunner.posts keeps posts in order, so index i is this loop's post.
			Map<String, String> post = AsyncWeiboRunner.posts.get(i);
			assertEquals(plats[i], post.get("plat"));
			assertEquals("post " + i, post.get("text"));
		}
	}

	private int id(String name) {
		// Looked up in the game's resources, since the share views live in host, built on the game
		// context.
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	@Test
	public void logoutShowsHistoryPage() {
		loginPay();
		Weibo.signInAs("s1", "Ann");
		click("sina_h");
		signedIn();
		logout();
		// Unlike login_pay, logout shows the history page with the logged-out toast ("logout
		// successful, please sign in again") and does not sign the saved account back in.
		assertEquals("history", page());
		assertTrue(ShadowToast.showedToast("注销成功，请重新登录！"));
		assertEquals(1, rows().getChildCount());
		assertFalse(NativeLog.calls().contains("loginSuccess"));
	}
	private static String slots(LoginFile f) {
		StringBuilder s = new StringBuilder();
		// Slots run 1 to 10; an empty slot reads "未知" (unknown), shown as "-" so the whole history
		// fits in one string.
		for (int i = 1; i <= 10; i++) s.append(f.getOtherUserid(i).replace("未知", "-")).append(' ');
		return s.toString().trim();
	}

	@Test
	public void historyKeepsTenSlotsMovesReturningAccountLastAndStaysPackedOnDelete() {
		LoginFile f = new LoginFile(game);
		for (int i = 1; i <= 3; i++) f.addLoginRecord("sina", "n" + i, "u" + i, "t", "s" + i, 0L);
		// Adding an account already in history moves it to the last slot instead of adding it
		// twice: u2 u3 u1.
		f.addLoginRecord("sina", "n1", "u1", "t", "s1", 0L);
		assertEquals("u2 u3 u1 - - - - - - -", slots(f));
		for (int i = 4; i <= 10; i++) f.addLoginRecord("local", "n" + i, "u" + i, "", "", 0L);
		// After u4 to u10 all ten slots are full; adding u3 again moves it to the end.
		f.addLoginRecord("sina", "n3", "u3", "t", "s3", 0L);
		assertEquals("u2 u1 u4 u5 u6 u7 u8 u9 u10 u3", slots(f));
		// A new account on a full history drops slot 1 (u2), shifts the rest left and takes slot
		// 10; as the last added it is the current user, hence nick n11.
		f.addLoginRecord("tencent", "n11", "u11", "t", "o11", 0L);
		assertEquals("u1 u4 u5 u6 u7 u8 u9 u10 u3 u11", slots(f));
		assertEquals("n11", f.getNowUserNick());
		// Deleting slot 2 (u4) shifts later slots left and leaves slot 10 empty; u11's tencent
		// platform and other uid move with it to slot 9.
		f.delteLoginHistory(2);
		assertEquals("u1 u5 u6 u7 u8 u9 u10 u3 u11 -", slots(f));
		assertEquals("tencent", f.getPlat(9));
		assertEquals("o11", f.getOtherUid(9));
	}

	@Test
	public void accountServerRequestIsSignedAndHashesTheAccount() throws Exception {
		// Context and gameId are set first so getLoginParams has them when it builds the query.
		LoginModule.context = game;
		LoginParams.gameId = 76;
		String q = AccountParams.getLoginParams("sina1");
		// The raw account name does not appear in the query.
		assertFalse(q.contains("sina1"));
		CommonJson json = new CommonJson();
		// The same query sent twice maps to the same user_id but a new session each time; another
		// account name maps to a different user_id.
		String first = new CommonHttpGet().sendGet(q), again = new CommonHttpGet().sendGet(q);
		String user = json.doJson(first, "user_id");
		assertFalse(user.isEmpty());
		assertEquals(user, json.doJson(again, "user_id"));
		assertFalse(json.doJson(first, "session").equals(json.doJson(again, "session")));
		String other = json.doJson(new CommonHttpGet().sendGet(AccountParams.getLoginParams("sina2")), "user_id");
		assertFalse(other.isEmpty() || other.equals(user));
	}
}
