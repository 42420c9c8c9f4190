package com.weldefen.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

/**
 * The screens' base: once a subclass sets its content view, its views are bound (initView),
 * its listeners set (initEvent) and its data loaded (initData).
 */
public abstract class ActivityBase extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		initEvent();
		initData();
	}

	public abstract void initView();

	public abstract void initEvent();

	public abstract void release();

	public void initData() {
	}

	public static void show(Context from, Class<?> target) {
		from.startActivity(new Intent(from, target));
	}

	public static ProgressDialog showProgress(Context ctx, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(ctx, title, message, indeterminate, cancelable);
	}

	/** The currency sign put before prices. */
	public static String getSymbol() {
		return "¥";
	}

	/** A count of game gold, in units of ten thousand (万) from ten thousand up. */
	public static String getFormated(int gold) {
		return gold >= 10000 ? gold / 10000 + "万" : String.valueOf(gold);
	}
}
