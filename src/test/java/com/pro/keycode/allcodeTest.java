/*
 * Checks that the two allcode getters return fixed strings.
 */
package com.pro.keycode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class allcodeTest {

	@Test
	public void adUnitIdsAreFixed() {
		assertEquals("YOUR_ADMOB_AD_UNIT_ID", allcode.getadmobkey());
		assertEquals("YOUR_ADMOB_INTERSTITIAL_UNIT_ID", allcode.getadmobinterstitialkey());
	}
}
