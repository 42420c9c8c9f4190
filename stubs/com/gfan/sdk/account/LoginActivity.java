// Stand-in for the Gfan SDK's login screen: started for a result, it signs in the user a run or test
// names with signInAs(uid, name) (RESULT_OK, extra "key.username"; the uid is kept for Utils.getUid)
// and with nobody named answers RESULT_CANCELED, as when the person backs out.
package com.gfan.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
	private static long uid;
	private static String name;

	public static void signInAs(long uid, String name) { LoginActivity.uid = uid; LoginActivity.name = name; }

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		if (name == null) setResult(RESULT_CANCELED);
		else {
			getSharedPreferences("gfan_sdk", MODE_PRIVATE).edit().putLong("uid", uid).commit();
			setResult(RESULT_OK, new Intent().putExtra("key.username", name));
		}
		finish();
	}
}
