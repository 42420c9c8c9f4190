/*
 * Starts ShellActivity under Robolectric as a launcher would and checks its setup without and with
 * an SD card, the one-time unpacking of the game package, the native login and register screens,
 * the server strategies that stop the shell, and patch download and unpacking. It also holds the
 * helpers that ShellGameTest imports. prepare resets the server and the per-version preference
 * keys. startShell builds the shell and the login screen it requests. loggedIn adds an account,
 * signs in and waits until the shell logs that it hands the game to its loader. The static shell
 * field carries the last shell between helpers and tests, and asynchronous steps are awaited with
 * waitFor.
 */
package com.weldefen.dragonattack;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.platform.MetaData;
import com.platform.RUtils;
import com.platform.base.LoginEvent;
import com.platform.base.Pay_Connection;
import com.weldefen.user.LoginInfo;
import com.weldefen.user.UserSession;
import com.weldefen.utils.MD5;
import com.weldefen.utils.PreferenceUtils;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.version.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PayServer;
import standin.Servers;

/** The game shell started as the launcher starts it: start, first run, login, register, patches. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * Holds the last ShellActivity built by startShell. Each start overwrites it, and loggedIn and
	 * the tests read it.
	 */
	static ShellActivity shell;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		prepare();
	}

	/** Fresh server, SD card present, and a shell that has not yet unpacked or copied its game. */
	static void prepare() {
		PayServer.reset();
		// Mounted storage is the normal case. Only the no-SD test switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceUtils p = PreferenceUtils.instance(RuntimeEnvironment.getApplication());
		// Removing these keys makes the shell treat its game as never unpacked or copied, so every
		// test goes through the first-run steps again.
		for (String k : new String[] { "gameVersion.loaded", "gameVersion.copysofor", "gameVersion.copydexfor" }) {
			p.remove(k);
		}
	}

	static int id(String name) {
		return RUtils.getViewId(name);
	}

	static String str(String name) {
		return RuntimeEnvironment.getApplication().getString(RUtils.getStringId(name));
	}

	static String workDir() {
		// The work folder sits under the app's internal files dir and is named by MetaData.Source.
		// The trailing slash lets callers append relative paths directly.
		return RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/weldefen/" + MetaData.Source + "/";
	}

	/**
	 * Returns the error shown on a text field, or null when none is set, so assertions compare
	 * plain strings.
	 */
	static String error(Activity a, String view) {
		CharSequence e = ((TextView) a.findViewById(id(view))).getError();
		return e == null ? null : e.toString();
	}

	/** Starts the shell and opens the login screen it asks for. */
	static WeldeFenLoginActivity startShell() {
		// setup() runs the shell through create, start and resume. The login screen is requested
		// asynchronously, so the code waits for a queued intent before consuming it.
		shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
		waitFor("login screen", () -> shadowOf(shell).peekNextStartedActivity() != null);
		Intent i = shadowOf(shell).getNextStartedActivity();
		assertEquals(WeldeFenLoginActivity.class.getName(), i.getComponent().getClassName());
		// The login activity is built from the shell's own intent so any extras it carries reach
		// the screen.
		return Robolectric.buildActivity(WeldeFenLoginActivity.class, i).setup().get();
	}

	/**
	 * Fills both fields and then clicks, with every view named by the caller, so one helper serves
	 * both the login and register screens.
	 */
	static void fill(Activity a, String name, String nameView, String pw, String pwView, String button) {
		((TextView) a.findViewById(id(nameView))).setText(name);
		((TextView) a.findViewById(id(pwView))).setText(pw);
		a.findViewById(id(button)).performClick();
	}

	static void login(Activity a, String name, String pw) {
		fill(a, name, "hl_account_login_account", pw, "hl_account_login_password", "hl_account_login");
	}

	/**
	 * The shell's log line starting "Load Apk from dexpath: " is used as the signal that the game
	 * was handed to the loader.
	 */
	static boolean loaderReached() {
		return ShadowLog.getLogsForTag("ShellActivity").stream().anyMatch(l -> l.msg.startsWith("Load Apk from dexpath: "));
	}

	/** A shell whose user signed in and whose game was handed to the loader. */
	static ShellActivity loggedIn(String name) {
		// Accounts are stored with the MD5 of the password, the same form the register test finds
		// on the server, so signing in with the plain secret1 matches.
		PayServer.addAccount(name, MD5.encode("secret1"));
		WeldeFenLoginActivity a = startShell();
		login(a, name, "secret1");
		waitFor("loader", ShellTest::loaderReached);
		return shell;
	}

	/**
	 * Arguments alternate entry name and entry text; for example, ("a/in.txt", "1") makes one
	 * entry holding 1. An odd count runs past the array end, and a name ending in / gives a
	 * directory entry.
	 */
	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			z.putNextEntry(new ZipEntry(namesAndTexts[i]));
			z.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		z.close();
		return b.toByteArray();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void startShowsLoadingScreenAndSetsUpOrExitsWithoutSdCard() {
		// Without an SD card the shell still inflates its loading container, but it shows an exit
		// dialog that cannot be cancelled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShellActivity noSd = Robolectric.buildActivity(ShellActivity.class).setup().get();
		waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("SD卡不可用，请检查！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		assertTrue(noSd.findViewById(id("hl_loading_container")) != null);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage back, a normal start installs a WeldeFenConnection as
		// Pay_Connection.Instance and creates a pay proxy.
		startShell();
		assertTrue(Pay_Connection.Instance instanceof WeldeFenConnection);
		assertTrue(WeldeFenContext.instance().getPayProxy() != null);
	}

	@Test
	public void firstRunUnpacksGamePackageOnceAndReadsVersion() throws Exception {
		startShell();
		File version = new File(workDir() + "dragoncounterattack/res/version");
		// The unpacked version file must agree with MetaData.GameVersion. The jar must land in the
		// internal work folder, nothing may be written to shared storage, and the progress text
		// must end in %.
		assertEquals(Float.parseFloat(read(version).trim()), MetaData.GameVersion, 0.0001);
		assertTrue(new File(workDir() + "dragonattack/dragonattack.jar").exists());
		assertFalse("no game code on shared storage", new File(Environment.getExternalStorageDirectory(), "weldefen").exists());
		assertTrue(((TextView) shell.findViewById(id("hl_res_loading_txt"))).getText().toString().endsWith("%"));
		assertEquals(View.GONE, shell.findViewById(id("hl_loading_container")).getVisibility());

		// prepare is not run between the two starts, so the keys written by the first start stay
		// set and a deleted version file is not unpacked again.
		version.delete();
		startShell();
		assertFalse(version.exists());
	}

	@Test
	public void loginOnNativeScreen() {
		PayServer.addAccount("player1", MD5.encode("secret1"));
		WeldeFenLoginActivity a = startShell();
		// An empty name or an empty password gives a local field error. A wrong password gives a
		// server error on the account field that arrives later, and the screen stays open.
		login(a, "", "secret1");
		assertEquals(str("hl_account_login_input_username"), error(a, "hl_account_login_account"));
		login(a, "player1", "");
		assertEquals(str("hl_account_login_input_password"), error(a, "hl_account_login_password"));
		login(a, "player1", "wrong1");
		waitFor("server error", () -> str("hl_account_login_not_found").equals(error(a, "hl_account_login_account")));
		assertFalse(a.isFinishing());

		// A correct login finishes the screen, caches player1 as the screen name, and leaves a
		// server token mapped to player1.
		login(a, "player1", "secret1");
		waitFor("shell gets the login", ShellTest::loaderReached);
		assertTrue(a.isFinishing());
		assertEquals("player1", UserSession.instance().buildCachedUserInfoForce().getScreenName());
		assertTrue(PayServer.TOKENS.containsValue("player1"));
	}

	@Test
	public void registerOnNativeScreen() {
		// This account exists only so that its name is taken.
		PayServer.addAccount("taken1", "x");
		WeldeFenLoginActivity l = startShell();
		// The register button starts the register screen and finishes the login screen.
		l.findViewById(id("hl_account_login_reg")).performClick();
		WeldeFenRegisterActivity r = Robolectric.buildActivity(WeldeFenRegisterActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		assertTrue(l.isFinishing());
		final LoginInfo[] got = new LoginInfo[1];
		// The listener captures the LoginInfo that a successful registration publishes through
		// LoginEvent.
		LoginEvent.add(new LoginEvent.LoginListener() {
			public void onSuccessed(LoginInfo info) {
				got[0] = info;
			}

			public void onFailed(JSONObject props) {
			}
		});
		// The name abc fails the local name check, 123 fails the password check, and the taken
		// name is rejected by the server asynchronously.
		fill(r, "abc", "hl_account_register_account", "secret1", "hl_account_register_password", "hl_account_register");
		assertEquals(str("hl_account_check"), error(r, "hl_account_register_account"));
		fill(r, "newbie1", "hl_account_register_account", "123", "hl_account_register_password", "hl_account_register");
		assertEquals(str("hl_password_null"), error(r, "hl_account_register_password"));
		fill(r, "taken1", "hl_account_register_account", "secret1", "hl_account_register_password", "hl_account_register");
		waitFor("in use", () -> str("hl_account_register_user_already_inuse").equals(error(r, "hl_account_register_account")));

		// A valid registration stores the MD5 of the password, reports a new user named newbie1,
		// and lets the shell go on to the loader.
		fill(r, "newbie1", "hl_account_register_account", "secret1", "hl_account_register_password", "hl_account_register");
		waitFor("registered", () -> got[0] != null);
		assertTrue(r.isFinishing());
		assertEquals(MD5.encode("secret1"), PayServer.account("newbie1").passwd);
		assertEquals("newbie1", got[0].userInfo.getScreenName());
		assertTrue(got[0].userInfo.isNewUser());
		waitFor("shell gets the new user", ShellTest::loaderReached);
	}

	@Test
	public void maintenanceOrForcedUpdateStopsShell() throws Exception {
		// A patch is offered in both cases so the test can show that a stopping strategy keeps it
		// from being downloaded.
		PayServer.addPatch("dragonattack_1.hl", 2f, zip("dragoncounterattack/res/version", "2.0"));
		PayServer.strategy = "MAINTENANCE";
		PayServer.msg = "停服维护";
		PayServer.addAccount("player1", MD5.encode("secret1"));
		WeldeFenLoginActivity a = startShell();
		login(a, "player1", "secret1");
		waitFor("maintenance message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Under MAINTENANCE the shell shows the server's message and finishes the login screen.
		assertEquals("停服维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(a.isFinishing());
		ShadowAlertDialog.reset();

		PayServer.strategy = "UPDATE";
		// Under UPDATE the server also offers a new apk, and the shell must show a dialog instead
		// of carrying on.
		PayServer.setApk(99, true, "new.apk", new byte[] { 1 });
		WeldeFenLoginActivity b = startShell();
		login(b, "player1", "secret1");
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The pause gives any background download time to run, so the checks that no patch file
		// exists and no loader was reached are meaningful.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(workDir() + "dragonattack_1.hl").exists());
		assertFalse(loaderReached());
	}

	@Test
	public void afterLoginPatchesAreDownloadedUnpackedAndGameHandedToLoader() throws Exception {
		// The patch is numbered 1.6 but its version file says 1.5. It also holds a native library,
		// a jar and an entry aiming outside the work folder.
		PayServer.addPatch("patch_3.hl", 1.6f, zip("dragoncounterattack/res/version", "1.5", "dragonattack/libs/libgame.so", "so2",
				"../escaped.txt", "x", "dragonattack/dragonattack.jar", "jar2"));
		loggedIn("player1");
		String data = shell.getApplicationInfo().dataDir;
		// After login the patch file sits in the work folder and the escaping entry was not
		// written. MetaData.GameVersion comes from the unpacked file (1.5), while the gameVersion
		// preference records the patch's 1.6.
		assertTrue(new File(workDir() + "patch_3.hl").exists());
		assertFalse(new File(workDir() + "../escaped.txt").exists());
		assertEquals(1.5f, MetaData.GameVersion, 0.0001);
		assertEquals(1.6f, PreferenceUtils.instance().getFloat("gameVersion", 0), 0.0001);
		// The library and jar from the patch are copied into the app's data dir, replacing what
		// first run put there.
		assertEquals("so2", read(new File(data, "libgame.so")));
		assertEquals("jar2", read(new File(data, "dragonattack.jar")));
		assertEquals("100%", ((TextView) shell.findViewById(id("hl_res_loading_txt"))).getText().toString());
		assertEquals(View.GONE, shell.findViewById(id("hl_loading_container")).getVisibility());
	}

	@Test
	public void unpackKeepsEntriesInsideWorkFolder() throws Exception {
		startShell();
		// The work folder lives inside its own temp root, so entries that escape it would land
		// where the test can look for them.
		File root = Files.createTempDirectory("shell").toFile(), work = new File(root, "work");
		work.mkdirs();
		// a/in.txt stays inside, and a/../b.txt resolves to b.txt still inside work, so both are
		// written. ../out.txt and a/../../work2/out.txt resolve outside work and must not be
		// written.
		Files.write(new File(work, "p_4.hl").toPath(), zip("a/", "", "a/in.txt", "1", "../out.txt", "2", "a/../../work2/out.txt", "3", "a/../b.txt", "4"));
		shell.unPackPatch("p_4.hl", work.getPath() + "/", 4, 0);
		assertEquals("1", read(new File(work, "a/in.txt")));
		assertEquals("4", read(new File(work, "b.txt")));
		assertFalse(new File(root, "out.txt").exists());
		assertFalse(new File(root, "work2/out.txt").exists());
	}

	@Test
	public void patchFileCountComesFromName() throws Exception {
		// getFileNumbers is private to ShellActivityBase, so it is reached by reflection. The
		// activity is built without setup so no lifecycle code runs.
		Method m = weldefen.android.shell.ShellActivityBase.class.getDeclaredMethod("getFileNumbers", String.class);
		m.setAccessible(true);
		ShellActivity s = Robolectric.buildActivity(ShellActivity.class).get();
		// The count is the number after the last underscore before .hl, so game_patch_12.hl gives
		// 12. A name with no underscore, or a non-numeric part, falls back to 1.
		assertEquals(12, m.invoke(s, "game_patch_12.hl"));
		assertEquals(5, m.invoke(s, "dragonattack_5.hl"));
		assertEquals(1, m.invoke(s, "nocount.hl"));
		assertEquals(1, m.invoke(s, "patch_x.hl"));
	}

	@Test
	public void loginInfoReadsUserVersionAndPatchesInOrder() throws Exception {
		// org.json accepts the unquoted keys and single-quoted strings. gameVersionList keeps
		// array order, so index 1 is b_3.hl.
		LoginInfo li = new LoginInfo(new JSONObject("{screenName:'p1',accessToken:'t',newUser:true,"
				+ "versionInfo:{apkNeedUpdate:false,libNeedUpdate:false,strategy:'MAINTENANCE'},"
				+ "gameVersionList:[{fileName:'a_2.hl',zipUrl:'http://h/a',version:1.1},{fileName:'b_3.hl',zipUrl:'http://h/b',version:1.2}]}"));
		assertEquals("p1", li.userInfo.getScreenName());
		assertEquals("t", li.userInfo.getAccessToken());
		assertTrue(li.userInfo.isNewUser());
		assertEquals(VersionInfo.Strategy.MAINTENANCE, li.versionInfo.getStrategy());
		assertEquals(2, li.gameVersionList.size());
		assertEquals("b_3.hl", li.gameVersionList.get(1).getFileName());
		assertEquals("http://h/a", li.gameVersionList.get(0).getZipUrl());
		assertEquals(1.2f, li.gameVersionList.get(1).getVersion(), 0.0001);
		// JSON with only a screen name still parses, giving an empty patch list and no apk update.
		LoginInfo bare = new LoginInfo(new JSONObject("{screenName:'p1'}"));
		assertTrue(bare.gameVersionList.isEmpty());
		assertFalse(bare.versionInfo.isApkNeedUpdate());
	}
}
