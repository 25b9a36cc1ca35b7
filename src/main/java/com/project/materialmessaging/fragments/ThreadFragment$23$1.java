package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.Preferences.VibrationPattern;

/**
 * Applies the vibration pattern chosen for this thread.
 */
class ThreadFragment$23$1 implements Runnable {
                final com.project.materialmessaging.fragments.ThreadFragment$23 owner;
                final int position;

                ThreadFragment$23$1(com.project.materialmessaging.fragments.ThreadFragment$23 owner, int position) {
                    this.owner = owner;
                    this.position = position;
                }

                public void run() {
                    owner.fragment.mActivity.closePopupWindow();

                    switch (position) {
                        // Position 0 clears the thread-specific pattern. Other positions index the
                        // pattern enum directly, so menu order must match enum order.
                        case 0: {
                            Preferences.sInstance.clearThreadSpecificVibrationPattern(owner.fragment.mThread.id);
                            break;
                        }
                        default: {
                            Preferences.sInstance.setThreadSpecificVibrationPattern(owner.fragment.mActivity, owner.fragment.mThread.id, VibrationPattern.values()[position]);
                            break;
                        }
                    }
                }
            }
