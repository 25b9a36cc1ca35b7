/*
 * Application subclass that runs once per process before any activity or service. It stores itself
 * and several system services in static fields, builds two wake locks, and starts crash reporting
 * and leak watching. Then it initialises the app's cache and manager singletons with this context.
 * Other code reaches the services through the static getters, which return null if called before
 * onCreate has run. One lock keeps the CPU awake until it is explicitly released; the other
 * briefly turns the screen on.
 */
package com.project.materialmessaging;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orm.SugarApp;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.caches.RecipientIdCache;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.DraftsManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.FingerprintManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.managers.SimManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.managers.TypefaceManager;
import com.project.materialmessaging.mms.TransactionSettings;
import com.project.materialmessaging.utils.Preferences;
import com.splunk.mint.Mint;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class MaterialMessagingApp extends SugarApp {
	// Members
	private static Application mContext;

	private static JobScheduler mJobScheduler;

	private static NotificationManager mNotificationManager;
	private static ConnectivityManager mConnectivityManager;
	private static PowerManager mPowerManager;
	/**
	 * Partial lock that keeps the CPU running without the screen; it is made non-reference-counted
	 * below.
	 */
	private static PowerManager.WakeLock mWakeLock;
	/**
	 * Dim screen lock with ACQUIRE_CAUSES_WAKEUP, so acquiring it switches the screen on.
	 */
	private static PowerManager.WakeLock mWakeScreen;
	private static ClipboardManager mClipboard;

	private static TelephonyManager mTelephonyManager;

	private static RefWatcher mRefWatcher;

	@Override public void onCreate() {
		super.onCreate();

		// Store the object globally
		mContext = this;

		// Initialize members
		mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS Connectivity");
		// Goes through the getter, so it depends on mPowerManager having been set on the line
		// above.
		mWakeScreen = getmPowerManager().newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake Screen");

		// With reference counting off, a single release drops the lock however many times
		// getWakeLock acquired it; two calls to getWakeLock followed by one releaseWakeLock leave
		// it unheld.
		mWakeLock.setReferenceCounted(false);

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// The crash reporting session is started on the shared executor, off the main thread.
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override public void run() {
				Mint.initAndStartSession(MaterialMessagingApp.this, "YOUR_MINT_API_KEY");
				Mint.disableNetworkMonitoring();
			}
		});

		// Keeps the RefWatcher that the install returns, so other code can watch objects through
		// getRefWatcher.
		mRefWatcher = LeakCanary.install(this);

		// Initialize the caches/manager classes
		RecipientIdCache.sInstance.init(this);
		FingerprintManager.sInstance.init(this);
		AnalyticsManager.sInstance.init(this);
		TypefaceManager.sInstance.init(this);
		ContactsCache.sInstance.init(this);
		// The callback refreshes contact images once the image loader is ready, and it relies on
		// ContactsCache having been initialised on the line above.
		SquareManager.sInstance.init(this, new SquareManager.PicassoInitListener() {
			@Override
			public void onPicassoInited() {
				ContactsCache.sInstance.updateContactImage(MaterialMessagingApp.this);
			}
		});
		com.project.materialmessaging.managers.NotificationManager.sInstance.init(this);
		Preferences.sInstance.init(this);
		DraftsManager.sInstance.init(this);
		DefaultMessagingAppStatusManager.sInstance.init(this);
		MessageManager.sInstance.init(this);
		SimManager.sInstance.init(this);
	}

	// Getters
	public static ConnectivityManager getConnectivityManager() {
		return mConnectivityManager;
	}

	public static String getTelephoneNumber() {
		String rawNumber = mTelephonyManager.getLine1Number();
		// A null or empty line number becomes "", so normalizeNumber always gets a string; it
		// drops separators such as spaces, dashes and parentheses.
		rawNumber = TextUtils.isEmpty(rawNumber) ? "" : rawNumber;

		return PhoneNumberUtils.normalizeNumber(rawNumber);
	}

	public static NotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	public static RefWatcher getRefWatcher() {
		return mRefWatcher;
	}

	public static JobScheduler getJobScheduler() {
		return mJobScheduler;
	}

	public static TransactionSettings getTransactionSettings() {
		// Builds a new TransactionSettings from the application context on each call.
		return new TransactionSettings(mContext);
	}

	public static PowerManager getmPowerManager() {
		return mPowerManager;
	}

	public static void getWakeLock() {
		// Acquires with no timeout; the CPU stays awake until releaseWakeLock is called.
		mWakeLock.acquire();
	}

	public static void releaseWakeLock() {
		// The isHeld check avoids releasing a lock that is not held, which the platform rejects
		// with an exception.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public static void wakeScreen() {
		// The timeout releases the lock by itself after 1000 ms, so no release call is needed.
		mWakeScreen.acquire(1000);
	}

	public static ClipboardManager getClipboard() {
		return mClipboard;
	}
}
