/*
 * Binds the views of a NavigationDrawerFragment to its fields by layout id, and clears those
 * fields again. inject asks the ButterKnife finder to look up each id within the given source,
 * casts the view it finds to the field's declared type (Spinner, TextView, EditText, LinearLayout
 * or SwitchCompat) and stores it on the target; reset writes null into the same fields. Listeners
 * in this package reach views through these fields, for example
 * ConversationListDividersCheckedListener sets text on mConversationListDividersText, so such code
 * works only between an inject and the next reset. Both methods name the same fields, so a field
 * added to or removed from one needs the same change in the other.
 */
package com.project.materialmessaging.fragments;

import butterknife.ButterKnife;

import com.project.materialmessaging.R;

/**
 * Holds no state: each call receives the target fragment as a parameter, and inject also receives
 * the finder and the object to search.
 */
public class NavigationDrawerFragment$$ViewInjector {
  /**
   * Assigns one field per statement with no checks in between. findRequiredView raises an error
   * whose message carries the quoted field description when an id is not found, and a view of
   * another class makes the cast throw ClassCastException. A failure part way therefore leaves the
   * earlier fields set and the later ones untouched.
   */
  public static void inject(ButterKnife.Finder finder, final NavigationDrawerFragment target, Object source) {
    // The seven Spinner fields come first, and their containers are bound further down, from
    // sim_container to vibration_pattern_container. Ids and field names differ in places, as
    // app_animation_spinner feeds mAnimationSpinner.
    target.mFontSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.font_spinner, "field 'mFontSpinner'");
    target.mSimSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.sim_spinner, "field 'mSimSpinner'");
    target.mThemeSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.theme_spinner, "field 'mThemeSpinner'");
    target.mAppTintSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.app_tint_spinner, "field 'mAppTintSpinner'");
    target.mAnimationSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.app_animation_spinner, "field 'mAnimationSpinner'");
    target.mAnimationDelaySpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.animation_delay_spinner, "field 'mAnimationDelaySpinner'");
    // mDefaultVibrationPattern holds a Spinner although its name has no Spinner suffix; its
    // container and text view go into mDefaultVibrationPatternContainer and
    // mDefaultVibrationPatternText.
    target.mDefaultVibrationPattern = (android.widget.Spinner) finder.findRequiredView(source, R.id.vibration_pattern_spinner, "field 'mDefaultVibrationPattern'");
    // mLegal is a lone TextView, with no container or switch bound beside it.
    target.mLegal = (android.widget.TextView) finder.findRequiredView(source, R.id.legal, "field 'mLegal'");
    // From here on most settings bind a LinearLayout container, a SwitchCompat and a TextView
    // whose ids share one prefix. For example, privacy_mode_text_repeat_container,
    // privacy_mode_text_repeat_switch and the bare privacy_mode_text_repeat fill the mRepeat trio.
    target.mRepeatContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.privacy_mode_text_repeat_container, "field 'mRepeatContainer'");
    target.mRepeatSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.privacy_mode_text_repeat_switch, "field 'mRepeatSwitch'");
    target.mRepeatText = (android.widget.TextView) finder.findRequiredView(source, R.id.privacy_mode_text_repeat, "field 'mRepeatText'");
    target.mPrivacyModeContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.privacy_mode_text_container, "field 'mPrivacyModeContainer'");
    target.mPrivacyModeSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.privacy_mode_text_switch, "field 'mPrivacyModeSwitch'");
    target.mPrivacyModeText = (android.widget.TextView) finder.findRequiredView(source, R.id.privacy_mode_text, "field 'mPrivacyModeText'");
    target.mQuickReplyContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.quick_reply_container, "field 'mQuickReplyContainer'");
    target.mQuickReplySwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.quick_reply_switch, "field 'mQuickReplySwitch'");
    target.mQuickReplyText = (android.widget.TextView) finder.findRequiredView(source, R.id.quick_reply_text, "field 'mQuickReplyText'");
    // The notification ids carry an app_ prefix and a _text part that the field names drop. So
    // app_notifications_sound_text_switch is stored in mNotificationsSoundSwitch, and
    // app_notifications_text in mNotificationsText.
    target.mNotificationsContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.app_notifications_text_container, "field 'mNotificationsContainer'");
    target.mNotificationsSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.app_notifications_text_switch, "field 'mNotificationsSwitch'");
    target.mNotificationsText = (android.widget.TextView) finder.findRequiredView(source, R.id.app_notifications_text, "field 'mNotificationsText'");
    // keyboard_type ids map one to one onto the mKeyboardType fields. Here the text view id ends
    // in _text, unlike the bare prefix used for the privacy mode text views.
    target.mKeyboardTypeContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.keyboard_type_container, "field 'mKeyboardTypeContainer'");
    target.mKeyboardTypeSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.keyboard_type_switch, "field 'mKeyboardTypeSwitch'");
    target.mKeyboardTypeText = (android.widget.TextView) finder.findRequiredView(source, R.id.keyboard_type_text, "field 'mKeyboardTypeText'");
    target.mNotificationsSoundContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.app_notifications_sound_text_container, "field 'mNotificationsSoundContainer'");
    target.mNotificationsSoundSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.app_notifications_sound_text_switch, "field 'mNotificationsSoundSwitch'");
    target.mNotificationsSoundText = (android.widget.TextView) finder.findRequiredView(source, R.id.app_notifications_sound_text, "field 'mNotificationsSoundText'");
    target.mNotificationsVibrationContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.app_notifications_vibration_text_container, "field 'mNotificationsVibrationContainer'");
    target.mNotificationsVibrationSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.app_notifications_vibration_text_switch, "field 'mNotificationsVibrationSwitch'");
    target.mNotificationsVibrationText = (android.widget.TextView) finder.findRequiredView(source, R.id.app_notifications_vibration_text, "field 'mNotificationsVibrationText'");
    // Seven containers whose ids echo the spinner ids bound at the top, e.g. app_tint_container
    // beside app_tint_spinner and font_type_container beside font_spinner. Only the vibration
    // pattern also gets a text view.
    target.mSimSelectorContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.sim_container, "field 'mSimSelectorContainer'");
    target.mFontTypeContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.font_type_container, "field 'mFontTypeContainer'");
    target.mAppThemeContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.app_theme_container, "field 'mAppThemeContainer'");
    target.mAppTintContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.app_tint_container, "field 'mAppTintContainer'");
    target.mAppAnimationContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.app_animation_container, "field 'mAppAnimationContainer'");
    target.mAnimationDelayContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.animation_delay_container, "field 'mAnimationDelayContainer'");
    target.mDefaultVibrationPatternContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.vibration_pattern_container, "field 'mDefaultVibrationPatternContainer'");
    target.mDefaultVibrationPatternText = (android.widget.TextView) finder.findRequiredView(source, R.id.vibration_pattern_text, "field 'mDefaultVibrationPatternText'");
    // The delivery reports switch is bound ahead of its container and text, with the quick send
    // trio in between. Each lookup stands alone, so this order changes nothing, and reset keeps
    // the same order.
    target.mDeliveryReportsSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.delivery_reports_switch, "field 'mDeliveryReportsSwitch'");
    target.mQuickSendContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.quick_send_container, "field 'mQuickSendContainer'");
    target.mQuickSendText = (android.widget.TextView) finder.findRequiredView(source, R.id.quick_send_text, "field 'mQuickSendText'");
    target.mQuickSendSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.quick_send_switch, "field 'mQuickSendSwitch'");
    target.mDeliveryReportsContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.delivery_reports_container, "field 'mDeliveryReportsContainer'");
    target.mDeliveryReportsText = (android.widget.TextView) finder.findRequiredView(source, R.id.delivery_reports_text, "field 'mDeliveryReportsText'");
    // delivery_toasts ids go into fields spelled mDeliveryToast, without the s, and the switch
    // again comes before its container.
    target.mDeliveryToastSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.delivery_toasts_switch, "field 'mDeliveryToastSwitch'");
    target.mDeliveryToastContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.delivery_toasts_container, "field 'mDeliveryToastContainer'");
    target.mDeliveryToastText = (android.widget.TextView) finder.findRequiredView(source, R.id.delivery_toasts_text, "field 'mDeliveryToastText'");
    // Fields named SendConfirm are bound to the send_delay ids, so a rename on either the layout
    // side or the fragment side has to keep this pairing.
    target.mSendConfirmSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.send_delay_switch, "field 'mSendConfirmSwitch'");
    target.mSendConfirmContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.send_delay_container, "field 'mSendConfirmContainer'");
    target.mSendConfirmText = (android.widget.TextView) finder.findRequiredView(source, R.id.send_delay_text, "field 'mSendConfirmText'");
    // The MMS over Wi-Fi trio likewise binds its switch first.
    target.mMmsOverWifiSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.mms_over_wifi_switch, "field 'mMmsOverWifiSwitch'");
    target.mMmsOverWifiContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.mms_over_wifi_container, "field 'mMmsOverWifiContainer'");
    target.mMmsOverWifiText = (android.widget.TextView) finder.findRequiredView(source, R.id.mms_over_wifi_text, "field 'mMmsOverWifiText'");
    // Three TextViews are bound without a container or switch, under names that do not follow
    // their ids: ringtone_text goes to mDefaultRingtone, led_text to mDefaultLedColor and
    // preview_text to mPreviewNotification.
    target.mDefaultRingtone = (android.widget.TextView) finder.findRequiredView(source, R.id.ringtone_text, "field 'mDefaultRingtone'");
    target.mDefaultLedColor = (android.widget.TextView) finder.findRequiredView(source, R.id.led_text, "field 'mDefaultLedColor'");
    target.mPreviewNotification = (android.widget.TextView) finder.findRequiredView(source, R.id.preview_text, "field 'mPreviewNotification'");
    // The only EditText in the class; the signature_edit_text id must resolve to an EditText or a
    // subclass of it for the cast to pass.
    target.mDefaultSignature = (android.widget.EditText) finder.findRequiredView(source, R.id.signature_edit_text, "field 'mDefaultSignature'");
    // Every remaining setting, down to the conversation list dividers, binds container, switch and
    // text in that order.
    target.mForceSendMultiPartSmsAsMmsContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.force_send_multipart_sms_as_mms_container, "field 'mForceSendMultiPartSmsAsMmsContainer'");
    target.mForceSendMultiPartSmsAsMmsSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.force_send_multipart_sms_as_mms_switch, "field 'mForceSendMultiPartSmsAsMmsSwitch'");
    target.mForceSendMultiPartSmsAsMmsText = (android.widget.TextView) finder.findRequiredView(source, R.id.force_send_multipart_sms_as_mms_text, "field 'mForceSendMultiPartSmsAsMmsText'");
    // draw_atop_lockscreen ids fill the mAtopLockscreen fields, and below, wake_on_message ids
    // fill the mWakeScreen fields.
    target.mAtopLockscreenContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.draw_atop_lockscreen_container, "field 'mAtopLockscreenContainer'");
    target.mAtopLockscreenSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.draw_atop_lockscreen_switch, "field 'mAtopLockscreenSwitch'");
    target.mAtopLockscreenText = (android.widget.TextView) finder.findRequiredView(source, R.id.draw_atop_lockscreen_text, "field 'mAtopLockscreenText'");
    target.mWakeScreenContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.wake_on_message_container, "field 'mWakeScreenContainer'");
    target.mWakeScreenSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.wake_on_message_switch, "field 'mWakeScreenSwitch'");
    target.mWakeScreenText = (android.widget.TextView) finder.findRequiredView(source, R.id.wake_on_message_text, "field 'mWakeScreenText'");
    target.mFullWidthMessagesContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.full_width_messages_container, "field 'mFullWidthMessagesContainer'");
    target.mFullWidthMessagesSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.full_width_messages_switch, "field 'mFullWidthMessagesSwitch'");
    target.mFullWidthMessagesText = (android.widget.TextView) finder.findRequiredView(source, R.id.full_width_messages_text, "field 'mFullWidthMessagesText'");
    target.mLargeThreadPhotosContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.large_thread_photos_container, "field 'mLargeThreadPhotosContainer'");
    target.mLargeThreadPhotosSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.large_thread_photos_switch, "field 'mLargeThreadPhotosSwitch'");
    target.mLargeThreadPhotosText = (android.widget.TextView) finder.findRequiredView(source, R.id.large_thread_photos_text, "field 'mLargeThreadPhotosText'");
    // message_counter ids fill the mMessageCount fields, with counter becoming Count.
    target.mMessageCountContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.message_counter_container, "field 'mMessageCountContainer'");
    target.mMessageCountSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.message_counter_switch, "field 'mMessageCountSwitch'");
    target.mMessageCountText = (android.widget.TextView) finder.findRequiredView(source, R.id.message_counter_text, "field 'mMessageCountText'");
    target.mConversationDateContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.conversation_date_container, "field 'mConversationDateContainer'");
    target.mConversationDateSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.conversation_date_switch, "field 'mConversationDateSwitch'");
    target.mConversationDateText = (android.widget.TextView) finder.findRequiredView(source, R.id.conversation_date_text, "field 'mConversationDateText'");
    target.mDeliveryNotificationContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.delivery_notification_container, "field 'mDeliveryNotificationContainer'");
    target.mDeliveryNotificationSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.delivery_notification_switch, "field 'mDeliveryNotificationSwitch'");
    target.mDeliveryNotificationText = (android.widget.TextView) finder.findRequiredView(source, R.id.delivery_notification_text, "field 'mDeliveryNotificationText'");
    // This mWidgetColorSwitch is the view that WidgetColorToggleRunnable toggles through
    // listener.fragment. That runnable therefore relies on inject having run and on reset not yet
    // having cleared the field.
    target.mWidgetColorContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.widget_color_container, "field 'mWidgetColorContainer'");
    target.mWidgetColorSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.widget_color_switch, "field 'mWidgetColorSwitch'");
    target.mWidgetColorText = (android.widget.TextView) finder.findRequiredView(source, R.id.widget_color_text, "field 'mWidgetColorText'");
    target.mSentNotificationContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.sent_notification_container, "field 'mSentNotificationContainer'");
    target.mSentNotificationSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.sent_notification_switch, "field 'mSentNotificationSwitch'");
    target.mSentNotificationText = (android.widget.TextView) finder.findRequiredView(source, R.id.sent_notification_text, "field 'mSentNotificationText'");
    target.mNewMessageMobileOnlyContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.new_message_mobile_only_container, "field 'mNewMessageMobileOnlyContainer'");
    target.mNewMessageMobileOnlySwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.new_message_mobile_only_switch, "field 'mNewMessageMobileOnlySwitch'");
    target.mNewMessageMobileOnlyText = (android.widget.TextView) finder.findRequiredView(source, R.id.new_message_mobile_only_text, "field 'mNewMessageMobileOnlyText'");
    target.mHeadsUpNotificationsContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.heads_up_notifications_container, "field 'mHeadsUpNotificationsContainer'");
    target.mHeadsUpNotificationsSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.heads_up_notifications_switch, "field 'mHeadsUpNotificationsSwitch'");
    target.mHeadsUpNotificationsText = (android.widget.TextView) finder.findRequiredView(source, R.id.heads_up_notifications_text, "field 'mHeadsUpNotificationsText'");
    // The dividers ids start with show_, which the fields drop; mConversationListDividersText is
    // the view that ConversationListDividersCheckedListener rewrites on every checked change.
    target.mConversationListDividersContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.show_conversation_list_dividers_container, "field 'mConversationListDividersContainer'");
    target.mConversationListDividersSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.show_conversation_list_dividers_switch, "field 'mConversationListDividersSwitch'");
    // This is the last lookup; once it returns, every field that reset clears holds a view.
    target.mConversationListDividersText = (android.widget.TextView) finder.findRequiredView(source, R.id.show_conversation_list_dividers_text, "field 'mConversationListDividersText'");
  }

  /**
   * Writes null into each field that inject set, in the same order, so the fragment no longer
   * refers to those views. Calling it before any inject is harmless, because it only stores nulls.
   * After it returns, a posted runnable or listener that still reads a field, such as the dividers
   * listener setting text on mConversationListDividersText, gets a NullPointerException.
   */
  public static void reset(NavigationDrawerFragment target) {
    // Only the fields change; nothing is called on the views before they are dropped.
    target.mFontSpinner = null;
    target.mSimSpinner = null;
    target.mThemeSpinner = null;
    target.mAppTintSpinner = null;
    target.mAnimationSpinner = null;
    target.mAnimationDelaySpinner = null;
    target.mDefaultVibrationPattern = null;
    target.mLegal = null;
    // The mRepeat trio and the privacy mode trio are cleared back to back, just as they were
    // bound.
    target.mRepeatContainer = null;
    target.mRepeatSwitch = null;
    target.mRepeatText = null;
    target.mPrivacyModeContainer = null;
    target.mPrivacyModeSwitch = null;
    target.mPrivacyModeText = null;
    target.mQuickReplyContainer = null;
    target.mQuickReplySwitch = null;
    target.mQuickReplyText = null;
    target.mNotificationsContainer = null;
    target.mNotificationsSwitch = null;
    target.mNotificationsText = null;
    target.mKeyboardTypeContainer = null;
    target.mKeyboardTypeSwitch = null;
    target.mKeyboardTypeText = null;
    target.mNotificationsSoundContainer = null;
    target.mNotificationsSoundSwitch = null;
    target.mNotificationsSoundText = null;
    target.mNotificationsVibrationContainer = null;
    target.mNotificationsVibrationSwitch = null;
    target.mNotificationsVibrationText = null;
    // The seven spinner containers are cleared together here, as they were bound together.
    target.mSimSelectorContainer = null;
    target.mFontTypeContainer = null;
    target.mAppThemeContainer = null;
    target.mAppTintContainer = null;
    target.mAppAnimationContainer = null;
    target.mAnimationDelayContainer = null;
    target.mDefaultVibrationPatternContainer = null;
    target.mDefaultVibrationPatternText = null;
    // This mirrors inject's order, so the delivery reports switch is again cleared before the
    // quick send trio and before its own container.
    target.mDeliveryReportsSwitch = null;
    target.mQuickSendContainer = null;
    target.mQuickSendText = null;
    target.mQuickSendSwitch = null;
    target.mDeliveryReportsContainer = null;
    target.mDeliveryReportsText = null;
    target.mDeliveryToastSwitch = null;
    target.mDeliveryToastContainer = null;
    target.mDeliveryToastText = null;
    // The SendConfirm fields are cleared here although their ids say send_delay; reset works only
    // on field names and uses no ids.
    target.mSendConfirmSwitch = null;
    target.mSendConfirmContainer = null;
    target.mSendConfirmText = null;
    target.mMmsOverWifiSwitch = null;
    target.mMmsOverWifiContainer = null;
    target.mMmsOverWifiText = null;
    target.mDefaultRingtone = null;
    target.mDefaultLedColor = null;
    target.mPreviewNotification = null;
    // mDefaultSignature is cleared like the rest; any text typed into it is neither read nor saved
    // here.
    target.mDefaultSignature = null;
    target.mForceSendMultiPartSmsAsMmsContainer = null;
    target.mForceSendMultiPartSmsAsMmsSwitch = null;
    target.mForceSendMultiPartSmsAsMmsText = null;
    target.mAtopLockscreenContainer = null;
    target.mAtopLockscreenSwitch = null;
    target.mAtopLockscreenText = null;
    target.mWakeScreenContainer = null;
    target.mWakeScreenSwitch = null;
    target.mWakeScreenText = null;
    target.mFullWidthMessagesContainer = null;
    target.mFullWidthMessagesSwitch = null;
    target.mFullWidthMessagesText = null;
    target.mLargeThreadPhotosContainer = null;
    target.mLargeThreadPhotosSwitch = null;
    target.mLargeThreadPhotosText = null;
    target.mMessageCountContainer = null;
    target.mMessageCountSwitch = null;
    target.mMessageCountText = null;
    target.mConversationDateContainer = null;
    target.mConversationDateSwitch = null;
    target.mConversationDateText = null;
    target.mDeliveryNotificationContainer = null;
    target.mDeliveryNotificationSwitch = null;
    target.mDeliveryNotificationText = null;
    target.mWidgetColorContainer = null;
    // After this line, WidgetColorToggleRunnable would find no switch to toggle.
    target.mWidgetColorSwitch = null;
    target.mWidgetColorText = null;
    target.mSentNotificationContainer = null;
    target.mSentNotificationSwitch = null;
    target.mSentNotificationText = null;
    target.mNewMessageMobileOnlyContainer = null;
    target.mNewMessageMobileOnlySwitch = null;
    target.mNewMessageMobileOnlyText = null;
    target.mHeadsUpNotificationsContainer = null;
    target.mHeadsUpNotificationsSwitch = null;
    target.mHeadsUpNotificationsText = null;
    target.mConversationListDividersContainer = null;
    target.mConversationListDividersSwitch = null;
    // This is the final field. reset keeps nothing of its own, so inject may be called again later
    // to bind a fresh set of views.
    target.mConversationListDividersText = null;
  }
}
