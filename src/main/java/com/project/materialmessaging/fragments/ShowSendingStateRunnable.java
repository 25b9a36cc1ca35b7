/*
 * Posted on a handler to show the SENDING child of the send ViewSwitcher;
 * SendingDoneCursorCallback later switches it back to READY_TO_SEND.
 */
package com.project.materialmessaging.fragments;

// Switches the send button over to its sending state.
            class ShowSendingStateRunnable implements Runnable {
                final ThreadFragment fragment;

                ShowSendingStateRunnable(ThreadFragment fragment) {
                    this.fragment = fragment;
                }

                public void run() {
                    // Skips the switch when the views have been reset and the field is null.
                    if (fragment.mSendSwitcher != null)  {
                        fragment.mSendSwitcher.setDisplayedChild(ThreadFragment.SENDING);
                    }
                }
            }
