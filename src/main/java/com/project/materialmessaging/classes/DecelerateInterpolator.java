/*
 * Adapts the easing library's quadratic ease-out to Android's Interpolator, turning linear
 * animation progress into decelerating progress.
 */
package com.project.materialmessaging.classes;

import android.view.animation.LinearInterpolator;

import com.daimajia.easing.quad.QuadEaseOut;

public class DecelerateInterpolator extends LinearInterpolator {

    QuadEaseOut easingFunction;

    public DecelerateInterpolator(int duration) {
        easingFunction = new QuadEaseOut(duration);
    }

    @Override
    public float getInterpolation(float input) {
        // A start value of 0 and an end value of 1 keep the eased result between 0 and 1 as the
        // input runs.
        return easingFunction.evaluate(input, 0, 1);
    }

}
