package com.project.materialmessaging.managers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.utils.AnimationUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shows one transient message at a time in a TextView; messages that arrive while one is visible
 * wait in a FIFO queue and are shown in arrival order.
 */
public class LocalNotificationManager {

    private Messager mActivity;

    TextView mLocalNotification;

    ConcurrentLinkedQueue<String> mMessageQueue = new ConcurrentLinkedQueue<>();

    Handler mHandler = new Handler(Looper.getMainLooper());

    public LocalNotificationManager(Messager activity, TextView localNotification) {
        mActivity = activity;
        mLocalNotification = localNotification;
    }

    public void show(final String message) {
        // VISIBLE means a message is on screen, fading, or handing over to a waiting one, so the
        // new one is queued rather than replacing it.
        if (mLocalNotification.getVisibility() == View.VISIBLE) {
            mMessageQueue.add(message);
        } else {
            mLocalNotification.setText(message);
            mLocalNotification.setVisibility(View.VISIBLE);
            AnimationUtils.fadeIn(mLocalNotification, new AnimationUtils.OnAnimationCompleteListener() {
                @Override
                public void animationComplete() {
                    // Each message stays fully visible for 1500 ms after its fade-in ends.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationUtils.fadeOut(mLocalNotification, new AnimationUtils.OnAnimationCompleteListener() {
                                @Override
                                public void animationComplete() {
                                    if (mMessageQueue.size() > 0) {
                                        // Posted instead of calling show() directly, so the next
                                        // message starts after this animation callback returns.
                                        // The view stays VISIBLE until then, so a show() call in
                                        // between queues behind the waiting messages.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Must become INVISIBLE before show(), or it would
                                                // queue the message again instead of showing it.
                                                mLocalNotification.setVisibility(View.INVISIBLE);
                                                show(mMessageQueue.poll());
                                            }
                                        });
                                    } else {
                                        mLocalNotification.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }, 1500);
                }
            });
        }
    }
}
