// Stand-in for the Splunk MINT crash-reporting SDK, which is not served on Maven Central. It sends
// nothing anywhere: a session is only noted and handled exceptions are written to the log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    /**
     * Empty here; real MINT stops network monitoring.
     */
    public static void disableNetworkMonitoring() {
    }

    public static void logException(Throwable exception) {
        Log.e(TAG, "handled exception", exception);
    }
}
