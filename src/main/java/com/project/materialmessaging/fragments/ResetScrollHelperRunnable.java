/*
 * Resets the scroll listener that hides the helper to its default state, passing whether the
 * thread is currently showing.
 */
package com.project.materialmessaging.fragments;

class ResetScrollHelperRunnable implements Runnable {
            final ScrollHelperCursorCallback cursorCallback;

            ResetScrollHelperRunnable(ScrollHelperCursorCallback cursorCallback) {
                this.cursorCallback = cursorCallback;
            }

            public void run() {
                cursorCallback.fragment.mHideHelperScrollListener.setDefault(cursorCallback.fragment.mActivity.isThreadShowing());
            }
        }
