/*
 * Starts CaiZhuActivity as the launcher would and checks its start-up path: the channel chosen
 * from the Source meta-data, the settings tocpp returns, the version check against PayServer with
 * forced and optional apk updates, the library update, the announcement toast and the scan for
 * running cheat tools. Native calls are read from NativeLog, where nativeInit marks that the game
 * view started, and dialogs are found through ShadowAlertDialog. Servers start once for the class;
 * each test resets PayServer and the log and sets any meta-data before start() builds the
 * activity.
 */
package com.weldefen.caizhu;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.platform.MetaData;
import com.platform.base.Pay_Connection;
import com.platform.tocpp.tocpp;
import com.weldefen.TestSupport;
import com.weldefen.utils.PreferenceUtils;
import com.weldefen.version.VersionInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NativeLog;
import standin.PayServer;
import standin.Servers;

/** The game activity as the launcher starts it: channel, version check, updates, game view, cheat scan. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		PayServer.reset();
		NativeLog.clear();
	}

	private static CaiZhuActivity start() {
		return Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
	}

	private static void meta(String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		// Writes a meta-data value into the application's package info; tests call it before
		// start() so the activity sees it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
	}

	private static boolean gameStarted() {
		// nativeInit in the log shows the game view has started.
		return NativeLog.calls().contains("nativeInit");
	}

	private static AlertDialog dialog() {
		// Polls until an alert is both created and showing, since it may appear only after the
		// server answers.
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startsChannelAndGameWithNoUpdate() {
		TestSupport.setSource("mobile_weldefen");
		start();
		waitFor("game view", GameActivityTest::gameStarted);
		// The weldefen source selects WeldeFenConnection as the pay connection, and with no update
		// no dialog appears.
		assertTrue(Pay_Connection.Instance instanceof com.platform.weldefen.WeldeFenConnection);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tocppAnswersSettings() {
		meta("GameHostName", "game.example");
		meta("ResHostName", "res.example");
		meta("PaySource", "12");
		TestSupport.setSource("mobile_android_uc");
		start();
		assertEquals("game.example", tocpp.getGameHostName());
		assertEquals("127.0.0.1", tocpp.getPlatHostName());
		assertEquals("res.example", tocpp.getResHostName());
		assertEquals("mobile_android_uc", tocpp.getPlatformSource());
		assertEquals("12", tocpp.getPayPlatform());
	}

	@Test
	public void forcedApkUpdateDownloadsWithProgressAndAsksToInstall() {
		byte[] apk = new byte[50000];
		// Version 2, forced, served as a 50000-byte file.
		PayServer.setApk(2, true, "game2.apk", apk);
		CaiZhuActivity game = start();
		AlertDialog d = dialog();
		// A forced update's dialog cannot be cancelled.
		assertFalse(shadowOf(d).isCancelable());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent carries the apk MIME type and points at a file holding all 50000
		// bytes; the progress dialog reads 50000 too, and the game does not start.
		waitFor("install", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.length, new File(install.getData().getPath()).length());
		assertEquals(apk.length, game.mApkUpdateView.downLoadDialog.getProgress());
		assertFalse(gameStarted());
	}

	@Test
	public void failedApkDownloadClosesProgressAndAsksAgain() {
		// With no bytes to serve, the download fails.
		PayServer.setApk(2, true, "game2.apk", null);
		CaiZhuActivity game = start();
		AlertDialog d = dialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for a dialog that is neither the first question nor the progress dialog; the
		// progress dialog is then closed and nothing is installed.
		waitFor("the question again", () -> ShadowAlertDialog.getLatestAlertDialog() != d
				&& ShadowAlertDialog.getLatestAlertDialog() != game.mApkUpdateView.downLoadDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(game.mApkUpdateView.downLoadDialog.isShowing());
		assertNull(shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void optionalApkUpdateLetsPlayerGoOn() {
		PayServer.setApk(2, false, "game2.apk", new byte[10]);
		start();
		// The negative button on an optional update lets the game start.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("game view", GameActivityTest::gameStarted);
	}

	@Test
	public void libUpdateDownloadsLibraryThenStartsGame() throws Exception {
		// First pass: the library has no bytes, the game starts anyway and the stored lib version
		// stays at its default of 1.
		PayServer.setLib("2", "libgame.so", null);
		start();
		waitFor("game view", GameActivityTest::gameStarted);
		assertEquals("a failed download is not recorded", 1f, PreferenceUtils.instance().getFloat(MetaData.LIB_VERSION_KEY, 1f), 0);
		NativeLog.clear();
		// Second pass serves a real library read from java.library.path under the platform's file
		// name for "game" (libgame.so on Linux); it is saved at staticLibPath and version 2 is
		// stored.
		byte[] lib = Files.readAllBytes(Paths.get(System.getProperty("java.library.path"), System.mapLibraryName("game")));
		PayServer.setLib("2", "libgame.so", lib);
		CaiZhuActivity game = start();
		waitFor("game view", GameActivityTest::gameStarted);
		assertEquals(lib.length, new File(game.staticLibPath).length());
		assertEquals(2f, PreferenceUtils.instance().getFloat(MetaData.LIB_VERSION_KEY, 1f), 0);
	}

	@Test
	public void runningCheatToolClosesGame() {
		PayServer.setGameKiller("org.other", "com.cheat.tool");
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		// The process name differs from the listed one only in case and still matches.
		p.processName = "COM.cheat.tool";
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		CaiZhuActivity game = start();
		AlertDialog d = dialog();
		assertFalse(shadowOf(d).isCancelable());
		// The dialog cannot be cancelled, and its negative button closes the game.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("game closed", game::isFinishing);
	}

	@Test
	public void noUpdateForCurrentApkAndAnnouncementShown() {
		// Version 1 is the current apk, so no update dialog shows; the ANNOUNCE strategy shows msg
		// 今晚维护 (maintenance tonight) as a toast.
		PayServer.setApk(1, true, "game1.apk", new byte[10]);
		PayServer.strategy = "ANNOUNCE";
		PayServer.msg = "今晚维护";
		start();
		waitFor("game view", GameActivityTest::gameStarted);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("今晚维护", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerStartsGame() {
		// Pay port 1 makes the server unreachable, and the game still starts.
		meta("PayPort", "1");
		start();
		waitFor("game view", GameActivityTest::gameStarted);
	}

	@Test
	public void versionInfoReadsOnlyFlaggedParts() throws Exception {
		// apkNeedUpdate false makes the apk URL null though one is given; libNeedUpdate true
		// yields the lib URL; an unknown strategy reads as UPDATE; gameKiller is split on commas,
		// and an empty one gives null.
		VersionInfo v = new VersionInfo(new JSONObject("{apkNeedUpdate:false,apkUpdateURL:'a',libNeedUpdate:true,libVersionCode:'3',libUpdateURL:'l',strategy:'odd',gameKiller:'x,y'}"));
		assertNull(v.getApkUpdateURL());
		assertEquals("l", v.getLibUpdateURL());
		assertEquals(VersionInfo.Strategy.UPDATE, v.getStrategy());
		assertArrayEquals(new String[] { "x", "y" }, v.getGameKiller());
		assertNull(new VersionInfo(new JSONObject("{apkNeedUpdate:false,libNeedUpdate:false,gameKiller:''}")).getGameKiller());
	}
}
