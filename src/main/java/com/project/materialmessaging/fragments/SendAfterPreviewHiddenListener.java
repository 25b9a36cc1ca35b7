/*
 * Once the attachment preview is hidden during a send, clears MessageManager's shared attachment
 * state and posts SendAfterPreviewHiddenRunnable on the fragment's handler.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.fragments.classes.MessagePayload;
import com.project.materialmessaging.managers.MessageManager;

class SendAfterPreviewHiddenListener implements HideMmsPreviewListener {
        final ThreadFragment fragment;
        final MessagePayload messagePayload;

        SendAfterPreviewHiddenListener(ThreadFragment fragment, MessagePayload messagePayload) {
            this.fragment = fragment;
            this.messagePayload = messagePayload;
        }

        public void onPreviewHidden() {
            MessageManager.sInstance.clear();

            // The delay is PADDING_ADJUSTMENT_DELAY when the payload had more than one editor line
            // or any attachment bytes, else 0; e.g. a one-line text with no attachment is posted
            // with no delay.
            fragment.mHandler.postDelayed(new SendAfterPreviewHiddenRunnable(this), messagePayload.mLineCount > 1 || messagePayload.mAttachmentBytes.length > 0 ? ThreadFragment.PADDING_ADJUSTMENT_DELAY : 0);
        }
    }
