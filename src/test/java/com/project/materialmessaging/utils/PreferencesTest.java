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
    public void enumSettingsStartAtTheirDefaultsAndComeBackAsStored() {
        assertEquals(Preferences.Theme.FLAT, mPreferences.getTheme());
        assertEquals(Preferences.FontType.THIN, mPreferences.getFontType());
        assertEquals(Preferences.AnimationDelay.DEFAULT, mPreferences.getAnimationDelay());
        assertEquals(Preferences.AppTint.LIGHT, mPreferences.getAppTint());

        mPreferences.setTheme(Preferences.Theme.MATERIAL);
        mPreferences.setFontType(Preferences.FontType.ROBOTO);
        mPreferences.setAnimation(Preferences.Animation.SLIDE_UP);
        mPreferences.setAnimationDelay(Preferences.AnimationDelay.SLOW);
        mPreferences.setAppTint(Preferences.AppTint.DARK);

        assertEquals(Preferences.Theme.MATERIAL, mPreferences.getTheme());
        assertEquals(Preferences.FontType.ROBOTO, mPreferences.getFontType());
        assertEquals(Preferences.Animation.SLIDE_UP, mPreferences.getAnimation());
        assertEquals(Preferences.AnimationDelay.SLOW, mPreferences.getAnimationDelay());
        assertEquals(Preferences.AppTint.DARK, mPreferences.getAppTint());
        // The drawer's spinners show the stored ordinal as their position
        assertEquals(2, mPreferences.getTheme().ordinal());
        assertEquals(1, mPreferences.getFontType().ordinal());
        assertEquals(4, mPreferences.getAnimation().ordinal());
        assertEquals(3, mPreferences.getAnimationDelay().ordinal());
    }

    @Test
    public void threadVibrationPatternFollowsTheDefaultUntilSetAndAfterCleared() {
        mPreferences.setDefaultVibrationPattern(null, Preferences.VibrationPattern.PATTERN_TWO);
        assertEquals(Preferences.VibrationPattern.PATTERN_TWO, mPreferences.getThreadSpecificVibrationPattern(7));

        mPreferences.setThreadSpecificVibrationPattern(null, 7, Preferences.VibrationPattern.DEFAULT);
        assertEquals(Preferences.VibrationPattern.DEFAULT, mPreferences.getThreadSpecificVibrationPattern(7));

        mPreferences.clearThreadSpecificVibrationPattern(7);
        mPreferences.setDefaultVibrationPattern(null, Preferences.VibrationPattern.PATTERN_FIVE);
        assertEquals(Preferences.VibrationPattern.PATTERN_FIVE, mPreferences.getThreadSpecificVibrationPattern(7));
    }
}
