/*
 * Supplies the main pager's two pages: position Messager.CONVERSATIONS builds a conversations
 * fragment and position Messager.THREAD builds a thread fragment.
 */
package com.project.materialmessaging;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.ThreadFragment;

class MaterialAdapter extends FragmentPagerAdapter {

    final Messager messager;

    public MaterialAdapter(Messager messager, FragmentManager fm) {
        super(fm);

        this.messager = messager;
    }

    @Override
    public int getCount() {
        // Matches the two cases in getItem. Any other position would fall through the switch and
        // return null.
        return 2;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment frag = null;
        switch (pos) {
            case Messager.CONVERSATIONS:
                frag = ConversationsFragment.newInstance();
                break;
            case Messager.THREAD:
                frag = ThreadFragment.newInstance();
                break;
        }

        return frag;
    }
}
