/*
 * Builds an auto-cancelling notification from the alarm's "type" and "message" extras. Its tap
 * Intent carries the type and the code "local" back into GameActivity.storeCodes.
 */
package com.doubleugames.DoubleUCasino;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the notification of an alarm set by HelperPlugin.setLocalPush; tapping it opens the game
 * with the push codes that HelperPlugin reads.
 */
public class LocalPushReceiver extends BroadcastReceiver {

	private static final String TAG = LocalPushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("type", 0);
		String message = intent.getStringExtra("message");
		Logger.d(TAG, "onReceive() / type : " + type + " / message : " + message);

		Intent gameIntent = new Intent(context, GameActivity.class);
		gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Stored as a String because GameActivity reads "pushtype" with getStringExtra, which
		// would return null for an int extra.
		gameIntent.putExtra("pushtype", Integer.toString(type));
		gameIntent.putExtra("pushcode", "local");
		// Using the type as request code gives each type its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, type, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
			.setSmallIcon(android.R.drawable.star_on)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(message)
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.build();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The type is also the notification id, so a later alarm of the same type replaces the
		// earlier notification.
		manager.notify(type, notification);
	}
}
