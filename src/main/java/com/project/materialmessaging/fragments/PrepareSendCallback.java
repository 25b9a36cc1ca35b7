/*
 * Runs once the app is confirmed as the default messaging app and decides whether a send can go
 * ahead. It requires at least one recipient and no attachment still being prepared, posting a
 * LocalNotification event on EventBus and stopping on each failed check. It then builds the body
 * with any thread signature appended, chooses SMS or MMS from the body and recipient count, and
 * wraps it with MessageManager's current attachment bytes and mime type in a MessagePayload. That
 * payload goes to processSendConfirm unless both body and attachment are empty.
 */
package com.project.materialmessaging.fragments;

import android.text.TextUtils;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.managers.AnalyticsManager;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

class PrepareSendCallback implements DefaultMessagingAppStatusManager.DefaultMessagingAppResult {
            final ThreadFragment fragment;

            PrepareSendCallback(ThreadFragment fragment) {
                this.fragment = fragment;
            }

            public void isDefaultMessagingApp() {
                // A new thread counts recipients from the chips entered so far, an existing thread
                // from its stored contacts; zero in either case stops the send.
                if (fragment.mThread.type != MessageThread.Type.EXISTING_THREAD && fragment.mChipsManager.currentChipCount() == 0) {
                    EventBus.getDefault().post(new LocalNotification(fragment.mActivity.getString(R.string.meh_no_recipient)));
                } else if (fragment.mThread.type == MessageThread.Type.EXISTING_THREAD && fragment.mThread.contacts.size() == 0) {
                    EventBus.getDefault().post(new LocalNotification(fragment.mActivity.getString(R.string.meh_no_recipient)));
                } else if (MessageManager.sInstance.mIsAttaching) {
                    EventBus.getDefault().post(new LocalNotification(fragment.mActivity.getString(R.string.please_wait_for_attachment)));
                } else {
                    // The thread's notification is cleared before the empty-message check below,
                    // so it is cleared even when that check then stops the send.
                    NotificationManager.sInstance.clearRegularNotification(fragment.mThread.id);

                    String body = fragment.mEditor.getText().toString();

                    // A non-empty signature is appended after a blank line, e.g. body hi with
                    // signature sig becomes hi, two newlines, sig; so a set signature alone makes
                    // the body non-empty and passes the empty check.
                    if (!TextUtils.isEmpty(Preferences.sInstance.getThreadSpecificSignature(fragment.mThread.id))) {
                        body += "\n\n" + Preferences.sInstance.getThreadSpecificSignature(fragment.mThread.id);
                    }

                    // The group analytics event fires only for more than one recipient; any
                    // exception from counting or from analytics is swallowed so it cannot block
                    // sending.
                    try {
                        final int recipientCount = fragment.mThread.type == MessageThread.Type.EXISTING_THREAD ? fragment.mThread.contacts.size() : fragment.mChipsManager.currentChipCount();

                        if (recipientCount > 1) {
                            AnalyticsManager.sInstance.sendEvent(MessageManager.class.getSimpleName(), "sendMms", "group_message");
                        }
                    } catch (Exception e) {

                    }

                    // isMmsMessage receives the full body including the signature, and the same
                    // recipient count rule as above.
                    final boolean isMms = MessageManager.sInstance.isMmsMessage(body, fragment.mThread.type == MessageThread.Type.EXISTING_THREAD ? fragment.mThread.contacts.size() : fragment.mChipsManager.currentChipCount());

                    final MessagePayload messagePayload = new MessagePayload(body, fragment.mEditor.getLineCount(), isMms, MessageManager.sInstance.mBytes, MessageManager.sInstance.mMimeType, fragment.mThread.contacts, fragment.mThread.id, fragment.mThread.name, fragment.mThread.type);

                    // Sending stops only when the attachment and the body are both empty; text
                    // alone or an attachment alone is enough to continue.
                    if (messagePayload.mAttachmentBytes.length == 0 && body.length() == 0) {
                        EventBus.getDefault().post(new LocalNotification(fragment.mActivity.getString(R.string.need_to_input_text)));
                    } else {
                        fragment.processSendConfirm(messagePayload);
                    }
                }
            }
        }
