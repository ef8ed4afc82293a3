/*
 * Keeps one lazily created instance wrapping a SecurePreferences store, and reads and writes
 * strings under keys that getKey builds from a group and a name.
 */
package org.cocos2dx.passcode;

import android.app.Activity;

import com.securepreferences.SecurePreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PasscodePlugin 
{

	private static final String TAG = PasscodePlugin.class.getSimpleName();
	
	private static PasscodePlugin instance_ = null;

	public static PasscodePlugin getInstance() {
		if (instance_ == null) {
			instance_ = new PasscodePlugin();
		}
		return instance_;
	}

	// fields
	/// Application Activity
	Activity activity_ = null;
	
	private SecurePreferences securePrefs_;

	// constructor
	private PasscodePlugin() {
		// The context must already be an Activity by the first getInstance call, or this cast
		// throws ClassCastException.
		activity_ = (Activity)Cocos2dxActivity.getContext();
		securePrefs_ = new SecurePreferences(activity_);
	}

	/**
	 * Group "game" and key "pin" give "#game.pin".
	 */
	static String getKey(String group, String key) {
		return "#" + group + "." + key;
	}

	public String readPasscode(String group, String key) {

		String cKey = getKey(group, key);
		// Returns an empty string when nothing is stored under the key.
		return securePrefs_.getString(cKey, "");
	}

	public boolean writePasscode(String group, String key, String data) {

		String cKey = getKey(group, key);

		return securePrefs_.edit().putString(cKey, data).commit();
	}
}
