package com.weldefen.caizhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's entry screen: it hands over to the game activity, whose splash view runs the
 * version check. Pay_Connection.restart() comes back here.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, CaiZhuActivity.class));
		finish();
	}
}
