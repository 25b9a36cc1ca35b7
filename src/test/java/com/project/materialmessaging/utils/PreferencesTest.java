/*
 * Checks that a thread's vibration pattern falls back to the default one in the shared
 * Preferences.sInstance, which setUp initialises with the test application before each test.
 */
package com.project.materialmessaging.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {

    private final Preferences mPreferences = Preferences.sInstance;

    @Before
    public void setUp() {
        mPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void threadVibrationPatternFollowsTheDefaultUntilSetAndAfterCleared() {
        mPreferences.setDefaultVibrationPattern(null, Preferences.VibrationPattern.PATTERN_TWO);
        assertEquals(Preferences.VibrationPattern.PATTERN_TWO, mPreferences.getThreadSpecificVibrationPattern(7));

        // DEFAULT set on thread 7 is kept as that thread's own choice, so the thread now reads
        // DEFAULT and not the default pattern PATTERN_TWO.
        mPreferences.setThreadSpecificVibrationPattern(null, 7, Preferences.VibrationPattern.DEFAULT);
        assertEquals(Preferences.VibrationPattern.DEFAULT, mPreferences.getThreadSpecificVibrationPattern(7));

        // After clearing, thread 7 follows the default again, so a new default of PATTERN_FIVE
        // shows through.
        mPreferences.clearThreadSpecificVibrationPattern(7);
        mPreferences.setDefaultVibrationPattern(null, Preferences.VibrationPattern.PATTERN_FIVE);
        assertEquals(Preferences.VibrationPattern.PATTERN_FIVE, mPreferences.getThreadSpecificVibrationPattern(7));
    }
}
