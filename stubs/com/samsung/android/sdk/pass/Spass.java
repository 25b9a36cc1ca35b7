// Stand-in for the Samsung Pass SDK's entry class (fingerprint hardware), which is not served on
// Maven Central. The device has no sensor unless a run turns one on with setFingerprintDevice.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    private static volatile boolean sFingerprintDevice = false;

    private boolean mInitialized = false;

    /**
     * Says whether this device has a fingerprint sensor.
     */
    public static void setFingerprintDevice(boolean present) {
        sFingerprintDevice = present;
    }

    public void initialize(Context context) {
        mInitialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        if (!mInitialized) {
            throw new IllegalStateException("Spass is not initialized");
        }
        return type == DEVICE_FINGERPRINT && sFingerprintDevice;
    }

    /**
     * Fixed here; the real SDK reports its own version name.
     */
    public String getVersionName() {
        return "stand-in";
    }
}
