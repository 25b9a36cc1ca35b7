/*
 * Applies a row chosen in the vibration pattern popup to the current thread after closing the
 * popup: row 0 clears the thread's own pattern, and every other row stores the VibrationPattern
 * constant at that same ordinal.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.Preferences.VibrationPattern;

class VibrationPatternChoiceRunnable implements Runnable {
                final VibrationPatternClickListener patternClickListener;
                final int position;

                VibrationPatternChoiceRunnable(VibrationPatternClickListener patternClickListener, int position) {
                    this.patternClickListener = patternClickListener;
                    this.position = position;
                }

                public void run() {
                    patternClickListener.fragment.mActivity.closePopupWindow();

                    switch (position) {
                        case 0: {
                            Preferences.sInstance.clearThreadSpecificVibrationPattern(patternClickListener.fragment.mThread.id);
                            break;
                        }
                        default: {
                            // The row position indexes VibrationPattern.values() directly, so the
                            // popup rows must follow the enum's declaration order; e.g. row 2
                            // stores values()[2], and a position at or past the number of
                            // constants throws ArrayIndexOutOfBoundsException.
                            Preferences.sInstance.setThreadSpecificVibrationPattern(patternClickListener.fragment.mActivity, patternClickListener.fragment.mThread.id, VibrationPattern.values()[position]);
                            break;
                        }
                    }
                }
            }
