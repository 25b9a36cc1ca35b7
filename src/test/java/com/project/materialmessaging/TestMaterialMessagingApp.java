package com.project.materialmessaging;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The app as the tests run it: Robolectric takes this class, by its name, in place of the
 * manifest's MaterialMessagingApp. Google Analytics runs dry, so no test sends a hit anywhere.
 */
public class TestMaterialMessagingApp extends MaterialMessagingApp {
    @Override
    public void onCreate() {
        GoogleAnalytics.getInstance(this).setDryRun(true);
        super.onCreate();
    }
}
