/*
 * Two static getters each return a fixed ad unit identifier string.
 */
package com.pro.keycode;

public class allcode {
	public static String getadmobkey() { return "YOUR_ADMOB_AD_UNIT_ID"; }
	public static String getadmobinterstitialkey() { return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"; }
}
