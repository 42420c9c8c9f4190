package com.platform.alixpay.lib;

import com.platform.Utils;

import java.net.URLDecoder;

/** Checks Alipay's signature on a pay result "resultStatus={..};memo={..};result={..&sign="..."}". */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/** The signed text is the result's fields without sign and sign_type, checked with Alipay's public key. */
	public int checkSign() {
		try {
			int i = mContent.indexOf("result={");
			if (i < 0) return RESULT_INVALID_PARAM;
			String result = mContent.substring(i + 8, mContent.lastIndexOf('}'));
			String sign = Utils.wrapMap(result).get("sign");
			if (sign == null || sign.length() == 0) return RESULT_INVALID_PARAM;
			if (sign.indexOf('%') >= 0) sign = URLDecoder.decode(sign, "UTF-8");
			String content = result.replaceAll("&sign(_type)?=\"[^\"]*\"?", "");
			return Rsa.doCheck(content, sign, PartnerConfig.RSA_ALIPAY_PUBLIC) ? RESULT_CHECK_SIGN_SUCCEED
					: RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_INVALID_PARAM;
		}
	}
}
