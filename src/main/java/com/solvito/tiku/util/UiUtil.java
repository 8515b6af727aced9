/*
 * Supplies screen size plus helpers for WeChat and Alipay payments. A pay screen parses WeChat's
 * prepay reply with GetPrepayIdResult. sendPayReq then builds a PayReq with a fresh nonce and a
 * time stamp in seconds, signs it with genSign and hands it to the SDK. genPackage and genSign
 * share the same steps: sort the params by name, join them as name=value pairs with '&', hash the
 * text and write the digest as lowercase hex.
 */
package com.solvito.tiku.util;

import android.util.DisplayMetrics;
import android.util.Log;

import com.solvito.alipay.Keys;
import com.solvito.newer.tiku.ExamApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen size, and the WeChat (APP pay, v2 scheme) and Alipay signing helpers of the pay screens.
 */
public class UiUtil {

	private static final String TAG = "UiUtil";

	public enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/** The reply of WeChat's genprepay: {"prepayid":"…","errcode":0,"errmsg":"Success"}. */
	public static class GetPrepayIdResult {

		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		public String prepayId;

		public int errCode;

		public String errMsg;

		/**
		 * ERR_OK needs only a prepayid key; errcode and errmsg are kept but not checked, with
		 * errcode -1 when it is absent. Empty text or invalid JSON gives ERR_JSON.
		 */
		public void parseFrom(String content) {
			if (content == null || content.length() == 0) {
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			}
			try {
				JSONObject json = new JSONObject(content);
				errCode = json.optInt("errcode", -1);
				errMsg = json.optString("errmsg");
				if (json.has("prepayid")) {
					prepayId = json.getString("prepayid");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					localRetCode = LocalRetCode.ERR_JSON;
				}
			} catch (Exception e) {
				Log.v(TAG, "parseFrom fail, ex = " + e.getMessage());
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = ExamApplication.getInstance().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = ExamApplication.getInstance().getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** The tail of an Alipay order string. */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/** Asks WeChat to pay the prepay order. */
	public static void sendPayReq(GetPrepayIdResult result, IWXAPI api) {
		PayReq req = new PayReq();
		req.appId = Keys.APP_ID;
		req.partnerId = Keys.PARTNER_ID;
		req.prepayId = result.prepayId;
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());
		req.packageValue = "Sign=WXPay";

		// The signed list adds appkey, which PayReq itself does not carry, and genSign sorts the
		// list by name, so the order of the adds here does not matter.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("appkey", Keys.APP_KEY));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genSign(signParams);

		api.sendReq(req);
	}

	public static String getTraceId() {
		// The prefix plus the current second, so two calls within the same second give the same
		// id.
		return "tiku_" + genTimeStamp();
	}

	/** 32 random hex characters. */
	public static String genNonceStr() {
		// Each of the 16 bytes becomes two hex digits in toHex.
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		return toHex(bytes);
	}

	/** Seconds since 1970. */
	public static long genTimeStamp() {
		// Integer division drops the milliseconds, e.g. 1500 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The order package: the url-encoded params, then "&sign=" and the upper-case MD5 of the
	 * params sorted by name ("a=1&b=2&…") followed by "&key=" + PARTNER_KEY.
	 */
	public static String genPackage(List<NameValuePair> params) {
		List<NameValuePair> sorted = sortByName(params);
		StringBuilder sb = new StringBuilder(join(sorted));
		sb.append("&key=").append(Keys.PARTNER_KEY);
		// toUpperCase turns e.g. "a1f0" into "A1F0"; the sign is computed from the raw values,
		// while the returned package carries them url-encoded.
		String packageSign = digest("MD5", sb.toString()).toUpperCase();

		StringBuilder encoded = new StringBuilder();
		try {
			for (NameValuePair pair : sorted) {
				// Each encoded pair ends with '&', so the sign appended after the loop needs no
				// separator; e.g. [b=2, a="x y"] gives "a=x+y&b=2&sign=…".
				encoded.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"))
						.append('&');
			}
		} catch (Exception e) {
			Log.v(TAG, "genPackage fail, ex = " + e.getMessage());
		}
		return encoded.append("sign=").append(packageSign).toString();
	}

	/**
	 * The app signature (sign_method sha1): SHA1 of the params, appkey among them, sorted by name
	 * and joined as "a=1&b=2".
	 */
	public static String genSign(List<NameValuePair> params) {
		return digest("SHA-1", join(sortByName(params)));
	}

	private static List<NameValuePair> sortByName(List<NameValuePair> params) {
		// Sorting a copy leaves the caller's list in its own order.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair lhs, NameValuePair rhs) {
				// String.compareTo orders by char code, so upper-case names sort before lower-case
				// ones.
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		return sorted;
	}

	private static String join(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are joined raw, not encoded; a null value appears as the text "null".
			sb.append(pair.getName()).append('=').append(pair.getValue());
		}
		return sb.toString();
	}

	private static String digest(String algorithm, String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.v(TAG, algorithm + " fail, ex = " + e.getMessage());
			// Returns null on failure, for example for an unknown algorithm name.
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte gives two lowercase digits, high nibble first: byte -1 (0xff) gives "ff",
			// and masking with 0xf keeps the sign bits of negative bytes out.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
