/*
 * Turns a tap in the vibration pattern popup into a VibrationPatternChoiceRunnable posted on the
 * fragment's handler after 250 ms, passing on only the clicked row position.
 */
package com.project.materialmessaging.fragments;

import android.view.View;
import android.widget.AdapterView;

class VibrationPatternClickListener implements AdapterView.OnItemClickListener {
        final ThreadFragment fragment;

        VibrationPatternClickListener(ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            fragment.mHandler.postDelayed(new VibrationPatternChoiceRunnable(this, position), 250);
        }
    }
