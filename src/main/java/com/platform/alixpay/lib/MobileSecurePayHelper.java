/*
 * Before a payment it checks whether any service answers the IAlixPay intent. If none does, it
 * shows a prompt whose confirm button copies the plug-in APK from the assets into the cache
 * directory and opens it with the package installer. detectMobile_sp returns at once, so false
 * only means the prompt was shown, and a later call is needed to learn whether the service is now
 * present.
 */
package com.platform.alixpay.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alipay.android.app.IAlixPay;
import com.weldefen.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Checks that the Alipay secure-pay service is installed; offers to install its plug-in when not. */
public class MobileSecurePayHelper {
	Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		// resolveService returns null when nothing handles the intent, and that is the only case
		// that shows the prompt.
		if (mContext.getPackageManager().resolveService(new Intent(IAlixPay.class.getName()), 0) != null) {
			return true;
		}
		new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_info).setTitle("安装提示")
				.setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						install();
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	/** Copies the plug-in shipped in the assets out and hands it to the package installer. */
	void install() {
		try {
			File apk = new File(mContext.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
			InputStream in = new BufferedInputStream(mContext.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME));
			OutputStream out = new BufferedOutputStream(new FileOutputStream(apk));
			FileUtils.writeFile(in, out);
			in.close();
			out.close();
			// The copy sits in the app's private cache, so it is made readable by all apps;
			// otherwise the installer, running as another app, could not open it.
			apk.setReadable(true, false);
			mContext.startActivity(new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
		} catch (Exception e) {
			// A failure to copy or to launch is only printed, and the user sees no message.
			e.printStackTrace();
		}
	}
}
