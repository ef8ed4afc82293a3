/*
 * Starts GameActivity through GameTest and checks how the launch codes travel from the Intent to
 * HelperPlugin. Deep link parameters are checked first, then an activity result going through the
 * game screen to the plugin, then a passcode write and read.
 */
package com.doubleugames.DoubleUCasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.helper.HelperPlugin;
import org.cocos2dx.helper.ShadowHelperExport;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.passcode.PasscodePlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends GameTest {

	@Test
	public void deepLinkCodesAreKeptUntilRead() throws Exception {
		start(deepLink("game://open?code=D1&eventcode=E2&sharecode=S3"));
		assertEquals(activity, Cocos2dxActivity.getContext());
		HelperPlugin helper = HelperPlugin.getInstance();
		assertTrue(helper.isStoredEventCode());
		// Passing false only peeks: the code stays stored until it is read with true.
		assertEquals("E2", helper.getStoredEventCode(false));
		assertEquals("E2", helper.getStoredEventCode(true));
		assertFalse(helper.isStoredEventCode());
		// Reading with true clears the share code as well.
		assertEquals("S3", helper.getStoredShareCode(true));
		assertFalse(helper.isStoredShareCode());
		assertEquals("D1", helper.getDeepLinkCode());
		// The deep link code is cleared by its first read, so the second read returns "".
		assertEquals("", helper.getDeepLinkCode());
		// A deep link Intent has no push extras, so no push code is stored.
		assertFalse(helper.isStoredPushCode());
	}

	@Test
	public void activityResultReachesHelperPlugin() throws Exception {
		start();
		HelperPlugin.getInstance().GetImageInPhotoAlbum();
		Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The album's OK result, routed through GameActivity.onActivityResult, makes HelperPlugin
		// start the crop screen.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
		// No image reaches the native side until the crop itself returns.
		assertTrue(ShadowHelperExport.receivedImages.isEmpty());
	}

	@Test
	public void passcodeIsWrittenAndRead() throws Exception {
		start();
		PasscodePlugin passcode = PasscodePlugin.getInstance();
		assertTrue(passcode.writePasscode("user", "pin", "1234"));
		assertEquals("1234", passcode.readPasscode("user", "pin"));
		// An unknown key reads back as "" rather than null.
		assertEquals("", passcode.readPasscode("user", "other"));
	}
}
