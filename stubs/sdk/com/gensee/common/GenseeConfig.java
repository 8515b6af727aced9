// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.common;

/**
 * Stand-in for the Gensee SDK (live room / VOD): global switches. The app only sets
 * thirdCertificationAuth; the stand-in has no certification step, so nothing reads it.
 */
public class GenseeConfig {
	public static boolean thirdCertificationAuth;
}
