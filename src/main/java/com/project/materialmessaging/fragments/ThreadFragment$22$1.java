package com.project.materialmessaging.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Defers the attach choice so the popup can close first.
 */
class ThreadFragment$22$1 implements AdapterView.OnItemClickListener {
            final com.project.materialmessaging.fragments.ThreadFragment$22 owner;

            ThreadFragment$22$1(com.project.materialmessaging.fragments.ThreadFragment$22 owner) {
                this.owner = owner;
            }

            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The 250 ms delay lets the popup dismiss before another activity or dialog
                // starts.
                owner.fragment.mHandler.postDelayed(new ThreadFragment$22$1$1(this, position), 250);
            }
        }
