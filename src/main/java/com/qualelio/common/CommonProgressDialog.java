/*
 * The dialog is created but not shown; callers show and dismiss it through progressDialog, and
 * setCancelable(false) stops the back key from closing it.
 */
package com.qualelio.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 登录请求时显示的进度对话框；每次构造替换共用的 progressDialog
 */
public class CommonProgressDialog {
	public static ProgressDialog progressDialog;

	public CommonProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在登录，请稍候...");
		progressDialog.setCancelable(false);
	}
}
