package com.project.materialmessaging.managers;

import android.app.Application;
import android.graphics.Typeface;

import com.project.materialmessaging.utils.Preferences;

/**
 * Loads the app's fonts from assets once and hands out the one chosen in the font setting.
 */
public class TypefaceManager {

    public static TypefaceManager sInstance = new TypefaceManager();

    /**
     * Asset file names; roboto_thin.ttf is the file the info dialog also uses.
     */
    static final String ROBOTO_THIN = "roboto_thin.ttf";
    static final String ROBOTO_REGULAR = "roboto_regular.ttf";
    static final String ROBOTO_MONO = "roboto_mono.ttf";

    Typeface mThin = Typeface.DEFAULT;
    Typeface mRegular = Typeface.DEFAULT;
    Typeface mMono = Typeface.MONOSPACE;

    public void init(Application application) {
        mThin = load(application, ROBOTO_THIN, Typeface.DEFAULT);
        mRegular = load(application, ROBOTO_REGULAR, Typeface.DEFAULT);
        mMono = load(application, ROBOTO_MONO, Typeface.MONOSPACE);
    }

    /**
     * Read at each call, so a view built after the setting changes gets the new font.
     */
    public Typeface getSelectedTypeface() {
        switch (Preferences.sInstance.getFontType()) {
            case MONO:
                return mMono;
            case ROBOTO:
                return mRegular;
            case THIN:
            default:
                return mThin;
        }
    }

    /**
     * A missing asset falls back to the given system typeface.
     */
    private static Typeface load(Application application, String asset, Typeface fallback) {
        try {
            return Typeface.createFromAsset(application.getAssets(), asset);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fallback;
        }
    }
}
