/*
 * Tints the activity overlays and the compose editor with the colour stored for the fragment's
 * current thread, but only while that thread is both valid and open.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.Preferences;

// Applies the contact colour to the app overlays and the editor.
            class ApplyThreadColorRunnable implements Runnable {
                final ThreadFragment fragment;

                ApplyThreadColorRunnable(ThreadFragment fragment) {
                    this.fragment = fragment;
                }

                public void run() {
                    try {
                        // Both guards are checked before any colour lookup, so a closed or invalid
                        // thread leaves the current colours as they are.
                        if (fragment.isValidThread() && fragment.threadOpen()) {
                            fragment.mActivity.setAppOverlaysToThreadColor(Preferences.sInstance.getContactColor(fragment.mThread.id, false));
                            fragment.setEditorColors(Preferences.sInstance.getContactColor(fragment.mThread.id, false));
                        }
                    } catch (Exception e) {
                        // Any exception from the lookups or the view updates is printed and
                        // swallowed, so it never escapes run() to the code that posted it.
                        e.printStackTrace();
                    }
                }
            }
