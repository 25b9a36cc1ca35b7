package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

/**
 * Sends once the send animation ends, choosing MMS or SMS by the payload's flag.
 */
class ThreadFragment$14 implements AnimationUtils.OnAnimationCompleteListener {
        final com.project.materialmessaging.fragments.ThreadFragment fragment;
        final com.project.materialmessaging.fragments.classes.MessagePayload messagePayload;

        ThreadFragment$14(com.project.materialmessaging.fragments.ThreadFragment fragment, com.project.materialmessaging.fragments.classes.MessagePayload messagePayload) {
            this.fragment = fragment;
            this.messagePayload = messagePayload;
        }

        public void animationComplete() {
            // The MMS flag was fixed when the payload was built, so later editor changes do not
            // switch the path.
            if (messagePayload.mIsMmsMessage) {
                fragment.sendMms(messagePayload);
            } else {
                fragment.sendSms(messagePayload);
            }
        }
    }
