/*
 * Persists the messaging app's settings as key-value pairs in the application's default
 * SharedPreferences, through one shared instance that init must set up before any read or write.
 * Most settings have a setter and a getter: the setter opens an editor, writes or removes its
 * keys, commits synchronously and then tells BackupManager the data changed, and the getter
 * returns a hard-coded default when the key is absent. Per-conversation settings append the thread
 * id to a prefix key, and several of them fall back to the matching global getter, so removing the
 * per-thread key lets the global value show through. Enum settings are stored as ordinals and read
 * back by indexing values(); the nested enums also carry style resources, delays and vibration
 * timings.
 */
package com.project.materialmessaging.utils;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.fragments.CustomVibrationPatternFragment;

import java.util.Random;

public class Preferences
{

    /**
     * Null until init runs; every setter and clear method calls dataChanged on it after
     * committing, so any of them called before init throws NullPointerException.
     */
    private BackupManager mBackupManager;
    /**
     * The application's default preferences file, which init assigns. It is public, so other code
     * can read keys such as NOTIFICATIONS_ENABLED or THREAD_COLOR directly; such reads skip the
     * defaults the getters here supply.
     */
    public SharedPreferences prefs;
    /**
     * Created when the class loads, with both fields still null; the rest of the app goes through
     * this instance, and init(Application) must be called on it first.
     */
    public static Preferences sInstance = new Preferences();

    public static final String NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED";
    private static final String NOTIFICATIONS_VIBRATION_ENABLED = "NOTIFICATIONS_VIBRATION_ENABLED";
    private static final String NOTIFICATIONS_SOUND_ENABLED = "NOTIFICATIONS_SOUND_ENABLED";
    private static final String DEFAULT_NOTIFICATION = "DEFAULT_NOTIFICATION";
    private static final String DEFAULT_VIBRATION_PATTERN = "DEFAULT_VIBRATION_PATTERN";
    private static final String CUSTOM_DEFAULT_VIBRATION_PATTERN = "CUSTOM_DEFAULT_VIBRATION_PATTERN";
    private static final String DEFAULT_LED_COLOR = "DEFAULT_LED_COLOR";

    private static final String SELECTED_SIM = "SELECTED_SIM";
    private static final String FORCE_SEND_MULTI_PART_SMS_AS_MMS = "FORCE_SEND_MULTI_PART_SMS_AS_MMS";

    public static final String REPEAT_NOTIFICATIONS = "REPEAT_NOTIFICATIONS";

    // Contact color prefs
    public static final String THREAD_COLOR = "THREAD_COLOR";

    private static final String FONT_TYPE = "FONT_TYPE";
    private static final String ANIMATION = "ANIMATION";
    private static final String ANIMATION_DELAY = "ANIMATION_DELAY";
    private static final String APP_TINT = "APP_TINT";
    private static final String THEME = "THEME";
    private static final String BUBBLES = "BUBBLES";

    private static final String CONVERSATION_DATE = "CONVERSATION_DATE";
    private static final String CONVERSATION_LIST_DIVIDERS = "CONVERSATION_LIST_DIVIDERS";
    private static final String FULL_WIDTH_MESSAGES = "FULL_WIDTH_MESSAGES";
    private static final String DEFAULT_SIGNATURE = "DEFAULT_SIGNATURE";
    private static final String LONG_PRESS_TO_SCHEDULE = "LONG_PRESS_TO_SCHEDULE";
    private static final String LARGE_THREAD_PHOTOS = "LARGE_THREAD_PHOTOS";
    private static final String NEW_MESSAGE_MOBILE_ONLY = "NEW_MESSAGE_MOBILE_ONLY";

    private static final String PRIVACY_MODE = "PRIVACY_MODE";
    private static final String SENT_NOTIFICATION = "SENT_NOTIFICATION";
    private static final String WAKE_SCREEN = "WAKE_SCREEN";
    private static final String ATOP_LOCKSCREEN = "ATOP_LOCKSCREEN";
    private static final String WIDGET_COLOR = "WIDGET_COLOR";
    private static final String DELIVERY_REPORTS = "DELIVERY_REPORTS";
    private static final String DELIVERY_TOAST = "DELIVERY_TOAST";
    private static final String DELIVERY_NOTIFICATION = "DELIVERY_NOTIFICATION";
    private static final String MESSAGE_COUNT = "MESSAGE_COUNT";
    private static final String HEADS_UP_NOTIFICATIONS = "HEADS_UP_NOTIFICATIONS";
    private static final String FINGERPRINT = "FINGERPRINT";
    /**
     * The stored key string is QUICK_REPLY, not the constant's name; values already saved are
     * found by this string, so changing it drops them.
     */
    public static final String AUTO_QUICK_REPLY_POPUP = "QUICK_REPLY";

    private static final String SPRINT_MMS_OVER_WIFI = "SPRINT_MMS_OVER_WIFI";
    private static final String QUICK_SEND_NOTIFICATION = "QUICK_SEND_NOTIFICATION";
    private static final String CONTACT_INFO_CHANGED = "CONTACT_INFO_CHANGED";

    private static final String HAS_FAILED_MESSAGES = "HAS_FAILED_MESSAGES";
    private static final String SEND_CONFIRM = "SEND_CONFIRM";

    // Thread-specific notification prefs
    private static final String SPECIFIC_THREAD_NOTIFICATIONS_ENABLED = "SPECIFIC_THREAD_NOTIFICATIONS_ENABLED";
    /**
     * These are prefixes; a thread id is appended before use, for example
     * SPECIFIC_THREAD_VIBRATION_ENABLED with thread 42 becomes the key
     * SPECIFIC_THREAD_VIBRATION_ENABLED42.
     */
    private static final String SPECIFIC_THREAD_VIBRATION_ENABLED = "SPECIFIC_THREAD_VIBRATION_ENABLED";
    private static final String SPECIFIC_THREAD_SOUND_ENABLED = "SPECIFIC_THREAD_SOUND_ENABLED";
    private static final String SPECIFIC_THREAD_RINGTONE_URI = "SPECIFIC_THREAD_RINGTONE_URI";
    private static final String SPECIFIC_THREAD_LED_COLOR = "SPECIFIC_THREAD_LED_COLOR";

    private static final String THREAD_SPECIFIC_VIBRATION_PATTERN = "THREAD_SPECIFIC_VIBRATION_PATTERN";
    private static final String CUSTOM_THREAD_SPECIFIC_VIBRATION_PATTERN = "CUSTOM_THREAD_SPECIFIC_VIBRATION_PATTERN";

    public static final String KEYBOARD_TYPE = "KEYBOARD_TYPE";

    private static final String THREAD_SPECIFIC_SIGNATURE = "THREAD_SPECIFIC_SIGNATURE";

    /**
     * Binds the shared instance to the application context; calling it again replaces both fields
     * with fresh objects over the same preferences file.
     */
    public void init(Application application)
    {
        mBackupManager = new BackupManager(application);
        // The default preferences file is the one PreferenceManager-based screens also write, so
        // keys set there and here share one namespace.
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    // Notifications
    public void setNotificationsEnabled(boolean b)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFICATIONS_ENABLED, b);
        // commit writes to disk on the calling thread and returns a success flag that is ignored
        // here; the same pattern repeats in every setter below.
        editor.commit();
        // Schedules a backup pass for the app after each change; it runs after the commit, so the
        // backup sees the new value.
        mBackupManager.dataChanged();
    }

    public boolean getNotificationsEnabled()
    {
        // An absent key counts as enabled, so notifications are on until the user turns them off.
        return prefs.getBoolean(NOTIFICATIONS_ENABLED, true);
    }

    public void setNotificationsVibrationEnabled(boolean b)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFICATIONS_VIBRATION_ENABLED, b);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getNotificationsVibrationEnabled()
    {
        return prefs.getBoolean(NOTIFICATIONS_VIBRATION_ENABLED, true);
    }

    public void setNotificationsSoundEnabled(boolean b)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFICATIONS_SOUND_ENABLED, b);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getNotificationsSoundEnabled()
    {
        return prefs.getBoolean(NOTIFICATIONS_SOUND_ENABLED, true);
    }

    public int getSpaceKeyboard()
    {
        // Input type flags for multi-line, auto-corrected, sentence-capitalized text
        return 180225;
    }


    public int getSmileyKeyboard()
    {
        // Same input type as the space keyboard, plus the short-message text variation
        return 180289;
    }

    public void setDefaultNotification(String notification)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEFAULT_NOTIFICATION, notification);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public String getDefaultNotificationUri()
    {
        // With no stored choice, this falls back to the system default notification sound URI as a
        // string; per-thread ringtones fall back to this in turn.
        return prefs.getString(DEFAULT_NOTIFICATION, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    /**
     * Stores the chosen pattern's ordinal. For CUSTOM it also opens CustomVibrationPatternFragment
     * and keeps any earlier custom string; for any other pattern it removes the custom string so a
     * stale one is not read later.
     */
    public void setDefaultVibrationPattern(Messager messager, VibrationPattern vibrationPattern)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DEFAULT_VIBRATION_PATTERN, vibrationPattern.ordinal());
        if (vibrationPattern == VibrationPattern.CUSTOM)
        {
            CustomVibrationPatternFragment dialog = CustomVibrationPatternFragment.newInstance();
            // The dialog is shown before this editor commits; the ordinal write and the removal
            // above only reach storage at the commit below.
            dialog.show(messager);
        } else
        {
            editor.remove(CUSTOM_DEFAULT_VIBRATION_PATTERN);
        }
        // The ordinal put and the possible removal go in one commit, so both land together.
        editor.commit();
        mBackupManager.dataChanged();
    }

    public void setCustomDefaultVibrationPattern(String vibration)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CUSTOM_DEFAULT_VIBRATION_PATTERN, vibration);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public VibrationPattern getDefaultVibrationPattern()
    {
        // An absent key gives ordinal 0, which is NONE. A stored ordinal must lie within
        // VibrationPattern.values(), or the array lookup throws.
        return VibrationPattern.values()[prefs.getInt(DEFAULT_VIBRATION_PATTERN, 0)];
    }

    public String getCustomDefaultVibrationPattern()
    {
        // Gives an empty string when no custom pattern was saved, or after a non-CUSTOM pattern
        // removed it.
        return prefs.getString(CUSTOM_DEFAULT_VIBRATION_PATTERN, "");
    }

    public void setDefaultLedColor(int color)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DEFAULT_LED_COLOR, color);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public int getDefaultLedColor()
    {
        // Defaults to Color.BLUE; getThreadsLedColor uses this as its fallback, so a thread with
        // no LED colour of its own follows this value.
        return prefs.getInt(DEFAULT_LED_COLOR, Color.BLUE);
    }

    /**
     * Removing the key, rather than writing a colour, makes the getter return its Color.BLUE
     * default again.
     */
    public void clearDefaultLedColor()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(DEFAULT_LED_COLOR);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public void setSelectedSimIndex(int index)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SELECTED_SIM, index);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public int getSelectedSimIndex(Context context)
    {
        // Index 0 is returned until a SIM index has been saved.
        return prefs.getInt(SELECTED_SIM, 0);
    }

    public void setForceSendMultiPartSmsAsMms(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FORCE_SEND_MULTI_PART_SMS_AS_MMS, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getForceSendMultiPartSmsAsMms()
    {
        return prefs.getBoolean(FORCE_SEND_MULTI_PART_SMS_AS_MMS, false);
    }

    public void setRepeatNotifications(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REPEAT_NOTIFICATIONS, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean repeatNotifications()
    {
        return prefs.getBoolean(REPEAT_NOTIFICATIONS, false);
    }

    // Thread-specific notification prefs
    public void setThreadsNotificaitionsEnabled(long threadId, boolean threadsNotification)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // The boolean lives under the prefix plus the thread id, so each conversation has its own
        // independent flag.
        editor.putBoolean(SPECIFIC_THREAD_NOTIFICATIONS_ENABLED + threadId, threadsNotification);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean isThreadsNotificationsEnabled(long threadId)
    {
        // Threads with no stored value count as enabled, whatever the global notification setting
        // is.
        return prefs.getBoolean(SPECIFIC_THREAD_NOTIFICATIONS_ENABLED + threadId, true);
    }

    public void setThreadsNotificationVibrationEnabled(long threadId, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SPECIFIC_THREAD_VIBRATION_ENABLED + threadId, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean isThreadsNotificationVibrationEnabled(long threadId)
    {
        return prefs.getBoolean(SPECIFIC_THREAD_VIBRATION_ENABLED + threadId, true);
    }

    public void setThreadsNotificationSoundEnabled(long threadId, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SPECIFIC_THREAD_SOUND_ENABLED + threadId, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean isThreadsNotificationSoundEnabled(long threadId)
    {
        return prefs.getBoolean(SPECIFIC_THREAD_SOUND_ENABLED + threadId, true);
    }

    public void setThreadsRingtoneUri(String uriString, long threadId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SPECIFIC_THREAD_RINGTONE_URI + threadId, uriString);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public String getThreadsRingtonUri(long threadId)
    {
        // Two-level fallback: a thread with no ringtone of its own gets the global choice, and
        // with no global choice it gets the system default notification URI.
        return prefs.getString(SPECIFIC_THREAD_RINGTONE_URI + threadId, getDefaultNotificationUri());
    }

    public void setThreadsLedColor(int color, long threadId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SPECIFIC_THREAD_LED_COLOR + threadId, color);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public int getThreadsLedColor(long threadId)
    {
        // A thread's own LED colour wins; otherwise the global colour, and with neither set,
        // Color.BLUE.
        return prefs.getInt(SPECIFIC_THREAD_LED_COLOR + threadId, getDefaultLedColor());
    }

    /**
     * The int id builds the same key string as the long id the setter takes for equal values; for
     * example thread 5 gives SPECIFIC_THREAD_LED_COLOR5 either way.
     */
    public void clearThreadsLedColor(int threadId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SPECIFIC_THREAD_LED_COLOR + threadId);
        editor.commit();
        mBackupManager.dataChanged();
    }

    /**
     * When isFirstColor is true, a random palette colour is written first, so each such call
     * assigns a new colour; otherwise the stored colour is read, with Color.WHITE when none is
     * set.
     */
    public int getContactColor(int threadId, boolean isFirstColor)
    {
        if (isFirstColor)
            setContactColor(MaterialColorPalette.randomColor(), threadId);
        // Reading back after the write returns the colour just stored on the first-colour path.
        return prefs.getInt(THREAD_COLOR + threadId, Color.WHITE);
    }

    public void setContactColor(int color, int threadId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THREAD_COLOR + threadId, color);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public void clearContactColor(int threadId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(THREAD_COLOR + threadId);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean isContactColorDefault(int threadId)
    {
        // Color.WHITE counts as default whether it is stored or the key is absent, so setting a
        // thread to white looks the same as clearing it.
        return prefs.getInt(THREAD_COLOR + threadId, Color.WHITE) == Color.WHITE;
    }

    // Conversation Settings
    public void setFontType(FontType fontType)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FONT_TYPE, fontType.ordinal());
        editor.commit();
        mBackupManager.dataChanged();
    }

    public FontType getFontType()
    {
        // Absent key gives THIN, whose ordinal is 2 among MONO, ROBOTO and THIN.
        return FontType.values()[prefs.getInt(FONT_TYPE, FontType.THIN.ordinal())];
    }

    public void setAutoQuickReplyPopup(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AUTO_QUICK_REPLY_POPUP, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getAutoQuickReplyPopup()
    {
        return prefs.getBoolean(AUTO_QUICK_REPLY_POPUP, false);
    }

    public void setAnimation(Animation animation)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ANIMATION, animation.ordinal());
        editor.commit();
        mBackupManager.dataChanged();
    }

    public Animation getAnimation()
    {
        // Absent key gives ordinal 0, which is NONE.
        return Animation.values()[prefs.getInt(ANIMATION, 0)];
    }

    public void setAnimationDelay(AnimationDelay animationDelay)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ANIMATION_DELAY, animationDelay.ordinal());
        editor.commit();
        mBackupManager.dataChanged();
    }

    public AnimationDelay getAnimationDelay()
    {
        // Absent key gives ordinal 4, which is DEFAULT, the last AnimationDelay constant, at 250
        // ms; reordering the constants would change this default.
        return AnimationDelay.values()[prefs.getInt(ANIMATION_DELAY, 4)];
    }

    public void setAppTint(AppTint appTint)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_TINT, appTint.ordinal());
        editor.commit();
        mBackupManager.dataChanged();
    }

    public AppTint getAppTint()
    {
        // Absent key gives LIGHT.
        return AppTint.values()[prefs.getInt(APP_TINT, AppTint.LIGHT.ordinal())];
    }

    public void setTheme(Theme theme)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THEME, theme.ordinal());
        editor.commit();
        mBackupManager.dataChanged();
    }

    public Theme getTheme()
    {
        // Absent key gives ordinal 0, which is FLAT.
        return Theme.values()[prefs.getInt(THEME, 0)];
    }

    public void setLargeThreadPhotos(boolean show)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LARGE_THREAD_PHOTOS, show);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean largeThreadPhotos()
    {
        return prefs.getBoolean(LARGE_THREAD_PHOTOS, false);
    }

    public void setNewMessageMobileOnly(boolean show)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NEW_MESSAGE_MOBILE_ONLY, show);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean newMessageMobileOnly()
    {
        return prefs.getBoolean(NEW_MESSAGE_MOBILE_ONLY, false);
    }

    private void setLongPressToScheduleDialogShown()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LONG_PRESS_TO_SCHEDULE, true);
        editor.commit();
        mBackupManager.dataChanged();
    }

    /**
     * Read-then-mark: the first call returns false and stores true, and every later call returns
     * true, so a caller can show the dialog once by acting only on false.
     */
    public boolean getLongPressToScheduleDialogShown()
    {
        boolean value = prefs.getBoolean(LONG_PRESS_TO_SCHEDULE, false);
        // This writes through the shared instance rather than this object; both use the same
        // preferences once init has run on sInstance.
        sInstance.setLongPressToScheduleDialogShown();
        return value;
    }

    private void setMmsOverWifiDialogShown()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MMS_OVER_WIFI_DIALOG_SHOWN, true);
        editor.commit();
        mBackupManager.dataChanged();
    }

    /**
     * The key is declared here, below the method that uses it; since it is a compile-time
     * constant, the use above still sees its value.
     */
    private static final String MMS_OVER_WIFI_DIALOG_SHOWN = "MMS_OVER_WIFI_DIALOG_SHOWN";
    /**
     * Same read-then-mark pattern: false on the first call, true on every call after it.
     */
    public boolean getMmsOverWifiDialogShown()
    {
        boolean value = prefs.getBoolean(MMS_OVER_WIFI_DIALOG_SHOWN, false);
        setMmsOverWifiDialogShown();
        return value;
    }

    public void setContactInfoChangedDialogShown()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CONTACT_INFO_CHANGED, true);
        editor.commit();
        mBackupManager.dataChanged();
    }

    /**
     * Returns the stored flag before marking it, so only the first call after install or clear
     * gives false.
     */
    public boolean getContactInfoDialogShown()
    {
        boolean value = prefs.getBoolean(CONTACT_INFO_CHANGED, false);
        sInstance.setContactInfoChangedDialogShown();
        return value;
    }

    public void setDefaultSignature(String signature)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEFAULT_SIGNATURE, signature);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public String getDefaultSignature()
    {
        // An empty string means no default signature; thread signatures fall back to this.
        return prefs.getString(DEFAULT_SIGNATURE, "");
    }

    public void setConversationDate(boolean show)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CONVERSATION_DATE, show);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean conversationDate()
    {
        return prefs.getBoolean(CONVERSATION_DATE, false);
    }

    public void setKeyboardType(int type)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEYBOARD_TYPE, type);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public int getKeyboardType()
    {
        // Without a stored type, the smiley keyboard's input type is used.
        return prefs.getInt(KEYBOARD_TYPE, getSmileyKeyboard());
    }

    public void setConversationListDividers(boolean show)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CONVERSATION_LIST_DIVIDERS, show);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean conversationListDividers()
    {
        return prefs.getBoolean(CONVERSATION_LIST_DIVIDERS, true);
    }

    public void setFullWidthMessages(boolean show)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FULL_WIDTH_MESSAGES, show);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean fullWidthMessages()
    {
        return prefs.getBoolean(FULL_WIDTH_MESSAGES, false);
    }

    /**
     * A null or empty signature removes the thread's key instead of storing an empty value, so the
     * thread then falls back to the default signature; an empty thread signature therefore cannot
     * blank out a non-empty default.
     */
    public void setThreadSpecificSignature(int threadId, String signature)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (TextUtils.isEmpty(signature))
        {
            editor.remove(THREAD_SPECIFIC_SIGNATURE + threadId);
        } else
            editor.putString(THREAD_SPECIFIC_SIGNATURE + threadId, signature);

        editor.commit();
        mBackupManager.dataChanged();
    }

    public String getThreadSpecificSignature(int threadId)
    {
        // A stored thread signature wins; otherwise the default signature, which is itself empty
        // when unset.
        return prefs.getString(THREAD_SPECIFIC_SIGNATURE + threadId, getDefaultSignature());
    }

    public void setBubblesEnabled(int threadId, boolean enabled)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(BUBBLES + threadId, enabled);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getBubblesEnabled(int threadId)
    {
        // Threads with no stored value have bubbles enabled.
        return prefs.getBoolean(BUBBLES + threadId, true);
    }

    /**
     * Thread version of setDefaultVibrationPattern: stores the ordinal under the thread's key,
     * opens the custom dialog with the thread id for CUSTOM, and otherwise removes that thread's
     * custom string.
     */
    public void setThreadSpecificVibrationPattern(Messager messager, int threadId, VibrationPattern vibrationPattern)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THREAD_SPECIFIC_VIBRATION_PATTERN + threadId, vibrationPattern.ordinal());
        if (vibrationPattern == VibrationPattern.CUSTOM)
        {
            CustomVibrationPatternFragment dialog = CustomVibrationPatternFragment.newInstance(threadId);
            dialog.show(messager);
        } else
            editor.remove(CUSTOM_THREAD_SPECIFIC_VIBRATION_PATTERN + threadId);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public void setCustomThreadSpecificVibrationPattern(int threadId, String vibrationPattern)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CUSTOM_THREAD_SPECIFIC_VIBRATION_PATTERN + threadId, vibrationPattern);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public String getCustomThreadSpecificVibrationPattern(int threadId)
    {
        // With no thread custom string, this falls back to the global custom string, and then to
        // an empty string.
        return prefs.getString(CUSTOM_THREAD_SPECIFIC_VIBRATION_PATTERN + threadId, getCustomDefaultVibrationPattern());
    }

    /**
     * Removes only the pattern ordinal; a CUSTOM thread's saved custom string stays and is still
     * returned by getCustomThreadSpecificVibrationPattern.
     */
    public void clearThreadSpecificVibrationPattern(int threadId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(THREAD_SPECIFIC_VIBRATION_PATTERN + threadId);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public VibrationPattern getThreadSpecificVibrationPattern(int threadId)
    {
        // Without a thread pattern, the global pattern's ordinal is used, so the thread follows
        // the global setting, which is NONE when that is unset too.
        return VibrationPattern.values()[prefs.getInt(THREAD_SPECIFIC_VIBRATION_PATTERN + threadId, getDefaultVibrationPattern().ordinal())];
    }

    public void setPrivacyMode(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PRIVACY_MODE, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean privacyMode()
    {
        return prefs.getBoolean(PRIVACY_MODE, false);
    }

    public void setSentNotification(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SENT_NOTIFICATION, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean sentNotification()
    {
        return prefs.getBoolean(SENT_NOTIFICATION, false);
    }

    public void setWakeScreen(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WAKE_SCREEN, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean wakeScreen()
    {
        return prefs.getBoolean(WAKE_SCREEN, false);
    }

    public void setDeliveryNotification(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DELIVERY_NOTIFICATION, value);
        editor.commit();
        mBackupManager.dataChanged();

    }

    public boolean deliveryNotification()
    {
        return prefs.getBoolean(DELIVERY_NOTIFICATION, false);
    }

    public void setHeadsUpNotifications(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HEADS_UP_NOTIFICATIONS, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean headsUpNotifications()
    {
        return prefs.getBoolean(HEADS_UP_NOTIFICATIONS, false);
    }

    public void setSendConfirm(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SEND_CONFIRM, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean sendConfirm()
    {
        return prefs.getBoolean(SEND_CONFIRM, false);
    }

    public void setHasFailedMessages(int threadId, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_FAILED_MESSAGES + threadId, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean hasFailedMessages(int threadId)
    {
        // Kept per thread; an unset thread reads as having no failed messages.
        return prefs.getBoolean(HAS_FAILED_MESSAGES + threadId, false);
    }

    public void setAtopLockscreen(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ATOP_LOCKSCREEN, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean atopLockscreen()
    {
        return prefs.getBoolean(ATOP_LOCKSCREEN, false);
    }

    public void setWidgetColor(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WIDGET_COLOR, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean widgetColor()
    {
        return prefs.getBoolean(WIDGET_COLOR, false);
    }

    public void setDeliveryToast(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DELIVERY_TOAST, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getDeliveryToast()
    {
        return prefs.getBoolean(DELIVERY_TOAST, false);
    }

    public void setSprintMmsOverWifi(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SPRINT_MMS_OVER_WIFI, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean sprintMmsOverWifi()
    {
        return prefs.getBoolean(SPRINT_MMS_OVER_WIFI, false);
    }

    public void setDeliveryReports(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DELIVERY_REPORTS, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getDeliveryReports()
    {
        return prefs.getBoolean(DELIVERY_REPORTS, false);
    }

    public void setMessageCount(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MESSAGE_COUNT, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean messageCount()
    {
        return prefs.getBoolean(MESSAGE_COUNT, false);
    }

    public void setFingerprint(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FINGERPRINT, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean isFingerprintEnabled()
    {
        return prefs.getBoolean(FINGERPRINT, false);
    }

    public void setQuickSendNotification(boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(QUICK_SEND_NOTIFICATION, value);
        editor.commit();
        mBackupManager.dataChanged();
    }

    public boolean getQuickSendNotification()
    {
        return prefs.getBoolean(QUICK_SEND_NOTIFICATION, false);
    }

    // Stored settings. Each is saved by ordinal, and the navigation drawer's spinners use the
    // ordinal as their position, so new constants go after the ones a spinner lists.

    public enum Theme
    {
        /**
         * Each constant holds the style resource for that theme; the stored ordinal picks the
         * constant and style() gives its resource.
         */
        FLAT(R.style.AppTheme_Flat),
        TRANSPARENT(R.style.AppTheme_Transparent),
        MATERIAL(R.style.AppTheme_Material);

        private final int mStyle;

        Theme(int style)
        {
            mStyle = style;
        }

        /**
         * The style resource that BaseActivity applies for this theme.
         */
        public int style()
        {
            return mStyle;
        }
    }

    public enum FontType
    {
        MONO,
        ROBOTO,
        THIN
    }

    public enum Animation
    {
        // The six page animations the drawer lists, in its order
        NONE,
        FADE,
        SLIDE_LEFT,
        SLIDE_RIGHT,
        SLIDE_UP,
        SLIDE_DOWN,
        // Page transformers Messager.updateAnimation knows
        SLIDE,
        CUBE,
        ACCORDION,
        ZOOM,
        FLICK,
        ROTATE,
        BtoF,
        FtoB,
        TABLET
    }

    public enum AnimationDelay
    {
        NONE(0),
        FAST(150),
        MEDIUM(300),
        SLOW(500),
        /**
         * DEFAULT is last, at ordinal 4, which getAnimationDelay uses as its fallback; its 250 ms
         * lies between FAST and MEDIUM.
         */
        DEFAULT(250);

        private final int mMilliseconds;

        AnimationDelay(int milliseconds)
        {
            mMilliseconds = milliseconds;
        }

        public int milliseconds()
        {
            return mMilliseconds;
        }
    }

    public enum AppTint
    {
        LIGHT,
        DARK,
        GRAY,
        LIGHT_GRAY
    }

    public enum VibrationPattern
    {
        // NONE to PATTERN_FIVE are the drawer's default pattern choices, in its order. The
        // thread menu indexes this enum by position and clears the thread's pattern at 0.
        NONE(0),
        /**
         * PATTERN_TWO, for example, waits 0 ms, vibrates 1000 ms, pauses 250 ms, then vibrates
         * 1000 ms.
         */
        PATTERN_ONE(0, 1000),
        PATTERN_TWO(0, 1000, 250, 1000),
        PATTERN_THREE(0, 250, 100, 250),
        PATTERN_FOUR(0, 1000, 500, 1000, 50, 1050),
        PATTERN_FIVE(0, 250, 100, 250, 100, 250),
        // The system's default vibration
        DEFAULT,
        // The pattern typed into CustomVibrationPatternFragment
        CUSTOM;

        private final long[] mPattern;

        /**
         * Constants given no arguments, DEFAULT and CUSTOM, get an empty array, while NONE gets a
         * one-element array holding only a zero delay.
         */
        VibrationPattern(long... pattern)
        {
            mPattern = pattern;
        }

        /**
         * Delay, then alternating on and off durations in ms, as Notification.Builder.setVibrate
         * takes them.
         */
        public long[] pattern()
        {
            // Returns a copy, so a caller that edits the result cannot change the timing every
            // later caller sees.
            return mPattern.clone();
        }
    }

    /**
     * Supplies the random colours getContactColor assigns to a thread the first time.
     */
    public static class MaterialColorPalette
    {
        // The 500 shades of the material design palette
        private static final int[] COLORS = {
                0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
                0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
                0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B
        };

        /**
         * One generator shared by every call, so colour picks are not reseeded on each request.
         */
        private static final Random sRandom = new Random();

        public static int randomColor()
        {
            // nextInt(COLORS.length) gives an index from 0 to 16 across the 17 colours, each
            // equally likely, so two threads can receive the same colour.
            return COLORS[sRandom.nextInt(COLORS.length)];
        }
    }
}
