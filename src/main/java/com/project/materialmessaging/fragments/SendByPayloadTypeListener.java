/*
 * When the send animation completes, hands the payload to sendMms or sendSms according to its
 * mIsMmsMessage flag, which PrepareSendCallback sets from MessageManager.isMmsMessage.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.utils.AnimationUtils;

class SendByPayloadTypeListener implements AnimationUtils.OnAnimationCompleteListener {
        final ThreadFragment fragment;
        final MessagePayload messagePayload;

        SendByPayloadTypeListener(ThreadFragment fragment, MessagePayload messagePayload) {
            this.fragment = fragment;
            this.messagePayload = messagePayload;
        }

        public void animationComplete() {
            if (messagePayload.mIsMmsMessage) {
                fragment.sendMms(messagePayload);
            } else {
                fragment.sendSms(messagePayload);
            }
        }
    }
