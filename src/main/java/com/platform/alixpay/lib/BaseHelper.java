/*
 * Small helpers for the Alipay flow: debug logging, an alert whose single button only closes it,
 * and a progress dialog from ActivityBase.showProgress, which returns the dialog it shows so that
 * the caller can dismiss it.
 */
package com.platform.alixpay.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.weldefen.android.ActivityBase;

public class BaseHelper {
	public static void log(String tag, String info) {
		// String.valueOf logs a null info as the text "null".
		Log.d(tag, String.valueOf(info));
	}

	public static void showDialog(Activity context, String title, String message, int iconResId) {
		new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static ProgressDialog showProgress(Context ctx, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ActivityBase.showProgress(ctx, title, message, indeterminate, cancelable);
	}
}
