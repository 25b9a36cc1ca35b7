package com.project.materialmessaging;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.mms.statics.Telephony;
import com.project.materialmessaging.utils.ContactUtils;

/**
 * Handles the system's respond-via-message intent by sending one SMS off the main thread, then
 * stopping itself.
 */
public class HeadlessSmsSendService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override public void run() {
				try {
					if (intent != null && intent.getAction() != null && intent.getAction().equals(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE)) {
						// Only the first recipient is used, even when the URI lists several
						// separated by ';'.
						String[] recipients = TextUtils.split(getRecipients(intent.getData()), ";");
						String body = intent.getStringExtra(Intent.EXTRA_TEXT);

						long threadId = Telephony.Sms.getOrCreateThreadId(HeadlessSmsSendService.this, recipients[0]);

						String title = ContactUtils.contactNameFromNumber(HeadlessSmsSendService.this, recipients[0]);
						// The thread id is narrowed to int, so ids above Integer.MAX_VALUE wrap.
						MessageManager.sendSms(HeadlessSmsSendService.this, Long.valueOf(threadId).intValue(), body, recipients[0], title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on success, failure and unrecognized intents alike, so the service never
				// stays alive.
				stopSelf();
			}
		});

		// Don't restart the service if it gets killed
		return START_NOT_STICKY;
	}

	/**
	 * Returns recipients for a given uri
	 *
	 * @param uri        the uri to pull recipients from
	 * @return a semicolon separated list of phone numbers
	 */
	public static String getRecipients(Uri uri) {
		// For "smsto:5551234?body=hi" the scheme-specific part is "5551234?body=hi"; the query is
		// then stripped, giving "5551234".
		String base = uri.getSchemeSpecificPart();

		// Remove the query part of the uri
		int pos = base.indexOf('?');
		return (pos == -1) ? base : base.substring(0, pos);
	}
}
