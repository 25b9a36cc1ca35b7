/*
 * Fades ViewPager pages by their distance from the center and shifts their content scroll to
 * follow the page offset.
 */
package com.project.materialmessaging.classes;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Alpha is 1 at position 0 and 0 one full page away, e.g. 0.5 at -0.5.
        page.setAlpha(1 - Math.abs(position));
        // Both branches set scrollX to width times position, e.g. -540 for a 1080-pixel page at
        // -0.5.
        if (position < 0) {
            page.setScrollX((int) (page.getWidth() * position));
        } else if (position > 0) {
            page.setScrollX(-(int) (page.getWidth() * -position));
        } else {
            page.setScrollX(0);
        }
    }

}
