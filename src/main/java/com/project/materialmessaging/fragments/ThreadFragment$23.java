package com.project.materialmessaging.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Defers the vibration choice until the popup has closed.
 */
class ThreadFragment$23 implements AdapterView.OnItemClickListener {
        final com.project.materialmessaging.fragments.ThreadFragment fragment;

        ThreadFragment$23(com.project.materialmessaging.fragments.ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            fragment.mHandler.postDelayed(new ThreadFragment$23$1(this, position), 250);
        }
    }
