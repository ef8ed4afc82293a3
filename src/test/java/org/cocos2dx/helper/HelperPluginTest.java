/*
 * Exercises HelperPlugin on a started GameActivity, using Robolectric shadows to stand up network
 * state, installed packages, alarms, notifications, dialogs and activity results. Most tests call
 * helper() to start the game and keep the plugin instance. They then trigger a plugin method and
 * inspect what it started, showed or logged. The small helpers at the end pop started Intents,
 * read the latest alert, run the main looper and make Intents resolvable. Tests that change
 * process-wide settings restore them in finally blocks.
 */
package org.cocos2dx.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.doubleugames.DoubleUCasino.GameActivity;
import com.doubleugames.DoubleUCasino.GameTest;
import com.doubleugames.DoubleUCasino.R;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.TimeZone;

import org.cocos2dx.weblog.WeblogPlugin;
import org.cocos2dx.weblog.WeblogServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class HelperPluginTest extends GameTest {

	private static final String PKG = "com.doubleugames.DoubleUCasino";
	private static final String PLAY = "http://play.google.com/store/apps/details?id=" + PKG;
	/**
	 * Set by helper() and reassigned whenever a test starts a new activity.
	 */
	private HelperPlugin helper;

	private HelperPlugin helper() throws Exception {
		start();
		return helper = HelperPlugin.getInstance();
	}

	@Test
	public void networkStatusAndTypeUseTheirOwnScales() throws Exception {
		helper();
		// Network type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE; connected Wi-Fi
		// reads as status 1, type 3.
		network(1, State.CONNECTED);
		assertScales(1, 3);
		network(1, State.DISCONNECTED);
		// With Wi-Fi down and mobile connecting, both scales read 2.
		network(0, State.CONNECTING);
		assertScales(2, 2);
		// With both down, the status is 0 but the type still reads 1.
		network(0, State.DISCONNECTED);
		assertScales(0, 1);
		// Removing the Wi-Fi info entirely brings the type to 0 as well.
		network(1, null);
		assertScales(0, 0);
	}

	/**
	 * A null state removes the info for that network type instead of setting one.
	 */
	private void network(int type, State state) {
		shadowOf(activity.getSystemService(ConnectivityManager.class))
				.setNetworkInfo(type, state == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	private void assertScales(int status, int type) {
		assertEquals(status, helper.getNetworkStatus());
		assertEquals(type, helper.getNetworkType());
	}

	@Test
	public void askQuitLogsBackKeyWithCoinsAndCancel() throws Exception {
		// The log server's address comes from the weblog.url system property.
		WeblogServer server = new WeblogServer(System.getProperty("weblog.url"));
		try {
			helper();
			// The first log supplies the uid "u7" that the quit log carries.
			WeblogPlugin.getInstance().sendActionLog("{\"uid\":\"u7\"}");
			server.awaitLogs(1, 5000);
			ShadowHelperExport.userCoin = 1200;
			ShadowHelperExport.userNetworkCoin = 300;
			helper.askQuit();
			AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Exit?", shadowOf(quit).getMessage());
			// The second log's action is "Back Key" and its action_info is "Show Popup/300", with
			// the network coin after the slash; coin holds the user coin 1200.
			assertEquals("u7 Back Key Show Popup/300 1200", log(server, 2, "uid", "action", "action_info", "coin"));
			quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			// Pressing Cancel sends a third log with action_info "Cancel/300" and the same coin.
			assertEquals("Cancel/300 1200", log(server, 3, "action_info", "coin"));
		} finally {
			// The coin values are static, so they are reset for the tests that follow.
			ShadowHelperExport.userCoin = ShadowHelperExport.userNetworkCoin = 0;
			server.stop();
		}
	}

	/**
	 * Waits up to 5 s for count logs, then joins the chosen string fields of the last one's
	 * "value" object with single spaces.
	 */
	private static String log(WeblogServer server, int count, String... keys) throws Exception {
		JSONObject value = server.awaitLogs(count, 5000).get(count - 1).getJSONObject("value");
		String fields = "";
		for (String key : keys)
			fields += " " + value.getString(key);
		return fields.trim();
	}

	@Test
	public void pagesOpenWithFallbacks() throws Exception {
		helper().openUrl("http://example.com/event");
		assertEquals("http://example.com/event", startedUri());
		helper.openGooglePlay();
		assertEquals("market://details?id=" + PKG, startedUri());
		// From here on, only Intents registered through resolvable() can start.
		shadowOf(activity.getApplication()).checkActivities(true);
		resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY)));
		// The market URI no longer resolves, so the plugin falls back to the Play web page.
		helper.openGooglePlay();
		assertEquals(PLAY, startedUri());
		helper.openUrl("http://example.com/event");
		// The web page Intent is unresolvable now, so an alert is shown instead.
		assertAlert("Can't start the activity");
	}

	@Test
	public void amazonBuildLinksToAmazon() throws Exception {
		start();
		// start() resets the shared state first; the Amazon variant is then set up as the running
		// game.
		activity = Robolectric.buildActivity(AmazonGame.class).setup().get();
		helper = HelperPlugin.getInstance();
		String amazon = "http://www.amazon.com/gp/mas/dl/android?p=" + PKG;
		helper.openGooglePlay();
		assertEquals(amazon, startedUri());
		helper.SendMail();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// SendMail starts a chooser, and the wrapped mail Intent's text ends with the Amazon store
		// link.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(amazon));
	}

	/** The game as built for the Amazon Appstore: iap_type 3. */
	public static class AmazonGame extends GameActivity {
		/**
		 * Built once and reused, so every getResources call returns the same overriding instance.
		 */
		private Resources res;

		@Override
		public Resources getResources() {
			Resources base = super.getResources();
			if (res == null)
				res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public int getInteger(int id) {
						// Only iap_type is overridden; every other integer comes from the real
						// resources.
						return id == R.integer.iap_type ? 3 : super.getInteger(id);
					}
				};
			return res;
		}
	}

	@Test
	public void removeFolderDeletesItsFilesOnly() throws Exception {
		helper();
		File dir = new File(activity.getCacheDir(), "dl");
		File file = new File(dir, "a.png"), inner = new File(dir, "sub/b.png");
		inner.getParentFile().mkdirs();
		assertTrue(file.createNewFile() && inner.createNewFile());
		// Only the files directly inside the folder are deleted; sub/b.png survives.
		helper.removeFolder(dir.getPath());
		assertFalse(file.exists());
		assertTrue(inner.exists());
	}

	@Test
	public void indicatorIsOneUncancelableOverlay() throws Exception {
		helper().showIndicator();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof ProgressDialog && first.isShowing() && !shadowOf(first).isCancelable());
		// A second call dismisses the first dialog and shows a new one, so only one indicator is
		// visible at a time.
		helper.showIndicator();
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(!first.isShowing() && second.isShowing());
		helper.hideIndicator();
		assertFalse(second.isShowing());
	}

	@Test
	public void deviceAndLocaleFacts() throws Exception {
		assertEquals("1.0 robolectric 15 35 en US", helper().getAppVersion() + " " + helper.getModelName() + " "
				+ helper.getOSVersion() + " " + helper.getSdkVersion() + " " + helper.getCurrentLanguage() + " "
				+ helper.getCurrentCountryCode());
		ShadowTelephonyManager tel = shadowOf(activity.getSystemService(TelephonyManager.class));
		// The country code is the first three digits of the operator code: "310260" gives "310".
		tel.setNetworkOperator("310260");
		assertEquals("310", helper.getMobileCountryCode());
		tel.setSimOperator("45005");
		// Once a SIM operator is set, its code wins over the network operator's.
		assertEquals("450", helper.getMobileCountryCode());
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:30"));
			// An offset of -5:30 reads as the whole hour -5, and the city reads as the zone ID
			// itself.
			assertEquals("-5 GMT-05:30", helper.getTimeZoneValue() + " " + helper.getTimeZoneCity());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void alertOffTheUiThreadWaitsUntilDismissed() throws Exception {
		helper();
		Thread caller = new Thread(() -> helper.showAlert("Note", "Saved"));
		caller.start();
		// Polls up to 500 times at 10 ms, about 5 s, for the caller to block in showAlert.
		for (int i = 0; i < 500 && caller.getState() != Thread.State.WAITING; i++)
			Thread.sleep(10);
		// Runs the task that showAlert posted, so the dialog appears.
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(alert).getMessage());
		// The caller stays blocked for as long as the alert is showing.
		assertEquals(Thread.State.WAITING, caller.getState());
		alert.dismiss();
		idle();
		// After the dismiss is processed, the caller must finish within 5 s.
		caller.join(5000);
		assertFalse(caller.isAlive());
	}

	@Test
	public void internalSpaceAndRootCheck() throws Exception {
		long space = helper().getInternalSpace();
		// The download check must agree with the reported space against 20 MiB (20971520 bytes).
		assertEquals(space > 20 * 1024 * 1024, helper.canDownloadInternalSpace());
		assertFalse(helper.isRooted());
		File su = new File(Environment.getExternalStorageDirectory(), "system/xbin/su");
		// A directory at the su path does not count as rooted.
		su.mkdirs();
		assertFalse(helper.isRooted());
		// A regular file at the same path does.
		assertTrue(su.delete() && su.createNewFile());
		assertTrue(helper.isRooted());
	}

	@Test
	public void storedDeviceIdWinsOverAndroidId() throws Exception {
		assertEquals("a1b2c3d4e5f60718", helper().getDeviceId());
		// The id read first is kept, so a later change to ANDROID_ID has no effect.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff0000ffff0000");
		assertEquals("a1b2c3d4e5f60718", helper.getDeviceId());
	}

	@Test
	public void appTrackingEventsAreLogged() throws Exception {
		helper().sendAppTrackingPurchaseEvent("4.99");
		helper.sendAppTrackingVariousEvent("level_up");
		// AppsFlyer's log line must carry the purchase value and the package name.
		assertTrue(logged("AppsFlyerLib", "event purchase : 4.99 (" + PKG + ")"));
		assertTrue(logged("HelperPlugin", "sendAppTrackingVariousEvent() / value : level_up"));
	}

	@Test
	public void localPushIsOneAlarmPerTypeAndReopensTheGame() throws Exception {
		helper();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		long now = System.currentTimeMillis();
		helper.setLocalPush(1, 60);
		// The same type again replaces its alarm, so the 1-hour trigger (3600 s × 1000 ms) is the
		// one kept.
		helper.setLocalPush(1, 3600);
		helper.setLocalPush(2, 60);
		// Type 7 schedules nothing, leaving two alarms, for types 1 and 2.
		helper.setLocalPush(7, 60);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() >= now + 3600000));
		// An unused type clears nothing.
		helper.clearLocalPush(9);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Type 0 clears every local push alarm.
		helper.clearLocalPush(0);
		assertEquals(0, alarms.getScheduledAlarms().size());
		helper.setLocalPush(2, 60);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		idle();
		// LocalPushReceiver posts the notification with the type as its id, here 2.
		Notification push = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(2);
		assertEquals("Casino", push.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(push.extras.getString(Notification.EXTRA_TEXT).contains("Lucky Wheel"));
		// Restarting the game from the notification's Intent stores the push extras that
		// LocalPushReceiver set.
		start(shadowOf(push.contentIntent).getSavedIntent());
		helper = HelperPlugin.getInstance();
		assertTrue(helper.isStoredPushCode());
		// Both reads clear their codes, so no push code remains stored afterwards.
		assertEquals("2 local", helper.getStoredPushType(true) + " " + helper.getStoredPushCode(true));
		assertFalse(helper.isStoredPushCode());
	}

	@Test
	public void facebookShareAndLikePage() throws Exception {
		helper().shareTimelineWithUrl("Big win!");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana Big win!", share.getPackage() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
		// Without the Facebook app, share presentation is unavailable, while the push check still
		// reports true.
		assertTrue(!helper.canPresentFbShare() && helper.CheckPushNotificationON());
		helper.showLikeBtn(1);
		// Without the Facebook app, the like page opens as a web URL.
		assertEquals("https://www.facebook.com/examplepage.main", startedUri());
		installFacebook(3002849);
		assertTrue(helper.canPresentFbShare() && helper.CheckPushNotificationON());
		helper.showLikeBtn(2);
		assertEquals("fb://profile/100000000000002", startedUri());
		installFacebook(3002850);
		helper.showLikeBtn(1);
		// With version 3002850, page 1 opens through the facewebmodal URI that wraps the web page.
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage.main", startedUri());
	}

	private void installFacebook(int versionCode) {
		// Only the package name and version code are set, which is all the Facebook checks read.
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(fb);
	}

	@Test
	public void inviteBySmsOrMail() throws Exception {
		helper().SendSms();
		// Nothing resolves ACTION_VIEW yet, so SendSms alerts.
		assertAlert("Your device doesn't support SMS.");
		resolvable(new Intent(Intent.ACTION_VIEW));
		helper.SendSms();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The SMS Intent carries the SMS MIME type and a body ending with the Play link.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith(PLAY));
		// With activity checking on, the mail Intent cannot start and an alert is shown.
		shadowOf(activity.getApplication()).checkActivities(true);
		helper.SendMail();
		assertAlert("Your device doesn't support or not configured for sending mails.");
	}

	@Test
	public void cancelledPicksAlertAndFailedCropDoesNothing() throws Exception {
		helper().GetImageInPhotoAlbum();
		// A cancelled album pick shows the no-album alert.
		pickResult(Activity.RESULT_CANCELED, null);
		assertAlert("Sorry! Your device doesn't have any photo album.");
		// The camera flow needs a media provider for MediaStore.scanFile.
		mediaProvider();
		helper.GetImageInCamera();
		pickResult(Activity.RESULT_CANCELED, null);
		assertAlert("Your device doesn't have a camera, or the camera is not available for use.");
		AlertDialog cameraError = ShadowAlertDialog.getLatestAlertDialog();
		helper.GetImageInPhotoAlbum();
		// This album result points at a file that does not exist, so the crop that follows gets
		// nothing to work on.
		pickResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///none.png")));
		// Cancelling the crop shows no new alert and sends no image.
		pickResult(Activity.RESULT_CANCELED, null);
		assertSame(cameraError, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowHelperExport.receivedImages.isEmpty());
	}

	private void pickResult(int resultCode, Intent data) {
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
	}

	@Test
	public void cameraPhotoIsCroppedAndScaledToJpeg() throws Exception {
		helper();
		mediaProvider();
		helper.GetImageInCamera();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		// The camera was asked to write to this file; the test writes a 1000x800 PNG there itself.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// Clicks Done every 20 ms, up to 250 times, until the crop screen finishes, since the
		// image may still be loading on earlier clicks.
		for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
			screen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		}
		// The crop screen's own result is passed back to the game, which scales the image and
		// sends it.
		shadowOf(activity).receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// the crop's default box, 4/5 of the short side (640), is scaled down by 4
		byte[] jpeg = ShadowHelperExport.receivedImages.get(0);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The first two bytes must be the JPEG start marker ffd8.
		assertEquals("ffd8 160x160", Integer.toHexString(((jpeg[0] & 0xff) << 8) | (jpeg[1] & 0xff)) + " "
				+ sent.getWidth() + "x" + sent.getHeight());
	}

	/** Robolectric has no media provider: MediaStore.scanFile gets the file back as it is. */
	private static void mediaProvider() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		Robolectric.buildContentProvider(Media.class).create(info);
	}

	/**
	 * Answers every call with a file Uri built from arg under EXTRA_STREAM; the other operations
	 * return null or 0.
	 */
	public static class Media extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Runs the main-thread tasks that dialogs and clicks posted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call takes the next started Intent off the queue, so calls follow the order in which
	 * activities were started.
	 */
	private String startedUri() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	/**
	 * Checks the most recent alert, so it fails if the expected alert was not the last one shown.
	 */
	private static void assertAlert(String message) {
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * An empty ResolveInfo is enough for the Intent to resolve once activity checking is on.
	 */
	private void resolvable(Intent intent) {
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
	}

	/**
	 * Matches the whole message text among the logs recorded under that tag.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}
}
