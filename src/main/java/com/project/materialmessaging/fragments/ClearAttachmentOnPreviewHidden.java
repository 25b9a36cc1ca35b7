/*
 * When the attachment preview has finished hiding, calls clear() on the shared MessageManager,
 * whose mBytes and mMimeType PrepareSendCallback copies into every message payload it builds.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.managers.MessageManager;

class ClearAttachmentOnPreviewHidden implements HideMmsPreviewListener {
                final ThreadFragment fragment;

                ClearAttachmentOnPreviewHidden(ThreadFragment fragment) {
                    this.fragment = fragment;
                }

                public void onPreviewHidden() {
                    MessageManager.sInstance.clear();
                }
            }
