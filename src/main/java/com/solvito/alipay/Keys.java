package com.solvito.alipay;

/**
 * Payment account settings. The pay screens fill them from the server's order reply
 * (PayPartnerInfo) before paying; until then they hold placeholders.
 */
public class Keys {

	/** WeChat app id, also used to register with WeChat before any order is made. */
	public static String APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Each field here is static and writable, so whatever the last order reply set stays in effect
	 * for later payments in the same process.
	 */
	public static String APP_SECRET = "YOUR_WX_APP_SECRET";

	public static String PARTNER_ID = "YOUR_WX_PARTNER_ID";

	public static String APP_KEY = "YOUR_WX_APP_KEY";

	public static String PARTNER_KEY = "YOUR_WX_PARTNER_KEY";

	/** Alipay partner (PID). */
	public static String DEFAULT_PARTNER = "YOUR_ALIPAY_PARTNER";

	/** Alipay seller account. */
	public static String DEFAULT_SELLER = "YOUR_ALIPAY_SELLER";

	/** Alipay RSA private key, Base64 PKCS8. */
	public static String PRIVATE = "YOUR_ALIPAY_PRIVATE_KEY";

	/**
	 * Filled from the order reply like the fields above.
	 */
	public static String PUBLIC = "YOUR_ALIPAY_PUBLIC_KEY";
}
