/*
 * Animation interpolator that maps progress through the easing library's sine ease-in-out curve
 * from 0 to 1, with the constructor's mode passed on unchanged.
 */
package com.project.materialmessaging.classes;

import com.daimajia.easing.sine.SineEaseInOut;

public class SmoothInterpolator extends android.view.animation.LinearInterpolator {

    SineEaseInOut easingFunction;

    public SmoothInterpolator(int mode) {
        this.easingFunction = new SineEaseInOut(mode);
    }

    @Override
    public float getInterpolation(float input) {
        return this.easingFunction.evaluate(input, 0, 1);
    }

}
