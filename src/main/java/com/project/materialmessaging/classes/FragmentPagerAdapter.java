package com.project.materialmessaging.classes;

import android.support.v4.app.FragmentManager;

/**
 * Pager adapter whose pages are fragments kept in the fragment manager once created.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
