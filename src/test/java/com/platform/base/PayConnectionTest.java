/*
 * Starts the game activity for the mobile_weldefen source and makes the native game's account
 * calls through tocpp, then checks what follows: the invoice screen or an error toast, a feedback
 * message tagged with player and source, and an activation-code page or form answered by
 * PayServer. setUp gets a token for ann from TestSupport and sets her as the current user. Tests
 * whose call posts work idle the main looper before asserting; the form tests go through send,
 * which waits for either a field error or the success dialog.
 */
package com.platform.base;

import static com.weldefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.platform.RUtils;
import com.platform.tocpp.tocpp;
import com.umeng.fb.FeedbackActivity;
import com.umeng.fb.UMFeedbackService;
import com.weldefen.TestSupport;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.mobile.plat.net.WeldeFenMobilePlat;
import com.weldefen.user.UserService;
import com.weldefen.view.billing.InvoiceActivity;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

/** The connection's default account calls (profile, feedback, activation code) as the native game makes them. */
@RunWith(RobolectricTestRunner.class)
public class PayConnectionTest {
	private CaiZhuActivity game;
	private String token;

	@Before
	public void setUp() {
		token = TestSupport.annOnPayServer();
		TestSupport.setSource("mobile_weldefen");
		// The screens tocpp opens are read from this activity's started-activity queue.
		game = Robolectric.buildActivity(CaiZhuActivity.class).setup().get();
		UserService.instance().setUid("ann");
	}

	@Test
	public void openUserProfileLogsInAndOpensInvoices() {
		tocpp.openUserProfile("ann", "pw", token);
		// Runs what the call posted to the main looper so the started screen is recorded before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InvoiceActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openUserProfileServerErrorShowsToast() {
		// A wrong password with a stale token makes the call fail: the network_error string is
		// toasted and no screen starts.
		tocpp.openUserProfile("ann", "wrong", "stale");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(RUtils.getStringId("network_error")), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void feedbackCarriesPlayerAndSource() {
		tocpp.openFeedBack("ann", "pw", token);
		shadowOf(Looper.getMainLooper()).idle();
		// The feedback screen is built from the intent the game started, then filled and sent as a
		// player would.
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		fb.text.setText("hi");
		fb.send.performClick();
		// The newest entry in sent is the message just sent; it must begin with the typed text and
		// carry the player and source.
		String sent = UMFeedbackService.sent.get(UMFeedbackService.sent.size() - 1);
		assertTrue(sent, sent.startsWith("hi ") && sent.contains("screenName=ann") && sent.contains("source=mobile_weldefen"));
	}

	/** The page at url (posted the form body when one is given), as the dialog's web view loads it. */
	private static String page(String url, String form) throws Exception {
		// Reads the whole answer body as UTF-8 text.
		return new String(TestSupport.request(url, form, true).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void activeCDOpensPlatformPageThatUsesCode() throws Exception {
		// This code opens at time 0 and closes one day (86400000 ms) from now.
		PayServer.addActiveCode("GOOD", 0, System.currentTimeMillis() + 86400000L);
		shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
		tocpp.activeCD("ann", "pw", token, 0);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = null;
		// Takes the web view of the first shown dialog that holds one.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (web == null) web = TestSupport.webView(d.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		// The dialog must load the activeCD path under the dialog base URL with ann's token in the
		// query.
		assertTrue(url, url.startsWith(WeldeFenMobilePlat.DIALOG_BASE_URL + "/mobile/activeCD?") && url.contains("accessToken=" + token));
		// Pulls the form's action and hidden accessToken from the page; . does not match newlines
		// here, so both must sit on one line of the page.
		Matcher form = Pattern.compile("action=\"([^\"]*)\".*name=\"accessToken\" value=\"([^\"]*)\"").matcher(page(url, null));
		assertTrue(form.find());
		// The action is relative, so it is joined to the base URL; each post appends a code to the
		// token field.
		String action = WeldeFenMobilePlat.DIALOG_BASE_URL + form.group(1), body = "accessToken=" + form.group(2) + "&code=";
		// An unknown code is refused, then GOOD is accepted and recorded on ann's account, then
		// reusing it is refused.
		assertTrue(page(action, body + "NONE").contains("no such code"));
		assertTrue(page(action, body + "GOOD").contains("code accepted"));
		assertEquals("GOOD", PayServer.account("ann").usedCode);
		assertTrue(page(action, body + "GOOD").contains("code already used"));
	}

	/**
	 * Builds the activation screen with ann's name and password and the given token; a stale token
	 * makes the server refuse the call.
	 */
	private WeldeFenActiveCodeActivity form(String accessToken) {
		Intent i = new Intent().putExtra("screenName", "ann").putExtra("passwd", "pw").putExtra("accessToken", accessToken);
		return Robolectric.buildActivity(WeldeFenActiveCodeActivity.class, i).setup().get();
	}

	/** Sends code from the form; returns the error shown on the field, or null when none. */
	public static CharSequence send(WeldeFenActiveCodeActivity f, String code) {
		TextView in = f.findViewById(RUtils.getViewId("hl_active_code_input"));
		// Clearing the last error lets the wait below see only this answer.
		in.setError(null);
		in.setText(code);
		f.findViewById(RUtils.getViewId("hl_account_register")).performClick();
		// waitFor polls until the answer shows as a field error or as the success dialog.
		waitFor("answer", () -> in.getError() != null || f.successDialog != null);
		return in.getError();
	}

	@Test
	public void activationCodeAccepted() {
		PayServer.addActiveCode("GOOD", 0, System.currentTimeMillis() + 86400000L);
		WeldeFenActiveCodeActivity f = form(token);
		// The spaces around the code are trimmed before sending, since the server records plain
		// GOOD.
		assertNull(send(f, " GOOD "));
		assertEquals("GOOD", PayServer.account("ann").usedCode);
		android.app.AlertDialog d = f.successDialog;
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_successed")), shadowOf(d).getMessage().toString());
		// Pressing the positive button and idling the looper finishes the form.
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.isFinishing());
	}

	@Test
	public void activationCodeErrorsPerServerCode() {
		// Each code below meets one refusal: OLD closed a second ago, SOON opens tomorrow, USED is
		// already held by bob, NEW is free.
		long now = System.currentTimeMillis(), day = 86400000L;
		PayServer.addActiveCode("OLD", 0, now - 1000);
		PayServer.addActiveCode("SOON", now + day, now + 2 * day);
		PayServer.addActiveCode("USED", 0, now + day);
		PayServer.addActiveCode("NEW", 0, now + day);
		PayServer.addAccount("bob", "pw").usedCode = "USED";
		WeldeFenActiveCodeActivity f = form(token);
		// A blank code is stopped with the input string as the error; String.valueOf turns a
		// missing error into "null", so that case fails the equals.
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_input")), String.valueOf(send(f, "  ")));
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_expired")), String.valueOf(send(f, "OLD")));
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_not_open")), String.valueOf(send(f, "SOON")));
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_not_exits")), String.valueOf(send(f, "NONE")));
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_already_used")), String.valueOf(send(f, "USED")));
		// Once ann holds a code, even a free code meets the per-account limit.
		PayServer.account("ann").usedCode = "X";
		assertEquals(f.getString(RUtils.getStringId("hl_active_code_limit")), String.valueOf(send(f, "NEW")));
		// A changed password plus a stale token gives the system error message.
		PayServer.account("ann").passwd = "other";
		assertEquals(f.getString(RUtils.getStringId("hl_account_register_system_error")), String.valueOf(send(form("stale"), "NEW")));
	}
}
