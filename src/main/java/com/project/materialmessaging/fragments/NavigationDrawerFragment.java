/*
 * Builds a settings panel whose rows read and write values on the shared Preferences.sInstance
 * object: most init methods fill one row from the stored value and attach handlers that write user
 * changes back. The lifecycle sets the order: onAttach keeps the host Messager, onCreateView
 * inflates the layout and binds the annotated fields with ButterKnife, and onActivityCreated then
 * runs every init method on those bound views. Boolean rows pair a switch, whose listener stores
 * its checked state, with a container whose click flips the stored value and mirrors it to the
 * switch and label. List rows select the stored value in a spinner and attach a position-to-value
 * listener from a posted Runnable. Several rows are enabled or disabled from another setting read
 * at call time, and between onResume and onPause the fragment listens for preference changes and
 * rebuilds the notifications row.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.MyOnItemSelectedListener;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.DialogFactory;
import com.project.materialmessaging.utils.Preferences;

/**
 * Registers itself as a SharedPreferences listener only between onResume and onPause, and
 * onSharedPreferenceChanged reacts to a single key. Settings are not cached in fields: every
 * handler reads and writes Preferences.sInstance directly at the moment it runs, so a value
 * changed elsewhere is picked up the next time a handler or init method reads it.
 */
public class NavigationDrawerFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code passed to startActivityForResult by the ringtone row. onActivityResult acts
     * only on results carrying this code and ignores any other code, so a second picker added
     * later needs a distinct value.
     */
    private static final int RINGTONE_PICKER = 0;

    /**
     * Row containers. ButterKnife.inject in onCreateView assigns each annotated field from the
     * view with the given id in the inflated layout, and ButterKnife.reset in onDestroyView
     * releases them, so these fields are usable only between those two calls. A container's click
     * either opens its spinner through performClick or flips its boolean setting.
     */
    @InjectView(R.id.app_theme_container) LinearLayout mAppThemeContainer;
    @InjectView(R.id.app_tint_container) LinearLayout mAppTintContainer;
    @InjectView(R.id.app_animation_container) LinearLayout mAppAnimationContainer;
    @InjectView(R.id.font_type_container) LinearLayout mFontTypeContainer;
    @InjectView(R.id.sim_container) LinearLayout mSimSelectorContainer;
    @InjectView(R.id.animation_delay_container) LinearLayout mAnimationDelayContainer;
    @InjectView(R.id.app_notifications_text_container) LinearLayout mNotificationsContainer;
    @InjectView(R.id.app_notifications_sound_text_container) LinearLayout mNotificationsSoundContainer;
    @InjectView(R.id.app_notifications_vibration_text_container) LinearLayout mNotificationsVibrationContainer;
    @InjectView(R.id.privacy_mode_text_repeat_container) LinearLayout mRepeatContainer;
    @InjectView(R.id.wake_on_message_container) LinearLayout mWakeScreenContainer;
    @InjectView(R.id.privacy_mode_text_container) LinearLayout mPrivacyModeContainer;
    @InjectView(R.id.delivery_reports_container) LinearLayout mDeliveryReportsContainer;
    @InjectView(R.id.delivery_toasts_container) LinearLayout mDeliveryToastContainer;
    @InjectView(R.id.delivery_notification_container) LinearLayout mDeliveryNotificationContainer;
    @InjectView(R.id.mms_over_wifi_container) LinearLayout mMmsOverWifiContainer;
    @InjectView(R.id.send_delay_container) LinearLayout mSendConfirmContainer;
    @InjectView(R.id.keyboard_type_container) LinearLayout mKeyboardTypeContainer;
    @InjectView(R.id.full_width_messages_container) LinearLayout mFullWidthMessagesContainer;
    @InjectView(R.id.large_thread_photos_container) LinearLayout mLargeThreadPhotosContainer;
    @InjectView(R.id.message_counter_container) LinearLayout mMessageCountContainer;
    @InjectView(R.id.widget_color_container) LinearLayout mWidgetColorContainer;
    @InjectView(R.id.conversation_date_container) LinearLayout mConversationDateContainer;
    @InjectView(R.id.new_message_mobile_only_container) LinearLayout mNewMessageMobileOnlyContainer;
    @InjectView(R.id.sent_notification_container) LinearLayout mSentNotificationContainer;
    @InjectView(R.id.quick_reply_container) LinearLayout mQuickReplyContainer;
    @InjectView(R.id.heads_up_notifications_container) LinearLayout mHeadsUpNotificationsContainer;
    @InjectView(R.id.draw_atop_lockscreen_container) LinearLayout mAtopLockscreenContainer;
    @InjectView(R.id.show_conversation_list_dividers_container) LinearLayout mConversationListDividersContainer;
    @InjectView(R.id.quick_send_container) LinearLayout mQuickSendContainer;
    @InjectView(R.id.force_send_multipart_sms_as_mms_container) LinearLayout mForceSendMultiPartSmsAsMmsContainer;
    @InjectView(R.id.vibration_pattern_container) LinearLayout mDefaultVibrationPatternContainer;

    /**
     * Controls inside the rows: spinners for list settings, and for each boolean setting a label
     * whose text names the current state plus a SwitchCompat whose checked state mirrors the
     * stored value.
     */
    @InjectView(R.id.theme_spinner) Spinner mThemeSpinner;
    @InjectView(R.id.app_tint_spinner) Spinner mAppTintSpinner;
    @InjectView(R.id.app_animation_spinner) Spinner mAnimationSpinner;
    @InjectView(R.id.font_spinner) Spinner mFontSpinner;
    @InjectView(R.id.sim_spinner) Spinner mSimSpinner;
    @InjectView(R.id.animation_delay_spinner) Spinner mAnimationDelaySpinner;
    @InjectView(R.id.delivery_reports_text) TextView mDeliveryReportsText;
    @InjectView(R.id.delivery_reports_switch) SwitchCompat mDeliveryReportsSwitch;
    @InjectView(R.id.delivery_toasts_text) TextView mDeliveryToastText;
    @InjectView(R.id.delivery_toasts_switch) SwitchCompat mDeliveryToastSwitch;
    @InjectView(R.id.delivery_notification_text) TextView mDeliveryNotificationText;
    @InjectView(R.id.delivery_notification_switch) SwitchCompat mDeliveryNotificationSwitch;
    @InjectView(R.id.send_delay_text) TextView mSendConfirmText;
    @InjectView(R.id.send_delay_switch) SwitchCompat mSendConfirmSwitch;
    @InjectView(R.id.app_notifications_text) TextView mNotificationsText;
    @InjectView(R.id.app_notifications_text_switch) SwitchCompat mNotificationsSwitch;
    @InjectView(R.id.app_notifications_sound_text) TextView mNotificationsSoundText;
    @InjectView(R.id.app_notifications_sound_text_switch) SwitchCompat mNotificationsSoundSwitch;
    @InjectView(R.id.app_notifications_vibration_text) TextView mNotificationsVibrationText;
    @InjectView(R.id.app_notifications_vibration_text_switch) SwitchCompat mNotificationsVibrationSwitch;
    @InjectView(R.id.privacy_mode_text_repeat) TextView mRepeatText;
    @InjectView(R.id.privacy_mode_text_repeat_switch) SwitchCompat mRepeatSwitch;
    @InjectView(R.id.privacy_mode_text) TextView mPrivacyModeText;
    @InjectView(R.id.privacy_mode_text_switch) SwitchCompat mPrivacyModeSwitch;
    @InjectView(R.id.wake_on_message_text) TextView mWakeScreenText;
    @InjectView(R.id.wake_on_message_switch) SwitchCompat mWakeScreenSwitch;
    @InjectView(R.id.keyboard_type_text) TextView mKeyboardTypeText;
    @InjectView(R.id.keyboard_type_switch) SwitchCompat mKeyboardTypeSwitch;
    @InjectView(R.id.mms_over_wifi_text) TextView mMmsOverWifiText;
    @InjectView(R.id.mms_over_wifi_switch) SwitchCompat mMmsOverWifiSwitch;
    @InjectView(R.id.full_width_messages_text) TextView mFullWidthMessagesText;
    @InjectView(R.id.full_width_messages_switch) SwitchCompat mFullWidthMessagesSwitch;
    @InjectView(R.id.large_thread_photos_text) TextView mLargeThreadPhotosText;
    @InjectView(R.id.large_thread_photos_switch) SwitchCompat mLargeThreadPhotosSwitch;
    @InjectView(R.id.message_counter_text) TextView mMessageCountText;
    @InjectView(R.id.message_counter_switch) SwitchCompat mMessageCountSwitch;
    @InjectView(R.id.conversation_date_text) TextView mConversationDateText;
    @InjectView(R.id.conversation_date_switch) SwitchCompat mConversationDateSwitch;
    @InjectView(R.id.widget_color_text) TextView mWidgetColorText;
    @InjectView(R.id.widget_color_switch) SwitchCompat mWidgetColorSwitch;
    @InjectView(R.id.sent_notification_text) TextView mSentNotificationText;
    @InjectView(R.id.sent_notification_switch) SwitchCompat mSentNotificationSwitch;
    @InjectView(R.id.new_message_mobile_only_text) TextView mNewMessageMobileOnlyText;
    @InjectView(R.id.new_message_mobile_only_switch) SwitchCompat mNewMessageMobileOnlySwitch;
    @InjectView(R.id.quick_reply_text) TextView mQuickReplyText;
    @InjectView(R.id.quick_reply_switch) SwitchCompat mQuickReplySwitch;
    @InjectView(R.id.heads_up_notifications_text) TextView mHeadsUpNotificationsText;
    @InjectView(R.id.heads_up_notifications_switch) SwitchCompat mHeadsUpNotificationsSwitch;
    @InjectView(R.id.draw_atop_lockscreen_text) TextView mAtopLockscreenText;
    @InjectView(R.id.draw_atop_lockscreen_switch) SwitchCompat mAtopLockscreenSwitch;
    @InjectView(R.id.show_conversation_list_dividers_text) TextView mConversationListDividersText;
    @InjectView(R.id.show_conversation_list_dividers_switch) SwitchCompat mConversationListDividersSwitch;
    @InjectView(R.id.quick_send_text) TextView mQuickSendText;
    @InjectView(R.id.quick_send_switch) SwitchCompat mQuickSendSwitch;
    @InjectView(R.id.force_send_multipart_sms_as_mms_text) TextView mForceSendMultiPartSmsAsMmsText;
    @InjectView(R.id.force_send_multipart_sms_as_mms_switch) SwitchCompat mForceSendMultiPartSmsAsMmsSwitch;
    @InjectView(R.id.vibration_pattern_text) TextView mDefaultVibrationPatternText;

    /**
     * Rows without a switch: the legal link, the ringtone and LED colour entries, the vibration
     * pattern spinner, the preview trigger and the signature field.
     */
    @InjectView(R.id.legal) TextView mLegal;
    @InjectView(R.id.ringtone_text) TextView mDefaultRingtone;
    @InjectView(R.id.led_text) TextView mDefaultLedColor;
    @InjectView(R.id.vibration_pattern_spinner) Spinner mDefaultVibrationPattern;
    @InjectView(R.id.preview_text) TextView mPreviewNotification;
    @InjectView(R.id.signature_edit_text) EditText mDefaultSignature;

    /**
     * Host activity, set by the cast in onAttach. It is the Context for adapters, system services
     * and dialogs, and its findViewById locates the preview views, which live in the activity's
     * layout rather than this fragment's.
     */
    Messager mContext;
    /**
     * Bound to the main looper, so the delayed hide posted by the preview runs on the UI thread,
     * where the views may be touched.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fills the animation delay spinner from the stored value and writes a new value on each later
     * selection. The starting entry is the enum's ordinal while the listener maps positions to
     * named constants, so a stored FAST selects position 1 only if FAST's ordinal is 1, and
     * choosing position 1 writes FAST back; the resource array, the enum order and the case list
     * have to stay aligned.
     */
    private void initAnimationDelaySpinner() {
        /************************** Animation Delay ******************************************/
        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mContext, R.array.animation_delay_selector, R.layout.toolbar_spinner_item_actionbar);
        mAnimationDelaySpinner.setAdapter(adapter);
        // Passing false for animate moves to the stored entry without animation, and this happens
        // before any listener is attached, so this step by itself cannot write the preference.
        mAnimationDelaySpinner.setSelection(Preferences.sInstance.getAnimationDelay().ordinal(), false);
        // Attaching the listener inside a posted Runnable defers it until the UI thread has
        // finished its current work, including this method and the rest of onActivityCreated; only
        // selection callbacks delivered after that reach the switch below.
        mAnimationDelaySpinner.post(new Runnable() {
            @Override
            public void run() {
                mAnimationDelaySpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                    @Override
                    public void onItemSelected(int pos) {
                        // A position outside 0 to 3 matches no case and leaves the stored delay
                        // unchanged.
                        switch (pos) {
                            case 0:
                                Preferences.sInstance.setAnimationDelay(Preferences.AnimationDelay.NONE);
                                break;
                            case 1:
                                Preferences.sInstance.setAnimationDelay(Preferences.AnimationDelay.FAST);
                                break;
                            case 2:
                                Preferences.sInstance.setAnimationDelay(Preferences.AnimationDelay.MEDIUM);
                                break;
                            case 3:
                                Preferences.sInstance.setAnimationDelay(Preferences.AnimationDelay.SLOW);
                                break;
                        }
                    }
                }));
            }
        });

        // A click anywhere on the row opens the spinner's dropdown through performClick, the same
        // as tapping the spinner itself.
        mAnimationDelayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimationDelaySpinner.performClick();
            }
        });
    }

    /**
     * Same spinner pattern as the animation delay row, with six positions mapped to NONE, FADE and
     * four slide directions. The stored Animation's ordinal chooses the starting entry, so
     * position 4 reads back as SLIDE_UP only while the array lists that direction fifth.
     */
    private void initAnimationSpinner() {
        /************************** Animation ******************************************/
        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mContext, R.array.animation_selector, R.layout.toolbar_spinner_item_actionbar);
        mAnimationSpinner.setAdapter(adapter);
        mAnimationSpinner.setSelection(Preferences.sInstance.getAnimation().ordinal(), false);
        mAnimationSpinner.post(new Runnable() {
            @Override
            public void run() {
                mAnimationSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                    @Override
                    public void onItemSelected(int pos) {
                        // Positions beyond 5 match no case and write nothing.
                        switch (pos) {
                            case 0:
                                Preferences.sInstance.setAnimation(Preferences.Animation.NONE);
                                break;
                            case 1:
                                Preferences.sInstance.setAnimation(Preferences.Animation.FADE);
                                break;
                            case 2:
                                Preferences.sInstance.setAnimation(Preferences.Animation.SLIDE_LEFT);
                                break;
                            case 3:
                                Preferences.sInstance.setAnimation(Preferences.Animation.SLIDE_RIGHT);
                                break;
                            case 4:
                                Preferences.sInstance.setAnimation(Preferences.Animation.SLIDE_UP);
                                break;
                            case 5:
                                Preferences.sInstance.setAnimation(Preferences.Animation.SLIDE_DOWN);
                                break;
                        }
                    }
                }));
            }
        });
        // Opens the dropdown from anywhere on the row.
        mAppAnimationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimationSpinner.performClick();
            }
        });
    }

    /**
     * Two-entry version of the spinner pattern: position 0 stores LIGHT and position 1 stores
     * DARK, and any other position is ignored. The starting entry is the stored AppTint's ordinal,
     * and the listener is attached after a post as in the other spinners.
     */
    private void initAppTint() {
        /************************** App Tint ******************************************/
        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mContext, R.array.app_tint_selector, R.layout.toolbar_spinner_item_actionbar);
        mAppTintSpinner.setAdapter(adapter);
        mAppTintSpinner.setSelection(Preferences.sInstance.getAppTint().ordinal(), false);
        mAppTintSpinner.post(new Runnable() {
            @Override
            public void run() {
                mAppTintSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                    @Override
                    public void onItemSelected(int pos) {
                        switch (pos) {
                            case 0:
                                Preferences.sInstance.setAppTint(Preferences.AppTint.LIGHT);
                                break;
                            case 1:
                                Preferences.sInstance.setAppTint(Preferences.AppTint.DARK);
                                break;
                        }
                    }
                }));
            }
        });

        // Opens the tint dropdown from anywhere on the row.
        mAppTintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppTintSpinner.performClick();
            }
        });
    }

    /**
     * Package-private and final, unlike most init methods, so other classes in this package can
     * call it; each call re-reads the stored values and reapplies label, check state, listeners
     * and enabled state. The switch, label and container are enabled from the quick reply popup
     * setting as it stands at the time of the call. initQuickReply's own handlers do not call this
     * method, so the enabled state changes only when something calls it again.
     */
    final void initAtopLockscreen() {
        // The label is set from the stored value before the switch is touched, so the row opens
        // with text and check state in agreement.
        mAtopLockscreenText.setText(Preferences.sInstance.atopLockscreen() ? getString(R.string.atop_lockscreen_enabled_message) : getString(R.string.atop_lockscreen_disabled_message));
        // setChecked runs before the listener below is attached, so a first call writes nothing
        // back. On a repeat call on the same view, the listener from the previous call is still
        // attached here and receives any change of state before it is replaced.
        mAtopLockscreenSwitch.setChecked(Preferences.sInstance.atopLockscreen());
        // Tapping the switch itself stores the new state only; the label text is updated on the
        // container's click path, not in this listener.
        mAtopLockscreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setAtopLockscreen(isChecked);
            }
        });
        // While disabled, neither the switch nor the container performs clicks, so neither path
        // below can change the value until this method runs again with quick reply on.
        mAtopLockscreenSwitch.setEnabled(Preferences.sInstance.getAutoQuickReplyPopup());
        mAtopLockscreenText.setEnabled(Preferences.sInstance.getAutoQuickReplyPopup());
        mAtopLockscreenContainer.setEnabled(Preferences.sInstance.getAutoQuickReplyPopup());
        // Flips the stored value first, then derives switch and label from the stored value rather
        // than from the old view state. setChecked fires the switch's listener, which writes the
        // same value a second time. Example: stored false, switch unchecked; a click stores true,
        // checks the switch (its listener stores true again) and shows the enabled message.
        mAtopLockscreenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setAtopLockscreen(!Preferences.sInstance.atopLockscreen());
                mAtopLockscreenSwitch.setChecked(Preferences.sInstance.atopLockscreen());
                mAtopLockscreenText.setText(Preferences.sInstance.atopLockscreen() ? getString(R.string.atop_lockscreen_enabled_message) : getString(R.string.atop_lockscreen_disabled_message));
            }
        });
    }

    /**
     * Boolean row whose switch listener also hands each change to a new
     * ConversationDateCheckedListener built on this fragment, after the value has been stored.
     * Because the container's click goes through setChecked, a container click reaches that extra
     * listener too, as long as the switch was still showing the old value.
     */
    private void initConversationDate() {
        mConversationDateText.setText(Preferences.sInstance.conversationDate() ? getString(R.string.conversation_date_enabled_message) : getString(R.string.conversation_date_disabled_message));
        mConversationDateSwitch.setChecked(Preferences.sInstance.conversationDate());
        mConversationDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setConversationDate(isChecked);
                // A fresh listener object is created for every change and receives the same button
                // and checked state that this callback received.
                new ConversationDateCheckedListener(NavigationDrawerFragment.this).onCheckedChanged(buttonView, isChecked);
            }
        });
        // Flips the stored date setting, then mirrors it to switch and label; the setChecked step
        // is what routes the change into the extra listener above.
        mConversationDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setConversationDate(!Preferences.sInstance.conversationDate());
                mConversationDateSwitch.setChecked(Preferences.sInstance.conversationDate());
                mConversationDateText.setText(Preferences.sInstance.conversationDate() ? getString(R.string.conversation_date_enabled_message) : getString(R.string.conversation_date_disabled_message));
            }
        });
    }

    /**
     * Same structure as the conversation date row, with ConversationListDividersCheckedListener
     * receiving every switch change after the divider setting has been stored.
     */
    private void initConversationListDividers() {
        mConversationListDividersText.setText(Preferences.sInstance.conversationListDividers() ? getString(R.string.conversation_list_dividers_enabled_message) : getString(R.string.conversation_list_dividers_disabled_message));
        mConversationListDividersSwitch.setChecked(Preferences.sInstance.conversationListDividers());
        mConversationListDividersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setConversationListDividers(isChecked);
                new ConversationListDividersCheckedListener(NavigationDrawerFragment.this).onCheckedChanged(buttonView, isChecked);
            }
        });
        // Container click flips the stored value; setChecked then triggers the switch listener,
        // which stores it again and runs the extra listener, and the label is updated last.
        mConversationListDividersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setConversationListDividers(!Preferences.sInstance.conversationListDividers());
                mConversationListDividersSwitch.setChecked(Preferences.sInstance.conversationListDividers());
                mConversationListDividersText.setText(Preferences.sInstance.conversationListDividers() ? getString(R.string.conversation_list_dividers_enabled_message) : getString(R.string.conversation_list_dividers_disabled_message));
            }
        });
    }

    /**
     * Package-private and final, so code elsewhere in this package can call it again to re-read
     * the notification setting and reapply the enabled state.
     */
    final void initDefaultLedColor() {
        // The LED colour entry is enabled only when notifications are on at setup time. Its click
        // opens the colour picker for the default LED colour.
        mDefaultLedColor.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mDefaultLedColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currently stored colour is passed as the picker's starting value together
                // with the DEFAULT_LED type, and the picker is shown on the host activity.
                ColorPicker.newInstance(Preferences.sInstance.getDefaultLedColor(), ColorPicker.Type.DEFAULT_LED).show(mContext);
            }
        });
    }

    /**
     * Opens the system notification ringtone picker; the choice comes back through
     * onActivityResult under RINGTONE_PICKER. The row is enabled from the notifications setting at
     * call time, and while disabled it ignores clicks, so the picker cannot be opened.
     */
    final void initDefaultRingtone() {
        mDefaultRingtone.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mDefaultRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The picker's title comes from the default_ringtone string and it lists
                // notification sounds only.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.default_ringtone));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // The silent entry is hidden, so the picker offers no way to choose no sound,
                // while the default entry is shown.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                // The stored default notification is passed as the Uri the picker expects.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(Preferences.sInstance.getDefaultNotificationUri()));
                // Started from the fragment rather than the activity, so the result is delivered
                // to this fragment's onActivityResult with request code RINGTONE_PICKER.
                startActivityForResult(intent, RINGTONE_PICKER);
            }
        });
    }

    /**
     * Shows the stored signature and saves every edit. A null or empty stored signature leaves the
     * field exactly as inflated, since TextUtils.isEmpty treats both the same.
     */
    private void initDefaultSignature() {
        if (!TextUtils.isEmpty(Preferences.sInstance.getDefaultSignature())) {
            mDefaultSignature.setText(Preferences.sInstance.getDefaultSignature());
            // Places the cursor after the last character, so typing continues at the end of the
            // existing signature.
            mDefaultSignature.setSelection(mDefaultSignature.getText().length());
        }
        // The watcher is added after the initial setText, so filling the field does not write the
        // value back. From then on every change, including one that clears the field, stores the
        // whole current text, which may be an empty string.
        mDefaultSignature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Preferences.sInstance.setDefaultSignature(s.toString());
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Six positions map
     * to NONE and PATTERN_ONE through PATTERN_FIVE; unlike the other spinners, the setter here
     * also receives the host activity. The spinner, its row and its label are enabled from the
     * notifications setting at call time, and the row's click opens the dropdown only while
     * enabled.
     */
    final void initDefaultVibrationPatternSpinner() {
        /************************** Default Vibration Pattern ******************************************/
        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mContext, R.array.notifications_vibration_selector, R.layout.toolbar_spinner_item_actionbar);
        mDefaultVibrationPattern.setAdapter(adapter);
        mDefaultVibrationPattern.setSelection(Preferences.sInstance.getDefaultVibrationPattern().ordinal(), false);
        mDefaultVibrationPattern.post(new Runnable() {
            @Override
            public void run() {
                mDefaultVibrationPattern.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                    @Override
                    public void onItemSelected(int pos) {
                        // Positions outside 0 to 5 write nothing. The stored pattern is read back
                        // at click time by the preview row, so a new choice is heard on the next
                        // preview.
                        switch (pos) {
                            case 0:
                                Preferences.sInstance.setDefaultVibrationPattern(mContext, Preferences.VibrationPattern.NONE);
                                break;
                            case 1:
                                Preferences.sInstance.setDefaultVibrationPattern(mContext, Preferences.VibrationPattern.PATTERN_ONE);
                                break;
                            case 2:
                                Preferences.sInstance.setDefaultVibrationPattern(mContext, Preferences.VibrationPattern.PATTERN_TWO);
                                break;
                            case 3:
                                Preferences.sInstance.setDefaultVibrationPattern(mContext, Preferences.VibrationPattern.PATTERN_THREE);
                                break;
                            case 4:
                                Preferences.sInstance.setDefaultVibrationPattern(mContext, Preferences.VibrationPattern.PATTERN_FOUR);
                                break;
                            case 5:
                                Preferences.sInstance.setDefaultVibrationPattern(mContext, Preferences.VibrationPattern.PATTERN_FIVE);
                                break;
                        }
                    }
                }));
            }
        });
        mDefaultVibrationPattern.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mDefaultVibrationPatternContainer.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mDefaultVibrationPatternText.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        // Opens the pattern dropdown from anywhere on the row.
        mDefaultVibrationPatternContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDefaultVibrationPattern.performClick();
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. A boolean row
     * enabled only while delivery reports were on at call time; initDeliveryReports's handlers do
     * not call it, so toggling delivery reports leaves this row's enabled state as it was until
     * this method runs again.
     */
    final void initDeliveryNotification() {
        mDeliveryNotificationText.setText(Preferences.sInstance.deliveryNotification() ? getString(R.string.delivery_notification_enabled_message) : getString(R.string.delivery_notification_disabled_message));
        mDeliveryNotificationSwitch.setChecked(Preferences.sInstance.deliveryNotification());
        mDeliveryNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setDeliveryNotification(isChecked);
            }
        });
        mDeliveryNotificationSwitch.setEnabled(Preferences.sInstance.getDeliveryReports());
        mDeliveryNotificationText.setEnabled(Preferences.sInstance.getDeliveryReports());
        mDeliveryNotificationContainer.setEnabled(Preferences.sInstance.getDeliveryReports());
        // Flips the stored value, mirrors it to the switch, whose listener stores it again, and
        // updates the label; nothing happens while the container is disabled.
        mDeliveryNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setDeliveryNotification(!Preferences.sInstance.deliveryNotification());
                mDeliveryNotificationSwitch.setChecked(Preferences.sInstance.deliveryNotification());
                mDeliveryNotificationText.setText(Preferences.sInstance.deliveryNotification() ? getString(R.string.delivery_notification_enabled_message) : getString(R.string.delivery_notification_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row with no extra listener. Its stored value gates the enabled state of the
     * delivery toast and delivery notification rows, but only at the moment those init methods
     * run.
     */
    private void initDeliveryReports() {
        mDeliveryReportsText.setText(Preferences.sInstance.getDeliveryReports() ? getString(R.string.delivery_reports_enabled_message) : getString(R.string.delivery_reports_disabled_message));
        mDeliveryReportsSwitch.setChecked(Preferences.sInstance.getDeliveryReports());
        mDeliveryReportsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setDeliveryReports(isChecked);
            }
        });
        // Flips delivery reports and mirrors the result to switch and label; it does not touch the
        // two rows that depend on this value.
        mDeliveryReportsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setDeliveryReports(!Preferences.sInstance.getDeliveryReports());
                mDeliveryReportsSwitch.setChecked(Preferences.sInstance.getDeliveryReports());
                mDeliveryReportsText.setText(Preferences.sInstance.getDeliveryReports() ? getString(R.string.delivery_reports_enabled_message) : getString(R.string.delivery_reports_disabled_message));
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Enabled from the
     * delivery reports setting at call time, with the same label, switch and container handling as
     * the other boolean rows.
     */
    final void initDeliveryToast() {
        mDeliveryToastText.setText(Preferences.sInstance.getDeliveryToast() ? getString(R.string.delivery_toast_enabled_message) : getString(R.string.delivery_toast_disabled_message));
        mDeliveryToastSwitch.setChecked(Preferences.sInstance.getDeliveryToast());
        mDeliveryToastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setDeliveryToast(isChecked);
            }
        });
        mDeliveryToastSwitch.setEnabled(Preferences.sInstance.getDeliveryReports());
        mDeliveryToastText.setEnabled(Preferences.sInstance.getDeliveryReports());
        mDeliveryToastContainer.setEnabled(Preferences.sInstance.getDeliveryReports());
        // Flips the stored toast setting and mirrors it; while disabled, the container performs no
        // click.
        mDeliveryToastContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setDeliveryToast(!Preferences.sInstance.getDeliveryToast());
                mDeliveryToastSwitch.setChecked(Preferences.sInstance.getDeliveryToast());
                mDeliveryToastText.setText(Preferences.sInstance.getDeliveryToast() ? getString(R.string.delivery_toast_enabled_message) : getString(R.string.delivery_toast_disabled_message));
            }
        });
    }

    /**
     * Two positions map to MONO and ROBOTO. After the switch, every selection, even one matching
     * no case, is also handed to a new FontItemSelectedListener wrapping a FontSpinnerRunnable
     * built on this fragment.
     */
    private void initFontType() {
        /************************** Font Type ******************************************/
        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mContext, R.array.font_type_selector, R.layout.toolbar_spinner_item_actionbar);
        mFontSpinner.setAdapter(adapter);
        mFontSpinner.setSelection(Preferences.sInstance.getFontType().ordinal(), false);
        mFontSpinner.post(new Runnable() {
            @Override
            public void run() {
                mFontSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                    @Override
                    public void onItemSelected(int pos) {
                        switch (pos) {
                            case 0:
                                Preferences.sInstance.setFontType(Preferences.FontType.MONO);
                                break;
                            case 1:
                                Preferences.sInstance.setFontType(Preferences.FontType.ROBOTO);
                                break;
                        }
                        // The listener is called directly rather than through the spinner: null is
                        // passed for the parent and view arguments and the position is reused as
                        // the id.
                        new FontItemSelectedListener(new FontSpinnerRunnable(NavigationDrawerFragment.this)).onItemSelected(null, null, pos, pos);
                    }
                }));
            }
        });
        // Opens the font dropdown from anywhere on the row.
        mFontTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFontSpinner.performClick();
            }
        });
    }

    /**
     * Plain boolean row: the switch stores its state, and the container flips the stored value,
     * mirrors it to the switch, whose listener stores it again, and updates the label.
     */
    private void initForceSendMultiPartSmsAsMms() {
        mForceSendMultiPartSmsAsMmsText.setText(Preferences.sInstance.getForceSendMultiPartSmsAsMms() ? getString(R.string.force_send_multi_part_sms_as_mms_enabled_message) : getString(R.string.force_send_multi_part_sms_as_mms_disabled_message));
        mForceSendMultiPartSmsAsMmsSwitch.setChecked(Preferences.sInstance.getForceSendMultiPartSmsAsMms());
        mForceSendMultiPartSmsAsMmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setForceSendMultiPartSmsAsMms(isChecked);
            }
        });
        mForceSendMultiPartSmsAsMmsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setForceSendMultiPartSmsAsMms(!Preferences.sInstance.getForceSendMultiPartSmsAsMms());
                mForceSendMultiPartSmsAsMmsSwitch.setChecked(Preferences.sInstance.getForceSendMultiPartSmsAsMms());
                mForceSendMultiPartSmsAsMmsText.setText(Preferences.sInstance.getForceSendMultiPartSmsAsMms() ? getString(R.string.force_send_multi_part_sms_as_mms_enabled_message) : getString(R.string.force_send_multi_part_sms_as_mms_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row for full-width messages, with the label updated on the container path
     * only.
     */
    private void initFullWidthMessages() {
        mFullWidthMessagesText.setText(Preferences.sInstance.fullWidthMessages() ? getString(R.string.full_width_messages_enabled_message) : getString(R.string.full_width_messages_disabled_message));
        mFullWidthMessagesSwitch.setChecked(Preferences.sInstance.fullWidthMessages());
        mFullWidthMessagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setFullWidthMessages(isChecked);
            }
        });
        mFullWidthMessagesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setFullWidthMessages(!Preferences.sInstance.fullWidthMessages());
                mFullWidthMessagesSwitch.setChecked(Preferences.sInstance.fullWidthMessages());
                mFullWidthMessagesText.setText(Preferences.sInstance.fullWidthMessages() ? getString(R.string.full_width_messages_enabled_message) : getString(R.string.full_width_messages_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row for heads-up notifications; it has no dependency and is not gated by the
     * notifications setting.
     */
    private void initHeadsUpNotifications() {
        mHeadsUpNotificationsText.setText(Preferences.sInstance.headsUpNotifications() ? getString(R.string.heads_up_notifications_enabled_message) : getString(R.string.heads_up_notifications_disabled_message));
        mHeadsUpNotificationsSwitch.setChecked(Preferences.sInstance.headsUpNotifications());
        mHeadsUpNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setHeadsUpNotifications(isChecked);
            }
        });
        mHeadsUpNotificationsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setHeadsUpNotifications(!Preferences.sInstance.headsUpNotifications());
                mHeadsUpNotificationsSwitch.setChecked(Preferences.sInstance.headsUpNotifications());
                mHeadsUpNotificationsText.setText(Preferences.sInstance.headsUpNotifications() ? getString(R.string.heads_up_notifications_enabled_message) : getString(R.string.heads_up_notifications_disabled_message));
            }
        });
    }

    /**
     * Maps the two keyboard values onto a switch: checked means the stored type equals
     * getSmileyKeyboard, and unchecking stores getSpaceKeyboard. Any stored value other than the
     * smiley one shows as unchecked.
     */
    private void initKeyboardType() {
        mKeyboardTypeText.setText(Preferences.sInstance.getKeyboardType() == Preferences.sInstance.getSmileyKeyboard() ? getString(R.string.smiley_keyboard_message) : getString(R.string.keyboard_message));
        mKeyboardTypeSwitch.setChecked(Preferences.sInstance.getKeyboardType() == Preferences.sInstance.getSmileyKeyboard());
        mKeyboardTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores the smiley value and unchecking always stores the space value,
                // so the switch can write only these two keyboard types.
                Preferences.sInstance.setKeyboardType(isChecked ? Preferences.sInstance.getSmileyKeyboard() : Preferences.sInstance.getSpaceKeyboard());
            }
        });
        mKeyboardTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the stored value is the space keyboard; the comparison is false, so
                // enabled becomes true, the smiley value is stored and the switch turns on. From
                // any non-smiley value a click always stores the smiley keyboard.
                boolean enabled = !(Preferences.sInstance.getKeyboardType() == Preferences.sInstance.getSmileyKeyboard());
                Preferences.sInstance.setKeyboardType(enabled ? Preferences.sInstance.getSmileyKeyboard() : Preferences.sInstance.getSpaceKeyboard());
                mKeyboardTypeSwitch.setChecked(Preferences.sInstance.getKeyboardType() == Preferences.sInstance.getSmileyKeyboard());
                mKeyboardTypeText.setText(Preferences.sInstance.getKeyboardType() == Preferences.sInstance.getSmileyKeyboard() ? getString(R.string.smiley_keyboard_message) : getString(R.string.keyboard_message));
            }
        });
    }

    /**
     * Plain boolean row for large thread photos, same handling as the other ungated rows.
     */
    private void initLargeThreadPhotos() {
        mLargeThreadPhotosText.setText(Preferences.sInstance.largeThreadPhotos() ? getString(R.string.large_thread_photos_enabled_message) : getString(R.string.large_thread_photos_disabled_message));
        mLargeThreadPhotosSwitch.setChecked(Preferences.sInstance.largeThreadPhotos());
        mLargeThreadPhotosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setLargeThreadPhotos(isChecked);
            }
        });
        mLargeThreadPhotosContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setLargeThreadPhotos(!Preferences.sInstance.largeThreadPhotos());
                mLargeThreadPhotosSwitch.setChecked(Preferences.sInstance.largeThreadPhotos());
                mLargeThreadPhotosText.setText(Preferences.sInstance.largeThreadPhotos() ? getString(R.string.large_thread_photos_enabled_message) : getString(R.string.large_thread_photos_disabled_message));
            }
        });
    }

    /**
     * Each click builds a new legal dialog titled from the legal_title string and shows it; no
     * reference to the dialog is kept here.
     */
    private void initLegalButton() {
        mLegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog legal = DialogFactory.createLegalDialog(mContext, mContext.getString(R.string.legal_title));
                legal.show();
            }
        });
    }

    /**
     * Plain boolean row for the message counter.
     */
    private void initMessageCount() {
        mMessageCountText.setText(Preferences.sInstance.messageCount() ? getString(R.string.message_count_enabled_message) : getString(R.string.message_count_disabled_message));
        mMessageCountSwitch.setChecked(Preferences.sInstance.messageCount());
        mMessageCountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setMessageCount(isChecked);
            }
        });
        mMessageCountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setMessageCount(!Preferences.sInstance.messageCount());
                mMessageCountSwitch.setChecked(Preferences.sInstance.messageCount());
                mMessageCountText.setText(Preferences.sInstance.messageCount() ? getString(R.string.message_count_enabled_message) : getString(R.string.message_count_disabled_message));
            }
        });
    }

    /**
     * Boolean row whose switch listener also runs a new NewMessageMobileOnlyCheckedListener on
     * this fragment after storing the value; container clicks reach it through setChecked.
     */
    private void initNewMessageMobileOnly() {
        mNewMessageMobileOnlyText.setText(Preferences.sInstance.newMessageMobileOnly() ? getString(R.string.new_message_mobile_only_enabled_message) : getString(R.string.new_message_mobile_only_disabled_message));
        mNewMessageMobileOnlySwitch.setChecked(Preferences.sInstance.newMessageMobileOnly());
        mNewMessageMobileOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setNewMessageMobileOnly(isChecked);
                new NewMessageMobileOnlyCheckedListener(NavigationDrawerFragment.this).onCheckedChanged(buttonView, isChecked);
            }
        });
        mNewMessageMobileOnlyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setNewMessageMobileOnly(!Preferences.sInstance.newMessageMobileOnly());
                mNewMessageMobileOnlySwitch.setChecked(Preferences.sInstance.newMessageMobileOnly());
                mNewMessageMobileOnlyText.setText(Preferences.sInstance.newMessageMobileOnly() ? getString(R.string.new_message_mobile_only_enabled_message) : getString(R.string.new_message_mobile_only_disabled_message));
            }
        });
    }

    /**
     * Rebuilds the master notifications row. It runs from onActivityCreated, again from every
     * onResume, and whenever the NOTIFICATIONS_ENABLED key changes while the fragment is resumed.
     * Each run replaces the switch and container listeners with new ones instead of adding to
     * them.
     */
    private void initNotifications() {
        mNotificationsText.setText(Preferences.sInstance.getNotificationsEnabled() ? getString(R.string.notifications_enabled_message) : getString(R.string.notifications_disabled_message));
        // On a repeat call on the same view, the previous call's switch listener is still attached
        // here, so if the stored value differs from what the switch shows, that old listener
        // stores the value again and runs NotificationsCheckedListener before being replaced.
        mNotificationsSwitch.setChecked(Preferences.sInstance.getNotificationsEnabled());
        mNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setNotificationsEnabled(isChecked);
                // A new NotificationsCheckedListener is built on this fragment for every change,
                // after the new value has been stored.
                new NotificationsCheckedListener(NavigationDrawerFragment.this).onCheckedChanged(buttonView, isChecked);
            }
        });
        mNotificationsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the stored value, then mirror it. The switch's listener refreshes the
                // rows that depend on it.
                Preferences.sInstance.setNotificationsEnabled(!Preferences.sInstance.getNotificationsEnabled());
                mNotificationsSwitch.setChecked(Preferences.sInstance.getNotificationsEnabled());
                mNotificationsText.setText(Preferences.sInstance.getNotificationsEnabled() ? getString(R.string.notifications_enabled_message) : getString(R.string.notifications_disabled_message));
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Sound on or off is
     * stored independently of the master switch, but the row is enabled only while notifications
     * were on at call time.
     */
    final void initNotificationsSound() {
        mNotificationsSoundText.setText(Preferences.sInstance.getNotificationsSoundEnabled() ? getString(R.string.notifications_sound_enabled_message) : getString(R.string.notifications_sound_disabled_message));
        mNotificationsSoundSwitch.setChecked(Preferences.sInstance.getNotificationsSoundEnabled());
        mNotificationsSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setNotificationsSoundEnabled(isChecked);
            }
        });
        mNotificationsSoundSwitch.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mNotificationsSoundText.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mNotificationsSoundContainer.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        // Flips the stored sound setting and mirrors it; disabled containers perform no click.
        mNotificationsSoundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setNotificationsSoundEnabled(!Preferences.sInstance.getNotificationsSoundEnabled());
                mNotificationsSoundSwitch.setChecked(Preferences.sInstance.getNotificationsSoundEnabled());
                mNotificationsSoundText.setText(Preferences.sInstance.getNotificationsSoundEnabled() ? getString(R.string.notifications_sound_enabled_message) : getString(R.string.notifications_sound_disabled_message));
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Vibration is stored
     * independently, and the row is enabled from the notifications setting at call time.
     */
    final void initNotificationsVibration() {
        mNotificationsVibrationText.setText(Preferences.sInstance.getNotificationsVibrationEnabled() ? getString(R.string.notifications_vibration_enabled_message) : getString(R.string.notifications_vibration_disabled_message));
        mNotificationsVibrationSwitch.setChecked(Preferences.sInstance.getNotificationsVibrationEnabled());
        mNotificationsVibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setNotificationsVibrationEnabled(isChecked);
            }
        });
        mNotificationsVibrationText.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mNotificationsVibrationSwitch.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mNotificationsVibrationContainer.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        // Flips the stored vibration setting and mirrors it; the preview reads this value at click
        // time.
        mNotificationsVibrationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setNotificationsVibrationEnabled(!Preferences.sInstance.getNotificationsVibrationEnabled());
                mNotificationsVibrationSwitch.setChecked(Preferences.sInstance.getNotificationsVibrationEnabled());
                mNotificationsVibrationText.setText(Preferences.sInstance.getNotificationsVibrationEnabled() ? getString(R.string.notifications_vibration_enabled_message) : getString(R.string.notifications_vibration_disabled_message));
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. On click it plays a
     * sample alert: vibration and sound depend on their settings read at click time, and the
     * on-screen preview is shown for 2000 ms either way. The row's enabled state comes from the
     * notifications setting at call time, while the check inside the click reads it again, so
     * sound and vibration are skipped once notifications are off.
     */
    final void initPreviewNotification() {
        mPreviewNotification.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mPreviewNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preferences.sInstance.getNotificationsEnabled()) {

                    if (Preferences.sInstance.getNotificationsVibrationEnabled()) {
                        int[] durations;
                        // Each case lists alternating vibrate and pause lengths in milliseconds,
                        // ending with 0; any stored pattern without its own case reaches default
                        // and uses the PATTERN_ONE lengths.
                        switch (Preferences.sInstance.getDefaultVibrationPattern()) {
                            default:
                            case PATTERN_ONE:
                                durations = new int[]{1000, 0};
                                break;
                            case PATTERN_TWO:
                                durations = new int[]{1000, 250, 1000, 0};
                                break;
                            case PATTERN_THREE:
                                durations = new int[]{250, 100, 250, 0};
                                break;
                            case PATTERN_FOUR:
                                durations = new int[]{1000, 500, 1000, 50, 1050, 0};
                                break;
                            case PATTERN_FIVE:
                                durations = new int[]{250, 100, 250, 100, 250, 0};
                                break;
                        }
                        // SDK_INT must be strictly above LOLLIPOP, so API 21 and below play no
                        // preview vibration even when it is enabled.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            // The entries alternate on and off durations; they go in one pattern
                            // after a zero delay, played once. Example: PATTERN_TWO vibrates
                            // 1000 ms, pauses 250 ms and vibrates 1000 ms.
                            long[] pattern = new long[durations.length + 1];
                            // Example: PATTERN_FOUR's six lengths become the seven-entry pattern
                            // 0, 1000, 500, 1000, 50, 1050, 0.
                            for (int i = 0; i < durations.length; i++) {
                                pattern[i + 1] = durations[i];
                            }
                            vibrator.vibrate(pattern, -1);
                        }

                    }
                    // Sound plays only when both notifications and sound are on. The stored URI
                    // string is parsed at click time, so a ringtone chosen through
                    // onActivityResult is heard on the next preview.
                    if (Preferences.sInstance.getNotificationsSoundEnabled()) {
                        try {
                            Uri notification = Uri.parse(Preferences.sInstance.getDefaultNotificationUri());
                            Ringtone ringtone = RingtoneManager.getRingtone(mContext, notification);
                            ringtone.play();
                        } catch (Throwable t) { /** catch NPE and illegal state exceptions in case the sound is already playing **/ }
                    }
                }

                // The preview views are looked up in the host activity and filled with fixed
                // sample text on every click, whether or not notifications are enabled.
                TextView notifTitle = (TextView) mContext.findViewById(R.id.notificationTitle);
                TextView notifText = (TextView) mContext.findViewById(R.id.notificationText);
                notifTitle.setText("Contact Name");
                notifText.setText("This is a notification preview.");
                notifTitle.setVisibility(View.VISIBLE);
                notifText.setVisibility(View.VISIBLE);

                // After 2000 ms the views are looked up again and hidden. Every click schedules
                // its own hide, so with clicks at 0 ms and 1500 ms the first hide runs at 2000 ms,
                // only 500 ms after the second preview appeared.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView notifTitle = (TextView) mContext.findViewById(R.id.notificationTitle);
                        TextView notifText = (TextView) mContext.findViewById(R.id.notificationText);
                        notifTitle.setVisibility(View.GONE);
                        notifText.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Privacy mode is
     * stored on its own, and the row is enabled from the notifications setting at call time.
     */
    final void initPrivacyMode() {
        mPrivacyModeText.setText(Preferences.sInstance.privacyMode() ? getString(R.string.privacy_mode_enabled_message) : getString(R.string.privacy_mode_disabled_message));
        mPrivacyModeSwitch.setChecked(Preferences.sInstance.privacyMode());
        mPrivacyModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setPrivacyMode(isChecked);
            }
        });
        mPrivacyModeText.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mPrivacyModeSwitch.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mPrivacyModeContainer.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        // Flips privacy mode and mirrors it to switch and label; nothing happens while disabled.
        mPrivacyModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setPrivacyMode(!Preferences.sInstance.privacyMode());
                mPrivacyModeSwitch.setChecked(Preferences.sInstance.privacyMode());
                mPrivacyModeText.setText(Preferences.sInstance.privacyMode() ? getString(R.string.privacy_mode_enabled_message) : getString(R.string.privacy_mode_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row whose stored value gates the draw-atop-lockscreen row, but only when
     * initAtopLockscreen runs; neither handler here refreshes that row.
     */
    private void initQuickReply() {
        mQuickReplyText.setText(Preferences.sInstance.getAutoQuickReplyPopup() ? getString(R.string.quick_reply_enabled_message) : getString(R.string.quick_reply_disabled_message));
        mQuickReplySwitch.setChecked(Preferences.sInstance.getAutoQuickReplyPopup());
        mQuickReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setAutoQuickReplyPopup(isChecked);
            }
        });
        mQuickReplyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is computed once from the stored one and written; switch and label
                // then read it back from Preferences.
                boolean enabled = !Preferences.sInstance.getAutoQuickReplyPopup();
                Preferences.sInstance.setAutoQuickReplyPopup(enabled);
                mQuickReplySwitch.setChecked(Preferences.sInstance.getAutoQuickReplyPopup());
                mQuickReplyText.setText(Preferences.sInstance.getAutoQuickReplyPopup() ? getString(R.string.quick_reply_enabled_message) : getString(R.string.quick_reply_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row for the quick send notification, same flip-then-mirror handling on the
     * container.
     */
    private void initQuickSendNotification() {
        mQuickSendText.setText(Preferences.sInstance.getQuickSendNotification() ? getString(R.string.quick_send_enabled_message) : getString(R.string.quick_send_disabled_message));
        mQuickSendSwitch.setChecked(Preferences.sInstance.getQuickSendNotification());
        mQuickSendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setQuickSendNotification(isChecked);
            }
        });
        mQuickSendContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = !Preferences.sInstance.getQuickSendNotification();
                Preferences.sInstance.setQuickSendNotification(enabled);
                mQuickSendSwitch.setChecked(Preferences.sInstance.getQuickSendNotification());
                mQuickSendText.setText(Preferences.sInstance.getQuickSendNotification() ? getString(R.string.quick_send_enabled_message) : getString(R.string.quick_send_disabled_message));
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Gated by the
     * notifications setting at call time, and its switch listener also runs a new
     * RepeatCheckedListener on this fragment after each stored change.
     */
    final void initRepeat() {
        mRepeatText.setText(Preferences.sInstance.repeatNotifications() ? getString(R.string.repeat_enabled_message) : getString(R.string.repeat_disabled_message));
        mRepeatSwitch.setChecked(Preferences.sInstance.repeatNotifications());
        mRepeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setRepeatNotifications(isChecked);
                new RepeatCheckedListener(NavigationDrawerFragment.this).onCheckedChanged(buttonView, isChecked);
            }
        });
        mRepeatText.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mRepeatSwitch.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mRepeatContainer.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        // Flips the repeat setting; setChecked routes the change through the switch listener, and
        // with it into RepeatCheckedListener.
        mRepeatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setRepeatNotifications(!Preferences.sInstance.repeatNotifications());
                mRepeatSwitch.setChecked(Preferences.sInstance.repeatNotifications());
                mRepeatText.setText(Preferences.sInstance.repeatNotifications() ? getString(R.string.repeat_enabled_message) : getString(R.string.repeat_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row for send confirmation.
     */
    private void initSendConfirm() {
        mSendConfirmText.setText(Preferences.sInstance.sendConfirm() ? getString(R.string.send_confirm_enabled_message) : getString(R.string.send_confirm_disabled_message));
        mSendConfirmSwitch.setChecked(Preferences.sInstance.sendConfirm());
        mSendConfirmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setSendConfirm(isChecked);
            }
        });
        mSendConfirmContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setSendConfirm(!Preferences.sInstance.sendConfirm());
                mSendConfirmSwitch.setChecked(Preferences.sInstance.sendConfirm());
                mSendConfirmText.setText(Preferences.sInstance.sendConfirm() ? getString(R.string.send_confirm_enabled_message) : getString(R.string.send_confirm_disabled_message));
            }
        });
    }

    /**
     * Plain boolean row for the sent notification setting.
     */
    private void initSentNotification() {
        mSentNotificationText.setText(Preferences.sInstance.sentNotification() ? getString(R.string.sent_notification_enabled_message) : getString(R.string.sent_notification_disabled_message));
        mSentNotificationSwitch.setChecked(Preferences.sInstance.sentNotification());
        mSentNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setSentNotification(isChecked);
            }
        });
        mSentNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setSentNotification(!Preferences.sInstance.sentNotification());
                mSentNotificationSwitch.setChecked(Preferences.sInstance.sentNotification());
                mSentNotificationText.setText(Preferences.sInstance.sentNotification() ? getString(R.string.sent_notification_enabled_message) : getString(R.string.sent_notification_disabled_message));
            }
        });
    }

    /**
     * Offers a SIM choice only when the device reports a count other than one. numSims starts at
     * 1, so on API levels below LOLLIPOP_MR1, or when the count lookup throws, the row is hidden.
     */
    private void initSimSelector() {
        int numSims = 1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager sm = SubscriptionManager.from(mContext);
                numSims = sm.getActiveSubscriptionInfoCount();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Only a count of exactly one hides the row; zero reaches the else branch and produces a
        // spinner with no entries.
        if (numSims == 1) {
            mSimSelectorContainer.setVisibility(View.GONE);
        } else {
            // Labels are one-based while positions are zero-based: with numSims 3 the entries read
            // 1, 2 and 3, and choosing 2 stores index 1.
            String[] sims = new String[numSims];
            for (int i = 1; i <= sims.length; i++) {
                sims[i - 1] = Integer.toString(i);
            }
            ArrayAdapter simAdapter = new ArrayAdapter(mContext, R.layout.toolbar_spinner_item_actionbar, sims);
            mSimSpinner.setAdapter(simAdapter);
            // The stored index, read with the host activity as argument, selects the starting
            // entry directly; the listener below stores positions unchanged, with no mapping.
            mSimSpinner.setSelection(Preferences.sInstance.getSelectedSimIndex(mContext), false);
            mSimSpinner.post(new Runnable() {
                @Override
                public void run() {
                    mSimSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                        @Override
                        public void onItemSelected(int pos) {
                            Preferences.sInstance.setSelectedSimIndex(pos);
                        }
                    }));
                }
            });

            mSimSelectorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSimSpinner.performClick();
                }
            });
        }
    }

    /**
     * Boolean row whose switch listener also runs a new MmsOverWifiCheckedListener on this
     * fragment after storing the value; container clicks reach it through setChecked.
     */
    private void initSprintMmsOverWifi() {
        mMmsOverWifiText.setText(Preferences.sInstance.sprintMmsOverWifi() ? getString(R.string.sprint_mms_over_wifi_enabled_message) : getString(R.string.sprint_mms_over_wifi_disabled_message));
        mMmsOverWifiSwitch.setChecked(Preferences.sInstance.sprintMmsOverWifi());
        mMmsOverWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setSprintMmsOverWifi(isChecked);
                new MmsOverWifiCheckedListener(NavigationDrawerFragment.this).onCheckedChanged(buttonView, isChecked);
            }
        });
        mMmsOverWifiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setSprintMmsOverWifi(!Preferences.sInstance.sprintMmsOverWifi());
                mMmsOverWifiSwitch.setChecked(Preferences.sInstance.sprintMmsOverWifi());
                mMmsOverWifiText.setText(Preferences.sInstance.sprintMmsOverWifi() ? getString(R.string.sprint_mms_over_wifi_enabled_message) : getString(R.string.sprint_mms_over_wifi_disabled_message));
            }
        });
    }

    /**
     * Three positions map to FLAT, TRANSPARENT and MATERIAL, and other positions are ignored. The
     * starting entry is the stored Theme's ordinal, with the listener attached after a post as in
     * the other spinners.
     */
    private void initThemeSpinner() {
        /************************** Theme Spinner ******************************************/
        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mContext, R.array.theme_selector, R.layout.toolbar_spinner_item_actionbar);
        mThemeSpinner.setAdapter(adapter);
        mThemeSpinner.setSelection(Preferences.sInstance.getTheme().ordinal(), false);
        mThemeSpinner.post(new Runnable() {
            @Override
            public void run() {
                mThemeSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(new MyOnItemSelectedListener.Callbacks() {
                    @Override
                    public void onItemSelected(int pos) {
                        switch (pos) {
                            case 0:
                                Preferences.sInstance.setTheme(Preferences.Theme.FLAT);
                                break;
                            case 1:
                                Preferences.sInstance.setTheme(Preferences.Theme.TRANSPARENT);
                                break;
                            case 2:
                                Preferences.sInstance.setTheme(Preferences.Theme.MATERIAL);
                                break;
                        }
                    }
                }));
            }
        });

        // Opens the theme dropdown from anywhere on the row.
        mAppThemeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThemeSpinner.performClick();
            }
        });
    }

    /**
     * Package-private and final, so it can be called again to refresh the row. Wake-on-message is
     * stored on its own, and the row is enabled from the notifications setting at call time.
     */
    final void initWakeScreen() {
        mWakeScreenText.setText(Preferences.sInstance.wakeScreen() ? getString(R.string.wake_screen_enabled_message) : getString(R.string.wake_screen_disabled_message));
        mWakeScreenSwitch.setChecked(Preferences.sInstance.wakeScreen());
        mWakeScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setWakeScreen(isChecked);
            }
        });
        mWakeScreenSwitch.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mWakeScreenText.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mWakeScreenContainer.setEnabled(Preferences.sInstance.getNotificationsEnabled());
        mWakeScreenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setWakeScreen(!Preferences.sInstance.wakeScreen());
                mWakeScreenSwitch.setChecked(Preferences.sInstance.wakeScreen());
                mWakeScreenText.setText(Preferences.sInstance.wakeScreen() ? getString(R.string.wake_screen_enabled_message) : getString(R.string.wake_screen_disabled_message));
            }
        });
    }

    /**
     * Boolean row whose label shows widget_color_label when checked and widget_color_label_white
     * when unchecked, rather than enabled and disabled messages.
     */
    private void initWidgetColor() {
        mWidgetColorText.setText(Preferences.sInstance.widgetColor() ? getString(R.string.widget_color_label) : getString(R.string.widget_color_label_white));
        mWidgetColorSwitch.setChecked(Preferences.sInstance.widgetColor());
        mWidgetColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.sInstance.setWidgetColor(isChecked);
            }
        });
        mWidgetColorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.sInstance.setWidgetColor(!Preferences.sInstance.widgetColor());
                mWidgetColorSwitch.setChecked(Preferences.sInstance.widgetColor());
                mWidgetColorText.setText(Preferences.sInstance.widgetColor() ? getString(R.string.widget_color_label) : getString(R.string.widget_color_label_white));
            }
        });
    }

    /**
     * Runs after onCreateView, so the ButterKnife-bound fields are set before any init method
     * touches them. Each init method reads its own values from Preferences, so none depends on
     * another having run; the order only decides the order in which listeners are attached and
     * spinner Runnables are posted.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLegalButton();
        initThemeSpinner();
        initAppTint();
        initAnimationSpinner();
        initDefaultVibrationPatternSpinner();
        initDeliveryReports();
        initDeliveryToast();
        initDeliveryNotification();
        initSendConfirm();
        initNotifications();
        initNotificationsSound();
        initNotificationsVibration();
        initRepeat();
        initPrivacyMode();
        initDefaultRingtone();
        initDefaultLedColor();
        initPreviewNotification();
        initKeyboardType();
        initQuickReply();
        initSimSelector();
        initSprintMmsOverWifi();
        initFontType();
        initQuickSendNotification();
        initDefaultSignature();
        initForceSendMultiPartSmsAsMms();
        initAtopLockscreen();
        initAnimationDelaySpinner();
        initWakeScreen();
        initFullWidthMessages();
        initLargeThreadPhotos();
        initMessageCount();
        initConversationDate();
        initWidgetColor();
        initSentNotification();
        initNewMessageMobileOnly();
        initHeadsUpNotifications();
        initConversationListDividers();
    }

    /**
     * Stores the ringtone picked under RINGTONE_PICKER as a URI string whenever the result is
     * anything other than RESULT_CANCELED; other request codes are ignored. The stored string is
     * what the ringtone row and the preview parse on their next use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case RINGTONE_PICKER:
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Preferences.sInstance.setDefaultNotification(uri.toString());
                    break;
            }
        }
    }

    /**
     * The host must be a Messager; any other activity makes this cast throw ClassCastException
     * before any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (Messager) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * Releases the views bound in onCreateView, so the fields must not be used after this call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Stops listening while paused; changes made in the meantime are picked up by the
     * initNotifications call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Preferences.sInstance.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * initNotifications runs before registration, so the row reflects any change made while paused
     * before callbacks for new changes arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        initNotifications();
        Preferences.sInstance.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only the NOTIFICATIONS_ENABLED key triggers a rebuild of the master notifications row;
     * changes to other keys, including those that gate other rows, leave the panel as it is.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals("NOTIFICATIONS_ENABLED")) {
            initNotifications();
        }
    }

}
