package com.project.materialmessaging;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.ConfigValuesManager;

/**
 * The app as the tests run it: Robolectric takes this class, by its name, in place of the
 * manifest's MaterialMessagingApp. Each test starts it as a fresh process would, with no threads,
 * contacts, carrier settings or tracker left by an earlier test, and Google Analytics runs dry, so no
 * test sends a hit anywhere.
 */
public class TestMaterialMessagingApp extends MaterialMessagingApp {
    @Override
    public void onCreate() {
        // The singletons are replaced before super.onCreate, so the app's start fills fresh ones
        // and not those left by an earlier test in the same JVM.
        ConversationsCache.sInstance = new ConversationsCache();
        ContactsCache.sInstance = new ContactsCache();
        ConfigValuesManager.sInstance = new ConfigValuesManager();
        AnalyticsManager.sInstance = new AnalyticsManager();
        // Dry run is set before super.onCreate, so it is already on when the app's start creates
        // its tracker.
        GoogleAnalytics.getInstance(this).setDryRun(true);
        super.onCreate();
    }
}
