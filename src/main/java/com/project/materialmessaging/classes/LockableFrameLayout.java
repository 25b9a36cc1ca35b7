package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose size can be locked to the size of its first layout pass.
 */
public class LockableFrameLayout extends FrameLayout implements View.OnLayoutChangeListener {

    /**
     * While true, both measure and child layout are frozen.
     */
    private boolean mViewLocked = false;
    /**
     * The value -1 means no layout pass has been recorded yet; locking before the first layout
     * would measure with -1.
     */
    private int mFinalViewHeight = -1;
    private int mFinalViewWidth = -1;

    public LockableFrameLayout(Context context) {
        // init() also runs in the delegated constructor, so the listener gets added more than
        // once; the first callback removes only one registration.
        this(context, null);
        init();
    }

    public LockableFrameLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
        init();
    }

    public LockableFrameLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    /**
     * Add the layout change listener to self
     */
    private void init() {
        // The listener records the size on layout changes and removes itself in the first
        // callback.
        addOnLayoutChangeListener(this);
    }

    /**
     * Lock/Unlock
     *
     * @param lock Whether to lock the view's size
     */
    public void lock(boolean lock) {
        mViewLocked = lock;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are not repositioned while locked.
        if (!mViewLocked) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // We wait until the first layout pass before we remove the listener and
        // record the height.
        removeOnLayoutChangeListener(this);
        // Only the values from the latest callback are kept, so later layout changes are still
        // recorded while duplicate listener registrations remain.
        mFinalViewHeight = bottom - top;
        mFinalViewWidth = right - left;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When locked, return the preserved measurements
        if (!mViewLocked) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(mFinalViewWidth, mFinalViewHeight);
        }
    }
}
