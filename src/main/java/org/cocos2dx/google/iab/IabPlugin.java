package org.cocos2dx.google.iab;

import android.app.Activity;

import com.doubleugames.DoubleUCasino.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The billing plugin; only the store type is used here: 1 Google Play, 3 the Amazon Appstore.
 */
public class IabPlugin {

	private static final String TAG = IabPlugin.class.getSimpleName();

	private static IabPlugin instance_ = null;

	public static IabPlugin getInstance() {
		if (instance_ == null) {
			instance_ = new IabPlugin();
		}
		return instance_;
	}

	Activity activity_ = null;

	private IabPlugin() {
		activity_ = (Activity)Cocos2dxActivity.getContext();
	}

	public int getIapType() {
		return activity_.getResources().getInteger(R.integer.iap_type);
	}
}
