/*
 * Checks rules that several store features rest on, one test per rule: how a Site name maps to a
 * category, currency and payment provider, the common signed parameters PostMethod adds to a
 * request, how GoldPackage reads its event window from GMT+8 date strings, and that UserSession
 * keeps a user in preferences across instances.
 */
package com.weldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.platform.MetaData;
import com.platform.base.UserInfo;
import com.weldefen.billing.Currency;
import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.payproxy.PaymentProvider;
import com.weldefen.user.Category;
import com.weldefen.user.UserSession;
import com.weldefen.utils.MD5;
import com.weldefen.web.PostMethod;
import com.weldefen.web.Site;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the store's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void siteMapsToCategoryCurrencyAndPaymentProvider() {
		// The upper-case name here and the lower-case names below both resolve to sites.
		Site nd = Site.getByString("MOBILE_ANDROID_91");
		assertEquals(Site.MOBILE_ANDROID_91, nd);
		assertEquals(Category.MAIN_91, Category.getBySite(nd));
		assertEquals("91", Currency.getBySite(nd).getName());
		assertEquals(PaymentProvider.PAY_91, PaymentProvider.getBySite(nd));
		Site gfan = Site.getByString("mobile_android_gfan");
		assertEquals(PaymentProvider.GFAN, PaymentProvider.getBySite(gfan));
		assertEquals(Currency.GFAN, Currency.getBySite(gfan));
		Site qihoo = Site.getByString("mobile_android_360");
		assertEquals(Category.MAIN_360, Category.getBySite(qihoo));
		// The 360 site has its own category but no payment provider of its own.
		assertEquals(PaymentProvider.UNKNOWN, PaymentProvider.getBySite(qihoo));
		// An unknown name gives null, and a null site falls back to the MAIN category and CNY
		// currency.
		assertNull(Site.getByString("nowhere"));
		assertEquals(Category.MAIN, Category.getBySite(null));
		assertEquals(Currency.CNY, Currency.getBySite(null));
	}

	@Test
	public void requestCarriesSignedCommonParameters() {
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.setSource("mobile_android_uc");
		// Called after the source is set so it picks up the UC channel.
		MetaData.init(app);
		PostMethod post = new PostMethod("http://127.0.0.1/x");
		post.setRequestBody(new NameValuePair[] { new BasicNameValuePair("package", "7") }, "ann");
		Map<String, String> p = new HashMap<String, String>();
		for (NameValuePair nv : post.getRequestParamList()) {
			p.put(nv.getName(), nv.getValue());
		}
		long time = Long.parseLong(p.get("time"));
		// time is a whole number of seconds expressed in milliseconds, within five seconds of now;
		// sign is the MD5 of screen name, time and a fixed suffix joined by underscores,
		// "ann_<time>_dragonattack-sign".
		assertEquals(0, time % 1000);
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000);
		assertEquals(MD5.encode("ann_" + time + "_dragonattack-sign"), p.get("sign"));
		assertEquals("mobile_android_uc", p.get("source"));
		assertEquals(String.valueOf(Category.MAIN_UC.getId()), p.get("categoryId"));
		assertEquals("UC", p.get("currency"));
		assertEquals("ann", p.get("screenName"));
		// The caller's own parameter comes after the common ones, last in the list.
		assertEquals("7", post.getRequestParamList().get(post.getRequestParamList().size() - 1).getValue());
	}

	private static String at(long offset) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Event dates are written in GMT+8 to the second, offset from the current time.
		f.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return f.format(new Date(System.currentTimeMillis() + offset));
	}

	private static GoldPackage pack(String start, String end) throws Exception {
		JSONObject j = new JSONObject().put("id", "4").put("golds", 600).put("cost", 60).put("type", 2).put("isFirst", "TRUE");
		// putOpt leaves out a null date, so pack(null, ...) has no start date at all.
		return new GoldPackage(j.putOpt("eventStartDate", start).putOpt("eventEndDate", end));
	}

	@Test
	public void goldPackageReadsItsEventDates() throws Exception {
		long hour = 3600000L;
		GoldPackage running = pack(at(-hour), at(50 * hour - 60000));
		assertTrue(running.isFrist());
		assertEquals(600, running.getGolds());
		assertTrue(running.getEvent().hasEvent());
		// An end 49 h 59 min away gives 3 days left, and one 90 minutes away gives 1 day and 2
		// hours, consistent with rounding up.
		assertEquals(3, running.getEvent().leftDay());
		GoldPackage lastHours = pack(at(-hour), at(90 * 60000));
		assertEquals(1, lastHours.getEvent().leftDay());
		assertEquals(2, lastHours.getEvent().leftHour());
		// A window already over, one not yet begun, or one with no start date gives no event.
		assertFalse(pack(at(-2 * hour), at(-hour)).getEvent().hasEvent());
		assertFalse(pack(at(hour), at(2 * hour)).getEvent().hasEvent());
		assertFalse(pack(null, at(hour)).getEvent().hasEvent());
	}

	@Test
	public void userSessionIsKeptInPreferences() {
		Context app = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo("ann", "tok");
		user.setNickName("Ann");
		new UserSession(app).saveToPreference(user);
		UserSession again = new UserSession(app);
		// A new UserSession reads what another instance saved; after cleanPreference, building
		// from the cache gives null.
		assertEquals("Ann", again.buildCachedUserInfo().getNickName());
		assertEquals("tok", again.buildCachedUserInfoForce().getAccessToken());
		again.cleanPreference();
		assertNull(new UserSession(app).buildCachedUserInfo());
	}
}
