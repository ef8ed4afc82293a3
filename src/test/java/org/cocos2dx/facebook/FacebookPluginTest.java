/*
 * Drives FacebookPlugin against SimpleFacebook's static fake account, friends and published list.
 * Every plugin callback lands in ShadowFacebookExport.calls as the callback name, optionally
 * followed by ':' and a payload. Most tests log in through login(), then act and compare the
 * recorded calls. Dialog flows are answered through answerDialog, which follows the WebView
 * redirects a real dialog would see. The tests check for the expected success, cancel and failure
 * callbacks and for what gets published.
 */
package org.cocos2dx.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.doubleugames.DoubleUCasino.GameTest;
import com.facebook.widget.WebDialog;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Story;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest extends GameTest {

	/**
	 * A feed with the five keys the plugin expects; feedWithAKeyMissingSendsNothing renames "link"
	 * to break it.
	 */
	private static final String FEED = "{\"name\":\"Win\",\"caption\":\"c\",\"description\":\"d\","
			+ "\"image_url\":\"http://127.0.0.1/i.png\",\"link\":\"http://127.0.0.1/\"}";

	/**
	 * The same list that GameTest.start clears, so each test begins with no recorded calls.
	 */
	private final List<String> calls = ShadowFacebookExport.calls;

	/** Starts the game with the device signed in to Facebook as user 42 and opens the session. */
	private FacebookPlugin login() throws Exception {
		start();
		SimpleFacebook.deviceAccount = new Profile("42", "Kim Lee", "Kim", "Lee", "female", "http://127.0.0.1/42.png");
		FacebookPlugin facebook = FacebookPlugin.getInstance();
		facebook.openSession();
		// Drops the "onSessionOpened" entry so tests compare only the calls made after login.
		calls.clear();
		return facebook;
	}

	/**
	 * Answers the WebDialog on screen as Facebook would: redirects its WebView to url, or cancels
	 * the dialog when url is null. Returns the URL the dialog loaded.
	 */
	private String answerDialog(String url) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog && dialog.isShowing());
		// Breadth-first walk of the dialog's view tree until the head of the queue is a WebView.
		Deque<View> views = new ArrayDeque<View>(Collections.singleton(dialog.getWindow().getDecorView()));
		while (!(views.peek() instanceof WebView)) {
			View view = views.pop();
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				views.add(((ViewGroup) view).getChildAt(i));
			}
		}
		WebView web = (WebView) views.peek();
		// Read before answering, because answering can dismiss the dialog.
		String loaded = shadowOf(web).getLastLoadedUrl();
		if (url == null) {
			// A cancel stands for the user closing the dialog without a redirect.
			dialog.cancel();
		} else {
			// Feeding the redirect URL to the dialog's WebViewClient lets the dialog parse its
			// query as the result.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		}
		// Runs the main-thread tasks the answer posted, so the callbacks are in calls before the
		// test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return loaded;
	}

	@Test
	public void sessionOpensAndCloses() throws Exception {
		start();
		SimpleFacebook.deviceAccount = new Profile("42", "Kim Lee", "Kim", "Lee", "female", "");
		FacebookPlugin facebook = FacebookPlugin.getInstance();
		assertFalse(facebook.isSessionOpened());
		facebook.openSession();
		assertEquals(Arrays.asList("onSessionOpened"), calls);
		assertTrue(facebook.isSessionOpened());
		facebook.closeSession();
		assertFalse(facebook.isSessionOpened());
		// With permissions declined, a second open reports "onLoginCancel" and leaves the session
		// closed.
		SimpleFacebook.declinesPermissions = true;
		facebook.openSession();
		assertEquals(Arrays.asList("onSessionOpened", "onLoginCancel"), calls);
		assertFalse(facebook.isSessionOpened());
	}

	@Test
	public void failedLoginLogsOutAndAlerts() throws Exception {
		start();
		// GameTest.start left deviceAccount null, so the login fails with no callback and an
		// alert.
		FacebookPlugin.getInstance().openSession();
		assertTrue(calls.isEmpty());
		assertFalse(FacebookPlugin.getInstance().isSessionOpened());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Facebook", shadowOf(alert).getTitle());
		assertEquals("Failed to open session.", shadowOf(alert).getMessage());
	}

	@Test
	public void userDataIsSentAsJson() throws Exception {
		login().getUserData();
		assertEquals(1, calls.size());
		// The payload after the callback name is a JSON object with userid, nickname, firstname,
		// lastname and gender.
		JSONObject user = new JSONObject(calls.get(0).substring("onGetUserData:".length()));
		assertEquals("42", user.getString("userid"));
		assertEquals("Kim Lee", user.getString("nickname"));
		assertEquals("Kim", user.getString("firstname"));
		assertEquals("Lee", user.getString("lastname"));
		assertEquals("female", user.getString("gender"));
	}

	@Test
	public void photoIsPostedWithItsType() throws Exception {
		FacebookPlugin facebook = login();
		File file = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 4x4 PNG, so the first post has an image that decodes.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		facebook.postPhotoSync("bigwin", file.getPath());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // else a missing file decodes too
		facebook.postPhotoSync("bigwin", new File(activity.getCacheDir(), "none.png").getPath());
		assertEquals(Arrays.asList("onPostPhotoComplete:bigwin", "onPostPhotoFailed:bigwin"), calls);
		// Only the successful photo is published.
		assertEquals(1, SimpleFacebook.published.size());
	}

	@Test
	public void feedIsPostedThroughTheDialog() throws Exception {
		login().postFeedSync(FEED);
		String url = answerDialog("fbconnect://success?post_id=42_7");
		// The loaded URL must be the feed dialog, with the feed's fields passed as query
		// parameters such as name=Win.
		assertTrue(url, url.contains("/dialog/feed") && url.contains("name=Win"));
		assertEquals(Arrays.asList("onPostFeedComplete"), calls);
		assertEquals(1, SimpleFacebook.published.size());
	}

	@Test
	public void feedWithAKeyMissingSendsNothing() throws Exception {
		// With "link" missing, no dialog opens, nothing is published and no callback is made.
		login().postFeedSync(FEED.replace("\"link\"", "\"url\""));
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertTrue(SimpleFacebook.published.isEmpty());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void feedWithAnEmptyPostIdFails() throws Exception {
		login().postFeedSync(FEED);
		// A success redirect without a post_id counts as a failure.
		answerDialog("fbconnect://success");
		assertEquals(Arrays.asList("onPostFeedFailed"), calls);
	}

	@Test
	public void levelUpAndJackpotStoriesArePublished() throws Exception {
		FacebookPlugin facebook = login();
		facebook.publishLevelUp(12);
		// 5000000000 is beyond the int range; the story must carry it whole as the string
		// "5000000000".
		facebook.publishJackpot(5000000000L, "Gold");
		Bundle level = ((Story) SimpleFacebook.published.get(0)).getBundle();
		Bundle jackpot = ((Story) SimpleFacebook.published.get(1)).getBundle();
		assertEquals("reach level 12", level.getString("action") + " " + level.getString("type") + " " + level.getString("level"));
		assertEquals("win jackpot 5000000000 Gold", jackpot.getString("action") + " " + jackpot.getString("type")
				+ " " + jackpot.getString("amount") + " " + jackpot.getString("gamename"));
	}

	@Test
	public void playGameStoryIsATableGameAbove500() throws Exception {
		FacebookPlugin facebook = login();
		// Index 501 yields the table-game story and 500 the slot story, so the split is strictly
		// above 500.
		facebook.publishPlayGame(501, "Poker");
		facebook.publishPlayGame(500, "Lucky 7");
		Bundle table = ((Story) SimpleFacebook.published.get(0)).getBundle();
		Bundle slot = ((Story) SimpleFacebook.published.get(1)).getBundle();
		assertEquals("enjoy fun_game 501 Poker", table.getString("action") + " " + table.getString("type")
				+ " " + table.getString("gameidx") + " " + table.getString("gamename"));
		assertEquals("play play_game 500 Lucky 7", slot.getString("action") + " " + slot.getString("type")
				+ " " + slot.getString("slotidx") + " " + slot.getString("slotname"));
	}

	@Test
	public void friendsAreSentOneACallWithTheCount() throws Exception {
		FacebookPlugin facebook = login();
		for (String id : new String[] { "1", "2", "3" }) {
			SimpleFacebook.deviceFriends.add(new Profile(id, "F" + id, "", "", "", "p" + id));
		}
		facebook.getFriendList();
		// One callback per friend, each with a JSON object of id, name and picture url, followed
		// by ',' and the total friend count (3 here).
		assertEquals(Arrays.asList("onGetFriendListCompleted:{\"id\":\"1\",\"name\":\"F1\",\"url\":\"p1\"},3",
				"onGetFriendListCompleted:{\"id\":\"2\",\"name\":\"F2\",\"url\":\"p2\"},3",
				"onGetFriendListCompleted:{\"id\":\"3\",\"name\":\"F3\",\"url\":\"p3\"},3"), calls);
	}

	@Test
	public void noFriendsGiveOneBlankCallAndLoggedOutFails() throws Exception {
		FacebookPlugin facebook = login();
		facebook.getFriendList();
		facebook.closeSession();
		facebook.getFriendList();
		// An empty friend list still yields one callback with blank fields and count 0; after
		// closeSession the request fails instead.
		assertEquals(Arrays.asList("onGetFriendListCompleted:{\"id\":\"\",\"name\":\"\",\"url\":\"\"},0",
				"onGetFriendListFailed"), calls);
	}

	@Test
	public void inviteIsCompletedCancelledOrFailed() throws Exception {
		FacebookPlugin facebook = login();
		facebook.inviteFriends("7,8", "Join me");
		String url = answerDialog("fbconnect://success?request=777&to%5B0%5D=7&to%5B1%5D=8");
		// The ids "7,8" are sent as one URL-encoded "to" value (7%2C8), and the space in the
		// message becomes %20.
		assertTrue(url, url.contains("/dialog/apprequests") && url.contains("to=7%2C8") && url.contains("message=Join%20me"));
		facebook.inviteFriends("7", "Join me");
		answerDialog(null);
		facebook.inviteFriends("7", "Join me");
		// A redirect carrying error_code reports a failure, while a cancel reports a cancellation.
		answerDialog("fbconnect://success?error_code=100&error_msg=x");
		assertEquals(Arrays.asList("onInviteCompleted", "onInviteCanceled", "onInviteFailed"), calls);
	}

	@Test
	public void friendRequestIsCompletedCancelledOrFailed() throws Exception {
		FacebookPlugin facebook = login();
		facebook.requestFriend("99");
		String url = answerDialog("fbconnect://success?request=777");
		assertTrue(url, url.contains("/dialog/friends") && url.contains("id=99"));
		facebook.requestFriend("99");
		answerDialog(null);
		facebook.requestFriend("99");
		answerDialog("fbconnect://success?error_code=100&error_msg=x");
		facebook.requestFriend("99");
		answerDialog("fbconnect://success");
		// Unlike the invite, a cancelled friend request reports a failure, as does a redirect
		// without a request id.
		assertEquals(Arrays.asList("onRequestFriendCompleted", "onRequestFriendFailed", "onRequestFriendFailed",
				"onRequestFriendFailed"), calls);
	}
}
