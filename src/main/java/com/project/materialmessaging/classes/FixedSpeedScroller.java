/*
 * Scroller that ignores requested durations and animates every scroll over the duration given at
 * construction, so each scroll lasts the same time.
 */
package com.project.materialmessaging.classes;

import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.project.materialmessaging.Messager;

public class FixedSpeedScroller extends Scroller {

    /**
     * The only constructor overwrites this default with scrollDuration.
     */
    private int mDuration = 1000;

    public FixedSpeedScroller(Messager context, Interpolator interpolator, int scrollDuration) {
        super(context, interpolator);
        mDuration = scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded in favor of mDuration, matching the four-argument
        // overload.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

}
