/*
 * ViewPager that ignores touch input unless the public mAllowSwipe flag is set. While the flag is
 * false, both touch methods return false without calling the base class, so dragging cannot change
 * pages.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {
    public boolean mAllowSwipe = false;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mAllowSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mAllowSwipe && super.onTouchEvent(event);
    }
}
