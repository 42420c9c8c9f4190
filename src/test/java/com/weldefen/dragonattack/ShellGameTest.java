/*
 * Drives a signed-in ShellActivity through the calls the loaded game makes on it, and through
 * ordering a package and paying in the shell's channel dialog. Each test first runs
 * ShellTest.prepare, which resets the PayServer and the version preferences. It then gets a shell
 * from ShellTest.loggedIn. Started screens are read back from Robolectric's started-activity queue
 * after idling the main looper. Server-side results are polled with waitFor because they arrive
 * asynchronously. order() walks the store, the confirm screen and the channel dialog in that
 * sequence, and both payment tests build on it, differing in the channel button they click.
 */
package com.weldefen.dragonattack;

import static com.weldefen.TestSupport.waitFor;
import static com.weldefen.dragonattack.ShellTest.id;
import static com.weldefen.dragonattack.ShellTest.loggedIn;
import static com.weldefen.dragonattack.ShellTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.base.PayConnectionTest;
import com.platform.base.WeldeFenActiveCodeActivity;
import com.umeng.api.sns.UMSnsService;
import com.umeng.fb.FeedbackActivity;
import com.weldefen.billing.payproxy.PayProxyBase;
import com.weldefen.user.UserSession;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.InvoiceActivity;
import com.weldefen.view.billing.OrderConfirmActivity;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.view.billing.PayResultActivity;
import com.yeepay.android.plugin.YeepayPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;
import standin.Servers;

/** What the loaded game calls on the shell, and paying through the shell's channel dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShellGameTest {
	/**
	 * The servers are started once for the whole class. Per-test state is cleared by
	 * PayServer.reset inside prepare.
	 */
	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		ShellTest.prepare();
		// YeepayPlugin.paid is static, so a true value left by the paying test would make later
		// plugin runs answer as paid.
		YeepayPlugin.paid = false;
	}

	/**
	 * Idling first lets a startActivity posted to the main looper run. getNextStartedActivity
	 * removes the intent it returns, so successive calls yield successive screens, and a call with
	 * none queued fails on the null intent.
	 */
	static String started(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads the proxy's private cachedGoldPackage list by reflection. It returns -1 when the list
	 * is null (nothing cached) and otherwise its size, for example 4 once login has fetched the
	 * server's packages. A reflection failure becomes an AssertionError so the test fails instead
	 * of erroring.
	 */
	static int cached(PayProxyBase p) {
		try {
			Field f = PayProxyBase.class.getDeclaredField("cachedGoldPackage");
			f.setAccessible(true);
			List<?> l = (List<?>) f.get(p);
			return l == null ? -1 : l.size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void gameOpensScreensOnShell() {
		// Each open* call must start exactly one screen. started() consumes it, so the next
		// assertion sees only the next one.
		ShellActivity s = loggedIn("player1");
		s.openUserProfile(new Bundle());
		assertEquals(InvoiceActivity.class.getName(), started(s));
		s.openStore(new Bundle());
		assertEquals(PackageActivity.class.getName(), started(s));
		s.openFeedBack(new Bundle());
		assertEquals(FeedbackActivity.class.getName(), started(s));
		Bundle role = new Bundle();
		role.putString("roleName", "knight");
		role.putInt("roleID", 7);
		// The role bundle is only logged, and the test matches the exact log text, so any change
		// to that format breaks it.
		s.loginCallBack(role);
		assertTrue(ShadowLog.getLogsForTag("ShellActivity").stream().anyMatch(l -> l.msg.equals("RoleName: knight, RoleId: 7")));
	}

	@Test
	public void activationFormFromShellSendsSignedInUser() {
		ShellActivity s = loggedIn("player1");
		// 86400000 ms is 24 hours, so the code is still valid while the test runs.
		PayServer.addActiveCode("GOOD", 0, System.currentTimeMillis() + 86400000L);
		s.activeCD();
		shadowOf(Looper.getMainLooper()).idle();
		WeldeFenActiveCodeActivity f = Robolectric.buildActivity(WeldeFenActiveCodeActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// An unknown code answers with the not-exists string, and a known code answers null. The
		// server then records GOOD as used by player1, which shows the form sent the shell's
		// signed-in user.
		assertEquals(str("hl_active_code_not_exits"), String.valueOf(PayConnectionTest.send(f, "NONE")));
		assertNull(PayConnectionTest.send(f, "GOOD"));
		assertEquals("GOOD", PayServer.account("player1").usedCode);
	}

	@Test
	public void payCallBackFetchesPackagesAgain() {
		ShellActivity s = loggedIn("player1");
		PayProxyBase proxy = WeldeFenContext.instance().getPayProxy();
		// Waiting for the login-time fetch matters here. If the removal raced ahead of it, that
		// first fetch alone could yield 3 and the test would pass without payCallBack doing
		// anything.
		waitFor("packages after login", () -> cached(proxy) == 4);
		// The server now lists three packages, so a cached count of 3 can only come from a fetch
		// that payCallBack triggered.
		PayServer.PACKAGES.remove(3);
		s.payCallBack(new Bundle());
		waitFor("packages again", () -> cached(proxy) == 3);
	}

	@Test
	public void logoutForgetsUserAndRestarts() {
		ShellActivity s = loggedIn("player1");
		// After logout the cached screen name and token are gone, an alarm is scheduled whose
		// pending intent restarts ShellActivity, and the process kill is recorded by ShadowProcess
		// instead of really happening.
		s.logout(new Bundle());
		assertNull(UserSession.instance().buildCachedUserInfoForce().getScreenName());
		assertNull(UserSession.instance().buildCachedUserInfoForce().getAccessToken());
		AlarmManager am = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
		Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ShellActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void shareSendsPictureWithTextOfTypeAndTellsServer() throws Exception {
		ShellActivity s = loggedIn("player1");
		// A real 4x4 PNG is written so the picPath handed to share points at an image that
		// decodes.
		File pic = new File(s.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bundle b = new Bundle();
		b.putString("picPath", pic.getPath());
		// Type 3 picks the text sent with the picture, which the test expects to be the score
		// share string.
		b.putInt("type", 3);
		s.share(b);
		// The share reaches the server asynchronously, and its record must carry the signed-in
		// screen name.
		waitFor("share", () -> PayServer.SHARES.size() == 1);
		assertEquals(str("hl_qihoo_share_score"), UMSnsService.lastContent);
		assertEquals("player1", PayServer.SHARES.get(0).get("screenName"));
	}

	/** Orders the second package in the store the game opens with no packages cached, and shows the channel dialog. */
	static PackageActivity order(ShellActivity s) {
		// The login-time fetch is awaited before resetting, so an in-flight fetch cannot refill
		// the cache afterwards. The reset makes the store load packages itself.
		PayProxyBase proxy = WeldeFenContext.instance().getPayProxy();
		waitFor("packages after login", () -> cached(proxy) == 4);
		proxy.resetCachedGoldPackage();
		s.openStore(new Bundle());
		shadowOf(Looper.getMainLooper()).idle();
		PackageActivity store = Robolectric.buildActivity(PackageActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		ListView list = store.findViewById(id("hl_package_list"));
		// Rows appear only after the store's own fetch, and at least two are needed because row
		// index 1 is clicked.
		waitFor("packages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.getAdapter().getView(1, null, list).performClick();
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		// Pressing pay must create exactly one server order and show a PayChannelDialog. The store
		// is returned because channel results are delivered to it.
		c.findViewById(id("hl_billing_wanttopay")).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PayChannelDialog);
		assertEquals(1, PayServer.ORDERS.size());
		return store;
	}

	/**
	 * Taking the first value is enough because order() asserted that only one order exists.
	 */
	static String orderStatus() {
		return PayServer.ORDERS.values().iterator().next().status;
	}

	@Test
	public void alipayFailsOnPlaceholderKey() {
		PackageActivity store = order(loggedIn("player1"));
		// This channel must end in the remote_call_failed toast. The order stays pending and the
		// store starts no further screen.
		ShadowDialog.getLatestDialog().findViewById(id("hl_pay_channle_alipay")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str("remote_call_failed"), ShadowToast.getTextOfLatestToast());
		assertEquals("pending", orderStatus());
		assertNull(shadowOf(store).getNextStartedActivity());
	}

	@Test
	public void yeepayAnswerCheckedByHmacAndPaidOrderCharged() {
		PackageActivity store = order(loggedIn("player1"));
		Dialog d = ShadowDialog.getLatestDialog();
		// The phone-card button must start YeepayPlugin for a result, with support set to
		// CH_MOBILE.
		d.findViewById(id("hl_pay_channle_phonecard")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pay = shadowOf(store).getNextStartedActivityForResult().intent;
		assertEquals(YeepayPlugin.class.getName(), pay.getComponent().getClassName());
		assertEquals("CH_MOBILE", pay.getStringExtra("support"));

		// With paid false this run gives the unpaid answer, which is fed back to the store. The
		// pending check below covers it together with the altered answer.
		YeepayPlugin unpaid = Robolectric.buildActivity(YeepayPlugin.class, pay).create().get();
		shadowOf(store).receiveResult(pay, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
		// The flag is read when the plugin is created, so a new instance is built after setting
		// it.
		YeepayPlugin.paid = true;
		YeepayPlugin paid = Robolectric.buildActivity(YeepayPlugin.class, pay).create().get();
		// A copy of the paid answer with only the amount extra replaced is delivered with
		// RESULT_OK. It must be rejected: the order stays pending and the dialog stays open.
		Intent forged = new Intent(shadowOf(paid).getResultIntent()).putExtra("amount", "0.01");
		shadowOf(store).receiveResult(pay, Activity.RESULT_OK, forged);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pending", orderStatus());
		assertTrue(d.isShowing());

		// The unaltered paid answer marks the order paid, brings player1's gems to 600, starts
		// PayResultActivity and dismisses the dialog.
		shadowOf(store).receiveResult(pay, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("paid", orderStatus());
		assertEquals(600, PayServer.account("player1").gems);
		assertEquals(PayResultActivity.class.getName(), started(store));
		assertTrue(!d.isShowing());
	}
}
