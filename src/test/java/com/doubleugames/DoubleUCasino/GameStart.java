package com.doubleugames.DoubleUCasino;

import android.content.Intent;

import org.cocos2dx.helper.HelperPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -B test -Dtest=GameStart [-Ddeeplink=URI]` launches GameActivity from its
 * launcher Intent, or from the deep link, and prints what the native side reads first.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart extends GameTest {

	@Test
	public void launch() throws Exception {
		String link = System.getProperty("deeplink", "");
		Intent intent = link.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.doubleugames.DoubleUCasino")
				: deepLink(link);
		start(intent);
		HelperPlugin helper = HelperPlugin.getInstance();
		System.out.println("started: " + activity.getComponentName().flattenToShortString() + " from " + intent);
		System.out.println("app version: " + helper.getAppVersion());
		System.out.println("device id: " + helper.getDeviceId());
		System.out.println("network type: " + helper.getNetworkType());
		System.out.println("deep link code: " + helper.getDeepLinkCode());
	}
}
