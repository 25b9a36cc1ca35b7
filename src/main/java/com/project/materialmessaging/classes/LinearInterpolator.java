/*
 * Maps animation progress through the easing library's linear function from 0 to 1, handing the
 * constructor's mode to it unchanged.
 */
package com.project.materialmessaging.classes;

import com.daimajia.easing.linear.Linear;

public class LinearInterpolator extends android.view.animation.LinearInterpolator {

    Linear easingFunction;

    public LinearInterpolator(int mode) {
        this.easingFunction = new Linear(mode);
    }

    @Override
    public float getInterpolation(float input) {
        return this.easingFunction.evaluate(input, 0, 1);
    }

}
