package com.project.materialmessaging;

import android.support.v4.view.ViewPager;

import com.project.materialmessaging.classes.OnBackPressed;
import com.project.materialmessaging.utils.Preferences;

import de.greenrobot.event.EventBus;

/**
 * Turns a completed swipe from the thread page back to conversations into a back event.
 */
class SwipeListener {

    final Messager messager;

    private Messager mMessager;

    private boolean mSwipeDetected;

    public SwipeListener(Messager messager, Messager pagerHost) {
        this.messager = messager;

        mSwipeDetected = false;
        mMessager = pagerHost;
    }

    private void swipeDetected() {
        mSwipeDetected = true;
    }

    public void onPageScrollStateChanged(int state) {
        // Any movement on the thread page hides the keyboard and marks that a swipe began there.
        if (mMessager.isThreadShowing() && state != ViewPager.SCROLL_STATE_IDLE) {
            // Any time we get any kind of swipe on the screen let's forcefully close the keyboard.
            messager.closeKeyboard();

            swipeDetected();
        } else if (mSwipeDetected && mMessager.isConversationsShowing() && state == ViewPager.SCROLL_STATE_SETTLING) {
            // ONLY leave if we completely swipe away. Allow the user to cancel the back.
            messager.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new OnBackPressed().swipeForce());
                }
            }, Preferences.sInstance.getAnimationDelay().milliseconds());

            mSwipeDetected = false;
        } else {
            // Any other state clears the flag, so a later settle without a fresh swipe does
            // nothing.
            mSwipeDetected = false;
        }
    }
}
