package com.project.materialmessaging.fragments;

import com.project.materialmessaging.fragments.callbacks.HideMmsPreviewListener;
import com.project.materialmessaging.managers.MessageManager;

/**
 * After the preview hides, drops the pending attachment without sending.
 */
class ThreadFragment$20 implements HideMmsPreviewListener {
                final com.project.materialmessaging.fragments.ThreadFragment fragment;

                ThreadFragment$20(com.project.materialmessaging.fragments.ThreadFragment fragment) {
                    this.fragment = fragment;
                }

                public void onPreviewHidden() {
                    MessageManager.sInstance.clear();
                }
            }
