/*
 * Turns ViewPager pages into cards swinging around a pivot below each page. Pages between -1 and 1
 * are slid back over their own slot, rotated in proportion to their position and faded down to
 * minAlpha. Pages farther away are hidden.
 */
package com.project.materialmessaging.classes;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotationPageTransformer implements ViewPager.PageTransformer {

    private float minAlpha;
    private int degrees;
    private float distanceToCentreFactor;

    public RotationPageTransformer(int angleInDegrees) {
        this(angleInDegrees, 0.7f);
    }

    public RotationPageTransformer(int angleInDegrees, float minAlpha) {
        degrees = angleInDegrees;
        // Half the tangent of half the angle. angleInDegrees / 2 is integer division, so an angle
        // of 45 gives tan(22°) / 2, about 0.20.
        distanceToCentreFactor = (float) Math.tan(Math.toRadians(angleInDegrees / 2)) / 2;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View view, float position) {
        int width = view.getWidth();
        int height = view.getHeight();
        view.setPivotX(width / 2f);
        // The pivot sits below the bottom edge by width times the factor; for example, 0.2 * 1000
        // px is 200 px.
        view.setPivotY(height + width * distanceToCentreFactor);

        if (position < -1 || position > 1) {
            view.setRotation(0);
            view.setAlpha(0f);
        } else {
            view.setTranslationX(width * -position);
            // An angle of 150 at position 0.5 rotates by (180 - 150) * 0.5 = 15 degrees.
            view.setRotation(((180 - degrees) * position));
            // Position 1 gives 0.67, so the default floor of 0.7 applies; position 0.5 gives 0.83.
            view.setAlpha(Math.max(minAlpha, (1 - Math.abs(position) / 3)));
        }
    }
}
