// Stand-in for the Samsung Pass SDK's fingerprint identification (fingerprint hardware), which is
// not served on Maven Central. No dialog is shown: an identify request reports ready, started and
// then the outcome a run has set with setIdentifyResult, on the main thread.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;
    public static final int STATUS_USER_CANCELLED = 8;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    private static volatile int sIdentifyStatus = STATUS_USER_CANCELLED;
    private static volatile int sIdentifyIndex = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLastStatus = -1;

    public SpassFingerprint(Context context) {
    }

    /**
     * The outcome of the next identify requests: an event status and, on success, the index of
     * the matched finger. Until set, the user cancels.
     */
    public static void setIdentifyResult(int eventStatus, int fingerprintIndex) {
        sIdentifyStatus = eventStatus;
        sIdentifyIndex = fingerprintIndex;
    }

    /**
     * enablePassword is ignored here; the real SDK offers a backup-password button when it is
     * true.
     */
    public void startIdentifyWithDialog(Context context, final IdentifyListener listener, boolean enablePassword) {
        final int status = sIdentifyStatus;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onStarted();
                mLastStatus = status;
                listener.onFinished(status);
            }
        });
    }

    /**
     * The matched finger of the last identify, which must have succeeded by fingerprint.
     */
    public int getIdentifiedFingerprintIndex() {
        if (mLastStatus != STATUS_AUTHENTIFICATION_SUCCESS) {
            throw new IllegalStateException("no fingerprint was identified");
        }
        return sIdentifyIndex;
    }
}
