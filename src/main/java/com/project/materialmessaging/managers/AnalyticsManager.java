/*
 * Sends analytics events and screen views through one shared Google Analytics tracker, which init
 * builds on the background executor. Until that task finishes mTracker is null, and both send
 * methods drop their hits silently.
 */
package com.project.materialmessaging.managers;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.project.materialmessaging.R;

/**
 * Manages sending information through Google Analytics
 */
public class AnalyticsManager {

    public static AnalyticsManager sInstance = new AnalyticsManager();

    public Tracker mTracker;

    public void init(final Application application) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
                mTracker = analytics.newTracker(R.xml.global_tracker);
            }
        });
    }

    public void sendEvent(String clazz, String category, String action) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder(category, action).build());
        }
    }

    public void sendScreenLoad(String clazz) {
        if (mTracker != null) {
            // The screen name is set on the tracker itself, so it stays on later hits from this
            // tracker too.
            mTracker.setScreenName(clazz);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
