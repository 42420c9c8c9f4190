/*
 * Each call to sendGet reads the host from the manifest again, so a missing package surfaces as
 * NameNotFoundException, not as "exp". The connect and read steps each time out after 10 seconds.
 */
package com.qualelio.common;

import android.content.pm.PackageManager;

import com.qualelio.outInterface.LoginModule;
import com.weldefen.web.HttpConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向帐号服务器发送登录请求（GET）。服务器地址取自应用 meta-data "QualeLioHost"，
 * 参数为 AccountParams 生成的签名串。网络异常时返回 "exp"。
 */
public class CommonHttpGet {

	public String sendGet(String params) throws PackageManager.NameNotFoundException {
		String host = LoginModule.context.getPackageManager().getApplicationInfo(LoginModule.context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("QualeLioHost");
		try {
			// params is appended unchanged, so it must already be URL-encoded.
			HttpURLConnection conn = (HttpURLConnection) new URL(host + "/?" + params).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives the same "exp" as an I/O failure, so callers cannot
			// tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "exp";
			}
			return HttpConnection.read(conn.getInputStream());
		} catch (IOException e) {
			return "exp";
		}
	}
}
