/*
 * Hosts the Cocos2d-x game screen and passes its creation, resume and activity results on to the
 * Facebook plugin, with results also going to the helper plugin. On creation it reads three query
 * parameters from the launching Intent's URI and two string extras into static fields; each field
 * holds an empty string when its value is absent, and paired get and init methods read or reset
 * them. mContext keeps the most recently created instance so static code can reach the package
 * manager. It can also check whether the Facebook app is installed and hand plain text to that
 * app.
 */
package com.doubleugames.DoubleUCasino;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import org.cocos2dx.facebook.FacebookPlugin;
import org.cocos2dx.helper.HelperPlugin;
import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {

	private static final String TAG = GameActivity.class.getSimpleName();
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public static Context mContext = null;

	// codes of the Intent that opened the game; HelperPlugin reads and clears them
	private static String deepLinkCode_ = "";
	private static String eventCode_ = "";
	private static String shareCode_ = "";
	private static String pushCode_ = "";
	private static String pushType_ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// canPresentFbTimeLineShare reads this static, so it can only work once an instance has
		// been created.
		mContext = this;
		FacebookPlugin.getInstance().__handleOnCreate(this, savedInstanceState);
		addContentView(getLayoutInflater().inflate(R.layout.crop_image, null),
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Codes are taken only here, from the Intent that created this activity.
		storeCodes(getIntent());
	}

	private static void storeCodes(Intent intent) {
		Uri uri = intent.getData();
		boolean hasQuery = uri != null && uri.isHierarchical();
		deepLinkCode_ = orEmpty(hasQuery ? uri.getQueryParameter("code") : null);
		eventCode_ = orEmpty(hasQuery ? uri.getQueryParameter("eventcode") : null);
		shareCode_ = orEmpty(hasQuery ? uri.getQueryParameter("sharecode") : null);
		// Push extras are read whether or not the Intent carries a URI.
		pushCode_ = orEmpty(intent.getStringExtra("pushcode"));
		pushType_ = orEmpty(intent.getStringExtra("pushtype"));
		Logger.d(TAG, "storeCodes() / deep link : " + deepLinkCode_ + " / push : " + pushCode_);
	}

	/**
	 * Keeps every stored code non-null, so the getters return "" rather than null.
	 */
	private static String orEmpty(String code) {
		return code == null ? "" : code;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookPlugin.getInstance().__handleOnResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookPlugin.getInstance().__handleActivityResult(requestCode, resultCode, data);
		HelperPlugin.getInstance()._handlerActivityResult(requestCode, resultCode, data);
	}

	public static String getDeepLinkCode() { return deepLinkCode_; }
	public static void initDeepLinkCode() { deepLinkCode_ = ""; }
	public static String getEventCode() { return eventCode_; }
	public static void initEventCode() { eventCode_ = ""; }
	public static String getShareCode() { return shareCode_; }
	public static void initShareCode() { shareCode_ = ""; }
	public static String getPushCode() { return pushCode_; }
	public static void initPushCode() { pushCode_ = ""; }
	public static String getPushType() { return pushType_; }
	public static void initPushType() { pushType_ = ""; }

	public static boolean canPresentFbTimeLineShare() {
		try {
			mContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public void OnShare(String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// Setting the package sends the text straight to the Facebook app with no chooser; if that
		// app is absent, startActivity throws ActivityNotFoundException.
		intent.setPackage(FACEBOOK_PACKAGE);
		startActivity(intent);
	}
}
