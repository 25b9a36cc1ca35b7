/*
 * Caches whether this app is the system's default SMS app and reports the answer to callers. A
 * check queries the telephony provider on the shared background pool, stores the answer in status
 * and clears requireCheck. Later calls reuse the cached value until onPause marks it stale again.
 * Answers go to callbacks posted on the main thread or, for plain callers when this app is not the
 * default, to an optional in-app notification over the event bus. init must run before the first
 * check, since the query reads the stored Application.
 */
package com.project.materialmessaging.managers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;

import de.greenrobot.event.EventBus;

public class DefaultMessagingAppStatusManager {

    public static DefaultMessagingAppStatusManager sInstance = new DefaultMessagingAppStatusManager();

    /**
     * Last known answer; stays false until a query succeeds.
     */
    boolean status = false;
    boolean requireCheck = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    Application mContext;

    /**
     * A null callback only refreshes the cache, and nothing is reported.
     */
    public void onResume() {
        isDefaultMessagingApp(null, false);
    }

    public void onPause() {
        requireCheck = true;
    }

    public void init(Application application) {
        mContext = application;
    }

    public void isDefaultMessagingApp(final DefaultMessagingAppResult result, final boolean withNotifications) {
        if (!requireCheck) {
            processDefaultMessagingAppResult(result, withNotifications);
        } else {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        status = Telephony.Sms.getDefaultSmsPackage(mContext).equals(mContext.getPackageName());
                        requireCheck = false;
                    } catch (Throwable e) {
                        // the check is retried on the next call
                    }
                    // Runs even after a failed query, so the caller then gets the previous status.
                    processDefaultMessagingAppResult(result, withNotifications);
                }
            });
        }
    }

    final void processDefaultMessagingAppResult(final DefaultMessagingAppResult result, final boolean withNotifications) {
        if (result != null) {
            if (status) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.isDefaultMessagingApp();
                    }
                });
                return;
            }
            // Only callers implementing the wider interface hear a negative answer; others get at
            // most the notification below.
            if (result instanceof MessagingAppResult) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MessagingAppResult) result).isNotDefaultMessagingApp();
                    }
                });
                return;
            }
            if (withNotifications) {
                // Posted from the calling thread, which is the background pool when a fresh query
                // ran.
                EventBus.getDefault().post(new LocalNotification(mContext.getString(R.string.message_shouldbedefaultmessaging)));
            }
        }
    }

    public interface DefaultMessagingAppResult {
        void isDefaultMessagingApp();
    }

    public interface MessagingAppResult extends DefaultMessagingAppResult {
        void isNotDefaultMessagingApp();
    }
}
