/*
 * Resets process-wide static state and then runs GameActivity through its full startup with the
 * given Intent. Each subclass test calls start first, then uses the plugins' getInstance and the
 * activity field. Reflection resets private statics that have no public reset.
 */
package com.doubleugames.DoubleUCasino;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sromku.simple.fb.SimpleFacebook;

import java.lang.reflect.Field;

import org.cocos2dx.facebook.FacebookPlugin;
import org.cocos2dx.facebook.ShadowFacebookExport;
import org.cocos2dx.google.iab.IabPlugin;
import org.cocos2dx.helper.HelperPlugin;
import org.cocos2dx.helper.ShadowHelperExport;
import org.cocos2dx.passcode.PasscodePlugin;
import org.cocos2dx.weblog.WeblogPlugin;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GameActivity as Android does, after clearing what the process kept from an earlier run:
 * the plugins' singletons, the stored codes and the stand-ins' records.
 */
public abstract class GameTest {

	/**
	 * Kept so tests can drive further lifecycle steps on the same activity.
	 */
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	protected GameActivity start(Intent intent) throws Exception {
		for (Class<?> plugin : new Class<?>[] { HelperPlugin.class, FacebookPlugin.class, PasscodePlugin.class,
				WeblogPlugin.class, IabPlugin.class }) {
			// With the singletons nulled, the next getInstance call in a test builds a fresh
			// plugin instead of reusing one from an earlier test.
			clear(plugin, "instance_");
		}
		clear(WeblogPlugin.class, "mLastestJsonData");
		clear(SimpleFacebook.class, "loggedIn_");
		SimpleFacebook.deviceAccount = null;
		SimpleFacebook.declinesPermissions = false;
		SimpleFacebook.deviceFriends.clear();
		SimpleFacebook.published.clear();
		ShadowHelperExport.receivedImages.clear();
		ShadowFacebookExport.calls.clear();
		// the device's own id, which Robolectric leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// setup() runs create, start, resume and the rest in order, so onCreate has stored the
		// Intent's codes before the test reads them.
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Only static fields can be cleared, since the value is set on a null target.
	 */
	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// A primitive boolean field cannot take null, so it is set to false; every other type is
		// set to null.
		field.set(null, field.getType() == boolean.class ? (Object) false : null);
	}

	protected GameActivity start() throws Exception {
		// A bare ACTION_MAIN Intent has no data or extras, so every stored code is "".
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected static Intent deepLink(String uri) {
		// Parses the text into the Intent's data, where GameActivity.storeCodes reads its query.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
}
