/*
 * Linear layout manager whose smooth scrolls aim to take about 500 ms whatever the distance.
 * smoothScrollToPosition estimates the distance from the first visible child's height and its
 * position gap to the target. It hands that estimate and the duration to a single reused
 * SmoothScroller, which gives each scroll step a share of the 500 ms in proportion to its share of
 * the estimated distance.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MaterialLayoutManager extends LinearLayoutManager {

    SmoothScroller mSmoothScroller;

    public MaterialLayoutManager(Context context) {
        super(context);
        mSmoothScroller = new SmoothScroller(this, context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children default to full width and to their own height.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A null view or position -1 is ignored.
        if (recyclerView == null || position == -1) {
            return;
        }

        final View view = recyclerView.getChildAt(0);
        // With no children there is nothing to measure, so it jumps to the position without
        // animation.
        if (view == null) {
            scrollToPosition(position);
        }
        else {
            // Example: a child 120 px tall at position 10 with target 4 gives 120 * 6 = 720 px.
            // This assumes every row is as tall as the first child.
            int scrollDistance = Math.abs(view.getHeight() * (recyclerView.getChildAdapterPosition(view) - position));
            if (scrollDistance == 0) {
                // The target is the first child itself, so the distance is that child's offset,
                // taken from its y.
                scrollDistance = (int) Math.abs(view.getY());
            }
            mSmoothScroller.set(scrollDistance, 500);
            mSmoothScroller.setTargetPosition(position);
            startSmoothScroll(mSmoothScroller);
        }
    }

    static class SmoothScroller extends LinearSmoothScroller {

        final MaterialLayoutManager layoutManager;
        private float distanceInPixels;
        private float duration;

        public SmoothScroller(MaterialLayoutManager lm, Context context) {
            super(context);
            layoutManager = lm;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Example: with a duration of 500 and a distance of 720, a step of 360 px takes 250
            // ms.
            return (int) (duration * ((float) dx / distanceInPixels));
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        public void set(int distanceInPixels, int duration) {
            this.distanceInPixels = distanceInPixels;
            this.duration = duration;
        }
    }
}
