// Stand-in for the Yeepay payment plug-in's YeepayPlugin: started for result with the order extras,
// it answers at once as when the person cancels (returnCode "-1", RESULT_CANCELED); a test may set
// `paid` to true, then an order whose hmac checks out with `key` is answered paid (returnCode "0").
// Answers carry hmac = HmacMD5(returnCode$customerNumber$requestId$amount$appId$errMsg$time, key), hex.
package com.yeepay.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YeepayPlugin extends Activity {
	public static boolean paid;
	public static String key = "";
	private static int trades;

	static String hmac(String data, String key) {
		try {
			byte[] k = key.getBytes("UTF-8");
			Mac m = Mac.getInstance("HmacMD5");
			m.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacMD5")); // "" pads as one zero byte
			StringBuilder sb = new StringBuilder();
			for (byte b : m.doFinal(data.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		Intent in = getIntent();
		String cn = in.getStringExtra("customerNumber"), id = in.getStringExtra("requestId"),
				amount = in.getStringExtra("amount"), time = in.getStringExtra("time");
		boolean ok = paid && hmac(cn + "$" + id + "$" + amount + "$" + in.getStringExtra("productName") + "$" + time, key)
				.equals(in.getStringExtra("hmac"));
		String code = ok ? "0" : "-1", appId = ok ? "YP" + (++trades) : "", err = ok ? "" : "cancelled";
		Intent r = new Intent().putExtra("returnCode", code).putExtra("customerNumber", cn).putExtra("requestId", id)
				.putExtra("amount", amount).putExtra("appId", appId).putExtra("errMsg", err)
				.putExtra("errorMessage", err).putExtra("time", time)
				.putExtra("hmac", hmac(code + "$" + cn + "$" + id + "$" + amount + "$" + appId + "$" + err + "$" + time, key));
		setResult(ok ? RESULT_OK : RESULT_CANCELED, r);
		finish();
	}
}
