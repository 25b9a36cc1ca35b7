/*
 * When the thread page is the current pager item, sets the title to the thread's name. For the
 * four listed thread types that have no contacts yet, it also shows the chip input.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.Messager;

class ShowChipsRunnable implements Runnable {
    final ThreadFragment fragment;

    ShowChipsRunnable(ThreadFragment threadFragment) {
        fragment = threadFragment;
    }

    @Override
    public void run() {
        if (fragment.mThread != null && fragment.mActivity.mMainViewPager.getCurrentItem() == Messager.THREAD) {
            fragment.mActivity.setTitleText(fragment.mThread.name, false);
            // Thread types not listed skip the switch, so for them only the title is set.
            switch (fragment.mThread.type) {
                case SEND_TO_WITH_TEXT:
                case SEND_TO_WITH_URI:
                case SENDTO:
                case TEMP_THREAD:
                    if (fragment.mThread.contacts.size() == 0) {
                        fragment.mChipsManager.showChips();
                    }
                    break;
            }
        }
    }
}
