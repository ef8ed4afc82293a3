/*
 * Bridges the game engine to Android services through one lazily created instance bound to the
 * engine's activity. It covers network and device queries, dialogs including a blocking alert,
 * store and sharing intents, local push alarms, and a pick-or-capture, crop and shrink image
 * pipeline. Methods that build dialogs or start activities post their work to the UI thread with
 * runOnUiThread. Four PendingIntent fields remember scheduled alarms so that setLocalPush and
 * clearLocalPush can cancel them. Image picking spans calls: GetImageInPhotoAlbum or
 * GetImageInCamera starts an activity, the host must forward its result to _handlerActivityResult,
 * and that method starts a crop whose result becomes JPEG bytes for HelperExport.OnReceivedImage.
 */
package org.cocos2dx.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.appsflyer.AppsFlyerLib;
import com.doubleugames.DoubleUCasino.GameActivity;
import com.doubleugames.DoubleUCasino.LocalPushReceiver;
import com.doubleugames.DoubleUCasino.Logger;
import com.doubleugames.DoubleUCasino.R;
import com.securepreferences.SecurePreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.TextUtils;
import org.cocos2dx.google.iab.IabPlugin;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.weblog.WeblogPlugin;

public class HelperPlugin {

	/**
	 * Request codes for startActivityForResult, matched again in _handlerActivityResult; they must
	 * stay distinct from each other and from other request codes the activity handles, or a result
	 * would reach the wrong branch.
	 */
	private static final int PICK_FROM_GALLERY = 1379001;
	private static final int PICK_FROM_CAMERA = 1379002;
	private static final int PICK_FROM_CROP = 1379003;
	private static final String TAG = HelperPlugin.class.getSimpleName();

	// singleton instance
	private static HelperPlugin instance_ = null;

	/**
	 * Keeps the device id under the key "duc_device_id" so that getDeviceId returns the same value
	 * on later calls.
	 */
	private SecurePreferences securePrefs_ = null;
	/**
	 * Each of these four holds the alarm scheduled for one push type, 1 to 4 in declaration order,
	 * so a later set or clear of that type can cancel it; null means no alarm is remembered for
	 * that type.
	 */
	private PendingIntent m_DailyPendingIntent = null;
	private PendingIntent m_SpecialBonusIntent = null;
	private PendingIntent m_DailySinglePendingIntent = null;
	private PendingIntent m_SpecialSingleBonusIntent = null;

	/**
	 * The constructor reads Cocos2dxActivity's context, so the first call must come after that
	 * activity exists; later calls return the same instance and its activity_.
	 */
	public static HelperPlugin getInstance() {
		if (instance_ == null) {
			instance_ = new HelperPlugin();
		}
		return instance_;
	}

	// private member functions
	private HelperPlugin() {
		// The cast throws ClassCastException if the engine context is not an Activity; most
		// methods below rely on activity_ being set here.
		activity_ = (Activity)Cocos2dxActivity.getContext();
		securePrefs_ = new SecurePreferences(activity_);
		resultView = activity_.findViewById(R.id.crop_image);
	}

	// member variables
	Activity   activity_ = null;
	String appVersion_ = null;
	ProgressDialog progress_ = null;
	/**
	 * Set by GetImageInCamera to the file the camera should write, and read back in
	 * _handlerActivityResult when the camera result arrives.
	 */
	private Uri mImageCaptureUri = null;
	/**
	 * Codes returned by getNetworkStatus; getNetworkType returns a different set of values,
	 * declared at the end of the class.
	 */
	private static final int NETWORK_NOT_AVAILABLE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;

	/**
	 * Wi-Fi wins: mobile is checked only when Wi-Fi is neither connected nor connecting.
	 * CONNECTING counts as available for both types.
	 */
	public int getNetworkStatus() {
		int iStatus = NETWORK_NOT_AVAILABLE;
		try {
			ConnectivityManager conMan = (ConnectivityManager) activity_.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			//wifi
			android.net.NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();


			if (wifi == android.net.NetworkInfo.State.CONNECTED || wifi == android.net.NetworkInfo.State.CONNECTING) {
				iStatus = NETWORK_WIFI;
			}
			else
			{
				//mobile
				android.net.NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if(mobile== android.net.NetworkInfo.State.CONNECTED|| mobile== android.net.NetworkInfo.State.CONNECTING)
				{
					iStatus = NETWORK_MOBILE;
				}
			}

		} catch (NullPointerException e) {
			// A null service or a null NetworkInfo for either type makes the chained getState call
			// throw, and the method then reports no network.
			iStatus = NETWORK_NOT_AVAILABLE;
		}
		return iStatus;
	}

	/**
	 * The back-key log, carrying coin and network coin as decimal strings, is sent on the UI
	 * thread before the dialog is built; Cancel sends a second log, while Quit ends the process.
	 */
	public void askQuit() {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				WeblogPlugin.getInstance().sendBackkeyActionLog(
						Long.toString(HelperExport.GetUserCoin()),
						Long.toString(HelperExport.GetUserNetworkCoin()));

				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				builder.setTitle(R.string.app_name);
				builder.setMessage("Exit?");
				builder.setPositiveButton("Quit", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// System.exit stops the whole process at once instead of finishing the
						// activity.
						System.exit(0);
					}
				});
				builder.setNegativeButton("Cancel", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WeblogPlugin.getInstance().sendBackkeyCancelActionLog(
								Long.toString(HelperExport.GetUserCoin()),
								Long.toString(HelperExport.GetUserNetworkCoin()));
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * The browser intent is started on the UI thread; if no activity accepts it, an alert is shown
	 * instead of an exception reaching the caller.
	 */
	public void openUrl(final String url) {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					activity_.startActivity(browserIntent);
				}catch(Exception ex){
					showAlert("Error", "Can't start the activity");
				}				
			}
		});
	}
	
	public void openGooglePlay() {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String appPackageName = activity_.getPackageName();
				// IAP type 3 sends the user to a different store's web page and returns without
				// trying the market scheme.
				if(IabPlugin.getInstance().getIapType() == 3){	// if amazon store...
					activity_.startActivity(new Intent(Intent.ACTION_VIEW, 
					    Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName)));
					return;
				}
				// The market scheme opens an installed store app; when it throws, the Play web
				// page is tried, and when that throws too an alert is shown.
				try {
					activity_.startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + appPackageName)));					
				} catch (Exception anfe) {
					try {
						activity_.startActivity(new Intent(Intent.ACTION_VIEW, 
								Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}catch(Exception ex){
						showAlert("Error", "Can't start the activity");
					}
				}
			}
		});
	}
	
	
	/**
	 * versionName is cached after the first successful lookup; a failed lookup returns the literal
	 * string "null" and leaves the cache empty, so the next call tries again.
	 */
	public String getAppVersion() {
		if(appVersion_ != null)
			return appVersion_;

		PackageInfo pInfo = null;
		try {
			pInfo = activity_.getPackageManager().getPackageInfo(activity_.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(pInfo == null) {
			return "null";
		} else {
			appVersion_ = pInfo.versionName;
			return appVersion_;
		}
	}
	
	/**
	 * Deletes only regular files directly inside the folder; subfolders and the folder itself
	 * remain. A path that is not a directory only logs.
	 */
	public void removeFolder(String folder) {
		File f = new File(folder);
		if(!f.isDirectory()) {
			Logger.d(TAG, "removeFolder: no folder");
		}
		else {
			File[] list = f.listFiles();
			for(File file : list) {
				if(file.isFile()) {
					if(!file.delete()) {
						Logger.d(TAG, "removeFolder: can't delete the file: " + file.getAbsolutePath());
					}
					Logger.d(TAG, "removeFolder: deleted: " + file.getAbsolutePath());

				}
			}
		}
	}
	
	/**
	 * 사용자 input 을 막는 progress overlay를 띄운다.
	 */
	public void showIndicator() {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismisses an overlay already showing before creating a new one, so repeated
				// calls leave just one overlay, the one held in progress_.
				if(progress_ != null && progress_.isShowing()) {
					progress_.dismiss();
				}
				progress_ = new ProgressDialog(activity_);
				progress_.setMessage("Please Wait...");
				// Neither the back key nor an outside touch closes it, so hideIndicator is the way
				// to remove it.
				progress_.setCancelable(false);
				progress_.setCanceledOnTouchOutside(false);
				progress_.show();
			}
		});
	}
	
	/**
	 * showIndicator()의 progress overlay 를 제거한다.
	 */
	public void hideIndicator() {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread like showIndicator, so it runs after a show posted
				// earlier; with nothing shown it just clears the field.
				if(progress_ != null && progress_.isShowing()) {
					progress_.dismiss();
				}
				progress_ = null;
			}
		});
	}
	
	// misc
	public String getModelName() {
		return Build.MODEL;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * ISO 639-1 Alpha-2 two letter lowercase language code를 획득하시면 됩니다. 
	 * 예) ko, en, ja, etc.
	 */
	public String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * ISO 3166-1 Alpha-2 two letter uppercase country code를 획득하시면 됩니다. 
	 * 예) KR, US, CN, etc.
	 */
	public String getCurrentCountryCode() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * The first three digits of an operator code are the mobile country code, e.g. "45005" gives
	 * "450". The SIM value is preferred, the network value is used when the SIM value is null or
	 * empty, and otherwise the network value is returned unchanged, null or empty.
	 */
	public String getMobileCountryCode() {
		TelephonyManager tel = (TelephonyManager)activity_.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();
		if(tel.getSimOperator() != null && tel.getSimOperator().isEmpty() == false) {
			return tel.getSimOperator().substring(0, 3);
		}
		else if(networkOperator != null && networkOperator.isEmpty() == false) {
			return networkOperator.substring(0, 3);
		}
		else
			return networkOperator;
	}
	
	/**
	 * Reads the code and then clears it in GameActivity, so each stored code is handed out once; a
	 * second call returns whatever was stored after the first.
	 */
	public String getDeepLinkCode() {
		final String deepLinkCode = GameActivity.getDeepLinkCode();
		GameActivity.initDeepLinkCode();
		return deepLinkCode;
	}
	
	/**
	 * Called off the UI thread, the caller blocks until the user dismisses the alert, because the
	 * dismiss listener notifies sync; on the UI thread it returns at once.
	 */
	public void showAlert(final String title, final String message) {
		// A new lock per call, so each dismissal wakes only the caller that opened that alert.
		final Object sync = new Object();
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				if(title != null)
					builder.setTitle(title);
				if(message != null)
					builder.setMessage(message);
				
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						synchronized(sync) {
							sync.notify();
						}
					}
				});
				dialog.show();
			}
		});

		// UI thread에서 대기하면 alert 창을 닫을 수 없으므로 기다리지 않음.
		if(Looper.myLooper() == Looper.getMainLooper())
			return;

		synchronized(sync) {
			try {
				// 실제 alert 창이 사라지는 것을 기다려줌.
				sync.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Both branches measure the app's files directory: File.getUsableSpace from API level 9,
	 * StatFs block counts on older levels.
	 */
	public long getInternalSpace() {

		long availableDisk = 0;
		if (Build.VERSION.SDK_INT > 8) { 
			availableDisk = getUsableSpace();
		} else {
			availableDisk = getSpaceApi8();
		}

		Log.i(TAG,"availableDisk size : " + availableDisk);

		return availableDisk;

	}
	
	/**
	 * 20mb 이상 freedisk가 존재하는지 여부를 돌려줌
	 */
	public boolean canDownloadInternalSpace() {
		// The threshold is 20 * 1024 * 1024 = 20,971,520 bytes; exactly that amount returns false.
		if(getInternalSpace() > 20*1024*1024)
			return true;
		else
			return false;
	}
	
	/**
	 * device가 루팅되었는 지 여부를 판단하여 돌려줌
	 */
	@SuppressLint("SdCardPath")
	public boolean isRooted() {
		Log.i(TAG,"isRooted::Run");
		
		String ROOTING_PATH_1 = "/system/bin/su";
		String ROOTING_PATH_2 = "/system/xbin/su";
		String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
		String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
		// Prefixing the external storage path adds four more candidates, so eight paths are
		// checked: each path both under external storage and at its absolute location.
		String ROOT_PATH = "" + Environment.getExternalStorageDirectory();
		
		String[] RootFilesPath = new String[] {
				ROOT_PATH + ROOTING_PATH_1,
				ROOT_PATH + ROOTING_PATH_2,
				ROOT_PATH + ROOTING_PATH_3,
				ROOT_PATH + ROOTING_PATH_4,
				ROOTING_PATH_1,
				ROOTING_PATH_2,
				ROOTING_PATH_3,
				ROOTING_PATH_4
		};
		
		return checkRootingFiles(createFiles(RootFilesPath));
		
	}

	/**
	 * One File per path in the same order; an empty array gives an empty array.
	 */
	private File[] createFiles(String[] sfiles) {
		File[] rootingFiles = new File[sfiles.length];
		for(int i = 0; i < sfiles.length; i++) {
			rootingFiles[i] = new File(sfiles[i]);
		}
		return rootingFiles;
	}
	
	/**
	 * @param file
	 * @return 파일이 하나라도 존재하면 true 리턴 
	 */
	private boolean checkRootingFiles(File...file) {
		// Stops at the first path that exists and is a regular file; directories do not count, and
		// an empty or all-null input returns false.
		boolean result = false;
		
		for (File f : file) {
			if( f != null && f.exists() && f.isFile() ){
				result = true;
				Log.d(TAG, "is Rooted find : " + f.getAbsolutePath());
				break;
			}
			result = false;
		}
		
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private long getSpaceApi8() {
		StatFs stat = new StatFs(activity_.getFilesDir().getPath());
		// The cast is applied before multiplying, so the product is computed in long: 1,000,000
		// blocks of 4096 bytes is 4,096,000,000, above the int maximum of 2,147,483,647.
		return (long) stat.getAvailableBlocks()*stat.getBlockSize();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private long getUsableSpace() {
		return activity_.getFilesDir().getUsableSpace();
	}
	
	/**
	 * 설치시마다 변경되지 않는 값 예) Android 의 Android ID
	 */
	public String getDeviceId() {
		// A stored value wins; only when it is null or empty is ANDROID_ID read and written back
		// with commit, so later calls return the stored value. When securePrefs_ is null,
		// ANDROID_ID is read on every call.
		String device_id = null;
		if(securePrefs_ != null)
			device_id = securePrefs_.getString("duc_device_id", "");
		Logger.d(TAG, "getDeviceId() / preference value : " + device_id);
		if(TextUtils.isEmpty(device_id)) {
			device_id = Secure.getString(activity_.getContentResolver(), Secure.ANDROID_ID); 
			Logger.d(TAG, "getDeviceId() / secure value : " + device_id);
			if(securePrefs_ != null)
				securePrefs_.edit().putString("duc_device_id", device_id).commit();
		}
		
		Log.i(TAG, "getDeviceId() / device id : " + device_id);
		return device_id;
	}
	
	/**
	 * 구매 후 구매평가용으로 Appsflyer 에 사용되는 tracking 
	 */
	public void sendAppTrackingPurchaseEvent(final String value) {
		// Sends value as the revenue of a "purchase" event through AppsFlyerLib, using the
		// application context.
		Logger.d(TAG, "sendAppTrackingPurchaseEvent() / value : " + value);
		AppsFlyerLib.sendTrackingWithEvent(activity_.getApplicationContext(), 
				"purchase", /* event name */ value /* revenue value*/);
	}

	/**
	 * value를 로그로만 남긴다.
	 */
	public void sendAppTrackingVariousEvent(final String value) {
		Logger.d(TAG, "sendAppTrackingVariousEvent() / value : " + value);
	}
	
	/**
	 * 등록된 Local Push를 해제한다.
	 * @param type : 해제할 Push Notification (0 : ALL, 1: DailyStamp, 2 : Special Bonus, 3: Daily L/S, 4: Special L/S) 
	 */
	public void clearLocalPush(int type) {
		// Type 0 selects all four pushes and 1 to 4 select one; any other value selects none. A
		// selected type with no remembered PendingIntent is skipped.
		boolean isDailyPush = false;
		boolean isSpecialPush = false;
		boolean isDailySinglePush = false;
		boolean isSpecialSinglePush = false;
		
		AlarmManager alarmManager = (AlarmManager)activity_.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager == null) return;
		
		if(type == 1) 
			isDailyPush = true;
		if(type == 2)
			isSpecialPush = true;
		if(type == 3)
			isDailySinglePush = true;
		if(type == 4)
			isSpecialSinglePush = true;
		if(type == 0) {
			isDailyPush = true;
			isSpecialPush = true;
			isDailySinglePush = true;
			isSpecialSinglePush = true;
		}

		if(isDailyPush == true && m_DailyPendingIntent != null) {
			alarmManager.cancel(m_DailyPendingIntent);
			m_DailyPendingIntent = null;
		}
		if(isSpecialPush == true && m_SpecialBonusIntent != null) {
			alarmManager.cancel(m_SpecialBonusIntent);
			m_SpecialBonusIntent = null;
		}
		if(isDailySinglePush == true && m_DailySinglePendingIntent != null) {
			alarmManager.cancel(m_DailySinglePendingIntent);
			m_DailySinglePendingIntent = null;
		}
		if(isSpecialSinglePush == true && m_SpecialSingleBonusIntent != null) {
			alarmManager.cancel(m_SpecialSingleBonusIntent);
			m_SpecialSingleBonusIntent = null;
		}
	}
	
	/**
	 * Local Push를 등록한다.
	 * @param type : 등록할 Push Notification (1 : DailyStamp, 2 : Special Bonus, 3: Daily L/S, 4: Special L/S) 
	 * @param remained_time : 호출 시 부터 지정된 값(초) 후 Local Push를 호출한다.
	 */
	public void setLocalPush(int type, int remained_time) {
		// The previous alarm of the same type is cancelled first, so at most one alarm per type is
		// remembered.
		if(activity_ == null) return;

		AlarmManager alarmManager = (AlarmManager)activity_.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager == null) return;
		
		if(type == 1) {
			if(m_DailyPendingIntent != null) {
				alarmManager.cancel(m_DailyPendingIntent);
				m_DailyPendingIntent = null;
			}
		}
		else if(type == 2){
			if(m_SpecialBonusIntent != null) {
				alarmManager.cancel(m_SpecialBonusIntent);
				m_SpecialBonusIntent = null;
			}
		}
		else if(type == 3) {
			if(m_DailySinglePendingIntent != null) {
				alarmManager.cancel(m_DailySinglePendingIntent);
				m_DailySinglePendingIntent = null;
			}
		} else if(type == 4) {
			if(m_SpecialSingleBonusIntent != null) {
				alarmManager.cancel(m_SpecialSingleBonusIntent);
				m_SpecialSingleBonusIntent = null;
			}
		}

		Intent receiverIntent = new Intent(activity_, LocalPushReceiver.class);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, remained_time); // deliver after time amount. 86400초: 하루, 21600: 6시간

		// rv is 0, 1 or 2 with about equal chance and picks one of three texts; types 1 and 3 get
		// the daily stamp text, all other types the lucky wheel text.
		int rv = (int)(Math.random() * 3);
		
		String message = "";
		
		if( rv == 0 ) {
			if( type != 1 && type != 3 ) {
				message = "Lucky Wheel is ready! Spin it & collect your bonus now!";
			} else if( type == 1 || type == 3 ) {
				message = "Don't miss your Daily Stamp for free spins! Tap now!";
			}
			
			
		} else if( rv == 1 ) {
			if( type != 1 && type != 3 ) {
				message = "Spin your Lucky Wheel & share your luck with friends!";
			} else if( type == 1 || type == 3 ) {
				message = "Your Daily Stamp is ready! Collect it now!";
			}
			
		}
		else {
			if( type != 1 && type != 3 ) {
				message = "Get your Lucky Wheel & share it for 2x Chance! Play Now!";
			} else if( type == 1 || type == 3 ) {
				message = "Don’t forget to get your Daily Stamp! Play Now!";
			}

		}
		

		// Every rv branch sets a message for every type, so this check passes; a type outside 1 to
		// 4 still gets a message but no branch below schedules it.
		if(TextUtils.isEmpty(message) == false) {
			receiverIntent.putExtra("type", type);
			receiverIntent.putExtra("message", message);
			if(type == 1) {
				// Each type has its own request code, 1000 to 1003, so the four broadcasts stay
				// separate PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of an existing
				// one with the same code. RTC_WAKEUP fires at the wall-clock time in cal, waking
				// the device.
				m_DailyPendingIntent = PendingIntent.getBroadcast(activity_, 1000, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), m_DailyPendingIntent);
			} 
			else if(type == 2) {
				m_SpecialBonusIntent = PendingIntent.getBroadcast(activity_, 1001, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), m_SpecialBonusIntent);
			}
			else if(type == 3) {
				m_DailySinglePendingIntent = PendingIntent.getBroadcast(activity_, 1002, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), m_DailySinglePendingIntent);
			} 
			else if(type == 4) {
				m_SpecialSingleBonusIntent = PendingIntent.getBroadcast(activity_, 1003, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), m_SpecialSingleBonusIntent);
			}
			
		}
	}
	
	/**
	 * 게임의 타임라인에 메시지를 쓰기 위한 함수이다.
	 * @param message를 Timeline에 포함하여 포스팅을 실행한다. 
	 */
	public void shareTimelineWithUrl(final String message) {
		((GameActivity)GameActivity.mContext).OnShare(message);
	}
	
	/**
	 * 게임의 페이스북 좋아요 버튼을 누를 수 있는 링크로 이동하게 한다.
	 * @param target_page : 1. 메인 페이스북 페이지, 2. freechip 페이지
	 */	
	public void showLikeBtn(int target_page) {
		// When the checked app package is installed, its version code chooses the link form: at or
		// above the threshold the web page is wrapped in the facewebmodal scheme, below it a
		// profile is opened by numeric id. When it is not installed the plain web page is used. A
		// target_page other than 1 or 2 passes an empty string to openUrl.
		String urlByProtocol = "";
		try {
			PackageInfo version = activity_.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			if (version.versionCode >= 3002850) {
				if (target_page == 1)
					urlByProtocol = "fb://facewebmodal/f?href="
							+ "https://www.facebook.com/examplepage.main";
				else if (target_page == 2)
					urlByProtocol = "fb://facewebmodal/f?href="
							+ "https://www.facebook.com/examplepage.bonus";
			} else {
				if (target_page == 1)
					urlByProtocol = "fb://profile/100000000000001";
				else if (target_page == 2)
					urlByProtocol = "fb://profile/100000000000002";
			}
		} catch (NameNotFoundException e) {
			if (target_page == 1)
				urlByProtocol = "https://www.facebook.com/examplepage.main";
			else if (target_page == 2)
				urlByProtocol = "https://www.facebook.com/examplepage.bonus";
		}
		
		openUrl(urlByProtocol);
	}
	
	/**
	 * Returns the code as it was before any reset; reset true clears it in GameActivity after
	 * reading.
	 */
	public String getStoredEventCode(boolean reset) {
		final String eventCode = GameActivity.getEventCode();
		if( reset ) {
			GameActivity.initEventCode();
		}
		return eventCode;
	}
	/**
	 * True only for a non-null, non-empty code; it never clears the code.
	 */
	public boolean isStoredEventCode() {
		final String eventCode = GameActivity.getEventCode();
		if( eventCode != null && !eventCode.equals("") ) {
			return true;
		} else {
			return false;
		}
	}

	public String getStoredShareCode(boolean reset) {
		final String shareCode = GameActivity.getShareCode();
		if( reset ) {
			GameActivity.initShareCode();
		}
		return shareCode;
	}
	public boolean isStoredShareCode() {
		final String shareCode = GameActivity.getShareCode();
		if( shareCode != null && !shareCode.equals("") ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Push code and push type are reset separately, so a caller that wants both cleared must pass
	 * reset to both getters.
	 */
	public String getStoredPushCode(boolean reset) {
		final String pushCode = GameActivity.getPushCode();
		if( reset ) {
			GameActivity.initPushCode();
		}
		return pushCode;
	}
	public String getStoredPushType(boolean reset) {
		final String pushType = GameActivity.getPushType();
		if( reset ) {
			GameActivity.initPushType();
		}
		return pushType;
	}
	public boolean isStoredPushCode() {
		final String pushCode = GameActivity.getPushCode();
		if( pushCode != null && !pushCode.equals("") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The store link is chosen as in openGooglePlay: IAP type 3 gets the other store's page, every
	 * other type the Play web page.
	 */
	private String createInviteMessage() {
		final String appPackageName = activity_.getPackageName();
		String smsBody =  "Hey! Let's hit some slots with me at DUC! It's so much fun! ";

		if(IabPlugin.getInstance().getIapType() == 3)	// if amazon store...
			smsBody += "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
		else
			smsBody += "http://play.google.com/store/apps/details?id=" + appPackageName;

		return smsBody;
	}
	
	/**
	 * Checks that some activity handles a bare ACTION_VIEW intent before adding the SMS body and
	 * type; when none does, or the start throws ActivityNotFoundException, an alert is shown on
	 * the UI thread.
	 */
	public void SendSms () {
		if(activity_ != null) {
			PackageManager manager = activity_.getPackageManager();
			Intent it = new Intent(Intent.ACTION_VIEW);
			List<ResolveInfo> infos = manager.queryIntentActivities(it,0);

			if(infos.size() > 0) {
				try {
					it.putExtra("sms_body", createInviteMessage());
					it.setType("vnd.android-dir/mms-sms");
					activity_.startActivity(it);
				} catch (ActivityNotFoundException e) {
					activity_.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
							builder.setTitle("Ooops!");
							builder.setMessage("Your device doesn't support SMS.");
							builder.setPositiveButton("OK", null);
							AlertDialog dialog = builder.create();
							dialog.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
							dialog.show();
						}
					});				
				}	
			}
			else {
				activity_.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
						builder.setTitle("Ooops!");
						builder.setMessage("Your device doesn't support SMS.");
						builder.setPositiveButton("OK", null);
						AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
						dialog.show();
					}
				});				
			}
		}
	}

	/**
	 * Wraps ACTION_SEND in a chooser with a fixed subject and the invite text; a missing handler
	 * shows an alert on the UI thread.
	 */
	public void SendMail () {
		if(activity_ != null) {

			PackageManager manager = activity_.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_SEND);
			manager.queryIntentActivities(intent,0);

			try {
				// 실제 메일 보내는 부분.
				Logger.d(TAG, "SENDING MAILS ");
				intent.setType("text/plain");					
				intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				intent.putExtra(Intent.EXTRA_TEXT,createInviteMessage());
				activity_.startActivity(Intent.createChooser(intent, "Send Email"));
			}
			catch (ActivityNotFoundException e) {
				Logger.d(TAG, "SENDING MAILS ERROR " + e.getMessage());
				activity_.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
						builder.setTitle("Ooops!");
						builder.setMessage("Your device doesn't support or not configured for sending mails.");
						builder.setPositiveButton("OK", null);
						AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
						dialog.show();
					}
				});
			}
		}
	}

	/**
	 * The picked image returns under PICK_FROM_GALLERY to _handlerActivityResult, which the host
	 * activity has to call; failing to start the picker only logs.
	 */
	public void GetImageInPhotoAlbum() {
		Logger.d(TAG, "GetImageInPhotoAlbum()");

		if(activity_ != null) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType( "vnd.android.cursor.dir/image");
			try {
				activity_.startActivityForResult( photoPickerIntent, PICK_FROM_GALLERY);
			} catch (ActivityNotFoundException e) {
				Logger.d(TAG, "GetImageInCamera() / Error.");
			}
		}
	}

	private void ErrorPhotoAlbum() {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				builder.setTitle("Ooops!");
				builder.setMessage("Sorry! Your device doesn't have any photo album.");
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				dialog.show();
			}
		});
	}

	public void GetImageInCamera() {
		Logger.d(TAG, "GetImageInCamera()");

		if(activity_ != null) {
			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

			// The current time in milliseconds names the file, so each capture gets a new file at
			// the external storage root; its URI is kept in mImageCaptureUri for the result
			// handler.
			String url=  "tmp_" + String.valueOf( System.currentTimeMillis() ) + ".png"  ; 
			mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
			intent.putExtra( android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

			try {
				activity_.startActivityForResult(intent, PICK_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				Logger.d(TAG, "GetImageInCamera() / Error.");
			}
		}
	}

	public void ErrorCamera() {
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				builder.setTitle("Ooops!");
				builder.setMessage("Your device doesn't have a camera, or the camera is not available for use.");
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * A non-OK result from the camera or gallery shows that source's error dialog, while a
	 * cancelled crop returns quietly.
	 */
	public void _handlerActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			Logger.d(TAG, "_handlerActivityResult() / requestCode : " + requestCode + " / not ok.");
			if( requestCode == PICK_FROM_CAMERA ) {
				ErrorCamera();
			}
			else if( requestCode == PICK_FROM_GALLERY) {
				ErrorPhotoAlbum();
			}
			return;
		}
		
		switch( requestCode ) {
		case PICK_FROM_GALLERY:	{
			// Gallery and camera both crop into the same "cropped" file in the cache directory,
			// replacing the previous crop; asSquare fixes a 1:1 shape.
			final Uri destination = Uri.fromFile(new File(activity_.getCacheDir(), "cropped"));
			Crop.of(data.getData(), destination).asSquare().start(activity_, PICK_FROM_CROP);
			break;
		}
		case PICK_FROM_CAMERA:	{
			final Uri destination = Uri.fromFile(new File(activity_.getCacheDir(), "cropped"));
			Crop.of(mImageCaptureUri, destination).asSquare().start(activity_, PICK_FROM_CROP);
			break;
		}

		case PICK_FROM_CROP:	{
			try {
				// The crop output is decoded downsampled and compressed as JPEG at quality 100.
				// Any exception ends the branch without delivering bytes.
				Bitmap photo = decodeUri(Crop.getOutput(data));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  

				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);  

				byte [] imageBytes= baos.toByteArray();  
				// baos.size() equals imageBytes.length, and both are logged.
				int length = baos.size();  

				Log.e(TAG, "_handlerActivityResult() / length : " + length + " / data length : " + imageBytes.length);
				HelperExport.OnReceivedImage( imageBytes , length );
			} catch (Exception e) {
			}
			break;
		}
		}
	}
	private ImageView resultView;

	/**
	 * Two passes over the same URI: the first reads only the bounds, the second decodes with the
	 * power-of-two sample size found between them.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException   
	{  
		// Decode image size  
		BitmapFactory.Options o = new BitmapFactory.Options();  
		o.inJustDecodeBounds = true;  
		InputStream input = activity_.getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(input, null, o);  
		input.close();

		// The new size we want to scale to  
		final int REQUIRED_WIDTH = 90;  
		final int REQUIRED_HEIGHT = 90;  

		// Find the correct scale value. It should be the power of 2.  
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;  
		while(true)  
		{  
			// Halving stops before either side would drop below 90. Example 1000x800: 500x400 with
			// scale 2, 250x200 with 4, 125x100 with 8, then 62 is below 90, so scale is 8 and the
			// bitmap is about 125x100.
			if(width_tmp / 2 < REQUIRED_WIDTH || height_tmp / 2 < REQUIRED_HEIGHT)   
			{  
				break;  
			}  
			width_tmp /= 2;  
			height_tmp /= 2;  
			scale *= 2;  
		}  

		// Decode with inSampleSize  
		BitmapFactory.Options o2 = new BitmapFactory.Options();  
		o2.inSampleSize = scale;  
		input = activity_.getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);  
		input.close();
		return bitmap;
	}

	public boolean canPresentFbShare() {
		return GameActivity.canPresentFbTimeLineShare();
	}


	/**
	 * Same Wi-Fi-first order as getNetworkStatus but returns the ConnectionType values: 3 Wi-Fi, 2
	 * mobile, 1 none, and 0 when anything throws, including a null NetworkInfo.
	 */
	public int getNetworkType() {
		ConnectivityManager conMan = null;
		int iStatus = NETWORK_NOT_AVAILABLE;
		try{
			conMan = (ConnectivityManager)activity_.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

			//wifi
			android.net.NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != null  && (wifi == android.net.NetworkInfo.State.CONNECTED || wifi == android.net.NetworkInfo.State.CONNECTING)) {
				iStatus = ConnectionTypeWiFi;
			}
			else {
				//mobile 3G
				android.net.NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();               
				if(mobile != null && (mobile == android.net.NetworkInfo.State.CONNECTED|| mobile== android.net.NetworkInfo.State.CONNECTING))
				{
					iStatus = ConnectionType3G;
				}
				else {
					iStatus = ConnectionTypeNone;
				}
			}
		}catch(Exception eError) {
			iStatus = ConnectionTypeUnknown;
		}

		return iStatus;
	}
	
	/**
	 * The formatter uses the default time zone, not the calendar's GMT, so "Z" yields the device
	 * offset: "+0900" gives "09", so 9; "-0530" gives "-05", so -5. Minutes are dropped.
	 */
	public int getTimeZoneValue() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());    
        SimpleDateFormat gmt = new SimpleDateFormat("Z");         //(+)(-)HHMM 형식의 GTM값

        String string = gmt.format(cal.getTime());          //HHMM 형식으로 값이 출력됨 
        
        if( string.substring(0, 1).equals("+") ) {
            return Integer.parseInt(string.substring(1, 3));
        }
        else {
            return Integer.parseInt(string.substring(0, 3));
        }
	}
	
	/**
	 * Returns the default zone's ID, such as "Asia/Seoul", read fresh on each call.
	 */
	public String getTimeZoneCity() {
		return TimeZone.getDefault().getID();
		
	}
	
	/**
	 * Whether the user lets this app show notifications. Before level 24 this can't be asked, so
	 * it is true there.
	 */
	public boolean CheckPushNotificationON() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || ((NotificationManager)activity_.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}

	
	/**
	 * Codes returned by getNetworkType, distinct from the NETWORK_ values of getNetworkStatus; a
	 * caller must know which method produced a code.
	 */
	private final int ConnectionTypeUnknown = 0;                   // 예외발생
	private final int ConnectionTypeNone = 1;                  // 연결끊어짐
	private final int ConnectionType3G = 2;	                // 3G
	private final int ConnectionTypeWiFi = 3;

}
