package com.solvito.alipay;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signature (SHA1withRSA) of an Alipay order string.
 */
public class SignUtils {

	/** The Base64 signature, or null when the key is not a usable PKCS8 RSA key. */
	public static String sign(String content, String privateKey) {
		try {
			// The key must be Base64 PKCS8. Any other string, such as a placeholder, throws here
			// and the method returns null.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, without newline characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.v("SignUtils", "sign failed: " + e);
		}
		return null;
	}
}
