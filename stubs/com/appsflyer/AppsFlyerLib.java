package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer tracking service, which is not here: an event is written to the log.
 */
public class AppsFlyerLib {

	private static final String TAG = AppsFlyerLib.class.getSimpleName();

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "event " + eventName + " : " + eventValue + " (" + context.getPackageName() + ")");
	}
}
