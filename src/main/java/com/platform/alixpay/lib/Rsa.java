package com.platform.alixpay.lib;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** SHA1withRSA signatures over the UTF-8 text, keys and signatures in base64. */
public class Rsa {
	/** Signs with a PKCS#8 private key; null when the key or the text is unusable. */
	public static String sign(String content, String privateKey) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			s.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** True when sign is a valid signature of content for the X.509 public key. */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			s.update(content.getBytes("UTF-8"));
			return s.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
