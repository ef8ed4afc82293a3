/*
 * Except for the two WebDialog paths, each call answers its listener at once on the calling thread
 * from the static fields, where the real library would reach Facebook. Login fails when
 * deviceAccount is null and reports declined permissions when declinesPermissions is set.
 * Otherwise it sets a static flag that each later request checks. Publishing without a dialog only
 * appends the entity to published and returns an id that a static counter counts up from 1.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.Utility;
import com.facebook.widget.WebDialog;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Story;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Simple Facebook library and Facebook's servers, which are not here. It holds the
 * account the device signs in with and its friends, set by whoever drives it, and keeps what is
 * published. The invite and feed dialogs are the Facebook SDK's own WebDialog.
 */
public class SimpleFacebook {

	/** The account the device signs in with; null when there is none. */
	public static Profile deviceAccount = null;
	/** Whether the device's user declines the permissions that login asks for. */
	public static boolean declinesPermissions = false;
	public static final List<Profile> deviceFriends = new ArrayList<Profile>();
	public static final List<Object> published = Collections.synchronizedList(new ArrayList<Object>());

	private static SimpleFacebook instance_ = null;
	private static boolean loggedIn_ = false;
	private static int lastId_ = 0;

	private Activity activity_;

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance_ == null) {
			instance_ = new SimpleFacebook();
		}
		instance_.activity_ = activity;
		return instance_;
	}

	public interface OnLoginListener {
		void onFail(String reason);
		void onException(Throwable throwable);
		void onThinking();
		void onNotAcceptingPermissions();
		void onLogin();
	}

	/** FacebookPlugin logs out with a null listener, so nothing is called on one. */
	public interface OnLogoutListener {
	}

	public interface OnProfileRequestListener {
		void onFail(String reason);
		void onException(Throwable throwable);
		void onThinking();
		void onComplete(Profile profile);
	}

	public interface OnFriendsRequestListener {
		void onFail(String reason);
		void onException(Throwable throwable);
		void onThinking();
		void onComplete(List<Profile> friends);
	}

	public interface OnPublishListener {
		void onFail(String reason);
		void onException(Throwable throwable);
		void onThinking();
		void onComplete(String id);
	}

	public interface OnInviteListener {
		void onFail(String reason);
		void onException(Throwable throwable);
		void onComplete(List<String> invitedFriends, String requestId);
		void onCancel();
	}

	public boolean isLogin() {
		return loggedIn_;
	}

	public void login(OnLoginListener listener) {
		listener.onThinking();
		if (deviceAccount == null) {
			listener.onFail("no account on the device");
			return;
		}
		if (declinesPermissions) {
			listener.onNotAcceptingPermissions();
			return;
		}
		loggedIn_ = true;
		listener.onLogin();
	}

	public void logout(OnLogoutListener listener) {
		loggedIn_ = false;
	}

	public void getProfile(OnProfileRequestListener listener) {
		if (!loggedIn_) {
			listener.onFail("not logged in");
			return;
		}
		listener.onComplete(deviceAccount);
	}

	public void getFriends(OnFriendsRequestListener listener) {
		if (!loggedIn_) {
			listener.onFail("not logged in");
			return;
		}
		listener.onComplete(new ArrayList<Profile>(deviceFriends));
	}

	public void publish(Photo photo, OnPublishListener listener) {
		if (!loggedIn_ || photo.getImage() == null) {
			listener.onFail(loggedIn_ ? "no image" : "not logged in");
			return;
		}
		publishDone(photo, listener);
	}

	public void publish(Story story, OnPublishListener listener) {
		if (!loggedIn_) {
			listener.onFail("not logged in");
			return;
		}
		publishDone(story, listener);
	}

	public void publish(final Feed feed, final OnPublishListener listener, boolean withDialog) {
		if (!loggedIn_) {
			listener.onFail("not logged in");
			return;
		}
		if (!withDialog) {
			publishDone(feed, listener);
			return;
		}
		showDialog("feed", feed.getBundle(), new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error instanceof FacebookOperationCanceledException) {
					listener.onFail("canceled");
				} else if (error != null) {
					listener.onException(error);
				} else {
					published.add(feed);
					String postId = values.getString("post_id");
					listener.onComplete(postId == null ? "" : postId);
				}
			}
		});
	}

	public void invite(String to, String message, final OnInviteListener listener) {
		if (!loggedIn_) {
			listener.onFail("not logged in");
			return;
		}
		Bundle params = new Bundle();
		params.putString("to", to);
		params.putString("message", message);
		showDialog("apprequests", params, new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error instanceof FacebookOperationCanceledException) {
					listener.onCancel();
				} else if (error != null) {
					listener.onException(error);
				} else {
					List<String> invited = new ArrayList<String>();
					for (int i = 0; values.getString("to[" + i + "]") != null; i++) {
						invited.add(values.getString("to[" + i + "]"));
					}
					listener.onComplete(invited, values.getString("request"));
				}
			}
		});
	}

	/** Login goes through no other activity here, so there is no result to take. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	private void publishDone(Object entity, OnPublishListener listener) {
		published.add(entity);
		listener.onComplete(Integer.toString(++lastId_));
	}

	private void showDialog(String action, Bundle params, WebDialog.OnCompleteListener listener) {
		new WebDialog.Builder(activity_, Utility.getMetadataApplicationId(activity_), action, params)
			.setOnCompleteListener(listener)
			.build()
			.show();
	}
}
