/*
 * Sends the listener's payload through the thread fragment, posted once the attachment preview is
 * hidden so that sending starts only after the preview is gone.
 */
package com.project.materialmessaging.fragments;

class SendAfterPreviewHiddenRunnable implements Runnable {
                final SendAfterPreviewHiddenListener previewHiddenListener;

                SendAfterPreviewHiddenRunnable(SendAfterPreviewHiddenListener previewHiddenListener) {
                    this.previewHiddenListener = previewHiddenListener;
                }

                public void run() {
                    previewHiddenListener.fragment.sendMessage(previewHiddenListener.messagePayload);
                }
            }
