/*
 * Exercises the calls that the native game makes into Java for the WeldeFen channel, all routed
 * through tocpp's static methods while a CaiZhuActivity is running. setUp gives ann a pay-server
 * token, clears the native call log, selects the WeldeFen source and starts the game activity,
 * then waits until the game view reports nativeInit. Each test makes one tocpp call and checks
 * what follows from it: started activities, stored credentials, pay-proxy caches, pay-server
 * records, the share content or a scheduled restart alarm.
 */
package com.platform.tocpp;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.platform.RUtils;
import com.platform.base.UserInfo;
import com.umeng.api.sns.UMSnsService;
import com.weldefen.TestSupport;
import com.weldefen.billing.payproxy.PayProxyBase;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.caizhu.SplashActivity;
import com.weldefen.user.UserService;
import com.weldefen.user.UserSession;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.PackageActivity;
import com.weldefen.web.ServiceException;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.NativeLog;
import standin.PayServer;

/** The native game's calls into Java, made through tocpp on the running game activity (WeldeFen channel). */
@RunWith(RobolectricTestRunner.class)
public class TocppTest {
	/**
	 * The running game activity. Its shadow reports the activities it starts and it supplies
	 * context for resources and system services.
	 */
	private CaiZhuActivity game;
	private String token;

	@Before
	public void setUp() {
		token = TestSupport.annOnPayServer();
		NativeLog.clear();
		TestSupport.setSource("mobile_weldefen");
		// Creates, starts and resumes the activity as the entry point the native game runs in.
		game = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		// Tests rely on the game view being initialised, which is signalled by the nativeInit call
		// in the native log.
		waitFor("game view", () -> NativeLog.calls().contains("nativeInit"));
	}

	private static void idle() {
		// Runs the main-looper work that tocpp calls post, so started activities, toasts and
		// alarms become visible to the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openStoreOpensStoreWithCredentials() {
		// Opening the store is posted to the main thread, so the intent only shows up after the
		// idle.
		tocpp.openStore("ann", "pw", token);
		idle();
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(PackageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ann", i.getStringExtra("screenName"));
		assertEquals("pw", i.getStringExtra("passwd"));
		assertEquals(token, i.getStringExtra("accessToken"));
		// The password passed to openStore is also stored in UserService.
		assertEquals("pw", UserService.instance().getPassword());
	}

	@Test
	public void loginCallBackStoresTokenAndPrefetchesPackages() throws Exception {
		// Gives ann a balance of 12 so that the later local-balance check has a known value.
		PayServer.setBalance("ann", 12);
		tocpp.loginCallBack("ann", "pw", token, "hero", 7);
		PayProxyBase proxy = WeldeFenContext.instance().getPayProxy();
		// Packages are fetched in the background after loginCallBack, so the test polls until the
		// proxy returns as many packages as the pay server offers.
		waitFor("packages", () -> {
			try {
				return proxy.getGoldPackage(null, null).size() == PayServer.PACKAGES.size();
			} catch (ServiceException e) {
				// A ServiceException while the data is still arriving counts as not ready yet, so
				// polling goes on.
				return false;
			}
		});
		// The balance is compared as a double with a delta of 0, so it must equal 12 exactly.
		assertEquals(12, proxy.getBalanceFromLocal(), 0);
		assertEquals(token, UserService.instance().getAccessToken());
	}

	@Test
	public void shareSharesPictureWithTextForTypeAndReportsIt() throws Exception {
		File pic = new File(game.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Share type 3 is expected to pick the share_score text for the social post.
		tocpp.share(pic.getPath(), "ann", "pw", token, 3);
		idle();
		assertEquals(game.getString(RUtils.getStringId("share_score")), UMSnsService.lastContent);
		// Sharing also reports to the pay server once, recorded under the sharing screen name.
		assertEquals(1, PayServer.SHARES.size());
		assertEquals("ann", PayServer.SHARES.get(0).get("screenName"));
	}

	@Test
	public void logoutForgetsUserAndRestartsGame() {
		UserInfo u = new UserInfo("ann", token);
		u.nickName = "Ann";
		// Caches ann as the saved user so the test can check that logout clears it.
		UserService.instance().saveToPreference(u);
		tocpp.logout("ann", "pw", token);
		idle();
		// After logout no cached user info can be rebuilt from the saved session.
		assertNull(new UserSession(game).buildCachedUserInfo());
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Logout schedules an alarm whose pending intent starts SplashActivity, which restarts the
		// game.
		assertEquals(SplashActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm time is allowed a one-second slack so that it counts as now or later, not a
		// time in the past.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 1000);
	}
}
