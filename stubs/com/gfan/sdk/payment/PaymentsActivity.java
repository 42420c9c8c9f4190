// Stand-in for the Gfan SDK's payment screen: started for a result with the extra
// "com.mappn.sdk.paymentinfo", it answers RESULT_CANCELED (the person cancels) unless a test sets
// paid = true; then RESULT_OK with "orderId" (the order sent) and "number" (this payment's number).
package com.gfan.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentsActivity extends Activity {
	public static boolean paid;
	private static int payments;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		PaymentInfo p = (PaymentInfo) getIntent().getSerializableExtra("com.mappn.sdk.paymentinfo");
		if (!paid || p == null) setResult(RESULT_CANCELED);
		else setResult(RESULT_OK, new Intent().putExtra("orderId", p.orderID).putExtra("number", String.valueOf(++payments)));
		finish();
	}
}
