package org.cocos2dx.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library behind FacebookExport: each callback is kept in order as
 * "name" or "name:argument,argument".
 */
@Implements(FacebookExport.class)
public class ShadowFacebookExport {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void call(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name);
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? ":" : ",").append(args[i]);
		}
		calls.add(sb.toString());
	}

	@Implementation protected static void onLoginCancel() { call("onLoginCancel"); }
	@Implementation protected static void onPostPhotoComplete(String type) { call("onPostPhotoComplete", type); }
	@Implementation protected static void onPostPhotoFailed(String type) { call("onPostPhotoFailed", type); }
	@Implementation protected static void onPostFeedComplete() { call("onPostFeedComplete"); }
	@Implementation protected static void onPostFeedFailed() { call("onPostFeedFailed"); }
	@Implementation protected static void onGetFriendListFailed() { call("onGetFriendListFailed"); }
	@Implementation protected static void onInviteCompleted() { call("onInviteCompleted"); }
	@Implementation protected static void onInviteFailed() { call("onInviteFailed"); }
	@Implementation protected static void onInviteCanceled() { call("onInviteCanceled"); }
	@Implementation protected static void onRequestFriendCompleted() { call("onRequestFriendCompleted"); }
	@Implementation protected static void onRequestFriendFailed() { call("onRequestFriendFailed"); }
	@Implementation protected static void onSessionOpened() { call("onSessionOpened"); }
	@Implementation protected static void onGetUserData(String data) { call("onGetUserData", data); }
	@Implementation protected static void onGetFriendListCompleted(String data, int len) { call("onGetFriendListCompleted", data, len); }
}
