/*
 * Gates the main screen behind fingerprint identification through the Spass SDK. init probes on
 * the background pool whether the device supports the feature and releases a latch. run hides the
 * main pager, waits on the pool for that latch, then on the main thread either opens the identify
 * dialog or, when unsupported, fades the pager straight back in. A successful fingerprint or
 * password shows the pager, while any other outcome or a failure to open the dialog finishes the
 * activity. Status values are turned into names only for the log, which discards its messages.
 */
package com.project.materialmessaging.managers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.utils.AnimationUtils;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.concurrent.CountDownLatch;

/**
 * Availability is probed once on a background thread; run() waits for that probe, so it cannot post
 * its check before init has finished.
 */
public class FingerprintManager {

    public static FingerprintManager sInstance = new FingerprintManager();
    boolean mIsFingerprintSystemAvailable = false;
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counted down once the probe ends, and run waits on it; each init replaces it with a fresh,
     * closed latch.
     */
    CountDownLatch mProbed = new CountDownLatch(1);

    private FingerprintManager() {
    }

    public void init(final Application application) {
        // The task keeps its own reference, so it releases the latch created by this call.
        final CountDownLatch probed = mProbed = new CountDownLatch(1);
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FingerprintManager.this) {
                    try {
                        Spass spass = new Spass();
                        spass.initialize(application);
                        // Written under the same lock run takes before posting, so the posted
                        // check sees the probe's result.
                        mIsFingerprintSystemAvailable = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
                    } catch (Throwable e) {
                        mIsFingerprintSystemAvailable = false;
                    }
                }
                // Reached after both outcomes of the probe and outside the lock, so a waiting run
                // is released even when the probe fails.
                probed.countDown();
            }
        });
    }

    public boolean isFingerprintSystemAvailable() {
        return mIsFingerprintSystemAvailable;
    }

    public void run(final Messager messager) {
        try {
            // Hidden first so conversations are not shown while identification is pending.
            messager.mMainViewPager.setVisibility(View.GONE);
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks this pool thread, not the main thread, until the probe ends; if
                        // init never ran, the initial latch is never released and this task keeps
                        // waiting.
                        mProbed.await();
                    } catch (InterruptedException e) {
                        // On interrupt the flag is restored and the check goes ahead with whatever
                        // availability value is current.
                        Thread.currentThread().interrupt();
                    }
                    synchronized (FingerprintManager.this) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsFingerprintSystemAvailable) {
                                    try {
                                        final SpassFingerprint fingerprint = new SpassFingerprint(messager);
                                        fingerprint.startIdentifyWithDialog(messager, new SpassFingerprint.IdentifyListener() {
                                            @Override
                                            public void onFinished(int eventStatus) {
                                                log("identify finished : reason=" + getEventStatusName(eventStatus));
                                                int fingerprintIndex = 0;
                                                String guideText = "";
                                                try {
                                                    // Stays 0 when the SDK refuses to report an index;
                                                    // the value only feeds the log text.
                                                    fingerprintIndex = fingerprint.getIdentifiedFingerprintIndex();
                                                } catch (IllegalStateException ise) {
                                                    log(ise.getMessage());
                                                }
                                                // Only the two success statuses unlock the pager; every
                                                // other status, including timeout and user cancel,
                                                // closes the activity.
                                                if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                                                    guideText = "Identify authentification Success with FingerprintIndex : " + fingerprintIndex;
                                                    log("onFinished() : " + guideText);
                                                    messager.mMainViewPager.setVisibility(View.VISIBLE);
                                                    AnimationUtils.fadeIn(messager.mMainViewPager, 500);
                                                } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS) {
                                                    guideText = "Password authentification Success";
                                                    log("onFinished() : " + guideText);
                                                    messager.mMainViewPager.setVisibility(View.VISIBLE);
                                                    AnimationUtils.fadeIn(messager.mMainViewPager, 500);
                                                } else {
                                                    messager.finish();
                                                    guideText = "Authentification Fail for identify";
                                                    log("onFinished() : " + guideText);
                                                }
                                            }

                                            @Override
                                            public void onReady() {
                                                log("identify state is ready");
                                            }

                                            @Override
                                            public void onStarted() {
                                                log("User touched fingerprint sensor!");
                                            }
                                        }, false);
                                    } catch (Exception e) {
                                        // A dialog that cannot be started is handled like a failed
                                        // identification.
                                        messager.finish();
                                        log("onFinished() : Authentification Fail for identify");
                                    }
                                    log("Fingerprint Service is supported in the device.");
                                    log("SDK version : " + new Spass().getVersionName());
                                } else {
                                    log("Fingerprint Service is not supported in the device.");
                                    // Without fingerprint support the screen is shown without
                                    // asking, over a 500 ms fade.
                                    messager.mMainViewPager.setVisibility(View.VISIBLE);
                                    AnimationUtils.fadeIn(messager.mMainViewPager, 500);
                                }
                            }
                        });
                    }
                }
            });
        } catch (Throwable e) {
            // Reached if hiding the pager or submitting the task throws; the screen is then shown
            // rather than left hidden.
            log("Fingerprint Service is not supported in the device");
            messager.mMainViewPager.setVisibility(View.VISIBLE);
            AnimationUtils.fadeIn(messager.mMainViewPager, 500);
        }
    }

    /**
     * Used only to label log lines; any status not listed gets the generic failure name.
     */
    static String getEventStatusName(int eventStatus) {
        switch (eventStatus) {
            case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            case 12:
                return "STATUS_QUALITY_FAILED";
            case SpassFingerprint.STATUS_USER_CANCELLED:
                return "STATUS_USER_CANCELLED";
            case 4:
                return "STATUS_TIMEOUT";
            case 7:
                return "STATUS_SENSOR_ERROR";
            case 13:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }

    /**
     * Empty body, so every message passed here is discarded, though callers still build the
     * strings.
     */
    public void log(String msg) {
    }
}
